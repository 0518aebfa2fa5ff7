/*
 * Tells a tap on the pager apart from a swipe, and turns a tap into a request to expand or
 * collapse the player. A press records its start point, and each move measures the sideways
 * distance from it. A release notifies the listener only if the finger never went more than 20
 * pixels sideways. Every event still reaches ViewPager, so paging keeps working.
 */
package com.evdetec.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PlayerViewPager extends ViewPager {
    private Point mStartingTouchPoint;
    private Point mTouchMovePoint;
    /**
     * Set to true on each press and cleared once a move passes the sideways threshold; read on
     * release.
     */
    private boolean mIsWithinBoundaries;
    private OnPlayerExpandRequestListener mOnPlayerExpandRequestListener;

    public PlayerViewPager(Context context) {
        this(context, null);
    }

    public PlayerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayerExpandRequestListener(OnPlayerExpandRequestListener onPlayerExpandRequestListener) {
        mOnPlayerExpandRequestListener = onPlayerExpandRequestListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mStartingTouchPoint = new Point((int) event.getX(), (int) event.getY());
                mIsWithinBoundaries = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mIsWithinBoundaries && mOnPlayerExpandRequestListener != null) {
                    mOnPlayerExpandRequestListener.requestExpandOrCollapsePlayer();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The move point is allocated once and then reused for later moves.
                if (mTouchMovePoint == null) {
                    mTouchMovePoint = new Point((int) event.getX(), (int) event.getY());
                }
                else {
                    mTouchMovePoint.set((int) event.getX(), (int) event.getY());
                }

                // Only horizontal travel counts: a press at x=100 that moves to x=125 (25 > 20)
                // cancels the tap, while any vertical drift does not.
                if (mStartingTouchPoint != null && Math.abs(mStartingTouchPoint.x - mTouchMovePoint.x) > 20) {
                    mIsWithinBoundaries = false;
                }
                break;
            }
        }

        super.onTouchEvent(event);

        // Consuming every event keeps the later events of the gesture coming to this view.
        return true;
    }

    public static interface OnPlayerExpandRequestListener {
        public void requestExpandOrCollapsePlayer();
    }
}
