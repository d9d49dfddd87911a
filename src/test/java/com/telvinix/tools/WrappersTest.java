/*
 * Robolectric tests of the DfpAdmob and Flurry wrappers, run against the SDK stubs. They reuse
 * TelvinixToolsTest's start, load, logs and setAndroidId helpers and its teardown. Assertions read
 * the stubs' log lines and Robolectric's toast shadow to see what each wrapper sent and showed.
 */
package com.telvinix.tools;

import static com.telvinix.tools.TelvinixToolsTest.load;
import static com.telvinix.tools.TelvinixToolsTest.logs;
import static com.telvinix.tools.TelvinixToolsTest.setAndroidId;
import static com.telvinix.tools.TelvinixToolsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telvinix.dfpadmob.DfpAdmobWrapper;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.sf.MainActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WrappersTest {

	@After
	public void tearDown() {
		// Shares the teardown, which works on TelvinixToolsTest's static controller.
		new TelvinixToolsTest().tearDown();
	}

	/**
	 * Counts messages that begin with prefix; used to count show calls in the InterstitialAd log.
	 */
	private static int count(List<String> messages, String prefix) {
		int count = 0;
		for (String message : messages) {
			if (message.startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}

	@Test
	@Config(instrumentedPackages = "com.telvinix.dfpadmob")
	public void dfpAdmobShowsACachedAdAtMostEveryTwoMinutes() throws IOException {
		setAndroidId("abc");
		DfpAdmobWrapper admob = load(start(), "ads", "<settings><dfpadmob debug=\"true\" show_toasts=\"true\"/></settings>")
				.getWrapperInstance(DfpAdmobWrapper.class);
		// Instrumented, the wrapper reads Robolectric's clock, which starts near 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

		// Before any cache, showing only logs a hint and calls nothing on the ad.
		admob.showInterstitial("app_name");
		assertTrue(logs("TelvinixDfpAdmobWrapper").contains("Use cacheInterstitial method before showInterstitial"));

		// The unit is the string resource that the location names: app_name here.
		admob.cacheInterstitial("app_name");
		// The first InterstitialAd line is the request: the unit resolved from app_name, the
		// emulator id plus one more test device, and extras carrying pkg and dp.
		String request = logs("InterstitialAd").get(0);
		assertTrue(request, request.startsWith("loadAd Telvinix SF testDevices=[emulator, 900150983CD24FB0D6963F7D28E17F72]"));
		assertTrue(request, request.contains("pkg=com.telvinix.sf") && request.contains("dp=wildgames"));
		// The stub's listener fires before loadAd returns, so the toast is already there.
		assertEquals("onAdLoaded()", ShadowToast.getTextOfLatestToast());

		// The stub opens and closes a loaded ad at once, giving an onAdOpened toast and then
		// onAdClosed.
		admob.showInterstitial("app_name");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("onAdOpened()"));
		assertEquals("onAdClosed()", ShadowToast.getTextOfLatestToast());

		// A second show within two minutes of the first is refused, so only one show line is
		// logged.
		admob.cacheInterstitial("app_name");
		admob.showInterstitial("app_name");
		assertEquals(1, count(logs("InterstitialAd"), "show"));
		// Two more minutes pass, so this show goes through, making two show lines with a loaded
		// ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		admob.showInterstitial("app_name");
		assertEquals(2, count(logs("InterstitialAd"), "show Telvinix SF true"));

		// A name with no string resource is expected to give an empty unit. The stub rejects that
		// with error code 1, which the wrapper toasts as "Invalid request".
		admob.cacheInterstitial("no_such_unit");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onAdFailedToLoad(Invalid request)", ShadowToast.getTextOfLatestToast());
		admob.showInterstitial("no_such_unit");
	}

	@Test
	public void flurryRunsASessionAndSendsEvents() throws IOException {
		setAndroidId("abc");
		MainActivity activity = start();
		// The session the activity opened at create ends on stop, after location reporting was
		// turned off.
		TelvinixToolsTest.controller.pause().stop();
		assertEquals(Arrays.asList("setReportLocation false", "onStartSession flurry-app-id", "onEndSession"),
				logs("FlurryAgent"));

		FlurryAgentWrapper flurry = load(activity, "events", "<settings><flurry write_log=\"true\" show_toasts=\"true\"/></settings>")
				.getWrapperInstance(FlurryAgentWrapper.class);
		flurry.onMoreGames();
		flurry.onStartUnlock("gold");
		flurry.onCustomEvent("Bonus", "5");
		flurry.onUniqueCustomEvent("First");
		// The repeated unique event is sent only once.
		flurry.onUniqueCustomEvent("First");
		flurry.onFacebookButton();

		// subList(4) skips the four lines logged before the first event.
		List<String> events = logs("FlurryAgent");
		assertEquals(Arrays.asList("onEvent MoreGames_Tap", "onEvent Unlock_gold_Buy", "onEvent Bonus {arg=5}",
				"onEvent First", "onEvent Facebook_Tap"), events.subList(4, events.size()));
		assertEquals(Arrays.asList("MoreGames_Tap", "Unlock_gold_Buy", "Bonus:5", "First", "Facebook_Tap"),
				logs("TelvinixFlurryAgentWrapperEvents"));
		// Five events but four toasts, and none after First.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals("First", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flurryUsesTheFixedKeyForTheKnownBadDeviceId() {
		// For this ANDROID_ID the wrapper starts the session with the key 123QWEASD instead of
		// flurry-app-id.
		setAndroidId("9774d56d682e549c");
		start();
		assertTrue(logs("FlurryAgent").contains("onStartSession 123QWEASD"));
	}
}
