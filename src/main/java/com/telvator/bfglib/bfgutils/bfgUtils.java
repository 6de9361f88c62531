package com.telvator.bfglib.bfgutils;

import android.content.res.Resources;

import com.telvator.bfglib.bfgUDIDManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;

public final class bfgUtils {
	private static final bfgUtils z_sharedInstance = new bfgUtils();

	public static bfgUtils sharedInstance() {
		return z_sharedInstance;
	}

	/**
	 * A number, or a string holding one, as an int; otherwise the default.
	 */
	public static int readIntFromDictionary(Hashtable<String, Object> dict, String key, int defaultValue) {
		Object value = dict.get(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String userPreferredLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The MD5 hex of this install's advertising id; null while that is unknown.
	 */
	public static String bfgUDID() {
		String id = bfgUDIDManager.sharedInstance().getAdvertisingId();
		if (id == null)
			return null;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A Configuration.ORIENTATION_ value.
	 */
	public static int getDeviceOrientation() {
		return Resources.getSystem().getConfiguration().orientation;
	}

	/**
	 * Reads the package files' dates, e.g. "2015-01-01 00:00:00", in the current time zone.
	 */
	public DateFormat getDateFormatterCurrentZone() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	public int getScreenPixelWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public int getScreenPixelHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
