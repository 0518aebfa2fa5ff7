/*
 * Shows audio clip search results, either all episodes or only featured ones depending on the
 * IS_FEATURED argument, inside the search pager. It fetches result pages from the HTTP client for
 * the host SearchActivity's search term rather than through a cursor loader, and it can start with
 * clips passed in the arguments. Taps and downloads are tagged with search-screen analytics before
 * being handed to the parent's handling.
 */
package com.evdetec.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.SearchActivity;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;

import java.util.ArrayList;

public class AudioClipSearchResultsFragment extends AudioClipsFragment {

    private static final String TAG = AudioClipSearchResultsFragment.class.getSimpleName();
    public static final String IS_FEATURED = "com.evdetec.ui.fragment.AudioClipSearchResultsFragment.IS_FEATURED";
    private boolean mIsFeatured;
    /**
     * Argument key for a parcelable list of clips to show right away, before any request.
     */
    public static final String PRE_POPULATED_AUDIO_CLIPS = "com.evdetec.ui.fragment.AudioClipSearchResultsFragment.PRE_POPULATED_AUDIO_CLIPS";

    public static AudioClipSearchResultsFragment newInstance(Bundle args) {

        AudioClipSearchResultsFragment fragment = new AudioClipSearchResultsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_audio_clips;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        // The flag is read before the parent's setup runs, so getTitle and retrieveFromAPI, which
        // both depend on it, see the right value if that setup calls them. Arguments must be set,
        // as newInstance does.
        mIsFeatured = getArguments().getBoolean(IS_FEATURED, false);
        super.onViewCreated(view, savedInstanceState);
        // Pre-fetched clips are appended after the parent has set up mAudioClips and mAdapter, and
        // then the adapter is told to redraw.
        ArrayList<AudioClip> preFetchedAudioClips = getArguments().getParcelableArrayList(PRE_POPULATED_AUDIO_CLIPS);
        if (preFetchedAudioClips != null) {
            mAudioClips.addAll(preFetchedAudioClips);
            mAdapter.notifyDataSetChanged();
        }
        LogUtils.d(TAG, "<<< onViewCreated");
    }

    //No cursor loader is used for search results
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void retrieveFromAPI() {
        LogUtils.d(TAG, "retrieveFromAPI >>>");

        // Requests the current page at 20 results per page, tagged with mRequestId and the
        // featured flag. The cast requires the host activity to be SearchActivity.
        HTTPClient.getInstance().retrieveSearchResultsForAudioClips(((SearchActivity) getActivity()).getSearchTerm(), mRequestId, mIsFeatured, currentPage(), 20);
        LogUtils.d(TAG, "<<< retrieveFromAPI");
    }

    @Override
    public boolean isUsingCursorLoader() {
        return false;
    }

    @Override
    public String getTitle() {
        // SearchResultsPagerAdapter reads this for the tab label once the fragment is attached, so
        // featured and regular tabs get different titles.
        return mIsFeatured ? getString(R.string.featured_episodes) : getString(R.string.episodes);
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }

    @Override
    public void onItemClicked(View itemView, int position, Parcelable parcelable) {
        LogUtils.d(TAG, "onItemClicked >>>");

        // Reports the tapped clip's title, labelled trending or not by mIsFeatured, and then a
        // play-source event, before the parent handles the tap.
        EvdeTecGoogleAnalytics.reportSearchEvent(mIsFeatured ? "Tap on Trending Post" : "Tap on Post", "" + ((AudioClip) parcelable).getTitle());
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From",
                "Search Screen - " + (mIsFeatured ? "Trending Post" : "Post"));
        super.onItemClicked(itemView, position, parcelable);
        LogUtils.d(TAG, "<<< onItemClicked");
    }

    @Override
    public void onDownloadButtonClicked(int position, Parcelable parcelable, BaseViewHolder viewHolder) {

        // The download source is labelled by the same featured flag before the parent's download
        // handling runs.
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From", "Search Screen - " + (mIsFeatured ? "Trending Post" : "Post"));

        super.onDownloadButtonClicked(position, parcelable, viewHolder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // The empty state is hidden only when rows arrive; an empty cursor leaves whatever the
        // parent showed.
        if (cursor.getCount() > 0) {
            hideEmptyStateView();
        }
    }

    private void hideEmptyStateView() {
        getView().findViewById(R.id.empty_state_view).setVisibility(View.GONE);
    }

    @Override
    protected void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");
        // Replaces the parent's empty state with a search-specific image and a no-results title in
        // the shared empty_state_view, then makes it visible.
        View emptyStateView = getView().findViewById(R.id.empty_state_view);
        ImageView imageView = (ImageView) emptyStateView.findViewById(R.id.empty_state_image_view);
        TextView title = (TextView) emptyStateView.findViewById(R.id.empty_state_title_text_view);

        imageView.setImageResource(R.drawable.ic_empty_state_search);
        title.setText(getString(R.string.empty_state_no_results_found_title_text));
        emptyStateView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

}
