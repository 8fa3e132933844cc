/*
 * Static string checks, MD5 hashing and a date reformat; each check returns false for null.
 */
package com.kk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ToolString {

	public static boolean isNoBlankAndNoNull(String str) {
		// Strings of spaces only, such as "   ", trim to length 0 and give false.
		return str != null && str.trim().length() > 0;
	}

	public static boolean isPhoneNumber(String str) {
		// Exactly 11 digits with a leading 1: "12345678901" matches, while "2345678901" or a
		// 12-digit string does not.
		return str != null && str.matches("1\\d{10}");
	}

	/** Letters and digits only, with at least one of each. */
	public static boolean isNumAndLetter(String str) {
		// For example, "abc123" passes, "abc" and "123" fail, and "" fails the last two patterns.
		return str != null && str.matches("[0-9A-Za-z]*") && str.matches(".*[0-9].*") && str.matches(".*[A-Za-z].*");
	}

	public static String getMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into "ff" instead of a
				// sign-extended value, so the result is always 32 lowercase hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	/** "2019-08-31 12:00:00" or "2019-08-31" becomes "2019年08月31日"; anything else is returned as it is. */
	public static String parseTimeYear2(String exp) {
		// Null and strings shorter than "yyyy-MM-dd" are returned unchanged.
		if (exp == null || exp.length() < 10) {
			return exp;
		}
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			SimpleDateFormat out = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
			// Only the first 10 characters are parsed, so any time part is dropped.
			// SimpleDateFormat is lenient by default, so an out-of-range month rolls into the next
			// year instead of failing.
			return out.format(in.parse(exp.substring(0, 10)));
		} catch (ParseException e) {
			return exp;
		}
	}
}
