/*
 * Narrows the draft list to draft posts: its loader queries the posts path under
 * DraftAudioClipsProvider, item clicks are reported to analytics before the inherited handling,
 * and the download button does nothing.
 */
package com.evdetec.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.evdetec.database.provider.DraftAudioClipsProvider;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;

public class MyDraftPostsFragment extends DraftPostsFragment {

    private static final String TAG = MyDraftPostsFragment.class.getSimpleName();

    public static MyDraftPostsFragment newInstance(Bundle args) {
        MyDraftPostsFragment fragment = new MyDraftPostsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is given, so the provider's posts path decides
        // which columns and rows come back and in what order.
        return new CursorLoader(getActivity(), DraftAudioClipsProvider.CONTENT_URI.buildUpon().
                appendPath("posts").build(), null, null, null, null);
    }

    @Override
    public void onItemClicked(View itemView, int position, Parcelable parcelable) {
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "User Drafts");
        super.onItemClicked(itemView, position, parcelable);
    }

    @Override
    public void onDownloadButtonClicked(int position, Parcelable parcelable, BaseViewHolder viewHolder) {
        // do nothing
    }

}
