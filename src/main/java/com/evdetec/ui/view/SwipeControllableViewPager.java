package com.evdetec.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be switched off; pages can still be changed in code, e.g.
 * through the tabs.
 */
public class SwipeControllableViewPager extends ViewPager {
    private boolean mIsSwipable = true;

    public SwipeControllableViewPager(Context context) {
        this(context, null);
    }

    public SwipeControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsSwipable(boolean isSwipable) {
        mIsSwipable = isSwipable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mIsSwipable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsSwipable && super.onTouchEvent(event);
    }
}
