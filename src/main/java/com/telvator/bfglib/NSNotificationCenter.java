package com.telvator.bfglib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Delivers notifications on the main thread to the observers registered for their name.
 */
public final class NSNotificationCenter extends Handler {
	private static NSNotificationCenter z_defaultCenter = null;

	private static final class Observer {
		Object target;
		Method method;
		String name;
		Object sender;
	}

	private final Vector<Observer> observers = new Vector<Observer>();

	private NSNotificationCenter() {
		super(Looper.getMainLooper());
	}

	public static synchronized NSNotificationCenter defaultCenter() {
		if (z_defaultCenter == null)
			z_defaultCenter = new NSNotificationCenter();
		return z_defaultCenter;
	}

	/**
	 * methodName names a public method of the observer taking one NSNotification. A non-null
	 * sender limits delivery to notifications carrying that object.
	 */
	public void addObserver(Object observer, String methodName, String notificationName, Object sender) {
		Observer entry = new Observer();
		try {
			entry.method = observer.getClass().getMethod(methodName, NSNotification.class);
		} catch (NoSuchMethodException e) {
			Log.e("NSNotificationCenter", "no method " + methodName + "(NSNotification)", e);
			return;
		}
		entry.target = observer;
		entry.name = notificationName;
		entry.sender = sender;
		observers.add(entry);
	}

	public void removeObserver(Object observer) {
		for (int i = observers.size() - 1; i >= 0; i--)
		{
			if (observers.get(i).target == observer)
				observers.remove(i);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		NSNotification notification = (NSNotification) msg.obj;
		// Delivers to a copy of the list, as observers may add or remove observers meanwhile.
		for (Observer entry : observers.toArray(new Observer[0]))
		{
			if (entry.name.equals(notification.getName()) && observers.contains(entry)
					&& (entry.sender == null || entry.sender == notification.getObject()))
			{
				try {
					entry.method.invoke(entry.target, notification);
				} catch (Exception e) {
					Log.e("NSNotificationCenter", "observer of " + entry.name + " failed", e);
				}
			}
		}
	}
}
