/*
 * Shows a user's favourite audio clips by reusing the AudioClipsFragment list, but loads pages
 * through HTTPClient instead of a cursor loader: onCreateLoader yields null and
 * isUsingCursorLoader reports false. retrieveFromAPI asks for the page that currentPage() gives.
 * The empty state gets favourites-specific art and text. Clicks and downloads are reported to
 * analytics before the inherited handling runs.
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
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;

public class FavouritesFragment extends AudioClipsFragment {

    private static final String TAG = FavouritesFragment.class.getSimpleName();

    public static FavouritesFragment newInstance(Bundle args) {
        FavouritesFragment fragment = new FavouritesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_audio_clips;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No loader exists for this list; returning null goes together with isUsingCursorLoader
        // answering false.
        return null;
    }

    @Override
    public void retrieveFromAPI() {
        LogUtils.d(TAG, "retrieveFromAPI >>>");
        // Only the page number and getItemId() change between calls; 20 and 1 are sent unchanged
        // every time.
        HTTPClient.getInstance().retrieveUserFavourites(getItemId(), currentPage(), 20, 1);
        LogUtils.d(TAG, "<<< retrieveFromAPI");
    }

    @Override
    public boolean isUsingCursorLoader() {
        return false;
    }

    @Override
    protected void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");
        // getView() is null before the view is created and after it is destroyed, so this must run
        // only while the view exists or the lookups below throw.
        View view = getView();
        View emptyStateView = view.findViewById(R.id.empty_state_view);

        ImageView emptyStateImageView = (ImageView) emptyStateView.findViewById(R.id.empty_state_image_view);
        TextView emptyStateTextView = (TextView) emptyStateView.findViewById(R.id.empty_state_title_text_view);

        // The layout is the shared fragment_audio_clips one, so its generic empty-state widgets
        // are filled with favourites content here.
        emptyStateImageView.setImageResource(R.drawable.ic_empty_state_favourite);
        emptyStateTextView.setText(getString(R.string.empty_state_favourites_title_text));

        // Progress is hidden first so the spinner and the empty state are not left showing
        // together.
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    @Override
    public String getTitle() {
        return "Favourites";
    }

    @Override
    public void onItemClicked(View itemView, int position, Parcelable parcelable) {
        // Reported before delegating, with the source tagged as the favourites list.
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "User Favourites");
        super.onItemClicked(itemView, position, parcelable);
    }

    @Override
    public void onDownloadButtonClicked(int position, Parcelable parcelable, BaseViewHolder viewHolder) {
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From", "User Favourites");
        super.onDownloadButtonClicked(position, parcelable, viewHolder);
    }
}
