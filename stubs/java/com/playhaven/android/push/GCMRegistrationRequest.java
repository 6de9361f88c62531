// Stand-in for the placements ad service SDK's push registration: register(Context) records the app.
package com.playhaven.android.push;

import android.content.Context;
import android.util.Log;

public class GCMRegistrationRequest {
	public void register(Context context) {
		Log.i("GCMRegistrationRequest", "registered " + context.getPackageName());
	}
}
