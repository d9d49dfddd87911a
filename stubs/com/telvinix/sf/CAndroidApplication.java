// Stand-in for the native engine's JNI entry points (the engine is not part of this code): each call logs what reached it.
package com.telvinix.sf;

import android.util.Log;

import java.util.Arrays;

/**
 * Each method only writes its arguments to the Android log under one tag, with touch coordinate
 * arrays printed whole.
 */
public class CAndroidApplication {

	private static final String TAG = "CAndroidApplication";

	public static void onTouchBegin(int count, int[] x, int[] y, int time) {
		logTouches("onTouchBegin", count, x, y, time);
	}

	public static void onTouchMove(int count, int[] x, int[] y, int time) {
		logTouches("onTouchMove", count, x, y, time);
	}

	public static void onTouchEnd(int count, int[] x, int[] y, int time) {
		logTouches("onTouchEnd", count, x, y, time);
	}

	public static void onPinch(int x, int y, float scale, int unused, int phase) {
		Log.i(TAG, "onPinch x=" + x + " y=" + y + " scale=" + scale + " phase=" + phase);
	}

	public static void onTap(float x, float y) {
		Log.i(TAG, "onTap x=" + x + " y=" + y);
	}

	public static void onDoubleTap(float x, float y) {
		Log.i(TAG, "onDoubleTap x=" + x + " y=" + y);
	}

	private static void logTouches(String name, int count, int[] x, int[] y, int time) {
		Log.i(TAG, name + " count=" + count + " x=" + Arrays.toString(x) + " y=" + Arrays.toString(y) + " time=" + time);
	}
}
