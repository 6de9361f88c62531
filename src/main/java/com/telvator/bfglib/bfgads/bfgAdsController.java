/*
 * Runs a timer-driven state machine that places one ad view at a time into a full-screen container
 * over the activity, shows it for the package's display length, animates it out, waits the
 * configured gap, then picks the next ad. A Timer ticks every second after 5 seconds, but each
 * tick only posts checkRunnable through bfgManager.post. Animations report back by method name
 * into startAnimationCallback or stopAnimationCallback. start relies on initWithActivity having
 * built checkRunnable and adPackage.
 */
package com.telvator.bfglib.bfgads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class bfgAdsController {
	private Activity adParent;
	private long stateStartTime;
	private int myState;
	private boolean adsVisible;
	/**
	 * Pause depth: -1 while running, rising by one per pause and falling by one per resume.
	 */
	private int pauseResumeCounter;
	private TimerTask timerTask;
	private Timer fireTimer;
	private bfgadPackage adPackage;
	Runnable checkRunnable;
	private bfgadsView currentAdView;
	private bfgad currentAd;
	private bfgadsAnimation currentAdAnimation;
	private Vector<String> allowedTypes;
	private int origin;
	private int orientation;
	private RelativeLayout adContainer;

	public Activity getadParent() {
		return adParent;
	}

	public void resignNotification(NSNotification note) {
		// Pauses and resumes are counted only while bfgManager reports a parent view controller;
		// otherwise the timer keeps running.
		boolean hasDash = bfgManager.getParentViewController() != null;

		if (hasDash)
		{
			// Only the first pause from the running state stops the timer; nested pauses just
			// deepen the count.
			if (pauseResumeCounter == -1)
			{
				killTimer();
			}
			pauseResumeCounter++;
		}
	}

	public void resumeNotification(NSNotification note) {
		boolean hasDash = bfgManager.getParentViewController() != null;
		if (hasDash)
		{
			// The timer restarts only when this resume closes the last pause: two pauses take the
			// counter from -1 to 0 to 1, the first resume drops it to 0, and the second restarts
			// the timer.
			if (pauseResumeCounter == 0)
			{
				if (fireTimer == null)
				{
					timerTask = new TimerTask() {
						@Override
						public void run() {
							bfgManager.post(checkRunnable);
						}
					};
					fireTimer = new Timer("bfgAdsControllerTimer");
					fireTimer.schedule(timerTask, 5000, 1000);
				}
				if (fireTimer != null)
				{
					// Any ad or animation left from before the pause is torn down so the cycle
					// begins again from state 1.
					if (currentAdAnimation != null)
					{
						currentAdAnimation.destroy();
						currentAdAnimation = null;
					}
					if (currentAdView != null)
					{
						((ViewManager) currentAdView.getParent()).removeView(currentAdView);
						currentAdView = null;
						currentAd = null;
					}

					stateStartTime = System.currentTimeMillis();
					// state: start
					myState = 1;
				}
			}
			// Resumes arrive under two notification names, so this guard keeps extra ones from
			// taking the counter below -1.
			if (pauseResumeCounter >= 0)
			{
				pauseResumeCounter--;
			}
		}
	}

	public void destroy() {
		// Unsubscribing first keeps a late resume from recreating the timer during teardown.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		killTimer();
		if (currentAdAnimation != null)
		{
			currentAdAnimation.destroy();
			currentAdAnimation = null;
		}
		if (currentAdView != null)
		{
			((ViewManager) currentAdView.getParent()).removeView(currentAdView);
			currentAdView = null;
			currentAd = null;
		}
		if (allowedTypes != null)
		{
			allowedTypes = null;
		}
		// adParent is set only when ads were enabled, so it also marks that adContainer exists.
		if (adParent != null)
		{
			if (adContainer.getParent() != null)
				((ViewGroup)adContainer.getParent()).removeView(adContainer);
			adParent = null;
		}
	}

	/**
	 * Defaults to alpha only when there is no current ad or it has no effect table; a table
	 * without this mode yields null, which callers treat as no animation.
	 */
	private String getAnimationName(String mode) {
		String anim = bfgAdsConsts.ANIMATION_ALPHA;
		if (currentAd != null && currentAd.getanimations() != null)
		{
			anim = (String) currentAd.getanimations().get(mode);
		}
		return anim;
	}

	private void killTimer() {
		if (fireTimer != null)
		{
			// A cancelled Timer cannot be rescheduled, so both fields are cleared and start or
			// resume builds a new one.
			fireTimer.cancel();
			fireTimer.purge();
			fireTimer = null;
			timerTask = null;
		}
	}

	private bfgadsAnimation loadAnimationByName(String name) {
		bfgadsAnimation myAnim;

		// Any name other than slide or alpha gets animationNone, which finishes at once.
		if (name.compareTo(bfgAdsConsts.ANIMATION_SLIDE) == 0)
		{
			myAnim = new animationSlide();
		}
		else if (name.compareTo(bfgAdsConsts.ANIMATION_ALPHA) == 0)
		{
			myAnim = new animationAlpha();
		}
		else
		{
			myAnim = new animationNone();
		}

		// Binds to the current view and ad, so callers set currentAdView before loading an
		// animation.
		myAnim.initWithView(currentAdView, currentAd);

		return myAnim;
	}


	public void initWithActivity(Activity theParent, int myOrientation,
										int myOrigin) {

		bfgSettings.loadDefaultFile("bfg_default_settings");
		if (!bfgSettings.getBoolean("ads_deactivated", false)) {
			// perform any initialization here that is universal to all classes
			// once
			adParent = theParent;
			adContainer = new RelativeLayout(adParent);
			origin = myOrigin;
			orientation = myOrientation;

			allowedTypes = (Vector<String>) bfgSettings.get("allowed_ad_types");
			pauseResumeCounter = -1;
			adPackage = new bfgadPackage();

			// state machine: 1 = start, 2 = showing, 4 = animation wait, 5 = start wait, 7 = start animation
			checkRunnable = new Runnable() {
				public void run() {
					// Ticks posted just before killTimer still arrive, and this check ignores
					// them.
					if (fireTimer != null) {
						switch (myState) {
							case 1://start the timer
								// Backdating by the gap lets state 5 pass on the next tick, so the
								// first ad comes without waiting; with a 1 s gap the start time is
								// set 1000 ms back.
								stateStartTime = System.currentTimeMillis() - adPackage.gettimeBetweenAds() * 1000;
								myState = 5;
								break;
							case 2:
								if (System.currentTimeMillis() - stateStartTime >= adPackage.getdisplayLength() * 1000) {
									String animationName = getAnimationName(bfgAdsConsts.ANIMMODE_OFF);

									if (animationName != null)
									{
										currentAdAnimation = loadAnimationByName(animationName);

										// State 4 has no case, so ticks do nothing until the
										// animation's callback moves the machine on.
										myState = 4;

										currentAdAnimation.startAnimation(bfgAdsController.this,
												"stopAnimationCallback",
												bfgAdsConsts.ANIMMODE_OFF, origin);
									} else {

										// Without an exit animation the view is removed at once
										// and the gap starts now.
										if (currentAdView != null)
										{
											((ViewManager) currentAdView.getParent()).removeView(currentAdView);
											currentAdView = null;
											currentAd = null;
										}

										stateStartTime = System.currentTimeMillis();

										myState = 5;
									}
								}
								break;
							case 5:
								if (System.currentTimeMillis() - stateStartTime >= adPackage.gettimeBetweenAds() * 1000) {
									myState = 7;
								}
								break;
							case 7:
								// While ads are hidden no ad is chosen and the gap restarts.
								if (!adsVisible) {
									stateStartTime = System.currentTimeMillis();
									myState = 5;
									break;
								}
								currentAd = adPackage.chooseAd();
								bfgadsView newView = bfgadsView.createFromAd(currentAd, bfgAdsController.this, orientation);
								// Without a view the gap is backdated again so the next tick tries
								// another choice.
								if (newView == null) {
									stateStartTime = System.currentTimeMillis() - adPackage.gettimeBetweenAds() * 1000;
									myState = 5;
								} else {
									currentAdView = newView;
									if (!adsVisible) {
										currentAdView.setVisibility(View.INVISIBLE);
									}
									//put into container
									if (adContainer.getParent() == null) {
										// The full-screen container is attached to the activity
										// once, on the first placed ad, and reused afterwards.
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
										adParent.addContentView(adContainer, params);
									}
									RelativeLayout.LayoutParams apvparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
									apvparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
									if (origin == bfgAdsConsts.AD_POSITION_TOP) {
										apvparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									}
									else {
										apvparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									}
									newView.setLayoutParams(apvparams);
									adContainer.addView(newView);

									String animationName = adsVisible ? getAnimationName(bfgAdsConsts.ANIMMODE_ON) : null;
									if (animationName == null) {
										stateStartTime = System.currentTimeMillis();
										myState = 2;

									} else {
										currentAdAnimation = loadAnimationByName(animationName);

										myState = 4;

										currentAdAnimation.startAnimation(bfgAdsController.this, "startAnimationCallback",
												bfgAdsConsts.ANIMMODE_ON, origin);
									}
								}
								break;
						}
					}
				}
			};
			adsVisible = true;
		}
	}

	/**
	 * Called by name when an "on" animation ends: the ad shows for its display time.
	 */
	public void startAnimationCallback(bfgadsAnimation animation) {
		// The display length is measured from the end of the entrance animation.
		stateStartTime = System.currentTimeMillis();
		myState = 2;
	}

	/**
	 * Called by name when an "off" animation ends: the view goes and the gap between ads starts.
	 */
	public void stopAnimationCallback(bfgadsAnimation animation) {
		if (currentAdView != null)
		{
			((ViewManager) currentAdView.getParent()).removeView(currentAdView);
			currentAdView = null;
			currentAd = null;
		}

		stateStartTime = System.currentTimeMillis();
		myState = 5;
	}

	public void start() {

		// Guarded by fireTimer so repeated calls neither stack timers nor register observers
		// twice.
		if (fireTimer == null) {
			// state: start
			myState = 1;

			timerTask = new TimerTask() {
				@Override
				public void run() {
					bfgManager.post(checkRunnable);
				}
			};
			fireTimer = new Timer("bfgAdsControllerTimer");
			fireTimer.schedule(timerTask, 5000, 1000);

			NSNotificationCenter.defaultCenter().addObserver(this, "resignNotification", "bfg_app_pause", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "resumeNotification", "bfg_app_resume", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "resumeNotification", "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
		}
	}
}
