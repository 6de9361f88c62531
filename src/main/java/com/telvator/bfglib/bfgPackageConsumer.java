package com.telvator.bfglib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base of the consumers of a downloaded package of files. A file missing from the package, or
 * unreadable there, is read from the bundled asset of the same name.
 */
public abstract class bfgPackageConsumer {

	public abstract Vector<String> getActiveFiles();

	public abstract void updated();

	/**
	 * The app's files folder; null until bfgManager has a context.
	 */
	public String getPackagePath() {
		if (bfgManager.baseContext == null)
			return null;
		return bfgManager.baseContext.getFilesDir().getAbsolutePath();
	}

	/**
	 * The file's JSON object as Hashtable/Vector values; null when neither copy reads.
	 */
	public Hashtable<String, Object> loadJSONUseDefaultOnException(String fileName) {
		try {
			return (Hashtable<String, Object>) parseJSON(new FileInputStream(new File(getPackagePath(), fileName)));
		} catch (Exception e) {
			try {
				return (Hashtable<String, Object>) parseJSON(bfgManager.baseContext.getAssets().open(fileName));
			} catch (Exception e2) {
				return null;
			}
		}
	}

	public Bitmap loadImage(String fileName) {
		Bitmap image = BitmapFactory.decodeFile(new File(getPackagePath(), fileName).getPath());
		if (image == null)
		{
			try {
				InputStream in = bfgManager.baseContext.getAssets().open(fileName);
				image = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
			}
		}
		return image;
	}

	static Object parseJSON(InputStream in) throws IOException, JSONException {
		try {
			return toTree(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
		} finally {
			in.close();
		}
	}

	/**
	 * Objects become Hashtables and arrays Vectors; null members are left out, as a Hashtable
	 * holds no null.
	 */
	private static Object toTree(Object value) throws JSONException {
		if (value instanceof JSONObject)
		{
			JSONObject object = (JSONObject) value;
			Hashtable<String, Object> table = new Hashtable<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();)
			{
				String key = keys.next();
				Object item = toTree(object.get(key));
				if (item != null)
					table.put(key, item);
			}
			return table;
		}
		if (value instanceof JSONArray)
		{
			JSONArray array = (JSONArray) value;
			Vector<Object> vector = new Vector<Object>();
			for (int i = 0; i < array.length(); i++)
				vector.add(toTree(array.get(i)));
			return vector;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
