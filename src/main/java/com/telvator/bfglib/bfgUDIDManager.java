/*
 * Gives the install a random UUID, created on the first request and stored in private preferences,
 * so later calls and launches return the same value. The synchronized methods keep two threads
 * from each creating an id.
 */
package com.telvator.bfglib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class bfgUDIDManager {
	private static bfgUDIDManager z_sharedInstance = null;

	public static synchronized bfgUDIDManager sharedInstance() {
		if (z_sharedInstance == null)
			z_sharedInstance = new bfgUDIDManager();
		return z_sharedInstance;
	}

	/**
	 * Made once per install and kept in the app's preferences; null until bfgManager has a
	 * context.
	 */
	public synchronized String getAdvertisingId() {
		if (bfgManager.baseContext == null)
			return null;
		SharedPreferences prefs = bfgManager.baseContext.getSharedPreferences("bfgUDIDManager", Context.MODE_PRIVATE);
		String id = prefs.getString("advertising_id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			prefs.edit().putString("advertising_id", id).commit();
		}
		return id;
	}
}
