/*
 * Lists downloaded audio clips using a CursorLoader on AudioClipsProvider's "downloaded" path, and
 * leaves the AudioClipsFragment superclass to handle the cursor. It never calls the API, has a
 * single page and is not a pager fragment. After each load, it records clip ids in
 * AppUsageSharedPrefs according to each clip's downloader status. When there are no downloads, it
 * shows an empty state specific to downloads.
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

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;

public class DownloadsFragment extends AudioClipsFragment {

    private final static String TAG = DownloadsFragment.class.getSimpleName();

    public static DownloadsFragment newInstance(Bundle savedInstanceState) {
        DownloadsFragment newFragment = new DownloadsFragment();
        newFragment.setArguments(savedInstanceState);

        return newFragment;
    }

    /**
     * Left empty because this screen's data comes only from the loader.
     */
    @Override
    public void retrieveFromAPI() {
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_audio_clips;
    }

    @Override
    protected int getActionModeResId() {
        return R.menu.action_mode_add_delete;
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();

        // restartLoader, unlike initLoader, queries again on every start, so downloads that
        // finished while the fragment was stopped show up.
        getLoaderManager().restartLoader(0, null, this);
        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public boolean isUsingCursorLoader() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.downloads);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Adds the "downloaded" segment to the provider URI. Projection, selection and sort order
        // are null, so the provider decides the columns and the order.
        return new CursorLoader(getActivity(),
                AudioClipsProvider.CONTENT_URI.buildUpon().appendPath("downloaded").build(), null,
                null, null, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The superclass runs first, so the loop below sees mAudioClips as the superclass leaves
        // it after this load.
        super.onLoadFinished(loader, cursor);

        // 1 = downloaded, 3 = being downloaded
        for (AudioClip audioClip : mAudioClips) {
            // A clip with any other status goes into neither list. Nothing here removes ids, so
            // this method only ever adds to those lists.
            if (audioClip.getDownloaderStatus() == 1) {
                AppUsageSharedPrefs.getInstance().addToDownloadedAudioClipsList(audioClip.getId());
            } else if (audioClip.getDownloaderStatus() == 3) {
                AppUsageSharedPrefs.getInstance().addToAudioClipsBeingDownloadedList(audioClip.getId());
            }
        }
    }

    @Override
    public boolean hasOnlyOnePage() {
        return true;
    }

    @Override
    public boolean isPagerFragment() {
        return false;
    }

    @Override
    protected void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");

        // Requires the view to exist and the layout to contain empty_state_view along with the
        // image, title and description views looked up below.
        View emptyStateView = getView().findViewById(R.id.empty_state_view);

        ImageView imageView = (ImageView) emptyStateView.findViewById(R.id.empty_state_image_view);
        TextView title =
                (TextView) emptyStateView.findViewById(R.id.empty_state_title_text_view);
        TextView description =
                (TextView) emptyStateView.findViewById(R.id.empty_description_text_view);

        imageView.setImageResource(R.drawable.ic_empty_state_download);
        title.setText(getString(R.string.empty_state_downloads_title_text));
        description.setText(getString(R.string.empty_state_downloads_description_text));
        emptyStateView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    @Override
    public void onItemClicked(View itemView, int chronologicalIndex, Parcelable parcelable) {
        // Reports the play request before passing the click on, so the analytics event is sent
        // even though playback is handled by the superclass.
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Downloads Screen");

        super.onItemClicked(itemView, chronologicalIndex, parcelable);
    }

    @Override
    public void onDownloadButtonClicked(int chronologicalIndex, Parcelable parcelable,
                                        BaseViewHolder viewHolder) {
        // Passes the call straight to AudioClipsFragment without changing it.
        super.onDownloadButtonClicked(chronologicalIndex, parcelable, viewHolder);
    }
}
