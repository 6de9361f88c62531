/*
 * Base for ad transitions: it stores the mode and the target object plus method name to call when
 * done, resolving that method by reflection with one bfgadsAnimation parameter. Subclasses call
 * queueAnimCallback on completion, which hides the view after an "off" run and posts the call
 * through bfgManager. initWithView must run before completion, since it builds the posted
 * runnable.
 */
package com.telvator.bfglib.bfgads;

import android.util.Log;
import android.view.View;

import com.telvator.bfglib.bfgManager;

import java.lang.reflect.Method;

public class bfgadsAnimation {

	// instance variables
	protected String myMode;
	protected bfgadsView myAdView;
	private Runnable callbackRunnable;
	private Object callbackObject;
	private String finishedSelector;
	private Method callbackMethod;

	// implementation

	public final void destroy() {
		// Stops first, then drops references so a late end event in a subclass finds myAdView null
		// and queues nothing.
		stopAnimation();
		callbackObject = null;
		myAdView = null;
	}

	public final void initWithView(bfgadsView theView, bfgad theBfgAd) {
		myAdView = theView;
		callbackRunnable = new Runnable() {
			public void run() {
				// Any reflection error, including one thrown by the callback itself, is logged.
				try {
					if (callbackMethod != null)
						callbackMethod.invoke(callbackObject,
								bfgadsAnimation.this);
				} catch (Exception e) {
					Log.e("bfgadsAnimation", "finish callback " + finishedSelector + " failed", e);
				}
			}
		};
	}

	protected final void queueAnimCallback() {
		// Without hiding, the view would reappear at full opacity and rest position once its
		// animation is cleared, until the callback removes it.
		if (myMode.compareTo(bfgAdsConsts.ANIMMODE_OFF) == 0)
			myAdView.setVisibility(View.INVISIBLE);
		bfgManager.post(callbackRunnable);
	}

	public void startAnimation(Object callbackObject, String finishCallback,
			String mode, int adDockPosition) {

		this.callbackObject = callbackObject;
		this.finishedSelector = finishCallback;
		this.myMode = mode;

		callbackMethod = null;
		if (finishedSelector != null) {
			Class[] param = new Class[1];
			param[0] = bfgadsAnimation.class;
			try {
				// A missing or mismatched method leaves callbackMethod null, so completion posts a
				// runnable that does nothing.
				callbackMethod = callbackObject.getClass().getMethod(
						finishedSelector, param);
			} catch (Exception e) {
			}
		}
	}

	public void stopAnimation() {

	}

}
