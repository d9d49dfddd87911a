/*
 * What a wrapper needs from its host: the Activity itself and a way to post work to the UI thread.
 */
package com.telvinix.tools;

import android.app.Activity;

import com.telvinix.PostCallback;

public interface IGameActivity {
	Activity getActivity();

	PostCallback getCallback();
}
