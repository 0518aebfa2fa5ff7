package com.evdetec.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Class that implements Transformation interface that is used by Picasso. It turns the loaded
 * image into shades of gray, keeping its transparency.
 */
public class GrayscaleTransformation implements Transformation {
    private final String mUrl;

    /**
     * The url of the loaded image goes into the key; the Picasso instance is not needed for the
     * conversion itself.
     */
    public GrayscaleTransformation(Picasso picasso, String url) {
        this.mUrl = url;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap grayscaleBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(grayscaleBitmap);

        // Saturation 0 keeps only each pixel's luminance.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0f);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(source, 0, 0, paint);

        // Picasso requires the input to be recycled when a different bitmap is returned.
        source.recycle();
        return grayscaleBitmap;
    }

    @Override
    public String key() {
        return "grayscaleTransformation(" + mUrl + ")";
    }
}
