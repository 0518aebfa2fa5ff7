/*
 * Tapping the right compound drawable clears the text, and any other touch is handled as a normal
 * EditText touch. The constructors chain so that every path gets the platform editTextStyle
 * defaults.
 */
package com.evdetec.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that clears its text when the drawable on its right, if the layout gives one, is
 * tapped.
 */
public class ClearableEditText extends EditText {

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clearDrawable = getCompoundDrawables()[2];

        // The hit strip runs from the drawable's left edge to the view's right edge, so it
        // includes the right padding. For example, width 400, padding 16 and drawable 48 give x ≥
        // 336. Only ACTION_UP clears the text.
        if (clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            setText("");
            return true;
        }

        return super.onTouchEvent(event);
    }
}
