package com.telvator.bfglib.bfgads;

public class bfgAdsConsts {
	// package constants
	static public final String BFG_NOTIFICATION_ADS_UPDATED = "BFG_NOTIFICATION_ADS_UPDATED";
	/**
	 * Ads of this type never enter the weight list, so they are never shown.
	 */
	static public final String AD_TYPE_APPLE = "apple";

	// animation mode constants
	static public final String ANIMMODE_ON = "on";
	static public final String ANIMMODE_OFF = "off";

	// animation name constants
	static public final String ANIMATION_ALPHA = "alpha";
	static public final String ANIMATION_SLIDE = "slide";

	// ad dock position constants
	static public final int AD_POSITION_TOP = 1;
}
