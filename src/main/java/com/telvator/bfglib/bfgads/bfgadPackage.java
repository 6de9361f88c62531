/*
 * Builds the pool of ads from ads.json and picks which one to show next. update rebuilds the ad
 * table and a weighted list in which each eligible ad name appears once per unit of weight, so a
 * uniform random index favours heavier ads; chooseAd draws from that list while avoiding an
 * immediate repeat. The constructor subscribes update to the ads-updated notification and loads
 * once.
 */
package com.telvator.bfglib.bfgads;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public final class bfgadPackage {
	private int displayLength;
	private int timeBetweenAds;
	private String lastad;
	private int transitionTime;
	private Hashtable<String, bfgad> ads;
	private Vector<String> weightlist;
	private Random random = new Random();

	public bfgadPackage() {
		// Requires bfgAdManager.initialize first, since update reads through its shared instance.
		NSNotificationCenter.defaultCenter().addObserver(this, "update", bfgAdsConsts.BFG_NOTIFICATION_ADS_UPDATED, null);
		update(null);
	}

	private void createWeightList() {
		Date now = new Date();
		weightlist = new Vector<String>();
		List<String> nameList = Collections.list(ads.keys());
		for (int index = 0; index < nameList.size(); index++)
		{
			bfgad ad = ads.get(nameList.get(index));
			// An ad is eligible when now lies within its optional start and end bounds, inclusive,
			// and its type is not "apple"; the dates are checked at update time, not at each
			// choice, and an eligible ad of weight 3 adds its name three times.
			if ((ad.getbeginDate() == null || ad.getbeginDate().compareTo(now) <= 0) &&
			    (ad.getendDate() == null || ad.getendDate().compareTo(now) >= 0) &&
			    ad.getadtype().compareTo(bfgAdsConsts.AD_TYPE_APPLE) != 0)
			{
				for (int loop = 0; loop < ad.getweight(); loop++)
				{
					String adName = nameList.get(index);
					weightlist.add(adName);
				}
			}
		}
	}

	private void loadRules(Hashtable<String, Object> rules) {
		// Defaults when a key is absent: 5 s display, 1 s gap, 1 s transition.
		displayLength = bfgUtils.readIntFromDictionary(rules,"display_length", 5);
		timeBetweenAds = bfgUtils.readIntFromDictionary(rules,"time_between_ads", 1);
		transitionTime = bfgUtils.readIntFromDictionary(rules, "transition_time", 1);
		Hashtable<String, Object> adsDict = (Hashtable<String, Object>) rules.get("ads");
		if (adsDict.size() > 0)
		{
			Set<String> keys = adsDict.keySet();
			for (String key : keys)
			{
				Object obj = adsDict.get(key);
				if (obj instanceof Hashtable<?, ?>)
				{
					Hashtable<String, Object> adsettings = (Hashtable<String, Object>) obj;
					// Each ad object gets the package-wide transition time written in before
					// parsing; entries that are not objects are skipped.
					adsettings.put("transition_time", transitionTime);
					bfgad myad = new bfgad();
					myad.initWithDictionary(adsettings);
					ads.put(key, myad);
				}
			}
		}
	}

	public bfgad chooseAd() {
		bfgad rvValue = null;

		if (weightlist == null || weightlist.size() == 0)
		{
			rvValue = null;
			// With nothing to choose, lastad is cleared so the next non-empty list has no repeat
			// to avoid.
			lastad = null;
		}
		else
		{
			String foundad = weightlist.elementAt(random.nextInt(weightlist.size()));
			// only avoid repeating the last ad when another distinct ad exists
			if (new HashSet<String>(weightlist).size() != 1 && lastad != null)
			{
				while (foundad.compareTo(lastad) == 0)
				{
					foundad = weightlist.elementAt(random.nextInt(weightlist.size()));
				}
			}
			lastad  = foundad;
			rvValue = ads.get(foundad);
		}

		return rvValue;
	}

	public int getdisplayLength() {
		return displayLength;
	}

	public int gettimeBetweenAds() {
		return timeBetweenAds;
	}

	public void update(NSNotification note) {
		// The table is replaced on every update, so ads from an earlier load do not carry over.
		ads = new Hashtable<String, bfgad>();
		Hashtable<String, Object>  loadedRules = bfgAdManager.sharedInstance().loadJSONUseDefaultOnException("ads.json");
		if (loadedRules != null)
		{
			loadRules(loadedRules);
			createWeightList();
		}
	}
}
