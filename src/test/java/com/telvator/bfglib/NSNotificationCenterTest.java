/*
 * Checks that the notification center delivers each notification to the observers registered for
 * its name. Delivery calls the named public method on the observer with the notification.
 * Notifications are posted as messages, and the host is settled so delivery runs. An observer
 * added during delivery only sees later notifications, and removeObserver stops all delivery to
 * that object.
 */
package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;

import example.AirHost;
import example.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class NSNotificationCenterTest {
	private final List<String> got = new ArrayList<String>();

	public void first(NSNotification note) {
		got.add("first " + note.getName() + " " + note.getObject());
		// an observer added while delivering gets the next notification, not this one
		NSNotificationCenter.defaultCenter().addObserver(this, "second", "one", null);
	}

	public void second(NSNotification note) {
		got.add("second " + note.getName());
	}

	private static void send(String name, Object object) throws Exception {
		NSNotificationCenter.defaultCenter().sendMessageDelayed(NSNotification.notificationWithName(name, object).getMessage(), 0);
		AirHost.settle();
	}

	@Test
	public void deliversByName() throws Exception {
		NSNotificationCenter center = NSNotificationCenter.defaultCenter();
		center.addObserver(this, "first", "one", null);
		center.addObserver(this, "second", "two", null);
		// A method name the observer does not have is skipped without stopping delivery to the
		// other observers.
		center.addObserver(this, "missing", "two", null);
		send("one", 7);
		send("two", null);
		// A name that no observer registered for delivers nothing.
		send("three", null);
		assertEquals(Arrays.asList("first one 7", "second two"), got);
		got.clear();
		send("one", null);
		assertEquals(Arrays.asList("first one null", "second one"), got);
		center.removeObserver(this);
		got.clear();
		send("one", null);
		assertEquals(0, got.size());
	}
}
