/*
 * Picasso transformation that tints a bitmap with a horizontal two-color gradient. transform draws
 * the source at half alpha onto a new RGB_565 bitmap, then paints a left-to-right linear gradient
 * over it with SCREEN blending, so dark areas take on the gradient color and light areas stay
 * light. It then recycles the source and returns the new bitmap. key() folds both color strings
 * into the cache key, so each color pair is cached separately.
 */
package com.evdetec.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Class that implements Transformation interface that is used by Picasso. It draws color
 * gradient overlay on a gray-scaled bitmap.
 */
public class GradientBlendingTransformation implements Transformation {
    private final String mLeftColor;
    private final String mRightColor;

    public GradientBlendingTransformation(String leftColor, String rightColor) {
        this.mLeftColor = leftColor;
        this.mRightColor = rightColor;
    }

    @Override
    public Bitmap transform(Bitmap grayScaleBitmap) {
        int height = grayScaleBitmap.getHeight();
        int width = grayScaleBitmap.getWidth();

        Bitmap overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas overlayCanvas = new Canvas(overlayBitmap);


        Paint paint = new Paint();
        // 127 of 255 lets about half of each source pixel's intensity through.
        paint.setAlpha(127);
        overlayCanvas.drawBitmap(grayScaleBitmap, 0, 0, paint);

        Paint overlayPaint = new Paint();
        // Color.parseColor throws IllegalArgumentException for a color string it can't parse, so
        // both constructor arguments must be valid color strings.
        overlayPaint.setShader(new LinearGradient(0, 0, width, 0,
                Color.parseColor(mLeftColor), Color.parseColor(mRightColor), Shader.TileMode.CLAMP));
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        overlayCanvas.drawPaint(overlayPaint);

        // Picasso requires the input to be recycled when a different bitmap is returned, and the
        // source must not be used after this.
        grayScaleBitmap.recycle();
        return overlayBitmap;
    }

    @Override
    public String key() {
        return "colorBlendingTransformation(" + mLeftColor + "," + mRightColor + ")";
    }
}
