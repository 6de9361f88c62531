/*
 * Holds the library's process-wide state in static fields and one shared instance: the current
 * activity, the context used for settings and files, the ads controller and a playtime clock. The
 * host calls initializeWithActivity first, then resume, pause and stop as its activity does.
 * Resume and pause open and close playtime intervals, and stop reports their total in a
 * session_end event. Lifecycle changes go out as named notifications queued on the main-thread
 * notification center, so observers get them on a later loop turn rather than inside the call.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.telvator.bfglib.bfgads.bfgAdManager;
import com.telvator.bfglib.bfgads.bfgAdsController;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.Hashtable;

/**
 * The library's entry point: the app's lifecycle, its ads and the pages it opens.
 */
public final class bfgManager {
	private static final String TAG = "bfgManager";
	private static final bfgManager z_sharedInstance = new bfgManager();

	/**
	 * Package-visible so the settings, package and id helpers can read assets, files and
	 * preferences through it. It is set by setBaseContext or, while still null, from the first
	 * activity's application context.
	 */
	static Context baseContext = null;
	private static Activity parentActivity = null;
	private static boolean firstResume = false;
	private static bfgAdsController adsController = null;

	// Elapsed milliseconds at the last resume, 0 while paused.
	private long resumedAt = 0;
	/**
	 * Milliseconds summed over closed resumed intervals; pause adds each interval here.
	 */
	private long playtime = 0;
	private String sessionEndEvent = null;

	public static bfgManager sharedInstance() {
		return z_sharedInstance;
	}

	public static void setBaseContext(Context context) {
		baseContext = context;
	}

	public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
		parentActivity = activity;
		if (baseContext == null)
			baseContext = activity.getApplicationContext();
		bfgAdManager.initialize();
		// Makes the next resume post CONTINUE instead of APPLICATION_RESUMED.
		firstResume = true;
		Log.i(TAG, "BFGUDID " + bfgUtils.bfgUDID());
		postNotification("BFUDID_NOTIFICATION_UPDATED");
	}

	public static void activityCreated(Activity activity) {
		parentActivity = activity;
	}

	/**
	 * The first resume after initializeWithActivity continues the app; later ones resume it.
	 */
	public static void resume(Activity activity) {
		parentActivity = activity;
		// A new interval starts only when none is open, so two resumes with no pause between them
		// do not restart the clock and drop time.
		if (z_sharedInstance.resumedAt == 0)
			z_sharedInstance.resumedAt = SystemClock.elapsedRealtime();
		postNotification(firstResume ? "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE"
				: "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED");
		firstResume = false;
		postNotification("bfg_app_resume");
	}

	public static void pause(Activity activity) {
		if (z_sharedInstance.resumedAt != 0)
		{
			// Example: resumed at 10000 ms and paused at 25000 ms adds 15000 ms. The reset to 0
			// marks the interval closed, so a second pause adds nothing.
			z_sharedInstance.playtime += SystemClock.elapsedRealtime() - z_sharedInstance.resumedAt;
			z_sharedInstance.resumedAt = 0;
		}
		postNotification("bfg_app_pause");
	}

	/**
	 * Reports the session's end with what ended it, "stop" unless setSessionEndEvent said.
	 */
	public static void stop(Activity activity) {
		Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put("reason", z_sharedInstance.sessionEndEvent != null ? z_sharedInstance.sessionEndEvent : "stop");
		// The clock is not paused here; an open interval is counted up to now but stays open.
		info.put("playtime", z_sharedInstance.currentPlaytime());
		bfgReporting.logEvent("session_end", info);
		// Clears the reason so the next session end falls back to "stop".
		z_sharedInstance.sessionEndEvent = null;
	}

	public static void startAds(int origin) {
		// The controller is created once, with the activity current at the first call; later calls
		// only start it again, until stopAds discards it.
		if (adsController == null)
		{
			adsController = new bfgAdsController();
			adsController.initWithActivity(parentActivity, 0, origin);
		}
		adsController.start();
	}

	public static void stopAds() {
		if (adsController != null)
		{
			adsController.destroy();
			adsController = null;
		}
	}

	/**
	 * Runs the runnable on the main thread.
	 */
	public static void post(Runnable runnable) {
		if (runnable != null)
			NSNotificationCenter.defaultCenter().post(runnable);
	}

	public static Activity getParentViewController() {
		return parentActivity;
	}

	private static void postNotification(String name) {
		// A zero delay still queues the message on the main looper, so delivery happens after the
		// caller returns.
		NSNotificationCenter.defaultCenter().sendMessageDelayed(
				NSNotification.notificationWithName(name, null).getMessage(), 0);
	}

	/**
	 * Starts a view of the URL; false when nothing could start it.
	 */
	public boolean navigateToURL(String url) {
		// With neither an activity nor a base context, the null context throws inside the try and
		// the method returns false.
		Context context = parentActivity != null ? parentActivity : baseContext;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Starting an activity from a non-activity context needs the new-task flag.
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "cannot open " + url, e);
			return false;
		}
	}

	private void navigateToSetting(String key) {
		String url = bfgSettings.getString(key, null);
		if (url != null)
			navigateToURL(url);
	}

	public void showMoreGames() {
		navigateToSetting("more_games_url");
	}

	public void showTerms() {
		navigateToSetting("terms_url");
	}

	public void showPrivacy() {
		navigateToSetting("privacy_url");
	}

	public void showSupport() {
		navigateToSetting("support_url");
	}

	public void setSessionEndEvent(String event) {
		sessionEndEvent = event;
	}

	/**
	 * Seconds spent resumed so far.
	 */
	public float currentPlaytime() {
		long played = playtime;
		if (resumedAt != 0)
			played += SystemClock.elapsedRealtime() - resumedAt;
		// Example: 15000 ms closed plus 4500 ms of an open interval gives 19.5 seconds.
		return played / 1000f;
	}
}
