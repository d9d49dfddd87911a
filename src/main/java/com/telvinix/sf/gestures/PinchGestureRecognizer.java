/*
 * Turns two tracked pointers into pinch reports posted to MainActivity.gameThread. When a second
 * pointer begins, the distance between the pointers becomes the baseline, and onPinch is posted
 * with scale 1 and last argument 1. Each move of a tracked pointer posts the current distance
 * divided by the baseline with last argument 2. The end of either pointer posts the same ratio
 * with last argument 3 and drops that pointer. All posts are skipped while gameThread is null.
 */
package com.telvinix.sf.gestures;

import android.graphics.Point;
import android.util.Log;

import com.telvinix.sf.CAndroidApplication;
import com.telvinix.sf.GameThread;
import com.telvinix.sf.MainActivity;

import java.util.Iterator;
import java.util.TreeMap;

public class PinchGestureRecognizer {

	/**
	 * Keyed by pointer id, so values iterate in ascending id order; distance() and getCenter()
	 * take the first two values.
	 */
	TreeMap<Integer, Point> mPoints = new TreeMap<Integer, Point>();

	/**
	 * Set only when the second pointer is added, so every later scale is relative to the spread at
	 * that moment.
	 */
	float mDistance;
	public void onTouchBegin(int touchId, float x, float y) {
		// A third pointer is ignored while two are tracked.
		if (mPoints.size() < 2) {
			mPoints.put(touchId, new Point((int)x, (int)y));

			
			if (mPoints.size() == 2) {
				mDistance = distance();

				// The center is computed now and captured, because the runnable runs later on the
				// game thread after the map may have changed.
				final Point p = getCenter();
				
				GameThread gameThread = MainActivity.gameThread;
				if (gameThread != null) {
				    gameThread.post(new Runnable() {
		
						@Override
						public void run() {
							CAndroidApplication.onPinch(p.x, p.y, 1, 0, 1);
						}
				    	
				    });
				}
			}
		}
		
	}
	
	public void onTouchEnd(int touchId, float x, float y) {
		if (mPoints.containsKey(touchId)) {
			// The lifting pointer's last position is stored first, so the final scale reflects it.
			mPoints.put(touchId, new Point((int)x, (int)y));
			
			if (mPoints.size() == 2) {
				// With a baseline of 100 and a current distance of 150, scale is 1.5. A baseline
				// of 0 gives Infinity, or NaN when the current distance is also 0.
				final float scale = distance() / mDistance;
				final Point p = getCenter();
				
				GameThread gameThread = MainActivity.gameThread;
				if (gameThread != null) {
				    gameThread.post(new Runnable() {
		
						@Override
						public void run() {
							CAndroidApplication.onPinch(p.x, p.y, scale, 0, 3);
						}
				    	
				    });
				}
			}
			
			// After removal one pointer remains, so its moves post nothing until a new second
			// pointer begins and resets the baseline.
			mPoints.remove(touchId);
		}
	}
	
	public void onTouchMove(int touchId, float x, float y) {
		// Untracked ids, such as a third finger, are ignored.
		if (mPoints.containsKey(touchId)) {
			mPoints.put(touchId, new Point((int)x, (int)y));

			
			if (mPoints.size() == 2) {
				final float scale = distance() / mDistance;
				final Point p = getCenter();
				GameThread gameThread = MainActivity.gameThread;
				if (gameThread != null) {
				    gameThread.post(new Runnable() {
		
						@Override
						public void run() {
							CAndroidApplication.onPinch(p.x, p.y, scale, 0, 2);
						}
				    	
				    });
				}
				
				Log.d("pinch", "scale " + scale);
			}
		}
	}
	
	/**
	 * Returns 0 unless exactly two pointers are tracked.
	 */
	private float distance() {
		float distance = 0;
		if (mPoints.size() == 2) {
			Iterator<Point> iterator= mPoints.values().iterator();
			
			Point p1 = iterator.next();
			Point p2 = iterator.next();
			
			float xDiff = p1.x - p2.x;
			float yDiff = p1.y - p2.y;
			// For points (0,0) and (30,40), the distance is 50.
			distance = (float)Math.sqrt(xDiff * xDiff + yDiff * yDiff);
		}

		return distance;
	}
	
	private Point getCenter() {
		
		Point center = new Point();
		if (mPoints.size() == 2) {
			Iterator<Point> iterator= mPoints.values().iterator();
			
			Point p1 = iterator.next();
			Point p2 = iterator.next();
			
			// Integer division truncates: x values 1 and 4 give a center x of 2.
			center.x = (p1.x + p2.x) / 2;
			center.y = (p1.y + p2.y) / 2;
		}

		return center;
	}
}
