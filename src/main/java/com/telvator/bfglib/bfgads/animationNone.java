/*
 * Skips any visual transition: starting it queues the finish callback at once, so the controller
 * moves straight to its next state.
 */
package com.telvator.bfglib.bfgads;

public final class animationNone extends bfgadsAnimation {
	@Override
	public void startAnimation(Object callbackObject, String finishCallback,
			String mode, int adDockPosition) {
		super.startAnimation(callbackObject, finishCallback, mode,
				adDockPosition);
		queueAnimCallback();
	}

	@Override
	public void stopAnimation() {
	}
}
