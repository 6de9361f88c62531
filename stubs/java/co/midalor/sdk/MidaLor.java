// Stand-in for the MidaLor sign-in SDK's MidaLor class: its entry point. In memory, no network: each
// initialization starts with no users and no contacts, and onStart starts the session (a guest
// login while AutoGuestLogin is on) and offers the tokens to import.
package co.midalor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveLocale;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.ui.RaveProgress;
import co.midalor.sdk.ui.RaveViewBuilder;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class MidaLor {
	public static RaveUsersManager usersManager = new RaveUsersManager();
	public static RaveAuthenticationManager authenticationManager = new RaveAuthenticationManager();
	public static RaveContactsManager contactsManager = new RaveContactsManager();

	private static final RaveManager manager = new RaveManager();
	private static final Map<String, Class<? extends RaveViewBuilder>> viewBuilders = new HashMap<String, Class<? extends RaveViewBuilder>>();
	private static RaveProgress progress;

	/**
	 * The config is a JSON object of setting names and values. Completes on the main looper, with
	 * an error when the config cannot be read.
	 */
	public static void initializeRaveWithConfig(Context context, InputStream config, final RaveCompletionListener listener) {
		manager.applicationContext = context.getApplicationContext();
		usersManager = new RaveUsersManager();
		contactsManager = new RaveContactsManager();
		RaveException error = null;
		if (config != null) {
			try {
				JSONObject settings = new JSONObject(new Scanner(config, "UTF-8").useDelimiter("\\A").next());
				for (Iterator<String> names = settings.keys(); names.hasNext(); ) {
					String name = names.next();
					RaveSettings.set(name, settings.get(name).toString());
				}
			} catch (Exception e) {
				error = new RaveException("Cannot read the config: " + e.getMessage());
			}
		}
		final RaveException result = error;
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(result);
				}
			}
		});
	}

	/** Runs after any initialization in progress. */
	public static void onStart(Activity activity) {
		manager.currentActivity = activity;
		if (manager.applicationContext == null) {
			manager.applicationContext = activity.getApplicationContext();
		}
		post(new Runnable() {
			@Override
			public void run() {
				usersManager.start(RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin));
				authenticationManager.importTokens();
			}
		});
	}

	public static void setLoginListener(RaveLoginStatusListener listener) {
		RaveUsersManager.setLoginStatusListener(listener);
	}

	public static RaveManager getManager() {
		return manager;
	}

	public static RaveUser getCurrentUser() {
		return usersManager.getCurrent();
	}

	public static boolean isLoggedIn() {
		return getCurrentUser() != null;
	}

	public static boolean isLoggedInAsGuest() {
		return isLoggedIn() && getCurrentUser().isGuest();
	}

	public static boolean isAnonymous() {
		return !isAuthenticated();
	}

	public static boolean isAuthenticated() {
		return isLoggedIn() && !getCurrentUser().isGuest();
	}

	public static void loginAsGuest(RaveCompletionListener listener) {
		usersManager.loginAsGuest(listener);
	}

	public static void loginWith(String key, RaveCompletionListener listener) {
		authenticationManager.loginWith(key, listener);
	}

	public static void connectTo(String key, RaveCompletionListener listener) {
		authenticationManager.connectTo(key, null, listener);
	}

	public static boolean isPluginReady(String key) {
		return authenticationManager.getConnectPlugin(key) != null && authenticationManager.getConnectPlugin(key).getLastKnownReadiness();
	}

	public static void logOut() {
		logOut(null);
	}

	public static void logOut(RaveCompletionListener listener) {
		usersManager.logOut(listener);
	}

	public static RaveProgress getProgress() {
		return progress;
	}

	public static void setProgress(RaveProgress newProgress) {
		progress = newProgress;
	}

	public static void addCustomViewBuilder(String tag, Class<? extends RaveViewBuilder> builder) {
		viewBuilders.put(tag, builder);
	}

	/** The view that the builder registered for the tag builds; null when none is. */
	public static View buildCustomView(Context context, String tag) {
		Class<? extends RaveViewBuilder> builder = viewBuilders.get(tag);
		if (builder == null) {
			return null;
		}
		try {
			return builder.getDeclaredConstructor().newInstance().build(context);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot build " + tag, e);
		}
	}

	public static RaveLocale getLocale() {
		return new RaveLocale(Locale.getDefault());
	}

	private static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
