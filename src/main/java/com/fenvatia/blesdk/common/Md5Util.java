/*
 * Hashes a string's bytes in the platform default charset with MD5 and returns the digest as 32
 * lowercase hex digits, or null if MD5 is unavailable.
 */
package com.fenvatia.blesdk.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String md5(String string) {
		byte[] hash;
		String reVal=null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(string.getBytes());
			hash = md5.digest();

			StringBuffer hex = new StringBuffer("");
			for (int i = 0; i < hash.length; i++) {
				int b = (0xFF & hash[i]);
				// Pads bytes below 0x10 so each yields two digits, e.g. 0x0a becomes 0a.
				if (b < 0x10)
					hex.append('0');
				hex.append(Integer.toHexString(b));
			}
			reVal = hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return reVal;
	}


}
