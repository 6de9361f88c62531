/*
 * Slides the ad view vertically over one second toward or away from the docked edge, then queues
 * the finish callback the same way as the fade.
 */
package com.telvator.bfglib.bfgads;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class animationSlide extends bfgadsAnimation implements
		Animation.AnimationListener {

	private TranslateAnimation mAnim;

	@Override
	public void onAnimationEnd(Animation anim) {
		if (mAnim != null)
			mAnim.reset();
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
		float fromY;
		float toY;

		// Sliding in starts one drawable minimum height beyond the docked edge and ends at rest,
		// e.g. a 50 px drawable docked at the bottom moves from +50 to 0, or from -50 to 0 when
		// docked at the top.
		if (myMode.compareTo(bfgAdsConsts.ANIMMODE_ON) == 0) {
			if (adDockPosition == bfgAdsConsts.AD_POSITION_TOP) {
				fromY = -myAdView.getDrawable().getMinimumHeight();
				toY = 0;
			} else {
				fromY = myAdView.getDrawable().getMinimumHeight();
				toY = 0;
			}
		} else {
			// Sliding out uses the view's laid-out height plus 2 pixels so the view ends fully
			// past the edge; a 50 px view docked at the top ends at -52.
			if (adDockPosition == bfgAdsConsts.AD_POSITION_TOP) {
				fromY = 0;
				toY = -myAdView.getHeight() - 2;
			} else {
				fromY = 0;
				toY = myAdView.getHeight() + 2;
			}
		}
		mAnim = new TranslateAnimation(0, 0, fromY, toY);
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
