/*
 * Reports touches as a single pointer: the primary pointer's truncated coordinates go in
 * one-element arrays to the CAndroidApplication begin, end or move call. onTouchEvent limits input
 * to down, up, cancel and move, so the last branch of handleEvent covers only move.
 */
package com.telvinix.sf;

import static android.view.MotionEvent.ACTION_MASK;

import android.view.MotionEvent;

public class SingleTouchEventHandler implements TouchHandler {
	public SingleTouchEventHandler() {
		
	}
	
	@Override
	public void handleEvent(MotionEvent event) {
		
		int action = event.getAction();
		
	    // Any second finger is ignored because only index 0 is read, through getX() and getY().
	    final int pointCnt = 1;
	    final int[] x = new int[pointCnt];
	    final int[] y = new int[pointCnt];
	    
	    x[0] = (int)event.getX();
	    y[0] = (int)event.getY();
	    // A cancel is reported the same way as an up, so native code sees an ordinary end.
	    if ((action & ACTION_MASK) == android.view.MotionEvent.ACTION_DOWN) {	
	    	CAndroidApplication.onTouchBegin(pointCnt, x, y, (int)event.getEventTime());
	    }
	    else if ((action & ACTION_MASK) == android.view.MotionEvent.ACTION_UP
	    		|| (action & ACTION_MASK) == android.view.MotionEvent.ACTION_CANCEL) {	
	    	CAndroidApplication.onTouchEnd(pointCnt, x, y, (int)event.getEventTime());
	    }
	    else {
	    	// onTouchEvent accepts only down, up, cancel and move, so anything else here is treated
	    	// as a move.
	    	assert((action & ACTION_MASK) == android.view.MotionEvent.ACTION_MOVE);
	    	CAndroidApplication.onTouchMove(pointCnt, x, y, (int)event.getEventTime());
	    }
	}
	
@Override
public boolean onTouchEvent(MotionEvent event){

	int action = event.getAction();
	
	// Pointer down and up actions are rejected, so events from extra fingers arriving at their own
	// down or up are not accepted.
	return (((action & ACTION_MASK) == android.view.MotionEvent.ACTION_DOWN)||
			((action & ACTION_MASK) == android.view.MotionEvent.ACTION_UP) ||
			((action & ACTION_MASK) == android.view.MotionEvent.ACTION_CANCEL) ||
			((action & ACTION_MASK) == android.view.MotionEvent.ACTION_MOVE));
	}
}
