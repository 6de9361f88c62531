// Stand-in for the MidaLor sign-in SDK's GGTextUtils: prints a labelled text to the debug log.
package co.midalor.sdk.internal.util;

import android.util.Log;

public class GGTextUtils {
	public static void print(String tag, String label, String text) {
		Log.d(tag, label + ": " + text);
	}
}
