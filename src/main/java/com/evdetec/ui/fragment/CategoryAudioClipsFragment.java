/*
 * Shows one category's audio clips as either the "latest" or the "trending" list, chosen by the
 * IS_LATEST flag in the fragment arguments. newInstance copies the caller's arguments and adds
 * that flag plus a matching request id under AudioClipsFragment's key. retrieveFromAPI asks
 * HTTPClient for page currentPage() of the category, 20 clips at a time, and skips the call when
 * that page was already requested. Play and download taps send analytics labelled with the list
 * type, then hand off to the base class.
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
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;

public class CategoryAudioClipsFragment extends AudioClipsFragment {
    private static final String TAG = CategoryAudioClipsFragment.class.getSimpleName();

    /**
     * Argument key for the latest/trending flag, read by retrieveFromAPI, getTitle and both click
     * handlers.
     */
    public static final String IS_LATEST = "com.evdetec.ui.fragment.CategoryAudioClipsFragment.IS_LATEST";

    public static final long LATEST_REQUEST_ID = 1;
    public static final long TRENDING_REQUEST_ID = 0;

    /**
     * Last page passed to HTTPClient. It starts at -1, so the first retrieveFromAPI call sends a
     * request unless currentPage() also returns -1.
     */
    public int mCurrentPageBeingLoaded;

    public CategoryAudioClipsFragment() {
        mCurrentPageBeingLoaded = -1;
    }

    public static CategoryAudioClipsFragment newInstance(Bundle args,
                                                         boolean isLatest) {
        CategoryAudioClipsFragment categoryAudioClipsFragment = new CategoryAudioClipsFragment();
        Bundle bundle = new Bundle();
        // The flag and request id go into a fresh bundle, so the caller's args bundle is left
        // unchanged.
        bundle.putAll(args);
        bundle.putBoolean(IS_LATEST, isLatest);
        // Latest maps to 1 and trending to 0, the same values passed as the last argument of the
        // two HTTPClient calls below.
        bundle.putLong("com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID", isLatest ? LATEST_REQUEST_ID
                                                               : TRENDING_REQUEST_ID);
        categoryAudioClipsFragment.setArguments(bundle);
        return categoryAudioClipsFragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_audio_clips_animation_on_top;
    }

    @Override
    public void retrieveFromAPI() {
        LogUtils.d(TAG, "retrieveFromAPI >>>");
        final Bundle bundle = getArguments();
        final boolean isLatest = bundle.getBoolean(IS_LATEST);
        if (isLatest) {
            // A repeat call for the same page is dropped. For example, if currentPage() is 3 twice
            // in a row, only the first call reaches HTTPClient.
            if (currentPage() != mCurrentPageBeingLoaded) {
                HTTPClient.getInstance().retrieveLatestCategoryAudioClips(
                        getItemId(), currentPage(),
                        20,
                        1);
            }
            // After this assignment the field always equals the page just checked, whether or not
            // a request was sent.
            mCurrentPageBeingLoaded = currentPage();
        } else {
            if (currentPage() != mCurrentPageBeingLoaded) {
                HTTPClient.getInstance().retrieveTrendingCategoryAudioClips(
                        getItemId(), currentPage(),
                        20,
                        0);
            }
            mCurrentPageBeingLoaded = currentPage();
        }
        LogUtils.d(TAG, "<<< retrieveFromAPI");
    }

    @Override
    public void sendGAPlayFromEvents(int index, AudioClip audioClip) {
        LogUtils.d(TAG, "sendGAPlayFromEvents >>>");
        // Sends two events: the tapped position, then the category id from getItemId().
        EvdeTecGoogleAnalytics.reportExploreEvent("Interest Played Index", "" + index);
        EvdeTecGoogleAnalytics.reportExploreEvent("Interest Played", "" + getItemId());
        LogUtils.d(TAG, "<<< sendGAPlayFromEvents");
    }

    @Override
    public boolean isUsingCursorLoader() {
        return false;
    }

    /**
     * No loader is built, in line with isUsingCursorLoader returning false.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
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
        title.setText(getString(R.string.empty_state_no_content_title_text));
        // The progress view is hidden before the empty state is shown, so the two are never
        // visible together.
        getView().findViewById(R.id.progress).setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    @Override
    public String getTitle() {
        final Bundle bundle = getArguments();
        final boolean isLatest = bundle.getBoolean(IS_LATEST);
        // The tab title follows the same flag as the request, so the title matches the list shown.
        return isLatest ? getString(R.string.latest) : getString(R.string.trending);
    }

    @Override
    public void onItemClicked(View v, int position, Parcelable parcelable) {
        // The play source is reported before super.onItemClicked runs, which does the actual
        // playback handling.
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Category Screen - " +
                (getArguments().getBoolean(IS_LATEST) ? "Latest" : "Trending"));
        super.onItemClicked(v, position, parcelable);
    }

    @Override
    public void onDownloadButtonClicked(int position, Parcelable parcelable,
                                        BaseViewHolder viewHolder) {
        // The download source is reported first, then the base class handles the download.
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From",
                "Category Screen - " +
                        (getArguments().getBoolean(IS_LATEST) ? "Latest" : "Trending"));
        super.onDownloadButtonClicked(position, parcelable, viewHolder);
    }

}
