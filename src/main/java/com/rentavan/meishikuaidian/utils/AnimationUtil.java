/*
 * Builds two 150 ms slide animations, measured in multiples of the view's own height, for hiding a
 * view downward and bringing it back.
 */
package com.rentavan.meishikuaidian.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	/**
	 * Starts at the view's place and ends one full height lower.
	 */
	public static TranslateAnimation moveToViewBottom() {
		TranslateAnimation mHiddenAction = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(150);
		return mHiddenAction;
	}

	public static TranslateAnimation moveToViewLocation() {

		TranslateAnimation mShowAction = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(150);
		return mShowAction;
	}

}
