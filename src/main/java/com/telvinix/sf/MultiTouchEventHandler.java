/*
 * Drives two gesture paths and one raw touch path from each motion event. Every event goes first
 * to a GestureDetector that reports taps and double taps to TapGestureRecognizer. Each pointer is
 * then passed to a PinchGestureRecognizer. All pointer coordinates then go as integer arrays to
 * the matching CAndroidApplication begin, end or move call. onTouchEvent accepts the same six
 * masked actions that handleEvent dispatches.
 */
package com.telvinix.sf;

import static android.view.MotionEvent.ACTION_MASK;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.telvinix.sf.gestures.GestureListener;
import com.telvinix.sf.gestures.PinchGestureRecognizer;
import com.telvinix.sf.gestures.TapGestureRecognizer;

public class MultiTouchEventHandler  implements TouchHandler {
	
	private GestureDetector mGestureDetector;
	
	private PinchGestureRecognizer mPinchGestureRecognizer = new PinchGestureRecognizer();
	
	public MultiTouchEventHandler(Context context) {
		// new Handler() binds to the Looper of the constructing thread, so the handler must be
		// constructed on a thread that has one.
		mGestureDetector = new GestureDetector(context, new GestureListener(), new Handler(), true);
		
		// Single taps and double taps reach TapGestureRecognizer through this listener, not
		// through the GestureListener passed above.
		mGestureDetector.setOnDoubleTapListener(new TapGestureRecognizer());
		
	}
    
   


@Override
public void handleEvent(MotionEvent event) {
	
	// The detector sees every event before the switch, including actions the switch ignores.
	mGestureDetector.onTouchEvent(event);
	
    int action = event.getAction();


	// The arrays are indexed by pointer index, not pointer id, and fractions are truncated: (12.7,
	// 30.2) becomes (12, 30).
	final int pointCnt = event.getPointerCount();
    final int[] x = new int[pointCnt];
    final int[] y = new int[pointCnt];
    
	for (int i = 0; i < pointCnt; i++) {
        x[i] = (int)event.getX(i);
        y[i] = (int)event.getY(i);
    }
    
    // Masking strips the pointer-index bits that ACTION_POINTER_DOWN and ACTION_POINTER_UP carry,
    // so those cases can match.
    switch (action & ACTION_MASK) 
    {
        case android.view.MotionEvent.ACTION_POINTER_DOWN:
        case android.view.MotionEvent.ACTION_DOWN:
		{
			// Every pointer is passed, not only the new one. For a pointer the recognizer already
			// tracks, this just overwrites its stored position.
			for (int i = 0; i < event.getPointerCount(); i++) {
				onTouchBegin(event.getPointerId(i), event.getX(i), event.getY(i));
			}
            // The native side gets the full pointer set on every begin, including pointers that
            // were already down.
            CAndroidApplication.onTouchBegin(pointCnt, x, y, (int)event.getEventTime()); 
        }  break;
        
		case android.view.MotionEvent.ACTION_POINTER_UP:
		case android.view.MotionEvent.ACTION_UP:
		case android.view.MotionEvent.ACTION_CANCEL: {
            // Every pointer is reported as ended here, so lifting either finger or a cancel ends a
            // two-finger pinch.
            for (int i = 0; i < event.getPointerCount(); i++) {
				onTouchEnd(event.getPointerId(i), event.getX(i), event.getY(i));
			}
            CAndroidApplication.onTouchEnd(pointCnt, x, y, (int)event.getEventTime());
        } break;
           
        // Moves update the pinch recognizer first, and then the full coordinate set goes to the
        // native move handler.
        case android.view.MotionEvent.ACTION_MOVE: {
        	for (int i = 0; i < event.getPointerCount(); i++) {
				onTouchMove(event.getPointerId(i), event.getX(i), event.getY(i));
			}
            CAndroidApplication.onTouchMove(pointCnt, x, y, (int)event.getEventTime());
        } break;
    }
}

/**
 * These three helpers only forward to the pinch recognizer, which keeps its own per-pointer state
 * across calls.
 */
private void onTouchBegin(int pointerId, float x, float y) {
	
	mPinchGestureRecognizer.onTouchBegin(pointerId, x, y);
}

private void onTouchEnd(int pointerId, float x, float y) {
	

	mPinchGestureRecognizer.onTouchEnd(pointerId, x, y);
}

private void onTouchMove(int pointerId, float x, float y) {
	
	mPinchGestureRecognizer.onTouchMove(pointerId, x, y);
	
}


	
@Override
public boolean onTouchEvent(MotionEvent event) {
	
	
    // Accepts only the six actions that handleEvent dispatches. Any other action returns false.
    int action = event.getAction();
    

    boolean acceptableEvent = false;
    switch (action & ACTION_MASK) {
    case android.view.MotionEvent.ACTION_DOWN:
    case android.view.MotionEvent.ACTION_POINTER_DOWN:
    case android.view.MotionEvent.ACTION_MOVE:
    case android.view.MotionEvent.ACTION_UP:
    case android.view.MotionEvent.ACTION_POINTER_UP:
    case android.view.MotionEvent.ACTION_CANCEL:
    	acceptableEvent = true;
    	break;
    }
    
    if (acceptableEvent) {
    	// Logs the masked action code, for example 5 for ACTION_POINTER_DOWN.
    	Log.i("gesture", "touch event added " + (event.getAction() & ACTION_MASK));
    }
	
	return acceptableEvent;
}	
}
