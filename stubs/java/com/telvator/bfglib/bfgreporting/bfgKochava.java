// Stand-in for bfglib's front of the Kochava marketing service: logs what it is handed under its tag.
package com.telvator.bfglib.bfgreporting;

import android.util.Log;

import com.telvator.bfglib.bfgSettings;

public final class bfgKochava {
	private static final String TAG = "bfgKochava";
	private static final bfgKochava z_sharedInstance = new bfgKochava();

	public static bfgKochava sharedInstance() {
		return z_sharedInstance;
	}

	public boolean isEnabled() {
		return bfgSettings.getBoolean("kochava_enabled", false);
	}

	public void sendEvent(String event, String data) {
		Log.i(TAG, "event " + event + " " + data);
	}
}
