// A small working replacement for the collage views library's MultiTouchListener: one finger moves
// the touched view, two fingers resize it.
package com.thuytrinh.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchListener implements View.OnTouchListener {
	private float lastX, lastY, lastSpan;
	private boolean dragging;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			dragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpan = span(event);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float span = span(event);
				if (lastSpan > 0) {
					view.setScaleX(view.getScaleX() * span / lastSpan);
					view.setScaleY(view.getScaleY() * span / lastSpan);
				}
				lastSpan = span;
			} else if (dragging) {
				// Raw coordinates are the screen's, so they don't shift as the view moves.
				view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
				view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
			}
			break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
