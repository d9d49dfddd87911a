/*
 * Test double that records, in order, which TelvinixWrapper hooks are called on it. Each
 * overridden hook only appends its own name to calls and never calls super. addTo is the only way
 * to get an instance: it registers the recorder in a TelvinixTools wrapper map, so the tools then
 * forward hooks to it alongside the real wrappers.
 */
package com.telvinix.tools;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A tool that records each call TelvinixTools forwards to it.
 */
public class RecordingWrapper extends TelvinixWrapper {

	/**
	 * Hook names in call order; public so a test can compare it directly with an expected list.
	 */
	public final List<String> calls = new ArrayList<String>();

	private RecordingWrapper() {
		// Both constructor arguments are null; none of the overriding hooks calls super, so they
		// never reach them.
		super(null, null);
	}

	public static RecordingWrapper addTo(TelvinixTools tools) {
		RecordingWrapper wrapper = new RecordingWrapper();
		// Keyed by this class, so calling addTo twice on the same tools leaves only the second
		// recorder in the map.
		tools.getWrappersMap().put(RecordingWrapper.class, wrapper);
		return wrapper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		calls.add("onCreate");
	}

	@Override
	public void onStart() {
		calls.add("onStart");
	}

	@Override
	public void onResume() {
		calls.add("onResume");
	}

	@Override
	public void onPause() {
		calls.add("onPause");
	}

	@Override
	public void onStop() {
		calls.add("onStop");
	}

	@Override
	public void onRestart() {
		calls.add("onRestart");
	}

	@Override
	public void onDestroy() {
		calls.add("onDestroy");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		calls.add("onSaveInstanceState");
	}

	@Override
	public void onGameStarted() {
		calls.add("onGameStarted");
	}

	@Override
	public void onNewIntent(Intent intent) {
		calls.add("onNewIntent");
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this hook records arguments. For example, requestCode 7 with RESULT_OK (-1) gives
		// "handleActivityResult 7 -1". The Intent is not recorded.
		calls.add("handleActivityResult " + requestCode + " " + resultCode);
	}
}
