/*
 * Configures AudioClipsFragment for posts of followed sources: it requests one page of 20 from the
 * API and reads the stored followed clips through a cursor loader whose amount grows with the page
 * count. Page size 20 appears in both the request and the loader URI, so the two must change
 * together. Play and download taps are reported to analytics before the base class handles them.
 */
package com.evdetec.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;

/**
 * Extends AudioClipsFragment to displays a list of posts that the
 * user follows.
 *
 */
public class PostsFragment extends AudioClipsFragment {

    private static final String TAG = PostsFragment.class.getSimpleName();

    /**
     * Instantiates a new PostsFragment with the given arguments
     *
     * @param args To set as arguments
     * @return The new PostsFragment
     */
    public static PostsFragment newInstance(Bundle args) {
        PostsFragment f = new PostsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_audio_clips;
    }

    @Override
    public void retrieveFromAPI() {
        LogUtils.d(TAG, "onCreate >>>");
        // Requests page currentPage() with 20 items per page; the log tags name onCreate, not this
        // method.
        HTTPClient.getInstance().retrieveFollowedPosts(currentPage(), 20);
        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public boolean isUsingCursorLoader() {
        // True, so the list comes from the cursor loader below rather than straight from the API
        // reply.
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // The amount is currentPage() times 20, so the loader covers every page fetched so far;
        // for page 3 the URI asks for 60 rows from the followed path.
        return new CursorLoader(getActivity(),
                AudioClipsProvider.CONTENT_URI.buildUpon().
                        appendPath("followed").
                        appendQueryParameter("amount", String.valueOf(currentPage() * 20)).build(),
                null, null, null, null);
    }

    @Override
    public String getTitle() {
        return getString(R.string.episodes);
    }

    @Override
    public boolean isPagerFragment() {
        // Tells the base class this fragment sits in a pager.
        return true;
    }

    @Override
    protected void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");
        // Assumes the view and the empty state view exist; there are no null checks here.
        View emptyStateView = getView().findViewById(R.id.empty_state_view);
        ImageView image = (ImageView) emptyStateView.findViewById(R.id.empty_state_image_view);
        TextView title = (TextView) emptyStateView.findViewById(R.id.empty_state_title_text_view);
        image.setImageResource(R.drawable.ic_empty_state_post);
        title.setText(getString(R.string.empty_state_no_content_title_text));
        // Hides the loading view so only the empty state shows.
        getView().findViewById(R.id.progress).setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    @Override
    public void onItemClicked(View view, int index, Parcelable parcelable) {
        // Reported before the base class starts playback.
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Follows Screen - Posts");
        super.onItemClicked(view,index,parcelable);
    }

    @Override
    public void onDownloadButtonClicked(int index, Parcelable parcelable, BaseViewHolder holder) {
        // Reported before the base class starts the download.
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From", "Follows Screen - Posts");
        super.onDownloadButtonClicked(index,parcelable,holder);
    }
}
