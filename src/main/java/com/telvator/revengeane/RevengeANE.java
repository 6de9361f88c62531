package com.telvator.revengeane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class RevengeANE implements FREExtension
{
	public static final String	VIDEO_CONTEXT	= "video";

	@Override
	public void dispose()
	{
	}

	@Override
	public FREContext createContext( String extId )
	{
		// The video type gets the player; any other type the library's context.
		if( VIDEO_CONTEXT.equals( extId ) ) {
			return new VideoContext();
		}
		return new BFGLibContext();
	}

	@Override
	public void initialize()
	{
	}
}
