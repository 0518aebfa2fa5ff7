/*
 * Implements every Transition.TransitionListener callback with an empty body, so a subclass
 * overrides only the callbacks it needs and the rest do nothing.
 */
package com.evdetec.listener;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * Empty Transition.TransitionListener, so a listener only overrides the callbacks it needs.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class TransitionListenerAdapter implements Transition.TransitionListener {

    /**
     * The android.transition classes arrived in KitKat, so this adapter is usable only from that
     * API level on.
     */
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
