package com.TorvaLor.PhotoToCaricatureEffect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;

/**
 * The start screen: the user picks a photo from the gallery, which FaceActivity then places.
 */
public class MainActivity extends Activity{
	static final int PICK_IMAGE = 1;
	Button choose;

	/**
	 * image1 is the picked photo that FaceActivity reads; interstitial is shown by DisplayActivity
	 * on save and share when it has loaded.
	 */
	public static Bitmap image1;
	public static InterstitialAd interstitial;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// The ad starts loading on the start screen so it has time to be ready when
		// DisplayActivity saves or shares.
		interstitial = new InterstitialAd(this);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
		.build();

		interstitial.loadAd(adRequest);

		choose = (Button) findViewById(R.id.choose);
		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				// The answer comes back through onActivityResult under PICK_IMAGE.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves this screen as it was.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		// If the photo can't be opened or read, this screen stays as it is and the error is only
		// logged.
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			image1 = BitmapFactory.decodeStream(in);
			in.close();
			// This starts only after image1 is set, because FaceActivity reads it on start.
			startActivity(new Intent(MainActivity.this, FaceActivity.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
