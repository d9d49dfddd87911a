/*
 * Base class for every tool. It keeps the hosting IGameActivity, resolves string resources through
 * that activity, and supplies empty defaults for load, init and each hook that MainActivity
 * forwards. A subclass overrides only the calls it needs, and the shared state is just the one
 * activity reference.
 */
package com.telvinix.tools;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.TelvinixException;
import com.telvinix.Utils;

import org.w3c.dom.Node;

/**
 * Base of every marketing tool. Each call does nothing by default, so a tool overrides only what
 * it uses.
 */
public abstract class TelvinixWrapper {

	private IGameActivity mGameActivity;

	/**
	 * The TelvinixTools argument is accepted but not stored, so a subclass that needs it must keep
	 * its own reference.
	 */
	public TelvinixWrapper(IGameActivity gameActivity, TelvinixTools marketingTools) {
		mGameActivity = gameActivity;
	}

	public IGameActivity getGameActivity() {
		return mGameActivity;
	}

	public String getStringResource(String name) {
		// This resolves against the host Activity's package and returns an empty string when no
		// resource has that name.
		return Utils.getStringResource(mGameActivity.getActivity(), name);
	}

	/**
	 * Both load and init may throw TelvinixException, but these defaults do nothing and never
	 * throw.
	 */
	public void load() throws TelvinixException {
	}

	public void init(Node config) throws TelvinixException {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onGameStarted() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Returning false lets MainActivity fall through to the default back handling; a tool returns
	 * true to consume the press.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
