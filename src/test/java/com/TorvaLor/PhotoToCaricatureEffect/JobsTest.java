/*
 * Drives the app's screens under Robolectric the way a user would: each test starts MainActivity,
 * answers its gallery pick with a one-colour 400x400 PNG, and builds each next screen from the
 * intent the previous one started. The helpers must run in order: pick feeds face, and face feeds
 * display, so any DisplayActivity test first passes through both earlier screens and the static
 * bitmaps they hand on. Touch helpers build multi-pointer events, and the file tests read the DCIM
 * Caricature folder that save and share write into. Expected pixels are traced from the one known
 * photo colour.
 */
package com.TorvaLor.PhotoToCaricatureEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Each job of ../shared/JOBS.md, run from MainActivity as the app joins its screens. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * Every pixel of the picked photo has this colour, so any pixel inside the cut or tinted image
	 * can be checked exactly; the sepia test's 150, 130, 110 follows from it.
	 */
	static final int PHOTO = Color.rgb(200, 100, 30);
	MainActivity main;

	@Before
	public void start() {
		// setup() runs creation through resume, so the choose button and the interstitial exist
		// before any test touches them.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Intent next(Activity activity) {
		// Pops the next started intent; it is null when nothing was started, which the
		// cancelled-pick and failed-folder tests rely on.
		return shadowOf(activity).getNextStartedActivity();
	}

	static Bitmap shown(ImageView view) {
		// Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException
		// here.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static File folder() {
		// listFiles() on this folder returns null when it is missing or is not a directory, which
		// the failed-folder test checks.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Caricature");
	}

	/** Clicks the button, answers the gallery with a 400x400 PNG, and returns what MainActivity starts. */
	Intent pick(int resultCode) throws Exception {
		main.findViewById(R.id.choose).performClick();
		Intent request = next(main);
		assertEquals(Intent.ACTION_PICK, request.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
		Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO);
		File file = new File(main.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the decoded image1 keeps PHOTO exactly; the quality argument does
		// not matter for PNG.
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// On RESULT_OK, MainActivity decodes this file into image1 and starts FaceActivity, so the
		// next() below returns that intent; on a cancel it returns null.
		shadowOf(main).receiveResult(request, resultCode, new Intent().setData(Uri.fromFile(file)));
		return next(main);
	}

	FaceActivity face() throws Exception {
		FaceActivity face = Robolectric.buildActivity(FaceActivity.class, pick(Activity.RESULT_OK)).setup().get();
		// Idling runs anything the screen posted during setup, so sizes and bitmaps are in place
		// before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return face;
	}

	static DisplayActivity display(FaceActivity face) {
		face.correct.performClick();
		DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, next(face)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return display;
	}

	/** A touch event with one pointer for each (x, y) pair. */
	static MotionEvent touch(int action, float... xy) {
		// Values come in x, y pairs; an odd trailing value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids 0..n-1 match the pointer indices, so getX(0) and getX(1) in the two-finger span
			// read the first two pairs.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Nothing offsets the event, so getRawX and getRawY equal the given x and y, which is what
		// the drag reads.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void startShowsTheChooseButtonAndCreatesTheInterstitial() {
		assertTrue(main.findViewById(R.id.choose).isShown());
		assertNotNull(MainActivity.interstitial);
		// The interstitial never loads here, so isLoaded() is false.
		assertFalse(MainActivity.interstitial.isLoaded());
	}

	@Test
	public void pickedPhotoOpensFaceActivityAndACancelledPickStaysPut() throws Exception {
		assertNull(pick(Activity.RESULT_CANCELED));
		assertFalse(main.isFinishing());
		assertEquals(FaceActivity.class.getName(), pick(Activity.RESULT_OK).getComponent().getClassName());
		assertEquals(400, MainActivity.image1.getWidth());
		assertEquals(PHOTO, MainActivity.image1.getPixel(5, 5));
	}

	@Test
	public void faceScreenShowsThePhotoInAScreenWideSquareUnderTheOutline() throws Exception {
		FaceActivity face = face();
		assertSame(MainActivity.image1, shown(face.mainimage));
		assertSame(FaceActivity.photoline, shown(face.lineimage));
		int width = face.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, face.mainimagelayout.getWidth());
		assertEquals(width, face.mainimagelayout.getHeight());
		assertNotNull(face.style);
		assertSame(face.style, face.heading.getTypeface());
		assertSame(face.style, face.measure.getTypeface());
		assertTrue(face.findViewById(R.id.adView).isShown());
	}

	@Test
	public void oneFingerMovesThePhotoAndTwoFingersResizeIt() throws Exception {
		View photo = face().mainimage;
		// The drag starts at (10, 10); moving to (60, 30) shifts the view by 60-10 = 50 and 30-10
		// = 20.
		assertTrue(photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 30));
		assertEquals(50, photo.getTranslationX(), 0.01);
		assertEquals(20, photo.getTranslationY(), 0.01);
		// The pointer index 1 sits in the action's upper bits; getActionMasked() strips it back to
		// ACTION_POINTER_DOWN, which records a span of 160-60 = 100 and stops dragging.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 30, 160, 30));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 30, 260, 30));
		// The span grows from 100 to 260-60 = 200, so scale goes from 1 to 1*200/100 = 2.
		assertEquals(2, photo.getScaleX(), 0.01);
		assertEquals(2, photo.getScaleY(), 0.01);
		// Two-finger moves only rescale, so the translation from the drag stays at 50.
		assertEquals(50, photo.getTranslationX(), 0.01);
	}

	@Test
	public void correctCutsTheSquareToTheRoundMaskAndOpensDisplay() throws Exception {
		FaceActivity face = face();
		face.correct.performClick();
		Bitmap mask = BitmapFactory.decodeResource(face.getResources(), R.drawable.roundsolid);
		Bitmap cut = FaceActivity.photo2;
		assertEquals(mask.getWidth(), cut.getWidth());
		assertEquals(mask.getHeight(), cut.getHeight());
		// (3, 3) lies outside the round mask and is transparent, while the centre keeps the
		// photo's colour.
		assertEquals(0, Color.alpha(cut.getPixel(3, 3)));
		assertEquals(PHOTO, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
		assertEquals(DisplayActivity.class.getName(), next(face).getComponent().getClassName());
	}

	@Test
	public void backClosesEachScreen() throws Exception {
		FaceActivity face = face();
		DisplayActivity display = display(face);
		display.back.performClick();
		assertTrue(display.isFinishing());
		face.back.performClick();
		assertTrue(face.isFinishing());
	}

	@Test
	public void displayShowsTheCutPhotoSepiaTintedUnderFrameBig1() throws Exception {
		DisplayActivity display = display(face());
		Bitmap tinted = shown(display.imageView);
		int middle = tinted.getWidth() / 2;
		// grey (200 + 100 + 30) / 3 = 110; red +40, green +20
		assertEquals(Color.rgb(150, 130, 110), tinted.getPixel(middle, middle));
		// transparent corners come out opaque
		assertEquals(Color.rgb(40, 20, 0), tinted.getPixel(0, 0));
		Bitmap light = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		light.eraseColor(Color.rgb(240, 240, 240));
		// For grey 240, red is 240+40 = 280 and green is 240+20 = 260; both clamp to 255, and blue
		// stays 240.
		assertEquals(Color.rgb(255, 255, 240), display.toSephia(light).getPixel(0, 0));
		assertTrue(shown(display.frame).sameAs(BitmapFactory.decodeResource(display.getResources(), R.drawable.big1)));
		display.imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
		display.imageView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 7, 0));
		// A move from x 0 to 7 shifts the picture by 7, so the photo under the frame can still be
		// dragged.
		assertEquals(7, display.imageView.getTranslationX(), 0.01);
	}

	@Test
	public void eachThumbnailPutsItsFrameUp() throws Exception {
		DisplayActivity display = display(face());
		// Counting down makes the first click move away from the big1 frame shown at start, and
		// pattern1 is clicked last, after another frame is up, so no check passes on the starting
		// frame alone.
		for (int i = 22; i >= 1; i--) {
			display.findViewById(display.getResources().getIdentifier("pattern" + i, "id", display.getPackageName())).performClick();
			int big = display.getResources().getIdentifier("big" + i, "drawable", display.getPackageName());
			assertTrue("pattern" + i, shown(display.frame).sameAs(BitmapFactory.decodeResource(display.getResources(), big)));
		}
	}

	@Test
	public void saveWritesTheCaptureIntoDcimCaricature() throws Exception {
		DisplayActivity display = display(face());
		display.save.performClick();
		File[] files = folder().listFiles();
		assertEquals(1, files.length);
		// The name must be Picture_, then digits, then .png; only one file may exist after a
		// single save.
		assertTrue(files[0].getName().matches("Picture_\\d+\\.png"));
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(files[0]));
		assertEquals(display.main_lin.getWidth(), saved.getWidth());
		assertEquals(display.main_lin.getHeight(), saved.getHeight());
		// The toast is the saved_successfully text followed directly by the file's path.
		assertEquals(display.getString(R.string.saved_successfully) + files[0].getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
	}

	@Test
	public void shareWritesThePngAndSendsItsUriInAChooser() throws Exception {
		DisplayActivity display = display(face());
		display.share.performClick();
		File[] files = folder().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("Picture_\\d+\\.png"));
		assertNotNull(BitmapFactory.decodeStream(new FileInputStream(files[0])));
		Intent chooser = next(display);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(files[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveAndShareWriteNothingWhenTheFolderCantBeMade() throws Exception {
		DisplayActivity display = display(face());
		// Caricature links into a plain file: it doesn't exist, and mkdirs() can't make it.
		File blocker = new File(folder().getParentFile(), "blocker");
		assertTrue(blocker.createNewFile());
		// The link points into a plain file, so the folder can be neither listed nor created.
		Files.createSymbolicLink(folder().toPath(), new File(blocker, "Caricature").toPath());
		display.save.performClick();
		assertEquals("Can't create directory to save image.", ShadowToast.getTextOfLatestToast());
		display.share.performClick();
		// Two toasts mean share also reported the failure, instead of starting a chooser.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(next(display));
		assertNull(folder().listFiles());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}
}
