package com.telvator.bfglib.bfgads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;

import example.AirHost;
import example.HostRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class bfgAdsControllerTest {
	private AirHost host;
	private bfgAdsController controller;
	private Object tapAction;

	public void tapped(NSNotification note) {
		tapAction = note.getObject();
	}

	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	// The controller times its states by the wall clock, so the state is made to have started
	// that much earlier; then one timer tick. Its state is read before the looper runs the
	// animation that the tick may have started.
	private int tick(long millis) throws Exception {
		Field start = bfgAdsController.class.getDeclaredField("stateStartTime");
		start.setAccessible(true);
		start.setLong(controller, start.getLong(controller) - millis);
		controller.checkRunnable.run();
		int state = (Integer) field(bfgAdsController.class, controller, "myState");
		AirHost.settle();
		return state;
	}

	private ViewGroup content() {
		return (ViewGroup) host.activity.findViewById(android.R.id.content);
	}

	private bfgadsView shownAd() {
		return (bfgadsView) ((ViewGroup) content().getChildAt(1)).getChildAt(0);
	}

	@Test
	public void showAdsRotatesAndTaps() throws Exception {
		host = new AirHost("com.telvator.revengeane.RevengeANE", "bfglib");
		host.call("Initialize", "kkey", "rave-1");
		NSNotificationCenter.defaultCenter().addObserver(this, "tapped", "BFGADS_NOTIFICATION_TAPACTION", null);
		host.call("ShowAds");
		controller = (bfgAdsController) field(bfgManager.class, null, "adsController");

		String last = null;
		assertEquals(1, (int) field(bfgAdsController.class, controller, "myState"));
		assertEquals(5, tick(0));
		assertEquals(7, tick(0));
		for (int round = 0; round < 2; round++) {
			// the "on" animation, then display_length 5 s
			assertEquals(4, tick(0));
			assertEquals(2, tick(0));
			String ad = shownAd().getmyAd().getbundleIdentifier();
			assertNotEquals(last, ad);
			last = ad;
			tapAction = null;
			shownAd().performClick();
			AirHost.settle();
			if (ad.equals("games")) {
				assertEquals("https://example.com/games", shadowOf(host.activity).getNextStartedActivity().getDataString());
				// a store URL without a scheme is opened as it is
				Field url = bfgad.class.getDeclaredField("appstoreUrl");
				url.setAccessible(true);
				url.set(shownAd().getmyAd(), "games.html");
				shownAd().performClick();
				AirHost.settle();
				assertEquals("games.html", shadowOf(host.activity).getNextStartedActivity().getDataString());
			} else
				assertEquals("newsletter", tapAction);
			assertEquals(2, tick(4900));
			// the "off" animation removes the view, then time_between_ads 2 s
			assertEquals(4, tick(100));
			assertEquals(5, tick(0));
			assertEquals(0, ((ViewGroup) content().getChildAt(1)).getChildCount());
			assertEquals(5, tick(1900));
			assertEquals(7, tick(100));
		}
		NSNotificationCenter.defaultCenter().removeObserver(this);
		// with no parent activity, a pause or resume leaves the rotation running
		bfgManager.activityCreated(null);
		controller.resignNotification(null);
		controller.resumeNotification(null);
		bfgManager.activityCreated(host.activity);
		assertTrue(field(bfgAdsController.class, controller, "fireTimer") != null);

		host.call("HideAds");
		assertEquals(1, content().getChildCount());
	}

	@Test
	public void weightedChoiceNeverRepeats() throws Exception {
		host = new AirHost("com.telvator.revengeane.RevengeANE", "bfglib");
		host.call("Initialize", "kkey", "rave-1");
		// a downloaded package's ads.json comes before the bundled one
		File file = new File(bfgAdManager.sharedInstance().getPackagePath(), "ads.json");
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write("{'ads': {'a': {'type': 'bfg', 'weight': 8, 'images': {}}, 'b': {'type': 'bfg', 'weight': 0, 'images': {}},"
				+ " 'c': {'type': 'bfg', 'images': {}}, 'd': {'type': 'bfg', 'weight': -1, 'images': {}},"
				+ " 'e': {'type': 'apple', 'images': {}}, 'f': {'type': 'bfg', 'images': {}, 'end_datetime': '2015-01-01 00:00:00'}}}");
		out.close();
		bfgadPackage adPackage = new bfgadPackage();
		file.delete();

		Map<bfgad, Integer> counts = new HashMap<bfgad, Integer>();
		bfgad last = null;
		for (int i = 0; i < 3000; i++) {
			bfgad ad = adPackage.chooseAd();
			assertTrue(ad != last);
			counts.put(last = ad, counts.containsKey(ad) ? counts.get(ad) + 1 : 1);
		}
		// only a, b and c are drawn; a about 47%, b and c about 26% each
		assertEquals(3, counts.size());
		for (Map.Entry<bfgad, Integer> entry : counts.entrySet())
			assertTrue(entry.getValue() > (entry.getKey().getweight() == 8 ? 1200 : 600));
	}
}
