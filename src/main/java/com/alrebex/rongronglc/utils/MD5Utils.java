/*
 * Hashes text with MD5 into 32 lowercase hex characters; ImageLoadUtil names its cached files with
 * it.
 */
package com.alrebex.rongronglc.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	// Lowercase hex of the MD5 of the UTF-8 bytes.
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				// b & 0xff turns the signed byte into 0–255, and %02x keeps the leading zero: byte
				// -1 gives "ff", byte 5 gives "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
