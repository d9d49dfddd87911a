/*
 * Hosts the game. onCreate picks a touch handler by multitouch support, starts the static game
 * thread, then initialises TelvinixTools and forwards onCreate to it. Touch events that the
 * handler accepts are copied and handled on the game thread. Lifecycle calls, intents, activity
 * results and back presses go to the tools on the UI thread. gameThread exists only between
 * onCreate and onDestroy, and other code reads it through the static field.
 */
package com.telvinix.sf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;

import com.telvinix.PostCallback;
import com.telvinix.tools.IGameActivity;
import com.telvinix.tools.TelvinixTools;

/**
 * The program's start. Runs the engine's game thread, hands it the touch events and forwards the
 * lifecycle to the marketing tools.
 */
public class MainActivity extends Activity implements IGameActivity {

	/**
	 * Static, so code outside this activity can post to it; it is null before onCreate and after
	 * onDestroy.
	 */
	public static GameThread gameThread;

	private TouchHandler mTouchHandler;
	private TelvinixTools mTelvinixTools;

	/**
	 * Returned by getCallback. runOnUiThread runs the Runnable at once when it is already on the
	 * UI thread and queues it otherwise.
	 */
	private PostCallback mCallback = new PostCallback() {
		@Override
		public void postToMainThread(Runnable runnable) {
			runOnUiThread(runnable);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only multitouch devices get the handler that is given this activity; the other handler
		// rejects pointer down and up events, as MainActivityTest shows.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
			mTouchHandler = new MultiTouchEventHandler(this);
		} else {
			mTouchHandler = new SingleTouchEventHandler();
		}

		// Started before anything is posted, because GameThread.post needs the running thread's
		// looper.
		gameThread = new GameThread();
		gameThread.start();

		// After onCreate, the tools hold the wrappers listed in the shipped game.xml, which
		// MainActivityTest checks.
		mTelvinixTools = new TelvinixTools(this);
		mTelvinixTools.init();
		mTelvinixTools.onCreate(savedInstanceState);

		// The game is started once its thread runs; the tools hear of it on the UI thread.
		gameThread.post(new Runnable() {
			@Override
			public void run() {
				mCallback.postToMainThread(new Runnable() {
					@Override
					public void run() {
						// This runs only after onCreate has returned and both queues have been
						// drained, so in the test it is the first call a wrapper added after
						// create sees.
						mTelvinixTools.onGameStarted();
					}
				});
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events the handler rejects fall through to Activity's default, which returns false for
		// them.
		if (mTouchHandler.onTouchEvent(event)) {
			// The system recycles the event after this call, so the game thread gets a copy.
			final MotionEvent copy = MotionEvent.obtain(event);
			gameThread.post(new Runnable() {
				@Override
				public void run() {
					// The copy is handled and then recycled on the game thread, which is the only
					// place that holds it.
					mTouchHandler.handleEvent(copy);
					copy.recycle();
				}
			});
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mTelvinixTools.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTelvinixTools.onResume();
	}

	@Override
	protected void onPause() {
		// The tools hear of a pause or stop before the framework does, and of a start or resume
		// after it.
		mTelvinixTools.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mTelvinixTools.onStop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mTelvinixTools.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The tools are destroyed first. quit then ends the looper, and any tasks still queued on
		// the game thread are dropped.
		mTelvinixTools.onDestroy();
		gameThread.quit();
		// Clearing the static shows tests and later instances that no game thread is running.
		gameThread = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mTelvinixTools.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mTelvinixTools.OnNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mTelvinixTools.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// If a tool returns true, it has consumed the press; otherwise the default back handling,
		// which finishes the activity, runs.
		if (!mTelvinixTools.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public PostCallback getCallback() {
		return mCallback;
	}
}
