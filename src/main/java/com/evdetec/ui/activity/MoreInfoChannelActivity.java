/*
 * Shows a channel's title, and its description with clickable web links when that is not empty, in
 * the dialog_more_info_channel layout. The Channel is read from the intent extra under the
 * ChannelActivity CHANNEL key string. The divider animation starts before the details are set, and
 * dismiss() finishes the activity.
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
import com.evdetec.api.datatype.Channel;
import com.evdetec.util.LogUtils;

public class MoreInfoChannelActivity extends AppCompatActivity {

    public static final String TAG = MoreInfoChannelActivity.class.getSimpleName();

    private Channel mChannel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");

        // OnCreate
        super.onCreate(savedInstanceState);

        // Set view
        setContentView(R.layout.dialog_more_info_channel);

        // Start animation
        startDividerAnimation();

        // Get details from intents
        mChannel = getIntent().getParcelableExtra("com.evdetec.ui.activity.ChannelActivity.CHANNEL");

        // Update channel details
        setChannelDetails();

        LogUtils.d(TAG, "<<< onCreate");
    }

    /**
     * Requires the channel extra: mChannel is dereferenced here without a null check, so launching
     * without it throws NullPointerException.
     */
    private void setChannelDetails() {
        LogUtils.d(TAG, "setChannelDetails >>>");

        ((TextView) findViewById(R.id.creator_title)).setText(mChannel.getTitle());

        // A null or empty description leaves info_text untouched and adds no links.
        if (mChannel.getDescription() != null && !mChannel.getDescription().isEmpty()) {
            ((TextView) findViewById(R.id.info_text)).setText(mChannel.getDescription());

            // Linkify
            LinkifyCompat.addLinks((TextView) findViewById(R.id.info_text), Linkify.WEB_URLS);
        }

        LogUtils.d(TAG, "<<< setChannelDetails");
    }

    private void startDividerAnimation() {
        LogUtils.d(TAG, "startDividerAnimation >>>");

        findViewById(R.id.channel_details_divider).startAnimation(AnimationUtils.loadAnimation(this, R.anim.divider_anim));

        LogUtils.d(TAG, "<<< startDividerAnimation");
    }

    public void dismiss(View view) {
        LogUtils.d(TAG, "dismiss >>>");

        finish();

        LogUtils.d(TAG, "<<< dismiss");
    }
}
