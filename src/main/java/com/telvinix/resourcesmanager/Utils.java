/*
 * Sends resource-manager warnings to android.util.Log under FileDownload's TAG.
 */
package com.telvinix.resourcesmanager;

import android.util.Log;

class Utils {

	static void logWarn(String message) {
		Log.w(FileDownload.TAG, message);
	}
}
