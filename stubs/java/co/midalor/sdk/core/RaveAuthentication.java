// Stand-in for the MidaLor sign-in SDK's RaveAuthentication: connecting, and the cross-app login
// (CAL) state, kept in the app's preferences and taken from Android's WRITE_EXTERNAL_STORAGE
// permission.
package co.midalor.sdk.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;

public class RaveAuthentication {
	private static final String OPTED_OUT = "optedOut";
	private static final String NO_PERMISSION = "noPermission";

	public static void connectTo(String key, RaveAuthenticationManager.RaveConnectConflictPolicy policy, RaveCompletionListener listener) {
		MidaLor.authenticationManager.connectTo(key, policy, listener);
	}

	public static RaveAuthenticationManager.RaveCALState getCALState() {
		if (preferences().getBoolean(OPTED_OUT, false)) {
			return RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT;
		}
		return preferences().getBoolean(NO_PERMISSION, false) ? RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION
				: RaveAuthenticationManager.RaveCALState.STATE_NONE;
	}

	/** Reads Android's permission state and completes on the main looper. */
	public static void requestCALPermission(final RaveCompletionListener listener) {
		Context context = MidaLor.getManager().getApplicationContext();
		boolean granted = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		preferences().edit().putBoolean(NO_PERMISSION, !granted).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RaveAuthenticationManager.complete(listener, null);
			}
		});
	}

	public static void setCALOptOut(boolean optOut) {
		preferences().edit().putBoolean(OPTED_OUT, optOut).commit();
	}

	private static SharedPreferences preferences() {
		return MidaLor.getManager().getApplicationContext().getSharedPreferences("RaveCAL", Context.MODE_PRIVATE);
	}
}
