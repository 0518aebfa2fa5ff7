/*
 * Configures AudioClipsFragment for recently played clips, read only from local storage through a
 * cursor loader on the recently played path of the clips provider. No API request is made and the
 * list is a single page, so no amount parameter is sent, unlike the paged posts list. Play and
 * download taps are reported to analytics before the base class handles them.
 */
package com.evdetec.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;

/**
 * Extends AudioClipsFragment to displays a list of app recently
 * played posts.
 */
public class RecentlyPlayedFragment extends AudioClipsFragment {

    private static final String TAG = RecentlyPlayedFragment.class.getSimpleName();

    /**
     * Instantiates a new RecentlyPlayedFragment with the given arguments
     *
     * @param args To set as arguments
     * @return The new RecentlyPlayedFragment
     */
    public static RecentlyPlayedFragment newInstance(Bundle args) {
        RecentlyPlayedFragment f = new RecentlyPlayedFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_audio_clips;
    }

    /**
     * Left empty, so the list is filled only by the cursor loader.
     */
    @Override
    public void retrieveFromAPI() {
        // not retrieve from API
    }

    @Override
    public boolean isUsingCursorLoader() {
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // No amount parameter: the whole recently played list is requested at once.
        Uri uri = AudioClipsProvider.CONTENT_URI.buildUpon().
                appendPath("recently_played").build();
        return new CursorLoader(getActivity(), uri,
                null, null, null, null);
    }

    @Override
    public String getTitle() {
        return getString(R.string.recently_played);
    }

    @Override
    public boolean isPagerFragment() {
        // Tells the base class this fragment is not in a pager.
        return false;
    }

    @Override
    public boolean hasOnlyOnePage() {
        // True, so the base class treats the list as a single page.
        return true;
    }

    @Override
    protected void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");
        // Assumes the view and all three empty state views exist; there are no null checks.
        View emptyStateView = getView().findViewById(R.id.empty_state_view);
        ImageView image = (ImageView) emptyStateView.findViewById(R.id.empty_state_image_view);
        TextView title = (TextView) emptyStateView.findViewById(R.id.empty_state_title_text_view);
        TextView description = (TextView) emptyStateView.findViewById(R.id.empty_description_text_view);
        image.setImageResource(R.drawable.ic_empty_state_history);
        title.setText(getString(R.string.empty_state_recently_played_title_text));
        description.setText(getString(R.string.empty_state_recently_played_description_text));
        // Unlike the posts list, this does not hide the progress view itself.
        emptyStateView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    @Override
    public void onItemClicked(View view, int index, Parcelable parcelable) {
        // Reported before the base class starts playback.
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Recently Played Screen");
        super.onItemClicked(view,index,parcelable);
    }

    @Override
    public void onDownloadButtonClicked(int index, Parcelable parcelable, BaseViewHolder holder) {
        // Reported before the base class starts the download.
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From", "Recently Played Screen");
        super.onDownloadButtonClicked(index,parcelable,holder);
    }

}
