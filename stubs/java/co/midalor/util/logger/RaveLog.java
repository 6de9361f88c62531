// Stand-in for the MidaLor sign-in SDK's RaveLog: writes to the Android log.
package co.midalor.util.logger;

import android.util.Log;

public class RaveLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable t) {
		Log.i(tag, msg, t);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable t) {
		Log.d(tag, msg, t);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
