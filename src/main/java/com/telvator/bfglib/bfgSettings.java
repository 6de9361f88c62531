/*
 * Keeps one static settings table for the process. set overwrites any value, while loadDefaultFile
 * only fills keys still missing, so values set before initialize survive it.
 */
package com.telvator.bfglib;

import android.util.Log;

import java.util.Hashtable;

/**
 * The library's settings: the bundled defaults and what the app sets over them.
 */
public final class bfgSettings {
	private static final Hashtable<String, Object> settings = new Hashtable<String, Object>();

	public static void initialize() {
		loadDefaultFile("bfg_default_settings");
	}

	/**
	 * Adds the bundled file's settings; a setting already present keeps its value.
	 */
	public static void loadDefaultFile(String fileName) {
		try {
			// Needs bfgManager's base context. When it is null, or the asset is missing or not a
			// JSON object, the error is logged and the table is unchanged.
			Hashtable<String, Object> defaults = (Hashtable<String, Object>) bfgPackageConsumer.parseJSON(
					bfgManager.baseContext.getAssets().open(fileName));
			for (String key : defaults.keySet())
			{
				if (!settings.containsKey(key))
					settings.put(key, defaults.get(key));
			}
		} catch (Exception e) {
			Log.e("bfgSettings", "cannot load " + fileName, e);
		}
	}

	public static Object get(String key) {
		return settings.get(key);
	}

	public static Object get(String key, Object defaultValue) {
		Object value = settings.get(key);
		return value != null ? value : defaultValue;
	}

	public static void set(String key, Object value) {
		// Hashtable rejects null, so a null key or value throws instead of removing the setting.
		settings.put(key, value);
	}

	public static String getString(String key, String defaultValue) {
		Object value = settings.get(key);
		return value != null ? value.toString() : defaultValue;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		Object value = settings.get(key);
		// Only a real Boolean counts; the string "true" gives the default.
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}
}
