/*
 * Lists the episodes of the channel shown by the hosting ChannelActivity. retrieveFromAPI reads
 * the channel id from that activity and asks HTTPClient for page currentPage() with 20 clips per
 * page. Unlike the category list, it does not skip repeated requests for the same page. Clips come
 * from the API and not from a cursor loader. Taps on play or download are reported to analytics
 * and then handled by AudioClipsFragment.
 */
package com.evdetec.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;

public class ChannelAudioClipsFragment extends AudioClipsFragment {
    private static final String TAG = ChannelAudioClipsFragment.class.getSimpleName();

    public ChannelAudioClipsFragment() {
    }

    public static ChannelAudioClipsFragment newInstance(Bundle args) {
        final ChannelAudioClipsFragment channelAudioClipsFragment =
                new ChannelAudioClipsFragment();
        // The given bundle is used as the arguments directly, with no copy or extra keys.
        channelAudioClipsFragment.setArguments(args);
        return channelAudioClipsFragment;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null because isUsingCursorLoader reports false.
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_audio_clips_animation_on_top;
    }

    @Override
    public void retrieveFromAPI() {
        LogUtils.d(TAG, "retrieveFromAPI >>>");
        // The host activity must be a ChannelActivity. Any other host makes this cast throw
        // ClassCastException.
        HTTPClient.getInstance().retrieveChannelAudioClips(
                ((ChannelActivity) getActivity()).getChannelId(),
                currentPage(),
                20);
        LogUtils.d(TAG, "<<< retrieveFromAPI");
    }

    @Override
    public boolean isUsingCursorLoader() {
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.episodes);
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }

    @Override
    protected void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");
        final View emptyStateView = getView().findViewById(R.id.empty_state_view);
        final ImageView imageView =
                (ImageView) emptyStateView.findViewById(R.id.empty_state_image_view);
        final TextView title =
                (TextView) emptyStateView.findViewById(R.id.empty_state_title_text_view);
        imageView.setImageResource(R.drawable.ic_empty_state_post);
        // Uses the empty-podcast text. Unlike the category list, this method does not change the
        // progress view.
        title.setText(getString(R.string.empty_state_empty_podcast_title_text));
        emptyStateView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    @Override
    public void onItemClicked(View v, int position, Parcelable parcelable) {
        // Reports a fixed "Channel Screen" source, then lets the base class start playback.
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Channel Screen");
        super.onItemClicked(v, position, parcelable);
    }

    @Override
    public void onDownloadButtonClicked(int position, Parcelable parcelable,
                                        BaseViewHolder viewHolder) {
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From", "Channel Screen");
        super.onDownloadButtonClicked(position, parcelable, viewHolder);
    }
}
