/*
 * Shows an audio clip's details in the dialog_more_info_audio_clip layout. The clip arrives as a
 * Parcelable extra under AUDIO_CLIP, and its title and creator line fill the text views. A
 * non-empty description is shown with its web links made clickable. The divider animation starts
 * before the details are filled, and dismiss() finishes the activity.
 */
package com.evdetec.ui.activity;

import android.os.Bundle;
import android.support.v4.text.util.LinkifyCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.util.LogUtils;

public class MoreInfoAudioClipActivity extends AppCompatActivity {

    public static final String TAG = MoreInfoAudioClipActivity.class.getSimpleName();
    /**
     * Callers put the AudioClip Parcelable under this key; without it mAudioClip is null.
     */
    public static final String AUDIO_CLIP = "com.evdetec.ui.activity.MoreInfoAudioClipActivity.AUDIO_CLIP";

    private AudioClip mAudioClip;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");

        // OnCreate
        super.onCreate(savedInstanceState);

        // Set view
        setContentView(R.layout.dialog_more_info_audio_clip);

        // Start animation
        startDividerAnimation();

        // Get details from intents
        mAudioClip = getIntent().getParcelableExtra(AUDIO_CLIP);

        // Update details
        setAudioClipDetails();

        LogUtils.d(TAG, "<<< onCreate");
    }

    private void setAudioClipDetails() {
        LogUtils.d(TAG, "setAudioClipDetails >>>");

        // With no clip, every text view keeps the text the layout gives it.
        if (mAudioClip != null) {
            ((TextView) findViewById(R.id.audio_clip_title)).setText(mAudioClip.getTitle());
            ((TextView) findViewById(R.id.creator_title)).setText(getString(R.string.notification_text, mAudioClip.getCreatorTitle()));

            // A null or empty description leaves info_text as laid out and adds no links.
            if (mAudioClip.getDescription() != null && !mAudioClip.getDescription().isEmpty()) {
                ((TextView) findViewById(R.id.info_text)).setText(mAudioClip.getDescription());

                // Linkify
                LinkifyCompat.addLinks((TextView) findViewById(R.id.info_text), Linkify.WEB_URLS);
            }
        }

        LogUtils.d(TAG, "<<< setAudioClipDetails");
    }

    private void startDividerAnimation() {
        LogUtils.d(TAG, "startDividerAnimation >>>");

        findViewById(R.id.audio_clip_details_divider).startAnimation(AnimationUtils.loadAnimation(this, R.anim.divider_anim));

        LogUtils.d(TAG, "<<< startDividerAnimation");
    }

    /**
     * Takes a View so it fits the signature of a layout onClick handler; the argument is not used.
     */
    public void dismiss(View view) {
        LogUtils.d(TAG, "dismiss >>>");

        finish();

        LogUtils.d(TAG, "<<< dismiss");
    }
}
