/*
 * Robolectric tests of TelvinixTools, run through the real MainActivity and the logging SDK stubs.
 * start builds the activity under the shared static controller, and load writes a game.xml plus a
 * .loadmain marker and then builds and inits a further TelvinixTools from them. logs drains the
 * main looper before reading a tag's ShadowLog lines, and most assertions compare those lines or
 * the activity's started intents and views. tearDown closes the activity only while
 * MainActivity.gameThread is set. WrappersTest reuses these static helpers and this controller.
 */
package com.telvinix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvinix.PostCallback;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.sf.MainActivity;
import com.telvinix.zeerabbit.ZeeRabbitWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
public class TelvinixToolsTest {

	/**
	 * Set by start; tearDown and the lifecycle tests drive it. It is static so WrappersTest, which
	 * calls start, shares it.
	 */
	static ActivityController<MainActivity> controller;

	@After
	public void tearDown() {
		// Runs only while MainActivity.gameThread is non-null, and then ends the activity that the
		// last start built; the test using NoResourcesActivity never calls start.
		if (MainActivity.gameThread != null) {
			controller.pause().stop().destroy();
		}
	}

	static MainActivity start() {
		// setup() takes the activity through create, start and resume, so MainActivity's own
		// TelvinixTools exists before the test body runs.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	static void setAndroidId(String id) {
		// Goes through Robolectric's content resolver so that code reading ANDROID_ID later sees
		// this value; tests call it before the activity is built.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, id);
	}

