/*
 * Lets the user place the picture from MainActivity.image1 in a square, screen-wide area under a
 * round mask and an outline, then cuts the picture to the mask and passes it on. The touch
 * listener moves and scales the picture. The confirm button captures the square area, background()
 * keeps only what lies inside the mask, and the result goes into the static photo2, which
 * DisplayActivity reads. MainActivity.image1 must be set before this activity is created.
 */
package com.TorvaLor.PhotoToCaricatureEffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.thuytrinh.android.collageviews.MultiTouchListener;

public class FaceActivity extends Activity{
	TextView heading,measure;
	RelativeLayout samplelayout;
	RelativeLayout solidlayout ,parentlayout,mainimagelayout,layout,imagelayout ;
	ImageView back,correct,solidimage, mainimage,lineimage;	

	static Bitmap photosolid, b, photoline;	
	public static Bitmap photo2;
	
	static   Bitmap photo;
	


	/**
	 * Each array holds one drawable, so 0 is the only valid index for sample and background. Any
	 * other index throws ArrayIndexOutOfBoundsException.
	 */
	int solid[]={R.drawable.roundsolid };
	int line[]={R.drawable.sample};


	Typeface style;
	int width1;
	Intent intent;


	@Override
	@SuppressLint("CommitPrefEdits")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_activity);

		AdView adView = (AdView) this.findViewById(R.id.adView); 
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
		.build();

		adView.loadAd(adRequest);
		
		mainimage = (ImageView) findViewById(R.id.mainimage);
		solidimage = (ImageView) findViewById(R.id.solidimage);
		parentlayout = (RelativeLayout) findViewById(R.id.parentlayout);
		heading = (TextView) findViewById(R.id.heading);
		measure = (TextView) findViewById(R.id.measure);
		mainimagelayout = (RelativeLayout) findViewById(R.id.mainimagelayout);
		solidlayout = (RelativeLayout) findViewById(R.id.solidlayout);
		lineimage=(ImageView)findViewById(R.id.lineimage);
		imagelayout = (RelativeLayout) findViewById(R.id.imagelayout);
		back = (ImageView) findViewById(R.id.back);
		correct = (ImageView) findViewById(R.id.correct);
		style = Typeface.createFromAsset(this.getAssets(),"fonts/timeburner_regular.ttf");
		// This call must come after the lookups of solidimage and lineimage, because it sets an
		// image on each of them.
		sample(0);
		photo=MainActivity.image1;
		mainimage.setImageBitmap(photo);
		heading.setTypeface(style);
		measure.setTypeface(style);

		Display display = getWindowManager().getDefaultDisplay(); 
		width1 = display.getWidth();

		layout = mainimagelayout;
		// The area becomes a square whose side is the display width, for example 720 by 720 on a
		// 720-pixel-wide screen, so the capture below is square too.
		mainimagelayout.getLayoutParams().height = width1;
		mainimagelayout.getLayoutParams().width = width1;


		MultiTouchListener multiTouchListener = new MultiTouchListener();
	
	
		mainimage.setOnTouchListener(multiTouchListener);



		correct.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The cache is copied before caching is turned off, so b keeps the pixels. photo2
				// is set before startActivity because DisplayActivity reads it in onCreate.
				mainimagelayout.setDrawingCacheEnabled(true);
				b = Bitmap.createBitmap(mainimagelayout.getDrawingCache());
				mainimagelayout.setDrawingCacheEnabled(false);
				photo2=background(b,0);
				intent = new Intent(FaceActivity.this,DisplayActivity.class);
				startActivity(intent);
	


			}

		});

		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();



			}

		});

	}



	/**
	 * Decodes the mask and the outline at index i into the shared statics and shows them over the
	 * picture.
	 */
	public void sample(int i) {
		photosolid = BitmapFactory.decodeResource(getResources(), solid[i]);
		photoline = BitmapFactory.decodeResource(getResources(), line[i]);
		solidimage.setImageBitmap(photosolid);
		lineimage.setImageBitmap(photoline);
		
	}

    // Scales the capture to the mask and keeps only the pixels the mask covers
    public Bitmap background(Bitmap b,int i) {
		// The mask is decoded again here, and its size sets the output size. The capture, for
		// example 720 by 720, is scaled to that size without filtering. DST_IN multiplies each
		// capture pixel by the mask's alpha at that point.
		Bitmap mask = BitmapFactory.decodeResource(getResources(), solid[i]);
        Bitmap pattern = Bitmap.createScaledBitmap(b, mask.getWidth(), mask.getHeight(), false);
         Bitmap bnew= Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        
        Canvas mCanvas = new Canvas(bnew);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(pattern,0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
    

        return bnew;		
	}


}
