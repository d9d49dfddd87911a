/*
 * Extends a HandlerThread with a lazily made Handler, so other threads can queue Runnables on the
 * thread's looper. The thread takes its name from TAG.
 */
package com.telvinix.sf;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread the engine runs on. Posted Runnables run on it in order.
 */
public class GameThread extends HandlerThread {

	private static final String TAG = "GameThread";

	private Handler mHandler;

	public GameThread() {
		super(TAG);
	}

	/**
	 * getLooper is only ready once the thread has been started, so post must follow start.
	 * synchronized keeps two first callers from each building a Handler.
	 */
	public synchronized void post(Runnable runnable) {
		if (mHandler == null) {
			mHandler = new Handler(getLooper());
		}
		mHandler.post(runnable);
	}
}
