// Stand-in for bfglib's front of the HasOffers marketing service: logs what it is handed under its tag.
package com.telvator.bfglib.bfgreporting;

import android.util.Log;

import com.telvator.bfglib.bfgSettings;

public final class bfgHasOffers {
	private static final String TAG = "bfgHasOffers";
	private static final bfgHasOffers z_sharedInstance = new bfgHasOffers();

	public static bfgHasOffers sharedInstance() {
		return z_sharedInstance;
	}

	public static boolean isEnabled() {
		return bfgSettings.getBoolean("hasoffers_enabled", false);
	}

	public void sendEvent(String event) {
		Log.i(TAG, "event " + event);
	}

	public void trackSimplePurchase(float price, String currencyCode) {
		Log.i(TAG, "purchase " + price + " " + currencyCode);
	}
}
