/*
 * Reports game analytics events to Flurry. load chooses the API key, init reads the write_log and
 * show_toasts attributes and turns off location reporting, and onStart and onStop open and close a
 * Flurry session with that key. Most public event methods build an event name and route it through
 * the private onEvent, which sends it, optionally shows it as a toast on the main thread and
 * optionally logs it. The Facebook and Twitter methods call FlurryAgent directly and skip the
 * toast. onUniqueCustomEvent keeps a per-name marker in shared preferences so an event is sent
 * once while that marker remains.
 */
package com.telvinix.flurry;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telvinix.PostCallback;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.tools.IGameActivity;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/*
 * To use Flurry you should put application id to a string resource 
 * with name flurry_app_id.
 */

/* Parameters for config:
 * show_toasts(false) -> switch on/off debug toasts
 * write_log(false) -> write log to the console
 */
public class FlurryAgentWrapper extends TelvinixWrapper {

	private static final String TAG = "TelvinixFlurryAgentWrapper";
	private static final String TAG_EVENT = "TelvinixFlurryAgentWrapperEvents";

	private static final String FLURRY_API_KEY = "flurry_app_id";

	private static final String FLURRY_SHOW_TOASTS = "show_toasts";
	private static final String FLURRY_WRITE_LOG = "write_log";

	/**
	 * Android ID value that load treats the same as a missing one.
	 */
	private static final String BAD_DEVICE_ID = "9774d56d682e549c";
	/**
	 * Shared preferences file holding the markers for onUniqueCustomEvent.
	 */
	private static final String PREFERENCES = "flurry_prefs";

	private String mApiKey;
	private boolean mShowToasts = false;
	private boolean mWriteLog = false;
	private Context mContext;
	private PostCallback mCallback;

	public FlurryAgentWrapper(IGameActivity gameActivity, TelvinixTools marketingTools) {
		super(gameActivity, marketingTools);

		mContext = gameActivity.getActivity();
		mCallback = gameActivity.getCallback();
	}

	@Override
	public void load() throws TelvinixException {
		// A null ANDROID_ID, or one equal to BAD_DEVICE_ID, makes load use the fixed key below
		// instead of the flurry_app_id resource.
		if (isBadAndroidId(mContext)) {
			mApiKey = "123QWEASD";
		} else {
			mApiKey = Utils.getStringResource(mContext, FLURRY_API_KEY);
		}

		// An empty key counts as missing, so load throws.
		if (mApiKey.length() == 0) {
			throw new TelvinixException();
		}
	}

	@Override
	public void init(Node config) throws TelvinixException {
		NamedNodeMap attributes = config.getAttributes();
		Node item = attributes.getNamedItem(FLURRY_WRITE_LOG);
		if (item != null) {
			mWriteLog = Boolean.parseBoolean(item.getNodeValue());
		}

		item = attributes.getNamedItem(FLURRY_SHOW_TOASTS);
		if (item != null) {
			mShowToasts = Boolean.parseBoolean(item.getNodeValue());
		}

		FlurryAgent.setReportLocation(false);
	}

	@Override
	public void onStart() {
		// Uses the key chosen by load, so load must have run first.
		FlurryAgent.onStartSession(mContext, mApiKey);
		Log.i(TAG, "session started");
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(mContext);
		Log.i(TAG, "session stopped");
	}

	private void onEvent(String event) {
		onEvent(event, null);
	}

	private void onEvent(final String event, final String arg) {
		// A non-null arg is sent as a one-entry parameter map under the key arg; a null arg sends
		// the bare event.
		if (arg != null) {
			Map<String, String> args = new HashMap<String, String>();
			args.put("arg", arg);

			FlurryAgent.onEvent(event, args);
		} else {
			FlurryAgent.onEvent(event);
		}

		if (mShowToasts) {
			mCallback.postToMainThread(new Runnable() {
				@Override
				public void run() {
					// Toast text and log line share one format, e.g. event Level_3_Start with arg
					// hard gives Level_3_Start:hard.
					Toast.makeText(mContext, arg != null ? event + ":" + arg : event, Toast.LENGTH_LONG).show();
				}
			});
		}

		if (mWriteLog)
			Log.i(TAG_EVENT, arg != null ? event + ":" + arg : event);
	}

	public void onMoreGames() {
		onEvent("MoreGames_Tap");
	}

	public void onNewsletter() {
		onEvent("Subscribe_Tap");
	}

	public void onRateIt() {
		onEvent("RateIT_Yes");
	}

	public void onRemindMeLater() {
		onEvent("RateIT_Later");
	}

	public void onNoThanks() {
		onEvent("RateIT_No");
	}

	public void onPurchaseButton() {
		onEvent("IAPCatalog_Open");
	}

	public void onStartUnlock(String product) {
		// Product names go into the event name, e.g. product gold gives Unlock_gold_Buy.
		onEvent("Unlock_" + product + "_Buy");
	}

	public void onUnlockCompleted(String product) {
		onEvent("Unlock_" + product + "_Success");
	}

	public void onUnlockScreenClose(String product) {
		onEvent("Unlock_" + product + "_Close");
	}

	public void onStartPurchase(String product) {
		onEvent("IAP_" + product + "_Buy");
	}

	public void onPurchaseCompleted(String product) {
		onEvent("IAP_" + product + "_Success");
	}

	public void onPurchaseScreenClose(String product) {
		onEvent("IAP_" + product + "_Close");
	}

	public void onCustomEvent(String event) {
		onEvent(event);
	}


	/**
	 * The event is sent first and marked afterwards; once marked, later calls with the same name
	 * do nothing.
	 */
	public void onUniqueCustomEvent(String event) {
		if (!hasUniqueEventOccured(event)) {
			onEvent(event);
			saveUniqueEvent(event);
		}
	}

	private boolean hasUniqueEventOccured(String eventName) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Any stored value other than the occured marker, including a missing key, counts as not
		// yet sent.
		String isOccured = prefs.getString(eventName, "");
		return isOccured.equals("occured");
	}

	private void saveUniqueEvent(String eventName) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(eventName, "occured");
		// commit writes synchronously, so the marker is stored before the method returns.
		edit.commit();
	}

	public void onCustomEvent(String event, String arg) {
		onEvent(event, arg);
	}

	public void onButtonTellAFriend() {
		onEvent("InviteFriend_Tap");
	}

	public void onLevelStart(String levelName) {
		onEvent("Level_" + levelName + "_Start");
	}

	public void onLevelComplete(String levelName) {
		onEvent("Level_" + levelName + "_Complete");
	}

	private boolean isBadAndroidId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId == null || deviceId.equals(BAD_DEVICE_ID);
	}

	public void onFacebookButton() {
		// Unlike the other events, these bypass onEvent, so show_toasts has no effect on them;
		// only write_log applies.
		FlurryAgent.onEvent("Facebook_Tap");
		if (mWriteLog)
			Log.i(TAG_EVENT, "Facebook_Tap");
	}

	public void onTwitterButton() {
		FlurryAgent.onEvent("Twitter_Tap");
		if (mWriteLog)
			Log.i(TAG_EVENT, "Twitter_Tap");
	}

	public void onFacebookSend() {
		FlurryAgent.onEvent("Facebook_Send");
		if (mWriteLog)
			Log.i(TAG_EVENT, "Facebook_Send");
	}

	public void onFacebookCancel() {
		FlurryAgent.onEvent("Facebook_Cancel");
		if (mWriteLog)
			Log.i(TAG_EVENT, "Facebook_Cancel");
	}

}
