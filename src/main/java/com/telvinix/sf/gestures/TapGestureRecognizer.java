package com.telvinix.sf.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.telvinix.sf.CAndroidApplication;
import com.telvinix.sf.GameThread;
import com.telvinix.sf.MainActivity;

/**
 * Forwards confirmed single taps and double taps to the game thread. Taps are dropped while
 * MainActivity.gameThread is null.
 */
public class TapGestureRecognizer implements GestureDetector.OnDoubleTapListener {
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		final MotionEvent e = event;
		GameThread gameThread = MainActivity.gameThread;
		if (gameThread != null) {
			gameThread.post(new Runnable() {

				@Override
				public void run() {
					// Only the first pointer's position is sent.
					CAndroidApplication.onDoubleTap(e.getX(0), e.getY(0));
				}
				
			});
		}
		
		// Returning false reports the event as not consumed.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		final MotionEvent e = event;
		GameThread gameThread = MainActivity.gameThread;
		if (gameThread != null) {
			gameThread.post(new Runnable() {

				@Override
				public void run() {
					CAndroidApplication.onTap(e.getX(0), e.getY(0));
				}
				
			});
		}
		
		return false;
	}

}
