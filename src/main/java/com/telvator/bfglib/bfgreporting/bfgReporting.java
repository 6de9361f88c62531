/*
 * A lazily created singleton. It logs each event with the Rave id from an optional reporter, and
 * keeps per-integer-key data values that are plain strings, string lists or counters. Each data
 * change writes the key's whole current value to the log. The static logEvent goes through the
 * shared instance.
 */
package com.telvator.bfglib.bfgreporting;

import android.util.Log;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes events and numbered data values to the log with the current Rave id.
 */
public final class bfgReporting {
	private static final String TAG = "bfgReporting";
	private static bfgReporting z_sharedInstance = null;

	public interface bfgRaveReporting {
		String raveId();
	}

	private bfgRaveReporting raveReporter = null;
	private final Hashtable<Integer, Object> data = new Hashtable<Integer, Object>();

	public static synchronized bfgReporting sharedInstance() {
		if (z_sharedInstance == null)
			z_sharedInstance = new bfgReporting();
		return z_sharedInstance;
	}

	public static void logEvent(String name) {
		logEvent(name, null);
	}

	public static void logEvent(String name, Hashtable<String, ?> parameters) {
		Log.i(TAG, "event " + name + (parameters != null ? " " + parameters : "") + " raveId=" + sharedInstance().raveId());
	}

	public void setRaveReporter(bfgRaveReporting reporter) {
		raveReporter = reporter;
	}

	/**
	 * Gives null until setRaveReporter is called, which logs as "raveId=null".
	 */
	private String raveId() {
		return raveReporter != null ? raveReporter.raveId() : null;
	}

	private synchronized void logData(int key) {
		Log.i(TAG, "data " + key + "=" + data.get(key) + " raveId=" + raveId());
	}

	/**
	 * Any value under the key that is not a list, such as a string from logData, is replaced by a
	 * new empty list and lost.
	 */
	private Vector<String> dataList(int key) {
		if (!(data.get(key) instanceof Vector))
			data.put(key, new Vector<String>());
		return (Vector<String>) data.get(key);
	}

	public synchronized void logData(int key, String value) {
		data.put(key, value);
		logData(key);
	}

	public synchronized void logDataAppend(int key, String value) {
		dataList(key).add(value);
		logData(key);
	}

	public synchronized void logDataAppendUnique(int key, String value) {
		// Without synchronization this check and the add could race, but every public caller holds
		// the instance lock.
		if (!dataList(key).contains(value))
			dataList(key).add(value);
		logData(key);
	}

	public synchronized void logDataIncrement(int key) {
		Object count = data.get(key);
		// Example: a missing or non-Integer value becomes 1, and 4 becomes 5.
		data.put(key, (count instanceof Integer ? (Integer) count : 0) + 1);
		logData(key);
	}
}
