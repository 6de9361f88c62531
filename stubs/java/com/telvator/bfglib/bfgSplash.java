// Stand-in for bfglib's newsletter sign-up splash: a plain dialog.
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public final class bfgSplash {
	public static void displayNewsletter(Activity activity) {
		Log.i("bfgSplash", "newsletter");
		new AlertDialog.Builder(activity).setTitle("Newsletter")
				.setMessage("Sign up for news and offers.").setPositiveButton("Close", null).show();
	}
}
