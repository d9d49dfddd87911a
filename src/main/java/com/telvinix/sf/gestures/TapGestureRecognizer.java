/*
 * Relays confirmed single taps and double taps from a GestureDetector to native code by posting
 * onTap or onDoubleTap with the first pointer's position to MainActivity.gameThread. Posts are
 * skipped while it is null, and no callback consumes the event.
 */
package com.telvinix.sf.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.telvinix.sf.CAndroidApplication;
import com.telvinix.sf.GameThread;
import com.telvinix.sf.MainActivity;

/**
 * onDoubleTapEvent only returns false, so the later down, move and up events of a double tap post
 * nothing.
 */
public class TapGestureRecognizer implements GestureDetector.OnDoubleTapListener {
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// The detector reuses its events, so the position is read before the post.
		final float x = event.getX(0);
		final float y = event.getY(0);
		GameThread gameThread = MainActivity.gameThread;
		if (gameThread != null) {
			gameThread.post(new Runnable() {

				@Override
				public void run() {
					CAndroidApplication.onDoubleTap(x, y);
				}
				
			});
		}
		
		// Returning false reports the event as not consumed.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		// As in onDoubleTap, the position is copied into final locals before posting, because the
		// runnable runs later on the game thread.
		final float x = event.getX(0);
		final float y = event.getY(0);
		GameThread gameThread = MainActivity.gameThread;
		if (gameThread != null) {
			gameThread.post(new Runnable() {

				@Override
				public void run() {
					CAndroidApplication.onTap(x, y);
				}
				
			});
		}
		
		return false;
	}

}
