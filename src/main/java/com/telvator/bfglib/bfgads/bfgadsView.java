/*
 * Turns an ad record into a tappable image button and handles its taps. createFromAd builds a view
 * only when the ad's type is exactly "bfg" and "bfg" also appears in the "allowed_ad_types"
 * setting. It then calls initWithAd, which stores the ad and logs reporting data. A tap logs an
 * event, sets the session end event, and then either posts an "action" notification or asks the
 * manager to open the store URL. onClick reads myAd, so initWithAd must have run first.
 */
package com.telvator.bfglib.bfgads;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.net.URI;
import java.util.Vector;

public class bfgadsView extends ImageButton implements View.OnClickListener
{
	private bfgad myAd;
	
	public void onClick(View v) 
	{
		// Ads without a store URL ignore taps entirely, so nothing is logged for them.
		if (myAd.getappstoreUrl() != null)
		{
			bfgReporting.logEvent("adBanner_tapped");
			bfgReporting.sharedInstance().logDataAppend(32, myAd.getbundleIdentifier());
			
			bfgManager.sharedInstance().setSessionEndEvent("ad");
			
			URI url = null;
			
			// A URL that fails to parse leaves url null and falls through to navigateToURL with
			// the raw string.
			try{
				url = new URI(myAd.getappstoreUrl());
			}catch(Exception e){}
			
			// "action:" URLs are forwarded as a notification instead of being opened
			if(url != null && "action".equals(url.getScheme())){
				// The scheme-specific part is the payload, so "action:foo" sends "foo".
				NSNotification	notification = NSNotification.notificationWithName("BFGADS_NOTIFICATION_TAPACTION", url.getSchemeSpecificPart());
				NSNotificationCenter.defaultCenter().sendMessageDelayed(notification.getMessage(), 0);
			}else{
				bfgManager.sharedInstance().navigateToURL(myAd.getappstoreUrl());
			}
		}
	}
	
	public bfgadsView(Context context) 
	{
		super(context);
	}
	
	public static bfgadsView createFromAd(bfgad ad, bfgAdsController controller, int orientation)
	{
		bfgadsView result = null;
		
		if (ad == null)
			return result;
		
		// A missing setting becomes an empty list, and every ad is then rejected.
		Vector<String> allowedAdTypes = (Vector<String>)bfgSettings.get("allowed_ad_types", null);
		if (allowedAdTypes == null)
		{
			allowedAdTypes = new Vector<String>();
		}
		
		// The ad type must equal "bfg" and also be listed; any other case returns null.
		if (ad.getadtype().compareTo("bfg") == 0 && stringInVector(allowedAdTypes, ad.getadtype()))
		{
			bfgadsViewBFG bfgView = new bfgadsViewBFG(controller.getadParent());
			bfgView.initWithAd(ad, controller, orientation);			
			result = bfgView;
		}
		return result;
	}
	
	private static boolean stringInVector(Vector<String> vector, String target)
	{
		if (vector == null || target == null)
			return false;
		
		for(int i = 0; i < vector.size(); i++)
		{
			// compareTo is case-sensitive, so "BFG" would not match "bfg".
			if (vector.get(i).compareTo(target) == 0)
				return true;
		}
		
		return false;
	}
	
	
	public final bfgad getmyAd()
	{
		return myAd;
	}
	
	public void initWithAd(bfgad ad, bfgAdsController controller, int orientation){
		if(orientation == 0)
		{
			bfgUtils.getDeviceOrientation();
		}
		
		myAd = ad;
		
		// Field 30 gets the bundle identifier through the unique-append call, while field 31 is
		// incremented on every initialisation.
		bfgReporting.sharedInstance().logDataAppendUnique(30, myAd.getbundleIdentifier());
		bfgReporting.sharedInstance().logDataIncrement(31);
	}
	
	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

}
