/*
 * Immutable holder for an entering animation and a leaving animation, used together in one page
 * transition.
 */
package bingo.touch.core;

import android.view.animation.Animation;

/**
 * 一对页面切换动画：进入页面的动画和离开页面的动画
 */
public class PairAnimation {
	private Animation inAnimation;
	private Animation outAnimation;

	public PairAnimation(Animation inAnimation, Animation outAnimation) {
		this.inAnimation = inAnimation;
		this.outAnimation = outAnimation;
	}

	public Animation getInAnimation() {
		return inAnimation;
	}

	public Animation getOutAnimation() {
		return outAnimation;
	}
}
