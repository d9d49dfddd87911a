/*
 * Drives MainActivity under Robolectric and checks what reaches the engine by reading log lines
 * with the CAndroidApplication tag. start sets the multitouch feature before building the
 * activity, so the touch handler that onCreate picks follows the test's choice. Posted touch
 * events run only when the game thread's looper is idled, which engine does before it collects and
 * clears the logs. tearDown closes any activity still alive, using the static gameThread as the
 * sign that one is.
 */
package com.telvinix.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.dfpadmob.DfpAdmobWrapper;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.sf.gestures.PinchGestureRecognizer;
import com.telvinix.tools.RecordingWrapper;
import com.telvinix.tools.TelvinixTools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Pointer indexes 1 and 2 shifted into the action's index bits; OR'ed with POINTER_DOWN or
	 * POINTER_UP, they say which pointer changed.
	 */
	private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	private static final int POINTER_2 = 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	private ActivityController<MainActivity> mController;

	@After
	public void tearDown() {
		// A test that already destroyed its activity leaves gameThread null, so nothing is closed
		// twice.
		if (MainActivity.gameThread != null) {
			mController.pause().stop().destroy();
		}
	}

	private MainActivity start(boolean multitouch) {
		// Must be set before setup, because onCreate reads this feature to pick the touch handler.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, multitouch);
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		return mController.get();
	}

	/** An event with a pointer (ids 0, 1, ...) at each x, y pair. */
	static MotionEvent event(int action, long time, float... xy) {
		// xy holds x, y pairs, so there are xy.length / 2 pointers, and an odd trailing value is
		// ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time 0, no meta state or buttons, precision 1 on both axes, device 0, no edge
		// flags, touchscreen source, no flags.
		return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Runs what the game thread has been posted, and returns what reached the engine since the last call. */
	private static List<String> engine(String prefix) {
		// Running the game thread's queue delivers the copied events to the touch handler before
		// the logs are read.
		shadowOf(MainActivity.gameThread.getLooper()).idle();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CAndroidApplication")) {
			if (item.msg.startsWith(prefix)) {
				calls.add(item.msg);
			}
		}
		// Every log is cleared, not just the matched prefix, so calls of another kind made earlier
		// are discarded too.
		ShadowLog.clear();
		return calls;
	}

	@Test
	public void startsWithTheShippedGameXmlAndClosesCleanly() throws InterruptedException {
		// Only create is run here, so the recorder can be added before any later lifecycle call.
		mController = Robolectric.buildActivity(MainActivity.class).create();
		TelvinixTools tools = TelvinixTools.getTelvinixToolsInstance();
		// Added after create, the recorder misses onCreate and records each later call by name.
		RecordingWrapper recorder = RecordingWrapper.addTo(tools);
		// Idling the game thread first and then the main looper carries the game-start hop through
		// to onGameStarted.
		shadowOf(MainActivity.gameThread.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(MainActivity.gameThread.isAlive());
		// These wrappers come from the shipped game.xml.
		assertNotNull(tools.getWrapperInstance(ChartboostWrapper.class));
		assertNotNull(tools.getWrapperInstance(DfpAdmobWrapper.class));
		assertNotNull(tools.getWrapperInstance(FlurryAgentWrapper.class));
		assertEquals(Arrays.asList("onGameStarted"), recorder.calls);

		GameThread gameThread = MainActivity.gameThread;
		// The rest of the lifecycle must reach the tools in order and leave the static field
		// cleared.
		mController.start().resume().pause().stop().destroy();
		assertNull(MainActivity.gameThread);
		assertEquals(Arrays.asList("onGameStarted", "onStart", "onResume", "onPause", "onStop", "onDestroy"),
				recorder.calls);
		// quit lets the looper end, so the thread must finish within the five-second join.
		gameThread.join(5000);
		assertFalse(gameThread.isAlive());
	}

	@Test
	public void singleTouchSendsTheFirstPointerAndEndsItOnCancel() {
		MainActivity activity = start(false);

		// The engine sees 10.7 as 10, so x is truncated to an integer on the way to it.
		assertTrue(activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 10.7f, 20)));
		assertTrue(activity.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 15, 25)));
		// The single-touch handler rejects pointer down and up, so onTouchEvent falls through and
		// returns false, and nothing reaches the engine.
		assertFalse(activity.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 115, 15, 25, 50, 60)));
		assertFalse(activity.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | POINTER_1, 116, 15, 25, 50, 60)));
		assertTrue(activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 120, 16, 26)));
		// This touch is never lifted; the cancel that follows ends it.
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 130, 17, 27));
		// The cancel reaches the engine as onTouchEnd at the cancel position.
		assertTrue(activity.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 140, 18, 28)));

		assertEquals(Arrays.asList(
				"onTouchBegin count=1 x=[10] y=[20] time=100",
				"onTouchMove count=1 x=[15] y=[25] time=110",
				"onTouchEnd count=1 x=[16] y=[26] time=120",
				"onTouchBegin count=1 x=[17] y=[27] time=130",
				"onTouchEnd count=1 x=[18] y=[28] time=140"), engine("onTouch"));
	}

	@Test
	public void multiTouchSendsEveryPointerAndEndsThemOnCancel() {
		MainActivity activity = start(true);

		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 10, 20));
		// Pointer down and up are sent with every current pointer, including the one that changed.
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 110, 10, 20, 30, 40));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 11, 21, 31, 41));
		// The pointer up reports both pointers as ended in one call, and the final UP then ends
		// the remaining one.
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | POINTER_1, 130, 12, 22, 32, 42));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 140, 13, 23));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 14, 24));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 160, 14, 24, 34, 44));
		// A cancel with two pointers down ends both in one onTouchEnd.
		assertTrue(activity.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 170, 15, 25, 35, 45)));

		assertEquals(Arrays.asList(
				"onTouchBegin count=1 x=[10] y=[20] time=100",
				"onTouchBegin count=2 x=[10, 30] y=[20, 40] time=110",
				"onTouchMove count=2 x=[11, 31] y=[21, 41] time=120",
				"onTouchEnd count=2 x=[12, 32] y=[22, 42] time=130",
				"onTouchEnd count=1 x=[13] y=[23] time=140",
				"onTouchBegin count=1 x=[14] y=[24] time=150",
				"onTouchBegin count=2 x=[14, 34] y=[24, 44] time=160",
				"onTouchEnd count=2 x=[15, 35] y=[25, 45] time=170"), engine("onTouch"));
	}

	@Test
	public void pinchOfTwoPointersIgnoresAThird() {
		MainActivity activity = start(true);

		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 0, 0));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 110, 0, 0, 100, 0));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 0, 0, 200, 0));
		// The third pointer's arrival produces no pinch call; only the first two pointers count.
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | POINTER_2, 130, 0, 0, 200, 0, 50, 50));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | POINTER_2, 140, 40, 0, 300, 0, 50, 50));

		// A move reports each pointer; the end is reported at the first pointer's lift position.
		assertEquals(Arrays.asList(
				"onPinch x=50 y=0 scale=1.0 phase=1",
				"onPinch x=50 y=0 scale=1.0 phase=2",
				"onPinch x=100 y=0 scale=2.0 phase=2",
				"onPinch x=120 y=0 scale=1.6 phase=3"), engine("onPinch"));

		// A cancel mid-pinch ends it, so the next two fingers start a new pinch.
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 0, 0));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 210, 0, 0, 100, 0));
		// The cancel closes the open pinch with phase 3 at its last centre, 50.
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 220, 0, 0, 100, 0));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 230, 0, 0));
		// A new pinch: centre (0 + 10) / 2 = 5 and scale 1.0, because scale is measured from the
		// new starting distance.
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 240, 0, 0, 10, 0));
		assertEquals(Arrays.asList(
				"onPinch x=50 y=0 scale=1.0 phase=1",
				"onPinch x=50 y=0 scale=1.0 phase=3",
				"onPinch x=5 y=0 scale=1.0 phase=1"), engine("onPinch"));

		// After the activity is destroyed, a PinchGestureRecognizer fed a whole pinch directly
		// leaves no log under the engine tag.
		mController.pause().stop().destroy();
		PinchGestureRecognizer recognizer = new PinchGestureRecognizer();
		recognizer.onTouchBegin(0, 0, 0);
		recognizer.onTouchBegin(1, 100, 0);
		recognizer.onTouchMove(1, 200, 0);
		recognizer.onTouchEnd(1, 200, 0);
		assertTrue(ShadowLog.getLogsForTag("CAndroidApplication").isEmpty());
	}

	@Test
	public void tapAndDoubleTapReachTheEngine() {
		MainActivity activity = start(true);

		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1000, 30, 40));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1050, 30, 40));
		// Idling the game thread delivers the taps, and advancing the main looper by a second lets
		// any delayed tap callback run before the logs are read.
		shadowOf(MainActivity.gameThread.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Tap positions reach the engine as floats, unlike the integer touch positions.
		assertEquals(Arrays.asList("onTap x=30.0 y=40.0"), engine("onTap"));

		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 2000, 60, 70));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 2050, 60, 70));
		// The second down comes 100 ms after the first up (2150 - 2050), so the pair is reported
		// as one double tap.
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 2150, 60, 70));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 2200, 60, 70));
		assertEquals(Arrays.asList("onDoubleTap x=60.0 y=70.0"), engine("onDoubleTap"));
	}
}
