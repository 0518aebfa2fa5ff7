/*
 * Image view that measures itself as a square whose side is the width it is offered.
 */
package com.evdetec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareWidthBasedImageView extends ImageView {
    public SquareWidthBasedImageView(Context context) {
        this(context, null);
    }

    public SquareWidthBasedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareWidthBasedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A zero size, as with an unspecified width, lets ImageView measure freely and then copies
        // the resulting width into the height.
        if (width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
        else {
            // Otherwise both sides are forced to exactly that width, so 300 gives 300x300 whatever
            // the height spec says.
            int finalMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            super.onMeasure(finalMeasureSpec, finalMeasureSpec);
        }
    }
}
