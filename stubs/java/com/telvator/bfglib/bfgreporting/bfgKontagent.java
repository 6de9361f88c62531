// Stand-in for bfglib's front of the Kontagent analytics service: logs what it is handed under its tag.
package com.telvator.bfglib.bfgreporting;

import android.util.Log;

import com.telvator.bfglib.bfgSettings;

import java.util.Hashtable;

/**
 * Only logs each call under one tag; the event calls add the key last passed to setKontagentKey,
 * null before any.
 */
public final class bfgKontagent {
	private static final String TAG = "bfgKontagent";
	private static final bfgKontagent z_sharedInstance = new bfgKontagent();
	private static String kontagentKey = null;

	public static bfgKontagent sharedInstance() {
		return z_sharedInstance;
	}

	public static boolean isEnabled() {
		return bfgSettings.getBoolean("kontagent_enabled", false);
	}

	public static void setKontagentKey(String key) {
		kontagentKey = key;
		Log.i(TAG, "key " + key);
	}

	public static void logCustomEvent(String name, int amount, int value, String type, String itemName,
			String itemType, Hashtable<String, Object> parameters) {
		Log.i(TAG, "key " + kontagentKey + " event " + name + " amount=" + amount + " value=" + value + " type=" + type
				+ " item=" + itemName + " itemType=" + itemType + " " + parameters);
	}

	public void logRevenueEvent(int cents) {
		Log.i(TAG, "key " + kontagentKey + " revenue " + cents);
	}
}
