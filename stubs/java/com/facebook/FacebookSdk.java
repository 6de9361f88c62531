// Stand-in for the social network SDK's FacebookSdk: initialized once per process.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static boolean isInitialized() {
		return applicationContext != null;
	}
}
