/*
 * Two Android helpers: one copies a bundled asset into a directory under the same name, the other
 * looks up an app string resource by its name. Both take the Context from the caller.
 */
package com.telvinix;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Copies the asset to dir/name, replacing the file there.
	 */
	public static void unpackAssetsFile(String name, Context context, File dir) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			// FileOutputStream truncates an existing file, so an older copy is replaced rather
			// than appended to; dir must already exist.
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			try {
				byte[] buffer = new byte[8192];
				int len;
				// read returns -1 only at end of stream, so a read of zero bytes just loops again.
				while ((len = in.read(buffer)) >= 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				// The nested finally blocks close the output, then the input, even when a read or
				// write throws.
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * @return the app's string resource of that name, "" when there is none.
	 */
	public static String getStringResource(Context context, String name) {
		// getIdentifier gives 0 when this package has no string of that name, which the next check
		// turns into an empty result.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (id == 0) {
			return "";
		}
		return context.getString(id);
	}
}
