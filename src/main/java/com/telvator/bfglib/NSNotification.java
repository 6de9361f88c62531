package com.telvator.bfglib;

import android.os.Message;

/**
 * A named notification with an optional object, delivered by NSNotificationCenter.
 */
public final class NSNotification {
	private final String name;
	private final Object object;

	private NSNotification(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	public static NSNotification notificationWithName(String name, Object object) {
		return new NSNotification(name, object);
	}

	public String getName() {
		return name;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * A new message for the default center each time, to send with its sendMessageDelayed.
	 */
	public Message getMessage() {
		return NSNotificationCenter.defaultCenter().obtainMessage(0, this);
	}
}
