/*
 * Splits touch input into an accept check on the UI thread and the handling of the event later on
 * the game thread.
 */
package com.telvinix.sf;

import android.view.MotionEvent;

public interface TouchHandler {
	/**
	 * @return whether the event is one that handleEvent takes.
	 */
	boolean onTouchEvent(MotionEvent event);

	void handleEvent(MotionEvent event);
}
