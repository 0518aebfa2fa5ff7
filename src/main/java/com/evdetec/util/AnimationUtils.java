package com.evdetec.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Show and hide animations for single views, such as the FAB and the home tip card.
 */
public class AnimationUtils {

    /**
     * Makes the view visible and grows it from nothing to full size. A view that is already
     * visible just animates back to full size and opacity.
     */
    public static void animateIn(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setScaleX(0f);
            view.setScaleY(0f);
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }

    /**
     * Shrinks the view to nothing, then sets it GONE. An animateIn that starts meanwhile cancels
     * this one, and the view then stays visible.
     */
    public static void animateOut(final View view) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f)
                .setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    public static Animation getFadeInAnimation(int durationMillis) {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(durationMillis);
        return fadeIn;
    }

    public static Animation getFadeOutAnimation(int durationMillis) {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(durationMillis);
        return fadeOut;
    }
}