	/** A second instance configured from the given game.xml, kept in place by the .loadmain marker. */
	static TelvinixTools load(Activity activity, String id, String xml) throws IOException {
		File dir = activity.getExternalFilesDir(null);
		Files.write(new File(dir, "game.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// Without this marker, init puts the shipped game.xml back over the one just written (see
		// the first test).
		new File(dir, ".loadmain").createNewFile();
		// The activity must implement IGameActivity, or this cast throws ClassCastException.
		TelvinixTools tools = new TelvinixTools((IGameActivity) activity, id);
		// Any exception from init, such as the IllegalStateException for a missing key, goes
		// straight to the caller.
		tools.init();
		return tools;
	}

	static List<String> logs(String tag) {
		// Runs work posted to the main thread first, so messages logged from posts are present.
		// The result holds every message for the tag since the log was last cleared, not only new
		// ones.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void gameXmlIsUnpackedUnlessMarkedAndEachKnownNodeLoads() throws IOException {
		MainActivity activity = start();
		File gameXml = new File(activity.getExternalFilesDir(null), "game.xml");
		// The activity's own init has already unpacked the shipped file, which names dfpadmob.
		byte[] shipped = Files.readAllBytes(gameXml.toPath());
		assertTrue(new String(shipped, StandardCharsets.UTF_8).contains("<dfpadmob/>"));

		// Replacing the content while no marker exists must make init restore the shipped bytes
		// exactly.
		Files.write(gameXml.toPath(), "<settings/>".getBytes(StandardCharsets.UTF_8));
		new TelvinixTools(activity, "unpacked").init();
		assertTrue(Arrays.equals(shipped, Files.readAllBytes(gameXml.toPath())));

		// Sixteen child tags are expected to give 15 wrappers: unknown adds none, and each listed
		// tool name adds one.
		TelvinixTools tools = load(activity, "marked", "<settings debug=\"1\"><unknown/><more_games/><admob/>"
				+ "<alawar_framework/><applovin/><apps_flyer/><facebook/><mocean/><newsletter/><cross_promo/>"
				+ "<push_woosh/><rate_my_app/><tell_a_friend/><twitter/><vungle/><zeerabbit/></settings>");
		assertEquals(15, tools.getWrappersMap().size());
		assertNotNull(tools.getWrapperInstance(ZeeRabbitWrapper.class));
		// Each loaded wrapper class is announced under the TelvinixMarketingTools tag.
		assertTrue(logs("TelvinixMarketingTools").contains(
				"Marketing tool class com.telvinix.zeerabbit.ZeeRabbitWrapper has been loaded."));
	}

	/** Its string resources are looked up under another package, so none is found. */
	public static class NoResourcesActivity extends Activity implements IGameActivity {
		@Override
		public String getPackageName() {
			return "com.telvinix.none";
		}

		@Override
		public Activity getActivity() {
			return this;
		}

		@Override
		public PostCallback getCallback() {
			return null;
		}
	}

	@Test
	public void aToolWithoutItsKeyStopsInit() throws IOException {
		setAndroidId("0123456789abcdef");
		Activity activity = Robolectric.buildActivity(NoResourcesActivity.class).setup().get();
		// Each xml names one tool whose key comes from string resources. Here none can be found,
		// so load must throw IllegalStateException; reaching fail means it did not, and the
		// message names the xml.
		for (String xml : new String[] { "<settings><chartboost/></settings>", "<settings><flurry/></settings>" }) {
			try {
				load(activity, "nokey", xml);
				fail(xml);
			} catch (IllegalStateException expected) {
			}
		}
	}

	@Test
	public void lifecycleReachesEachToolAndBackStopsAtChartboost() {
		MainActivity activity = start();
		TelvinixTools tools = TelvinixTools.getTelvinixToolsInstance();
		// Registered after start, so onCreate and the first onStart and onResume are not recorded.
		RecordingWrapper recorder = RecordingWrapper.addTo(tools);

		controller.saveInstanceState(new Bundle()).newIntent(new Intent());
		shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
		// A restart is forwarded as onRestart, onStart, onResume, in that order; -1 in the
		// expected list is RESULT_OK.
		controller.pause().stop().restart().resume();
		assertEquals(Arrays.asList("onSaveInstanceState", "onNewIntent", "handleActivityResult 7 -1", "onPause",
				"onStop", "onRestart", "onStart", "onResume"), recorder.calls);

		// MainActivity started Chartboost with the resource app id and signature, so the stub
		// marks this interstitial as showing. The first back press is consumed by closing it, and
		// the second reaches the activity and finishes it.
		tools.getWrapperInstance(ChartboostWrapper.class).showInterstitial("Home");
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		List<String> chartboost = logs("Chartboost");
		assertTrue(chartboost.contains("startWithAppId chartboost-app-id chartboost-app-signature"));
		assertTrue(chartboost.contains("showInterstitial Home true"));
		// The last Chartboost line is the second press, which found nothing showing.
		assertEquals("onBackPressed false", chartboost.get(chartboost.size() - 1));
	}

	@Test
	public void billingAndOffersStartAtGameStartedAndStopOnDestroy() throws IOException {
		MainActivity activity = start();
		// Tool names and debug flags come from the name and debug attributes of the billing and
		// offers tags.
		TelvinixTools tools = load(activity, "billing", "<settings debug=\"1\"><billing name=\"google\" debug=\"true\"/>"
				+ "<offers name=\"wall\" debug=\"true\"/></settings>");
		assertEquals("google", tools.getBillingName());
		assertEquals("wall", tools.getOffersName());

		// Exactly one start and one teardown line is expected per tag, in this order, after
		// onGameStarted and onDestroy.
		tools.onGameStarted();
		tools.onDestroy();
		assertEquals(Arrays.asList("Billing google started", "Billing google debug true", "Billing google disposed"),
				logs("TelvinixPurchaseManager"));
		assertEquals(Arrays.asList("Offers wall started, debug true", "Offers wall stopped"),
				logs("TelvinixOffersManager"));
	}

	@Test
	public void marketPageOpensTheGivenIdOrTheGamesOwn() {
		MainActivity activity = start();
		TelvinixTools tools = TelvinixTools.getTelvinixToolsInstance();

		tools.openMarketPage("com.example.other");
		// getNextStartedActivity takes the intent out of the queue, so the later call sees the
		// intent from the second openMarketPage.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.other"), intent.getData());

		// An empty id falls back to the game's own package, com.telvinix.sf.
		tools.openMarketPage("");
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.telvinix.sf"),
				shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void cloudOperationsGoThroughTheRegisteredCloudSave() {
		start();
		TelvinixTools tools = TelvinixTools.getTelvinixToolsInstance();
		final List<String> calls = new ArrayList<String>();
		tools.setCloudCallback(new CloudCallback() {
			public void cloudSaveSuccessful() { calls.add("saved"); }
			public void cloudSaveFailed() { calls.add("save failed"); }
			public void cloudLoadSuccessful() { calls.add("loaded"); }
			public void cloudLoadFailed() { calls.add("load failed"); }
		});

		// With no CloudSave registered, init does nothing and save and load report success
		// straight to the callback ("saved", "loaded").
		tools.initCloudSaves(Arrays.asList("slot"));
		tools.cloudSave();
		tools.cloudLoad();
		// Once a CloudSave is registered, each call is delegated to it. The callback then hears
		// only what cloudOperationResult reports, and false gives the failed variants.
		tools.registerCloudSave(new CloudSave() {
			public void initCloudSaves(List<String> stringList) { calls.add("init " + stringList); }
			public void cloudLoad() { calls.add("cloud load"); }
			public void cloudSave() { calls.add("cloud save"); }
		});
		tools.initCloudSaves(Arrays.asList("slot"));
		tools.cloudSave();
		tools.cloudOperationResult(TelvinixTools.CloudOperations.Save, false);
		tools.cloudLoad();
		tools.cloudOperationResult(TelvinixTools.CloudOperations.Load, false);

		assertEquals(Arrays.asList("saved", "loaded", "init [slot]", "cloud save", "save failed", "cloud load",
				"load failed"), calls);
	}

	@Test
	public void waitOverlayIsShownAndHidden() {
		MainActivity activity = start();
		TelvinixTools tools = TelvinixTools.getTelvinixToolsInstance();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int children = decor.getChildCount();

		// The overlay is added through the main looper, so the looper must idle before counting.
		// It is expected as the decor's last child, filling its width around a ProgressBar.
		tools.showWaitActivity();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(children + 1, decor.getChildCount());
		LinearLayout overlay = (LinearLayout) decor.getChildAt(children);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
		assertTrue(overlay.getChildAt(0) instanceof ProgressBar);

		// Removal is also posted, so the count only drops back after another idle.
		tools.hideWaitActivity();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(children, decor.getChildCount());
	}

	@Test
	public void instancesAreFoundByIdAndARepeatedIdIsWarnedAbout() throws Throwable {
		MainActivity activity = start();
		TelvinixTools main = TelvinixTools.getTelvinixToolsInstance();
		// The main instance is also what an empty id returns.
		assertSame(main, TelvinixTools.getTelvinixToolsInstance(""));

		List<String> warning = Arrays.asList("Instance with the same id already exists.");
		// Cleared so the empty-list check below sees only logs from this test.
		ShadowLog.clear();
		// nanoTime keeps the id unused by earlier tests, since the registry outlives a test and a
		// first registration must log no warning.
		TelvinixTools first = new TelvinixTools(activity, "second" + System.nanoTime());
		assertSame(first, TelvinixTools.getTelvinixToolsInstance(first.getId()));
		assertEquals(new ArrayList<String>(), logs("TelvinixMarketingTools"));
		// Reusing an id replaces the registered instance and logs the warning exactly once.
		TelvinixTools again = new TelvinixTools(activity, first.getId());
		assertSame(again, TelvinixTools.getTelvinixToolsInstance(first.getId()));
		assertEquals(warning, logs("TelvinixMarketingTools"));

		// The replaced instance, once collected, leaves its successor in place.
		first.finalize();
		assertSame(again, TelvinixTools.getTelvinixToolsInstance(first.getId()));
	}
}
