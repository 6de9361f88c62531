/*
 * Holds one ad's settings parsed from its ads.json entry: identifier, weight, type, optional start
 * and end times, store link, per-mode effect names, and the image file for the user's language.
 * loadImage reads that image through the shared ad manager.
 */
package com.telvator.bfglib.bfgads;

import android.graphics.Bitmap;

import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.Date;
import java.util.Hashtable;

public final class bfgad {
	private String bundleIdentifier;
	private String imageFileName;
	private int weight;
	private String adtype;
	private Date beginDate;
	private Date endDate;
	private String appstoreUrl;
	private Hashtable<String, Object> animations;

	public bfgad initWithDictionary(Hashtable<String, Object> dict) {
		bundleIdentifier = (String) dict.get("identifier");
		weight = bfgUtils.readIntFromDictionary(dict, "weight", 1);
		// A weight of 0 becomes 1 so the ad still gets a slot in the weight list.
		if (weight == 0)
		{
			weight = 1;
		}
		bfgUtils.readIntFromDictionary(dict, "transition_time", 1);
		adtype = (String) dict.get("type");

		// load dates
		try {
			// An absent or unparsable date leaves the bound null, which createWeightList treats as
			// unbounded.
			Object dateStr = dict.get("start_datetime");
			if (dateStr != null) {
				beginDate = bfgUtils.sharedInstance().getDateFormatterCurrentZone().parse(dateStr.toString());
			}

		} catch (Exception e) {
		}
		try {
			Object dateStr = dict.get("end_datetime");
			if (dateStr != null) {
				endDate = bfgUtils.sharedInstance().getDateFormatterCurrentZone().parse(dateStr.toString());
			}

		} catch (Exception e) {
		}

		appstoreUrl = (String) dict.get("appstore_url");

		animations = (Hashtable<String, Object>) dict.get("effect");

		Hashtable<String, Object> imageDict = (Hashtable<String, Object>) dict.get("images");

		// Falls back to the "en" image when the user's language has none; with neither,
		// imageFileName stays null and loadImage returns null.
		imageFileName = (String) imageDict.get(bfgUtils.userPreferredLanguage());
		if (imageFileName == null)
		{
			imageFileName = (String) imageDict.get("en");
		}
		return this;
	}

	public String getadtype() {
		return adtype;
	}

	public Hashtable<String, Object> getanimations() {
		return animations;
	}

	public String getappstoreUrl() {
		return appstoreUrl;
	}

	public Date getbeginDate() {
		return beginDate;
	}

	public String getbundleIdentifier() {
		return bundleIdentifier;
	}

	public Date getendDate() {
		return endDate;
	}

	public int getweight() {
		return weight;
	}

	public Bitmap loadImage() {
		if (imageFileName == null)
		{
			return null;
		}
		// Requires bfgAdManager.initialize to have run, since sharedInstance is null before that.
		return bfgAdManager.sharedInstance().loadImage(imageFileName);
	}
}
