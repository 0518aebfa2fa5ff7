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
 * Trending clips list, fetched from the API 20 at a time and read back from the provider's
 * "trending" path.
 */
public class TrendingFragment extends AudioClipsFragment {

    private static final String TAG = TrendingFragment.class.getSimpleName();

    /**
     * Create and return new instance of Trending.
     *
     * @param getArgs The arguments to pass to fragment.
     * @return New instance of Trending.
     */
    public static TrendingFragment newInstance(final Bundle getArgs) {

        final TrendingFragment newInstance = new TrendingFragment();
        newInstance.setArguments(getArgs);

        return newInstance;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_audio_clips;
    }

    /***
     * Fetches the content from Evdetec API.
     */
    @Override
    public void retrieveFromAPI() {
        LogUtils.d(TAG, "retrieveFromAPI >>>");
        // The page size 20 must stay equal to the multiplier in onCreateLoader, or the loader will
        // read too few or too many rows.
        HTTPClient.getInstance().retrieveTrendingPosts(currentPage(), 20);
        LogUtils.d(TAG, "<<< retrieveFromAPI");
    }

    @Override
    public boolean isUsingCursorLoader() {
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The row limit covers every page fetched so far, not just the last one. For example, page
        // 3 gives an amount of 60 (pages 1 to 3 together).
        return new CursorLoader(getActivity(),
                AudioClipsProvider.CONTENT_URI.buildUpon()
                        .appendPath("trending")
                        .appendQueryParameter("amount", String.valueOf(currentPage() * 20))
                        .build(), null, null, null, null);
    }

    @Override
    public String getTitle() {
        return getString(R.string.trending);
    }

    @Override
    public boolean isPagerFragment() {
        return false;
    }

    /***
     * Displays the EmptyView for all Trending Fragments.
     */
    @Override
    protected void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");
        // This must only run while the fragment's view exists, because getView() is used without a
        // null check.
        final View contentView = getView();
        final View emptyContentView = contentView.findViewById(R.id.empty_state_view);
        final ImageView emptyStateImage = (ImageView) emptyContentView.findViewById(R.id.empty_state_image_view);
        final TextView emptyStateTitle = (TextView) emptyContentView.findViewById(R.id.empty_state_title_text_view);
        emptyStateImage.setImageResource(R.drawable.ic_empty_state_post);

        emptyStateTitle.setText(getString(R.string.empty_state_no_content_title_text));
        emptyContentView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    /**
     * Indicate that an item was clicked
     *
     * @param itemView     The View that was clicked.
     * @param position     The position of the item in the Adapter.
     * @param item Information on which item gained the click.
     */
    @Override
    public void onItemClicked(final View itemView, final int position, final Parcelable item) {
        // Report to GA
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Trending Screen");

        // Analytics is reported before the base class handles the click, so the event is sent even
        // if that handling leaves the screen.
        super.onItemClicked(itemView, position, item);
    }

    /**
     * Indicate that a Download button was pressed for an item.
     *
     * @param position The position of the item in the Adapter.
     * @param item Information on which item gained the click.
     * @param viewHolder The ViewHolder that was clicked.
     */
    @Override
    public void onDownloadButtonClicked(final int position, final Parcelable item, final BaseViewHolder viewHolder) {
        // Report to GA
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From", "Trending Screen");

        super.onDownloadButtonClicked(position, item, viewHolder);
    }
}
