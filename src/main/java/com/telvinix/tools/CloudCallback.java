/*
 * Four outcome hooks for cloud storage, one success and one failure each for saving and for
 * loading.
 */
package com.telvinix.tools;

public interface CloudCallback {
	void cloudSaveSuccessful();

	void cloudSaveFailed();

	void cloudLoadSuccessful();

	void cloudLoadFailed();
}
