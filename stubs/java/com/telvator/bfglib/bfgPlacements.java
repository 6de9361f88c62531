// Stand-in for bfglib's front of the placements ad service: a placement's content is a plain dialog.
package com.telvator.bfglib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Hashtable;

public final class bfgPlacements {
	private static final String TAG = "bfgPlacements";
	private static final bfgPlacements z_sharedInstance = new bfgPlacements();

	public static bfgPlacements sharedInstance() {
		return z_sharedInstance;
	}

	public boolean isEnabled() {
		return bfgSettings.getBoolean("placements_enabled", false);
	}

	/**
	 * Shows the placement's content over the parent activity: CONTENT_LOADED when shown,
	 * CONTENT_CLOSED when dismissed, each with a Hashtable naming the placement.
	 */
	public void logPlacement(String placement) {
		Log.i(TAG, "placement " + placement);
		final Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put("placement", placement);
		AlertDialog dialog = new AlertDialog.Builder(bfgManager.getParentViewController())
				.setTitle(placement).setMessage("Content of placement " + placement)
				.setPositiveButton("Close", null).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface d) {
				post("BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED", info);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				post("BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", info);
			}
		});
		dialog.show();
	}

	private static void post(String name, Hashtable<String, Object> info) {
		Log.i(TAG, name + " " + info);
		NSNotificationCenter.defaultCenter().sendMessageDelayed(NSNotification.notificationWithName(name, info).getMessage(), 0);
	}
}
