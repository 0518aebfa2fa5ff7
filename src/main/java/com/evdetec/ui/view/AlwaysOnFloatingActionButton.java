/*
 * Makes a floating action button that CoordinatorLayout does not move when views it depends on
 * change. The class annotation wires in the nested Behavior, whose dependency callback does
 * nothing and reports no change.
 */
package com.evdetec.ui.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * The annotation makes CoordinatorLayout attach Behavior automatically when no behavior is set in
 * the layout params.
 */
@CoordinatorLayout.DefaultBehavior(AlwaysOnFloatingActionButton.Behavior.class)
public class AlwaysOnFloatingActionButton extends FloatingActionButton {

    public AlwaysOnFloatingActionButton(Context context) {
        this(context, null);
    }

    public AlwaysOnFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlwaysOnFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The Behavior that will be used by the Fab. It ignores changes of dependent views,
     * so the FAB stays in place.
     */
    public static class Behavior extends CoordinatorLayout.Behavior<AlwaysOnFloatingActionButton> {
        /**
         * Returning false without calling super tells the parent that the child's size and
         * position were not changed.
         */
        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, AlwaysOnFloatingActionButton child,
                                              View dependency) {
            return false;
        }
    }
}
