/*
 * Loads the game's add-on services from a game.xml settings file and drives them through the
 * Activity lifecycle. init() unpacks the file into the app's files directory and parses it. It
 * creates one wrapper for each known child element of the "settings" root, and records billing and
 * offers options, which are only started later in onGameStarted. Every lifecycle call is sent to
 * all loaded wrappers first, then to the static purchase and offers managers. Instances are kept
 * in a static registry by id. Cloud save and load go to a registered CloudSave, and results come
 * back through cloudOperationResult to the CloudCallback.
 */
package com.telvinix.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvinix.MoreGames;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.admob.AdmobWrapper;
import com.telvinix.alawarservices.AlawarFrameworkWrapper;
import com.telvinix.applovin.AppLovinWrapper;
import com.telvinix.appsflyer.AppsFlyerWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.dfpadmob.DfpAdmobWrapper;
import com.telvinix.diag.Log;
import com.telvinix.facebook.ShareToFacebook;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.mocean.MoceanWrapper;
import com.telvinix.newsletter.NewsletterWrapper;
import com.telvinix.offers.manager.OffersManager;
import com.telvinix.promo.CrossPromoWrapper;
import com.telvinix.purchase.manager.PurchaseManager;
import com.telvinix.purchase.wizq.WizQPurchase;
import com.telvinix.pushwoosh.PushWooshWrapper;
import com.telvinix.ratemyapp.RateMyApp;
import com.telvinix.tellafriend.TellAFriendWrapper;
import com.telvinix.twitter.TwitterWrapper;
import com.telvinix.vungle.VungleWrapper;
import com.telvinix.zeerabbit.ZeeRabbitWrapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TelvinixTools {
	
	private static final String TAG = "TelvinixMarketingTools";
	/**
	 * Keyed by each wrapper's concrete class, so a second element of the same kind replaces the
	 * first wrapper. Being a HashMap, it hands out lifecycle calls in no set order, not in the
	 * order of the XML.
	 */
	private Map<Class<? extends TelvinixWrapper>, TelvinixWrapper> mWrappersMap;
	private IGameActivity mGameActivity;
	/**
	 * The billing and offers fields are filled by init() from the billing and offers elements and
	 * read only by onGameStarted(). The name fields stay empty when the attribute is absent.
	 */
	private boolean mBilling = false;
	private String mBillingName = "";
	private boolean mBillingDebug = false;
	private boolean mOffers = false;
	private String mOffersName = "";
	private boolean mOffersDebug = false;	
	/**
	 * The progress overlay currently attached to the decor view, or null; it is only read and
	 * written inside UI-thread runnables.
	 */
	private LinearLayout mWaitLayout = null;
	private CloudSave mCloud;
	private CloudCallback mCloudCallback;
	private String mId;
	
	/**
	 * Shared by every instance. The one-argument constructor and getTelvinixToolsInstance() both
	 * use the same default id.
	 */
	private static Map<String, TelvinixTools> mTelvinixToolsMap = new HashMap<String, TelvinixTools>();
	
	public enum CloudOperations
	{
		Save,
		Load,
	}
	
	private TelvinixTools() {
		
	}

	/**
	 * A second instance with an id already in use replaces the earlier one in the registry; the
	 * clash is only logged as a warning.
	 */
	public TelvinixTools(IGameActivity activity, String id) {
		mGameActivity = activity;
		mWrappersMap = new HashMap<Class<? extends TelvinixWrapper>, TelvinixWrapper>();
		mId = id;
		if (mTelvinixToolsMap.get(id) != null) {
			Log.w(TAG, "Instance with the same id already exists.");
		}
		mTelvinixToolsMap.put(id, this);
	}

	public TelvinixTools(IGameActivity activity) {
		this(activity, "");
	}

	protected void finalize() throws Throwable {
		// The entry is removed only while it still maps to this object, so a newer instance
		// registered under the same id is kept.
		if (mTelvinixToolsMap.get(mId) == this) {
			mTelvinixToolsMap.remove(mId);
		}
	}

	/**
	 * Forwards to every wrapper and then to the offers manager; the result is always true.
	 */
	public boolean onCreate(final Bundle savedInstanceState) {
		for (final Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().onCreate(savedInstanceState);
		}
		OffersManager.onCreate(savedInstanceState);
		
		return true;
	}
	
	public void onResume() {
		for (final Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().onResume();
		}
		// The purchase manager is resumed only after every wrapper has handled onResume.
		PurchaseManager.resume();
		OffersManager.onResume();
	}
	
	public void onSaveInstanceState(Bundle outState) {
		for (final Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().onSaveInstanceState(outState);
		}
	}
	
	public void onPause() {
		for (final Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().onPause();
		}
		OffersManager.onPause();
	}
	
	public void onStart() {
		for (final Map.Entry<Class<? extends TelvinixWrapper>,TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().onStart();
		}
		OffersManager.onStart();
	}
	
	public void onStop() {
		for (final Map.Entry<Class<? extends TelvinixWrapper>,TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().onStop();
		}
		OffersManager.onStop();
		WizQPurchase.instance.onStop();
	}

	public void onDestroy() {
		for (final Map.Entry<Class<? extends TelvinixWrapper>,TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().onDestroy();
		}
		// Purchase state is disposed after the wrappers have been destroyed.
		PurchaseManager.dispose();
		OffersManager.onDestroy();
	}
	
	public void onRestart() {
		for (final Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().onRestart();
		}
		WizQPurchase.instance.onRestart();
		OffersManager.onRestart();
	}
	
	/**
	 * On API 8 and later this uses the app-specific external directory, falling back to internal
	 * storage when that call returns null. On older versions it builds <external
	 * storage>/Android/data/<package>/files and creates it if missing.
	 */
	private File getExternalFilesDir() {
		File pathToExternalFilesDir;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			pathToExternalFilesDir = mGameActivity.getActivity().getExternalFilesDir(null);
			if (pathToExternalFilesDir == null) {
				pathToExternalFilesDir = mGameActivity.getActivity().getFilesDir();
			}
		} else {
			String packageName = mGameActivity.getActivity().getPackageName();
			File sdCard = Environment.getExternalStorageDirectory();
			pathToExternalFilesDir = new File(sdCard.getAbsolutePath() + "/Android/data/" + packageName + "/files");
			if (!pathToExternalFilesDir.exists()) {
				pathToExternalFilesDir.mkdirs();
			}
		}
		return pathToExternalFilesDir;
	}
	
	/**
	 * Billing and offers start here rather than in init(), each given an empty map. The offers
	 * debug flag is set before its init, while billing debug is switched on after init and only
	 * when true.
	 */
	public void onGameStarted() {
		for (final Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().onGameStarted();
		}
		if (mBilling) {
			HashMap<String, String> map = new HashMap<String, String>();
			PurchaseManager.init(mGameActivity.getActivity(), mGameActivity.getCallback(), mBillingName, map);
			if (mBillingDebug) {
				PurchaseManager.toggleDebugPurchase(true);
			}
		}
		if (mOffers) {
			HashMap<String, String> map = new HashMap<String, String>();
			OffersManager.toggleDebugOffers(mOffersDebug);
			OffersManager.init(mGameActivity.getActivity(), mGameActivity.getCallback(), mOffersName, map);
		}
	}

	public void OnNewIntent(final Intent intent) {
		for (final Map.Entry<Class<? extends TelvinixWrapper>,TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().onNewIntent(intent);
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		for (final Map.Entry<Class<? extends TelvinixWrapper>,TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			entry.getValue().handleActivityResult(requestCode, resultCode, data);
		}
		
		PurchaseManager.handleActivityResult(requestCode, resultCode, data);
		OffersManager.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stops at the first wrapper that reports it consumed the event, so which wrapper gets it
	 * first depends on the map's iteration order.
	 */
	public boolean onBackPressed() {
		for (final Map.Entry<Class<? extends TelvinixWrapper>,TelvinixWrapper> entry : mWrappersMap.entrySet()) {
			if (entry.getValue().onBackPressed()) {
				return true;
			}
		}
		return false;
	}

	public String getBillingName() {
		return mBillingName;
	}
	
	public String getOffersName() {
		return mOffersName;
	}
	
	public void init() {
		// A ".loadmain" marker keeps the existing game.xml instead of unpacking it from the assets
		boolean forceStart = new File(getExternalFilesDir(), ".loadmain").exists();
		
		// Without the marker, the asset copy is unpacked on every start. An unpacking failure is
		// only printed, and parsing then reads whatever game.xml is already there.
		if (!forceStart) {
			try {
				Utils.unpackAssetsFile("game.xml", mGameActivity.getActivity(), getExternalFilesDir());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);
		dbFactory.setExpandEntityReferences(false);
		Document doc = null;
		try {
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc =  dBuilder.parse(new File(getExternalFilesDir(), "game.xml"));
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// A missing or unparsable file leaves no wrappers loaded, with billing and offers off.
		if (doc == null) {
			return;
		}
		
		// Only top-level nodes are scanned. If several "settings" elements appear, the last one
		// becomes the root.
		NodeList rootNodes =  doc.getChildNodes();
		Node root = null;
		for(int i = 0;i < rootNodes.getLength(); i++) {
			Node node = rootNodes.item(i);
			String nodeName = node.getNodeName();
			if (nodeName.equals("settings")) {
				root = node;
				NamedNodeMap attrs = node.getAttributes();
				Node attr = attrs.getNamedItem("debug");
				if (attr != null) {
					String value = attr.getNodeValue();
					// A missing or non-numeric debug value leaves the level at 0. Any positive
					// number, such as "1", turns on verbose logging.
					int level = 0;
					try {
						level = Integer.parseInt(value);
					} catch (Exception e) {
						
					}
					if (level > 0) {
						Log.setLogLevel(android.util.Log.VERBOSE);
					}
				}
			}
		}
		if (root == null) {
			return;
		}
		
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String nodeName = node.getNodeName();
			// Each element name is compared against every known tool name with case-sensitive
			// equals. An element that matches none leaves tool null and falls through to the
			// billing and offers checks.
			TelvinixWrapper tool = null;
			if (nodeName.equals(TelvinixToolsConst.CHARTBOOST)) {
				tool = new ChartboostWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.CROSS_PROMO)) {
				tool = new CrossPromoWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.APPS_FLYER)) {
				tool = new AppsFlyerWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.MOCEAN)) {
				tool = new MoceanWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.PUSH_WOOSH)) {
				tool = new PushWooshWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.MORE_GAMES)) {
				tool = new MoreGames(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.RATE_MY_APP)) {
				tool = new RateMyApp(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.ALAWAR_FRAMEWORK)) {
				tool = new AlawarFrameworkWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.FLURRY)) {
				tool = new FlurryAgentWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.NEWSLETTER)) {
				tool = new NewsletterWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.TELLAFRIEND)) {
				tool = new TellAFriendWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.VUNGLE)) {
				tool = new VungleWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.FACEBOOK)) {
				tool = new ShareToFacebook(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.TWITTER)) {
				tool = new TwitterWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.ADMOB)) {
				tool = new AdmobWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.DFPADMOB)) {
				tool = new DfpAdmobWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.APPLOVIN)) {
				tool = new AppLovinWrapper(mGameActivity, this);
			}
			if (nodeName.equals(TelvinixToolsConst.ZEERABBIT)) {
				tool = new ZeeRabbitWrapper(mGameActivity, this);
			}
			if (tool != null) {
				try {
					// load() must run before init(node). Any TelvinixException aborts the whole
					// init() with an IllegalStateException: wrappers earlier in the file stay
					// loaded and later ones are never created.
					tool.load();
					tool.init(node);
				} catch (TelvinixException e) {
					throw new IllegalStateException("There is an error with marketig tools. " + tool.getClass().toString());
				}
				mWrappersMap.put(tool.getClass(), tool);
				Log.v(TAG, "Marketing tool " + tool.getClass().toString() + " has been loaded.");
			} else {
				// Boolean.parseBoolean makes any debug value other than "true", ignoring case,
				// count as false.
				if(nodeName.equals(TelvinixToolsConst.BILLING)) {
					mBilling = true;
					NamedNodeMap attrs = node.getAttributes();
					Node attr = attrs.getNamedItem(TelvinixToolsConst.BILLING_DEBUG);
					if (attr != null) {
						mBillingDebug = Boolean.parseBoolean(attr.getNodeValue());
					}
					attr = attrs.getNamedItem(TelvinixToolsConst.BILLING_NAME);
					if (attr != null) {
						mBillingName = attr.getNodeValue();
					}
				}
				if(nodeName.equals(TelvinixToolsConst.OFFERS)) {
					mOffers = true;
					NamedNodeMap attrs = node.getAttributes();
					Node attr = attrs.getNamedItem(TelvinixToolsConst.OFFERS_DEBUG);
					if (attr != null) {
						mOffersDebug = Boolean.parseBoolean(attr.getNodeValue());
					}
					attr = attrs.getNamedItem(TelvinixToolsConst.OFFERS_NAME);
					if (attr != null) {
						mOffersName = attr.getNodeValue();
					}
				}
			}
		}
	}

	public void openURL(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mGameActivity.getActivity().startActivity(browserIntent);
	}
	
	/**
	 * A null or empty id falls back to this app's own package name, which is appended to the store
	 * details URL.
	 */
	public void openMarketPage(String app_id) {
		String target = app_id;
		String url = "https://play.google.com/store/apps/details?id=";
		if (target == null || target.length() == 0) {
			target = mGameActivity.getActivity().getPackageName();
		}
		url += target;
		openURL(url);
	}

	public void registerCloudSave(CloudSave cloud) {
		mCloud = cloud;
	}
	
	public void initCloudSaves(List<String> stringList) {
		if (mCloud != null) {
			mCloud.initCloudSaves(stringList);
		}
	}
	
	/**
	 * Builds a full-screen LinearLayout that centres a large ProgressBar and adds it on top of the
	 * decor view. All of this runs on the UI thread.
	 */
	public void showWaitActivity() {
		mGameActivity.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mWaitLayout = new LinearLayout(mGameActivity.getActivity());
				mWaitLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mWaitLayout.setGravity(Gravity.CENTER);
				
				ProgressBar bar = new ProgressBar(mGameActivity.getActivity(), null, android.R.attr.progressBarStyleLarge);
				mWaitLayout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				((ViewGroup)(mGameActivity.getActivity().getWindow().getDecorView())).addView(mWaitLayout);
			}
		});
		
	}
	
	/**
	 * Does nothing when no overlay is shown. Clearing the field afterwards lets showWaitActivity
	 * attach a fresh one.
	 */
	public void hideWaitActivity() {
		mGameActivity.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mWaitLayout != null) {
					((ViewGroup)(mGameActivity.getActivity().getWindow().getDecorView())).removeView(mWaitLayout);
					mWaitLayout = null;
				}
			}
		});
	}
	
	public void cloudLoad() {
		Log.v(TAG, "cloudLoad()");
		// With no CloudSave registered, the request is reported as successful at once.
		// setCloudCallback must therefore have been called, because cloudOperationResult calls the
		// callback directly.
		if (mCloud != null) {
			mCloud.cloudLoad();
		} else {
			cloudOperationResult(CloudOperations.Load, true);
		}
	}
	
	public void cloudSave() {
		Log.v(TAG, "cloudSave()");
		if (mCloud != null) {
			mCloud.cloudSave();
		} else {
			cloudOperationResult(CloudOperations.Save, true);
		}
	}
	
	public void setCloudCallback(CloudCallback callback) {
		mCloudCallback = callback;
	}
	
	/**
	 * Maps each operation and outcome pair to one of the four CloudCallback methods. CloudSave
	 * implementations report back through this method.
	 */
	public void cloudOperationResult(CloudOperations operation, boolean success) {
		switch (operation) {
		case Save:
			if (success) {
				mCloudCallback.cloudSaveSuccessful();
			} else {
				mCloudCallback.cloudSaveFailed();
			}
			break;
		case Load:
			if (success) {
				mCloudCallback.cloudLoadSuccessful();
			} else {
				mCloudCallback.cloudLoadFailed();
			}
			break;
		default:
			Log.e(TAG, "Unknown cloud operation");
			break;
		}
	}
	
	/**
	 * Returns the live map, so changes made by callers affect which wrappers receive lifecycle
	 * calls.
	 */
	public Map<Class<? extends TelvinixWrapper>,TelvinixWrapper> getWrappersMap() {
		return mWrappersMap;
	}
	
	/**
	 * The lookup uses the exact concrete class. The result is null when no wrapper of that class
	 * was loaded, and asking for a superclass never matches.
	 */
	public <T extends TelvinixWrapper> T getWrapperInstance(Class<T> classObject) {
		return classObject.cast(mWrappersMap.get(classObject));
	}
	
	public static TelvinixTools getTelvinixToolsInstance(String id) {
		return mTelvinixToolsMap.get(id);
	}
	
	/**
	 * Returns the instance created with the one-argument constructor, or null if there is none.
	 */
	public static TelvinixTools getTelvinixToolsInstance() {
		return mTelvinixToolsMap.get("");
	}
	
	public String getId() {
		return mId;
	}
}
