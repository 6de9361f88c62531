/*
 * Fades the ad view in or out over one second, then hands completion to the base class so the
 * controller's named callback runs. startAnimation picks the direction from the mode,
 * onAnimationEnd clears the view's animation and queues the callback, and stopAnimation cancels
 * the fade.
 */
package com.telvator.bfglib.bfgads;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class animationAlpha extends bfgadsAnimation implements
		Animation.AnimationListener {

	private AlphaAnimation mAnim;

	@Override
	public void onAnimationEnd(Animation anim) {
		if (mAnim != null)
			mAnim.reset();
		// destroy() nulls myAdView, so an end event after destroy queues no callback.
		if (myAdView != null) {
			myAdView.setAnimation(null);
			queueAnimCallback();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void startAnimation(Object callbackObject, String finishCallback,
			String mode, int adDockPosition) {
		super.startAnimation(callbackObject, finishCallback, mode,
				adDockPosition);
		// Only the exact "on" mode fades in, from alpha 0 to 1; any other mode fades out.
		if (myMode.compareTo(bfgAdsConsts.ANIMMODE_ON) == 0) {
			mAnim = new AlphaAnimation(0f, 1f);

		} else {
			mAnim = new AlphaAnimation(1f, 0f);
		}
		mAnim.setDuration(1000);
		mAnim.setAnimationListener(this);
		mAnim.setRepeatCount(0);
		myAdView.startAnimation(mAnim);
	}

	@Override
	public void stopAnimation() {
		if (mAnim != null)
			mAnim.cancel();
	}

}
