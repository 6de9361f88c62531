/*
 * Tests the extension context's functions through a simulated host: initialization, activation and
 * screen sleep, opening pages and apps, event logging, the device profile, placements and push
 * registration. Results are read from three places: the intents the activity started, the events
 * the host collected (which events() drains), and log lines gathered per tag by log().
 */
package com.telvator.revengeane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import com.adobe.fre.FREObject;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgUDIDManager;
import com.telvator.bfglib.bfgutils.bfgUtils;

import example.AirHost;
import example.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class BFGLibContextTest {
	private AirHost host;

	@Before
	public void setUp() throws Exception {
		host = new AirHost("com.telvator.revengeane.RevengeANE", "bfglib");
		// Resetting the store setting makes Initialize work the store out again from the package
		// name.
		bfgSettings.set("app_store", "null");
		assertTrue(host.call("Initialize", "kkey", "rave-1").getAsBool());
	}

	private List<String> events() {
		List<String> events = new ArrayList<String>();
		for (String[] event : host.events)
			events.add(event[0] + " " + event[1]);
		// Clearing means the next read only sees events raised after this one.
		host.events.clear();
		return events;
	}

	private static String log(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			text.append(item.msg).append('\n');
		return text.toString();
	}

	@Test
	public void initializeActivateAndSleep() throws Exception {
		// Initialize reports the device id update first, then a cold start.
		assertEquals(Arrays.asList("MANAGER_EVENT BFGUDID_UPDATED", "MANAGER_EVENT COLDSTART"), events());
		// the manifest's package name holds "goog"
		assertEquals("google", bfgSettings.get("app_store"));
		host.call("Activate", false);
		host.call("Activate", true);
		// Of the two Activate calls, only the second raises an event, a warm start.
		assertEquals(Arrays.asList("MANAGER_EVENT WARMSTART"), events());
		host.call("DisableSleep", true);
		assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		host.call("DisableSleep", false);
		assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void pagesAndApps() throws Exception {
		// Each function name is paired with the URL its view intent must carry. Rating opens the
		// store page for the app's package.
		String[][] pages = { { "ShowMoreGames", "https://example.com/games" }, { "showTerms", "https://example.com/terms" },
				{ "showPrivacy", "https://example.com/privacy" }, { "showSupport", "https://example.com/support" },
				{ "RateApp", "market://details?id=air.com.telvator.fairwayrevengegooguniversalf2p" } };
		for (String[] page : pages) {
			host.call(page[0]);
			Intent intent = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(page[1], intent.getDataString());
		}
		// launchURL returns true once the view intent has been started.
		assertTrue(host.call("launchURL", "https://example.com/x").getAsBool());
		assertEquals("https://example.com/x", shadowOf(host.activity).getNextStartedActivity().getDataString());

		host.call("TellAFriend", "Play with me", "<b>Come</b> play");
		Intent send = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The HTML body arrives as plain text with its tags stripped.
		assertEquals("Come play", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// An app that is not installed makes the launch return false.
		assertFalse(host.call("launchExternalApp", "no.such.app").getAsBool());
		host.call("ShowISplash");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void logging() throws Exception {
		// A fixed Android ID lets the logged session value be matched.
		Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
		host.call("logCustomEvent", "win", "game", "coin", "currency", 3, 10);
		// The trailing array adds key-value pairs to the event.
		host.call("logCustomEvent", "lose", "game", "coin", "currency", 1, 2, new Object[] { "mode", "easy" });
		host.call("LogUACustomEvent", "tutorial_done");
		host.call("logMainMenuShown");
		host.call("logOptionsShown");
		host.call("logLevelStart", "3");
		host.call("logLevelFinished", "3");
		host.call("logPurchaseMainMenuShown");
		for (String button : new String[] { "BFG_PURCHASE_BUTTON_BUY", "BFG_PURCHASE_BUTTON_RESTORE",
				"BFG_PURCHASE_BUTTON_LATER", "BFG_PURCHASE_BUTTON_CLOSE", "OTHER" })
			host.call("logIAPButtonTapped", button);
		host.call("logPurchaseAttempt", "gems", "0.99", "failed");
		host.call("logPurchaseComplete", "gems", "4.99", "USD");
		host.call("setRaveID", "rave-2");
		// An empty id is ignored, so the options event logged next still carries rave-2.
		host.call("setRaveID", "");
		host.call("logOptionsShown");

		String kontagent = log("bfgKontagent");
		assertTrue(kontagent.contains("key kkey event win amount=3 value=10 type=game item=coin itemType=currency"));
		assertTrue(kontagent.contains("s=dev-1"));
		assertTrue(kontagent.matches("(?s).*event lose .*mode=easy.*"));
		// rounded to cents, not truncated to 498
		assertTrue(kontagent.contains("revenue 499"));
		assertTrue(log("bfgHasOffers").contains("event tutorial_done\n"));
		assertTrue(log("bfgHasOffers").contains("purchase 4.99 USD"));
		assertTrue(log("bfgPlacementsInternal").contains("purchase gems 4.99 Bought"));
		assertTrue(log("bfgKochava").contains("event revenue {"));

		String reporting = log("bfgReporting");
		// Splitting on a phrase gives one more piece than there are matches, so 3 pieces minus 1
		// means the event was logged twice.
		assertEquals(2, reporting.split("event main_menu_shown raveId=rave-1").length - 1);
		assertTrue(reporting.contains("event options_shown raveId=rave-1"));
		assertTrue(reporting.contains("event options_shown raveId=rave-2"));
		assertTrue(reporting.contains("event level_start {level=3}"));
		assertTrue(reporting.contains("event level_finished {level=3}"));
		assertTrue(reporting.contains("{button=0}") && reporting.contains("{button=1}")
				&& reporting.contains("{button=2}") && reporting.contains("{button=3}"));
		// Only the four known buttons are reported, with codes 0 to 3. "OTHER" adds no fifth
		// entry.
		assertEquals(4, reporting.split("iap_button_tapped").length - 1);
		// The failed attempt is reported as a result string built from the item and the price.
		assertTrue(reporting.contains("Result=purchase_failed_gems_0.99"));
		assertTrue(reporting.contains("event purchase_successful"));
		assertTrue(reporting.contains("data 40=main"));
	}

	/**
	 * Expects exactly one pending event: a content event whose JSON holds the type and carries the
	 * placement data as an escaped JSON string.
	 */
	private void assertContentEvent(String type) {
		List<String> events = events();
		assertEquals(1, events.size());
		assertTrue(events.get(0).startsWith("CONTENT_EVENT {"));
		assertTrue(events.get(0).contains("\"type\":\"" + type + "\""));
		assertTrue(events.get(0).contains("\"data\":\"{\\\"placement\\\":\\\"level_end\\\"}\""));
	}

	@Test
	public void profilePlacementAndPush() throws Exception {
		FREObject profile = host.call("getDeviceProfile");
		assertEquals(bfgUtils.bfgUDID(), profile.getProperty("bfgudid").getAsString());
		assertEquals(bfgUDIDManager.sharedInstance().getAdvertisingId(), profile.getProperty("advertisingId").getAsString());
		assertEquals("en", profile.getProperty("language").getAsString());
		assertEquals("Android", profile.getProperty("systemName").getAsString());
		// The resolution is width by height, in digits on both sides of the "x".
		assertTrue(profile.getProperty("resolution").getAsString().matches("\\d+x\\d+"));
		assertEquals("USD", profile.getProperty("currency").getAsString());

		// Drains the events of earlier calls so the placement's events are counted alone.
		events();
		host.call("logCustomPlacement", "level_end");
		assertContentEvent("CONTENT_OPENED");
		// Dismissing the placement's dialog raises the closed event once the host settles.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		AirHost.settle();
		assertContentEvent("CONTENT_CLOSED");
		// an event that carries no Hashtable still reaches ActionScript, without data
		NSNotificationCenter.defaultCenter().sendMessageDelayed(
				NSNotification.notificationWithName("BFG_NOTIFICATION_PLACEMENT_CONTENT_ERROR", null).getMessage(), 0);
		AirHost.settle();
		assertEquals(Arrays.asList("CONTENT_EVENT {\"type\":\"CONTENT_ERROR\"}"), events());

		host.call("registerForPlayHavenPushNotifications", "Your turn", true);
		// Registration is checked through the log line that names the app's package prefix.
		assertTrue(log("GCMRegistrationRequest").contains("registered air.com.telvator"));
	}
}
