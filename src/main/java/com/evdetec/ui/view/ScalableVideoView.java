/*
 * Video view that scales its content to cover the whole screen and can loop. setVideoSize stores
 * the video and screen sizes that onMeasure uses; until it has been called with positive sizes,
 * measuring falls back to VideoView. The view listens for its own prepare event to apply the
 * repeat flag from XML, mark itself prepared and notify an optional listener. stopPlayback clears
 * that flag again.
 */
package com.evdetec.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.evdetec.R;
import com.evdetec.util.DeviceUtils;

public class ScalableVideoView extends VideoView implements MediaPlayer.OnPreparedListener {
    private int mScreenHeight;
    private int mScreenWidth;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mPrepared;
    private boolean mRepeat;
    private VideoListener mVideoListener;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScalableVideoView);
        // Index 0 is the first attribute of the ScalableVideoView styleable; it defaults to no
        // looping.
        mRepeat = typedArray.getBoolean(0, false);
        typedArray.recycle();

        mVideoWidth = mVideoHeight = 0;
        mPrepared = false;
        setOnPreparedListener(this);
    }

    public void setVideoListener(VideoListener videoListener) {
        mVideoListener = videoListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            float ratioW = (float) mScreenWidth / (float) mVideoWidth;
            float ratioH = (float) mScreenHeight / (float) mVideoHeight;
            // The larger ratio makes the video cover both screen dimensions and overflow one of
            // them. A 1280x720 video on a 1080x1920 screen gives ratios 0.84 and 2.67, so the view
            // measures 3413x1920.
            float ratio = ratioW > ratioH ? ratioW : ratioH;

            int h = (int) ((float) mVideoHeight * ratio);
            int w = (int) ((float) mVideoWidth * ratio);

            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setVideoSize(int width, int height) {
        Pair<Integer, Integer> screenDimensions = DeviceUtils.getScreenDimensions(getContext());
        mVideoWidth = width;
        mVideoHeight = height;
        mScreenWidth = screenDimensions.first;
        mScreenHeight = screenDimensions.second;
        // The surface buffer keeps the video's own size; only the view's measured size is scaled.
        getHolder().setFixedSize(width, height);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mp.setLooping(mRepeat);
        if (mVideoListener != null) {
            mVideoListener.onPrepare();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        mPrepared = false;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public interface VideoListener {
        public void onPrepare();
    }
}
