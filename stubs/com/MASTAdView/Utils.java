// Stand-in for the MAST ad view library's Utils, which no registry reached here serves: only md5, for real.
package com.MASTAdView;

import java.security.MessageDigest;

public class Utils {

	/**
	 * @return the lowercase hex MD5 of the text's UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
