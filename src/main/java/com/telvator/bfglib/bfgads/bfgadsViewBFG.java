/*
 * An ad view that runs the base initialisation, then shows the ad's loaded image with no
 * background or padding and listens for its own clicks.
 */
package com.telvator.bfglib.bfgads;

import android.content.Context;

public final class bfgadsViewBFG extends bfgadsView{

	public bfgadsViewBFG(Context context){
		super(context);
	}
	
	public final void initWithAd(bfgad ad, bfgAdsController controller, int orientation)
	{
		super.initWithAd(ad, controller, orientation);
		
		if(getmyAd() != null)
		{
			setImageBitmap(getmyAd().loadImage());
			setBackgroundResource(0);
			setPadding(0,0,0,0);
			setOnClickListener(this);
		}
	}
}
