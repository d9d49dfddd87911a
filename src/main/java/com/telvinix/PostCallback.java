/*
 * Lets code hand a Runnable to the UI thread; MainActivity supplies the implementation with
 * runOnUiThread.
 */
package com.telvinix;

public interface PostCallback {
	void postToMainThread(Runnable runnable);
}
