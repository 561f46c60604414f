/*
 * Plays a two-stage spin on a view: the to_middle animation starts first, and its end listener
 * then starts from_middle on the same view, so the two halves always run in that order.
 */
package com.brarelia.newsappcommon.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.injection.D;

/**
 * A set of utils created to animate {@link android.view.View}
 */

public class NewsAppAnimationUtils {

    public static void doSpinningAnimation(final View view, final int duration) {
        final Animation toMiddle = AnimationUtils.loadAnimation(D.I().getApplication(), R.anim.to_middle);
        // Each stage gets the full duration, so 300 gives two 300 ms stages back to back.
        toMiddle.setDuration(duration);
        final Animation fromMiddle = AnimationUtils.loadAnimation(D.I().getApplication(), R.anim.from_middle);
        fromMiddle.setDuration(duration);

        toMiddle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(fromMiddle);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Made visible first so that a view hidden beforehand appears as the spin begins.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(toMiddle);
    }

}
