/*
 * Draws incoming FFT bytes as vertical bars rising from the bottom edge. Callers push a new array
 * through updateVisualizerFFT, which requests a redraw from any thread. onDraw turns the array
 * into line segments, using a paint and a dB multiplier read from resources at construction.
 */
package com.evdetec.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.R;

public class RecorderVisualizerView extends View {
    private static final String TAG = RecorderVisualizerView.class.getSimpleName();

    private byte[] mFFTBytes;
    private Paint mPaint;
    /**
     * Line-segment buffer with four floats per byte (x0, y0, x1, y1). It grows only when a longer
     * array arrives and is otherwise reused.
     */
    private float[] mFFTPoints;
    private int mRecorderVisualizerDBMultiplier;

    public RecorderVisualizerView(Context context) {
        this(context, null, 0);
    }

    public RecorderVisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderVisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mFFTBytes = null;
        mPaint = new Paint();
        mPaint.setStrokeWidth(1f);
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.blue));
        mRecorderVisualizerDBMultiplier = getResources().getDimensionPixelSize(R.dimen.recorder_visualizer_multiplier);
    }

    public void updateVisualizerFFT(byte[] bytes) {
        mFFTBytes = bytes;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mFFTBytes != null) {
            if (mFFTPoints == null || mFFTPoints.length < mFFTBytes.length * 4) {
                mFFTPoints = new float[mFFTBytes.length * 4];
            }
            // Each step pairs byte i with byte i+1 as real and imaginary parts. Bars are 4 pixels
            // apart, so byte 10 lands at x=40.
            for (int i = 0; i < mFFTBytes.length - 1; i++) {
                mFFTPoints[i * 4] = i * 4;
                mFFTPoints[i * 4 + 2] = i * 4;
                byte rfk = mFFTBytes[i];
                byte ifk = mFFTBytes[i + 1];
                float magnitude = (rfk * rfk + ifk * ifk);
                int dbValue = (int) (mRecorderVisualizerDBMultiplier * Math.log10(magnitude));

                mFFTPoints[i * 4 + 1] = getHeight();
                // The bar top is height minus (2*dB^2 - 10). For bytes 3 and 4 the magnitude is 25
                // and log10 is about 1.4, so with a multiplier of 10 dB is 13 and the bar rises
                // 328 pixels.
                mFFTPoints[i * 4 + 3] = getHeight() - (dbValue * dbValue * 2 - 10);
            }
            canvas.drawLines(mFFTPoints, mPaint);
        }
    }
}
