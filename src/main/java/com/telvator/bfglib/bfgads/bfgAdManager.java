/*
 * Serves ad content as a single shared package consumer whose files sit in an ".ads" folder under
 * the base package path. It lists ads.json and every image file that config names as active, and
 * from updated() broadcasts the ads-updated notification that bfgadPackage listens for to rebuild
 * its ads. initialize must run before sharedInstance returns an instance.
 */
package com.telvator.bfglib.bfgads;

import android.graphics.Bitmap;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgPackageConsumer;

import java.io.File;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public final class bfgAdManager extends bfgPackageConsumer {
	private static bfgAdManager z_sharedInstance = null;

	@Override
	public void updated() {
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		if (nc != null)
			nc.sendMessageDelayed(NSNotification.notificationWithName(
					bfgAdsConsts.BFG_NOTIFICATION_ADS_UPDATED, null)
					.getMessage(), 0);
	}

	public static void initialize() {
		// Repeat calls keep the first instance.
		if (z_sharedInstance == null)
			z_sharedInstance = new bfgAdManager();
	}

	public static bfgAdManager sharedInstance() {
		return z_sharedInstance;
	}

	@Override
	public Vector<String> getActiveFiles() {
		Vector<String> fileList = null;
		Hashtable<String, Object> defDict = loadJSONUseDefaultOnException("ads.json");
		if (defDict != null)
		{
			fileList = new Vector<String>();
			fileList.add("ads.json");
			// Expects an "ads" object whose entries each hold an "images" object; every image
			// value under every language key is listed, so one ad with two languages adds two
			// files.
			Hashtable<String, Object> adsDict = (Hashtable<String, Object>) defDict.get("ads");
			Set<String> keys = adsDict.keySet();
			for (String key : keys)
			{
				Hashtable<String, Object> adDict = (Hashtable<String, Object>) adsDict.get(key);
				Hashtable<String, Object> imagesDict = (Hashtable<String, Object>) adDict.get("images");
				Set<String> imagesKeySet = imagesDict.keySet();
				for(String imgKey : imagesKeySet)
				{
					fileList.add(imagesDict.get(imgKey).toString());
				}
			}
		}
		return fileList;
	}

	@Override
	public String getPackagePath() {
		String packagePath = super.getPackagePath();
		if (packagePath != null)
			return new File(packagePath, ".ads").toString();
		return null;
	}

	@Override
	public Bitmap loadImage(String fileName) {
		return super.loadImage(fileName);
	}
}
