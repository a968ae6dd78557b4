/*
 * Shows the masked face from FaceActivity.photo2, recoloured to a warm grey, under one of 22 frame
 * drawables, and writes the combined layout to a PNG. onCreate wires the views. The photo can be
 * moved and scaled by touch, and each pattern thumbnail goes through onClick to swap the frame.
 * The save and share buttons first show MainActivity's static interstitial when it has loaded.
 * saveImage and shareImage both capture main_lin through its drawing cache into DCIM/Caricature.
 * FaceActivity.photo2 must be set before this activity is created, because onCreate reads it at
 * once.
 */
package com.TorvaLor.PhotoToCaricatureEffect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.thuytrinh.android.collageviews.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DisplayActivity extends Activity implements View.OnClickListener{
	ImageView save, back,share;
	ImageView frame,imageView;
	RelativeLayout main_lin;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_activity);

		main_lin=(RelativeLayout)findViewById(R.id.main_lin);



		back= (ImageView) findViewById(R.id.back);
		share= (ImageView) findViewById(R.id.share);
		save= (ImageView) findViewById(R.id.save);


		// The ad starts loading as the screen opens, and the emulator is listed as a test device
		// in the request.
		AdView adView = (AdView) this.findViewById(R.id.adView); 
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
		.build();

		adView.loadAd(adRequest);
		// Back only closes this screen; FaceActivity stays below it, so the user can place the
		// photo again.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
                // show() does not block, so saveImage runs in the same click whether or not the ad
                // appears, and the capture does not wait for the ad to close.
                if (MainActivity.interstitial.isLoaded()) {
                    MainActivity.interstitial.show();
                }
				saveImage();

			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
                // Same ad check as save; shareImage then runs at once in this click.
                if (MainActivity.interstitial.isLoaded()) {
                    MainActivity.interstitial.show();
                }
				shareImage();

			}
		});


		imageView=(ImageView)findViewById(R.id.image);
		// The photo is recoloured only here, so later frame changes never recompute it. The touch
		// listener lets the user move and scale it inside main_lin, and that placement is what
		// save and share capture.
		imageView.setImageBitmap(toSephia(FaceActivity.photo2));
		MultiTouchListener multiTouchListener = new MultiTouchListener();
		imageView.setOnTouchListener(multiTouchListener);




		frame=(ImageView)findViewById(R.id.frame);
		// Frame big1 is shown by default, matching the first thumbnail.
		frame.setImageResource(R.drawable.big1);

		pattern1=(ImageView)findViewById(R.id.pattern1);
		pattern2=(ImageView)findViewById(R.id.pattern2);
		pattern3=(ImageView)findViewById(R.id.pattern3);
		pattern4=(ImageView)findViewById(R.id.pattern4);
		pattern5=(ImageView)findViewById(R.id.pattern5);
		pattern6=(ImageView)findViewById(R.id.pattern6);
		pattern7=(ImageView)findViewById(R.id.pattern7);
		pattern8=(ImageView)findViewById(R.id.pattern8);
		pattern9=(ImageView)findViewById(R.id.pattern9);
		pattern10=(ImageView)findViewById(R.id.pattern10);
		pattern11=(ImageView)findViewById(R.id.pattern11);
		pattern12=(ImageView)findViewById(R.id.pattern12);
		pattern13=(ImageView)findViewById(R.id.pattern13);
		pattern14=(ImageView)findViewById(R.id.pattern14);
		pattern15=(ImageView)findViewById(R.id.pattern15);
		pattern16=(ImageView)findViewById(R.id.pattern16);
		pattern17=(ImageView)findViewById(R.id.pattern17);
		pattern18=(ImageView)findViewById(R.id.pattern18);
		pattern19=(ImageView)findViewById(R.id.pattern19);
		pattern20=(ImageView)findViewById(R.id.pattern20);
		pattern21=(ImageView)findViewById(R.id.pattern21);
		pattern22=(ImageView)findViewById(R.id.pattern22);
		// All 22 thumbnails share this activity as their listener, so onClick tells them apart by
		// view id.
		pattern1.setOnClickListener(this);
		pattern2.setOnClickListener(this);
		pattern3.setOnClickListener(this);
		pattern4.setOnClickListener(this);
		pattern5.setOnClickListener(this);
		pattern6.setOnClickListener(this);
		pattern7.setOnClickListener(this);
		pattern8.setOnClickListener(this);
		pattern9.setOnClickListener(this);
		pattern10.setOnClickListener(this);
		pattern11.setOnClickListener(this);
		pattern12.setOnClickListener(this);
		pattern13.setOnClickListener(this);
		pattern14.setOnClickListener(this);
		pattern15.setOnClickListener(this);
		pattern16.setOnClickListener(this);
		pattern17.setOnClickListener(this);
		pattern18.setOnClickListener(this);
		pattern19.setOnClickListener(this);
		pattern20.setOnClickListener(this);
		pattern21.setOnClickListener(this);
		pattern22.setOnClickListener(this);



	}
	@Override
	public void onClick(View v) 
	{
		// Pattern id N maps to drawable bigN, for example pattern7 to big7. A view id outside
		// these cases changes nothing.
		switch(v.getId()){

		case R.id.pattern1: 
			frame.setImageResource(R.drawable.big1);	
			break;
		case R.id.pattern2:
			frame.setImageResource(R.drawable.big2);	
			break;
		case R.id.pattern3:
			frame.setImageResource(R.drawable.big3);	
			break;
		case R.id.pattern4:
			frame.setImageResource(R.drawable.big4);	
			break;
		case R.id.pattern5:
			frame.setImageResource(R.drawable.big5);	
			break;
		case R.id.pattern6:
			frame.setImageResource(R.drawable.big6);	
			break;
		case R.id.pattern7:
			frame.setImageResource(R.drawable.big7);	
			break;
		case R.id.pattern8:
			frame.setImageResource(R.drawable.big8);	
			break;
		case R.id.pattern9:
			frame.setImageResource(R.drawable.big9);	
			break;
		case R.id.pattern10:
			frame.setImageResource(R.drawable.big10);	
			break;
		case R.id.pattern11:
			frame.setImageResource(R.drawable.big11);	
			break;
		case R.id.pattern12:
			frame.setImageResource(R.drawable.big12);	
			break;
		case R.id.pattern13:
			frame.setImageResource(R.drawable.big13);	
			break;
		case R.id.pattern14:
			frame.setImageResource(R.drawable.big14);	
			break;
		case R.id.pattern15:
			frame.setImageResource(R.drawable.big15);	
			break;
		case R.id.pattern16:
			frame.setImageResource(R.drawable.big16);	
			break;
		case R.id.pattern17:
			frame.setImageResource(R.drawable.big17);	
			break;
		case R.id.pattern18:
			frame.setImageResource(R.drawable.big18);	
			break;
		case R.id.pattern19:
			frame.setImageResource(R.drawable.big19);	
			break;
		case R.id.pattern20:
			frame.setImageResource(R.drawable.big20);	
			break;
		case R.id.pattern21:
			frame.setImageResource(R.drawable.big21);	
			break;
		case R.id.pattern22:
			frame.setImageResource(R.drawable.big22);	
			break;


		}
	}
	ImageView pattern1,pattern2, pattern3, pattern4,pattern5,pattern6,pattern7,pattern8,pattern9,pattern10,pattern11,pattern12,pattern13,
	pattern14,pattern15,pattern16,pattern17,pattern18,pattern19,pattern20, pattern21,pattern22;


	/**
	 * Returns a new ARGB_8888 bitmap the size of the input and only reads the input. The
	 * colour-matrix draw scales each channel by 0.3, but the loop below then writes every pixel
	 * again from the original, so the returned colours come from the loop.
	 */
	public Bitmap toSephia(Bitmap bmpOriginal)
	{        
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();    

		Bitmap bmpSephia = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  


		Canvas c = new Canvas(bmpSephia);  
		Paint paint = new Paint();  
		ColorMatrix cm = new ColorMatrix();  
		cm.setScale(.3f, .3f, .3f, 1.0f);  


		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);  
		paint.setColorFilter(f);  
		c.drawBitmap(bmpOriginal, 0, 0, paint);  

		int r, g, b,gry;   
		int depth = 20;   
		// Red gets +40 and green +20, both capped at 255, while blue stays at the grey value. For
		// (100, 150, 200) the grey is 150 and the result is (190, 170, 150). For grey 240 both red
		// and green cap at 255. Color.rgb makes every result fully opaque, so a pixel stored as 0
		// (transparent black) becomes opaque (40, 20, 0).
		for(int x=0; x < width; x++) {   
			for(int y=0; y < height; y++) {   
				int pixel = bmpOriginal.getPixel(x, y);   
				r = Color.red(pixel);
				g = Color.green(pixel);
				b = Color.blue(pixel);   
				// grey value, tinted by raising red and green
				gry = (r + g + b)/3; 
				r=g=b=gry;
				r = r + (depth*2);   
				g = g + depth;   

				if(r > 255) { r = 255; }   
				if(g > 255) { g = 255; }   
				bmpSephia.setPixel(x, y, Color.rgb(r, g, b));   
			}   
		}   
		return bmpSephia;
	}

	void shareImage() {
		// create bitmap screen capture
		Bitmap bitmap;
		main_lin.setDrawingCacheEnabled(true);
		// The cache is copied so the capture stays valid after the finally block turns caching
		// off.
		bitmap = Bitmap.createBitmap(main_lin.getDrawingCache());

		File sdDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Directory for the saved image
		File picFileDir = new File(sdDir, "Caricature");
		// An existing folder passes the check. mkdirs is tried only when the folder is missing,
		// and only a failure there stops the share.
		if (!picFileDir.exists() && !picFileDir.mkdirs()) {
			Log.d("", "Can't create directory to save image.");
			Toast.makeText(getApplicationContext(),
					"Can't create directory to save image.",
					Toast.LENGTH_LONG).show();

		} else {

			// The shared Uri below is made from this file, so both refer to one file.
			String photoFile = "Picture_" + System.currentTimeMillis() + ".png";
			// The name carries the current time in milliseconds, so each share writes a new file
			// next to earlier ones.
			String filename = picFileDir.getPath() + File.separator + photoFile;
			File pictureFile = new File(filename);

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(pictureFile);
				// PNG is lossless, so the quality value 10 does not lower the picture quality.
				bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
				fos.flush();
				fos.close();
				main_lin.invalidate();

			} catch (Exception e) {
				// A failed write is reported, and nothing is shared.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Can't save image.",
						Toast.LENGTH_LONG).show();
				// Returning here still runs the finally block, which turns off the cache and
				// closes the stream.
				return;

			}	finally {

				main_lin.setDrawingCacheEnabled(false);
				// Closes the stream that an error left open; a second close does nothing.
				if (fos != null) { try { fos.close(); } catch (IOException e) { e.printStackTrace(); } }
			}

			// A file: Uri for the file just written. The receiving app reads the picture from this
			// path.
			Uri screenshotUri = Uri.fromFile(pictureFile);

			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			startActivity(Intent.createChooser(intent, getString(R.string.share)));



		}


	}


	/**
	 * Does the same capture and write as shareImage, to its own new file. On success it shows the
	 * full path in a toast, then has the media scanner index the file.
	 */
	void saveImage() {
		// create bitmap screen capture
		Bitmap bitmap;
		main_lin.setDrawingCacheEnabled(true);
		bitmap = Bitmap.createBitmap(main_lin.getDrawingCache());

		File sdDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Directory for the saved image
		File picFileDir = new File(sdDir, "Caricature");
		// Same folder check as in shareImage: only a failed mkdirs on a missing folder stops the
		// save.
		if (!picFileDir.exists() && !picFileDir.mkdirs()) {
			Log.d("", "Can't create directory to save image.");
			Toast.makeText(getApplicationContext(),
					"Can't create directory to save image.",
					Toast.LENGTH_LONG).show();

		} else {
			String photoFile = "Picture_" + System.currentTimeMillis() + ".png";
			String filename = picFileDir.getPath() + File.separator + photoFile;
			File pictureFile = new File(filename);

			FileOutputStream fos = null;
			try {

				fos = new FileOutputStream(pictureFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);

				fos.flush();
				fos.close();
				main_lin.invalidate();
				// The toast runs only after flush and close succeed, so it never reports a file
				// that failed to write.
				Toast.makeText(getApplicationContext(),
						getString(R.string.saved_successfully) + filename,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Can't save image.",
						Toast.LENGTH_LONG).show();
				return;

			} finally {

				main_lin.setDrawingCacheEnabled(false);
				// Closes the stream that an error left open; a second close does nothing.
				if (fos != null) { try { fos.close(); } catch (IOException e) { e.printStackTrace(); } }
			}


			// The scan runs only after a successful write. Its callback opens a viewer for the Uri
			// that the scanner reports.
			String[] paths = new String[] {pictureFile.getAbsolutePath()};
			// The type array has one entry, since the trailing comma adds none. The viewer is
			// opened with type image/png, which matches the format written above.
			MediaScannerConnection.scanFile(this, paths, new String[] { "image/*" ,  }, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {

					DisplayActivity.this.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png"));

				}
			});	



		}


	}

}
