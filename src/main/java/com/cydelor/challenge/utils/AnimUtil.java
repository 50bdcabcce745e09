/*
 * Holds a helper that sets a view spinning with a platform RotateAnimation.
 */
package com.cydelor.challenge.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimUtil {
    /**
     * Turns view around its centre, once a second, until its animation is cleared.
     */
    public static void rotateAnimation(View view) {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full 360-degree turn every 1000 ms, repeated with no limit.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        // A linear rate keeps the spin even, with no easing at each turn's seam.
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }
}
