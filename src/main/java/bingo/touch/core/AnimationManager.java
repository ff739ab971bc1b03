/*
 * Supplies enter and exit animation pairs for screen transitions, keyed by direction. A static map
 * is filled lazily, on the first getPairAnimation call, from the push_* animation resources, and
 * "none" reuses the left pair. getOptSlideType maps a direction name to its opposite.
 */
package bingo.touch.core;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.HashMap;
import java.util.Map;

public class AnimationManager {
	/**
	 * Shared by all callers and loaded only while empty, so the Context of the first caller is
	 * used to load every animation.
	 */
	private static Map<AnimationType, PairAnimation> PAIR_ANIMATIONS = new HashMap<AnimationType, PairAnimation>();
	private static void init(Context app) {
		Animation pushLeftIn = AnimationUtils.loadAnimation(app,
				R.anim.push_left_in);
		Animation pushLeftOut = AnimationUtils.loadAnimation(app,
				R.anim.push_left_out);
		Animation pushRightIn = AnimationUtils.loadAnimation(app,
				R.anim.push_right_in);
		Animation pushRightOut = AnimationUtils.loadAnimation(app,
				R.anim.push_right_out);

		Animation pushUpIn = AnimationUtils.loadAnimation(app, R.anim.push_up_in);
		Animation pushUpOut = AnimationUtils.loadAnimation(app,
				R.anim.push_up_out);
		Animation pushDownIn = AnimationUtils.loadAnimation(app,
				R.anim.push_down_in);
		Animation pushDownOut = AnimationUtils.loadAnimation(app,
				R.anim.push_down_out);

		PAIR_ANIMATIONS.put(AnimationType.left, new PairAnimation(pushLeftIn,
				pushLeftOut));
		PAIR_ANIMATIONS.put(AnimationType.right, new PairAnimation(pushRightIn,
				pushRightOut));
		PAIR_ANIMATIONS.put(AnimationType.up, new PairAnimation(pushUpIn,
				pushUpOut));
		PAIR_ANIMATIONS.put(AnimationType.down, new PairAnimation(pushDownIn,
				pushDownOut));
		// "none" gets the same pair as left, so a "none" transition still slides.
		PAIR_ANIMATIONS.put(AnimationType.none, new PairAnimation(pushLeftIn,
				pushLeftOut));
	}

	/**
	 * Maps a slide direction to its opposite, ignoring case. Any other value (such as "none") gives
	 * "none", and a null slideType throws NullPointerException.
	 */
	public static String getOptSlideType(String slideType) {
		String optType = "none";
		if (slideType.equalsIgnoreCase("left")) {
			optType = "right";
		} else if (slideType.equalsIgnoreCase("right")) {
			optType = "left";
		} else if (slideType.equalsIgnoreCase("up")) {
			optType = "down";
		} else if (slideType.equalsIgnoreCase("down")) {
			optType = "up";
		}
		return optType;
	}
	/**
	 * With opt false, the type is looked up directly, so a null type gives null.
	 */
	public static PairAnimation getPairAnimation(Context context,
			AnimationType animationType, boolean opt) {
		if (PAIR_ANIMATIONS.isEmpty()) {
			init(context);
		}
		if (!opt) {
			return PAIR_ANIMATIONS.get(animationType);
		}
		// Each branch maps a direction to itself, so for left, right, up and down the result
		// equals the non-opt lookup; any other value, including null, gives the "none" pair.
		AnimationType optAnimationType = AnimationType.left;
		if (animationType == AnimationType.left)
			optAnimationType = AnimationType.left;
		else if (animationType == AnimationType.right)
			optAnimationType = AnimationType.right;
		else if (animationType == AnimationType.up)
			optAnimationType = AnimationType.up;
		else if (animationType == AnimationType.down)
			optAnimationType = AnimationType.down;
		else
			optAnimationType = AnimationType.none;
		return PAIR_ANIMATIONS.get(optAnimationType);
	}
}
