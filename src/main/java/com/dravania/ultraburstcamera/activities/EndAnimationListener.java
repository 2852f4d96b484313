package com.dravania.ultraburstcamera.activities;

import android.view.animation.Animation;

/**
 * Animation listener for callers that only care about the end of an animation.
 */
public abstract class EndAnimationListener implements Animation.AnimationListener {

	/**
	 * Start and repeat do nothing, so subclasses only need to implement onAnimationEnd.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
