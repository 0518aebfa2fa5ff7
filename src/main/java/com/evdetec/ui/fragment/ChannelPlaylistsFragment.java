/*
 * Shows all playlists of the channel in the hosting ChannelActivity, fetched in one request with
 * no paging. onViewCreated restores any saved playlists, attaches the adapter, and always asks
 * HTTPClient for the channel's playlists. The result arrives as a RetrievePlaylistsEvent on the
 * main thread, replaces the list contents, and swaps the progress bar for the list. Tapping a
 * playlist opens PlaylistBrowseActivity with the channel id and the playlist.
 */
package com.evdetec.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Playlist;
import com.evdetec.api.event.RetrievePlaylistsEvent;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.PlaylistBrowseActivity;
import com.evdetec.ui.adapter.PlaylistsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

public class ChannelPlaylistsFragment extends BaseFragment implements OnItemClickListener {
    private static final String TAG = ChannelPlaylistsFragment.class.getSimpleName();

    /**
     * Bundle key for the loaded playlists, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String PLAYLISTS =
            "com.evdetec.ui.fragment.ChannelPlaylistsFragment.PLAYLISTS";

    private PlaylistsAdapter mAdapter;
    private ArrayList<Playlist> mPlaylists;
    private RecyclerView mRecyclerView;

    public ChannelPlaylistsFragment() {
    }

    public static ChannelPlaylistsFragment newInstance(Bundle args) {
        final ChannelPlaylistsFragment channelPlaylistsFragment = new ChannelPlaylistsFragment();
        channelPlaylistsFragment.setArguments(args);
        return channelPlaylistsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class's view is not used; only the playlists layout inflated below is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_playlists, container, false);
    }

    @Override
    public void onViewCreated(final View v, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(v, savedInstanceState);
        usesEventBus();

        if (savedInstanceState != null) {
            // If the key is absent, this yields null, and the check below replaces it with an
            // empty list.
            mPlaylists = savedInstanceState.getParcelableArrayList(PLAYLISTS);
        }

        if (mPlaylists == null) {
            mPlaylists = new ArrayList<>(0);
        }
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        // All padding is cleared from the list.
        mRecyclerView.setPadding(0, 0, 0, 0);
        getBaseActivity().setActionModeStartRecyclerView(mRecyclerView);

        // The adapter shares the mPlaylists object, so changes to it show after
        // notifyDataSetChanged.
        mAdapter = new PlaylistsAdapter(getActivity(), mPlaylists, false, this, null, false);
        mAdapter.setHasStableIds(true);

        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                UiUtils.updateRecyclerViewScrolling(mRecyclerView, mPlaylists);
            }
        });

        // The request is sent on every view creation, even after a restore. Restored rows show
        // until the response replaces them.
        retrieveFromAPI();
        LogUtils.d(TAG, "<<< onViewCreated");
    }

    private void retrieveFromAPI() {
        LogUtils.d(TAG, "retrieveFromAPI >>>");
        HTTPClient.getInstance().retrieveChannelPlaylists(
                ((ChannelActivity) getActivity()).getChannelId());
        LogUtils.d(TAG, "<<< retrieveFromAPI");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);
        // Unlike ChannelChildsFragment, the list is saved on every Android version.
        if (mPlaylists != null) {
            outState.putParcelableArrayList(PLAYLISTS, mPlaylists);
        }
        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    public void onEventMainThread(RetrievePlaylistsEvent retrievePlaylistsEvent) {
        LogUtils.d(TAG, "onEventMainThread >>>");
        // Removing the sticky event prevents the same result from being delivered again to a later
        // subscriber.
        EventBus.getDefault().removeStickyEvent(retrievePlaylistsEvent);
        // Clearing before adding makes the response replace the list. Repeated fetches, such as
        // after a restore, therefore do not duplicate rows.
        mPlaylists.clear();
        // The result is added as a raw Collection, so its element types are not checked here.
        mPlaylists.addAll((Collection) retrievePlaylistsEvent.getResult());
        mAdapter.notifyDataSetChanged();
        swapProgressBarWithRecyclerView();
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>> " + v);
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    public void onItemClicked(View view, int position, Parcelable parcelable) {
        LogUtils.d(TAG, "onItemClicked >>>");
        final Intent i = new Intent(getActivity(), PlaylistBrowseActivity.class);
        // The channel id goes under a key named for AccountFragment, next to the tapped playlist
        // under PlaylistBrowseActivity's key.
        i.putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID",
                ((ChannelActivity) getActivity()).getChannelId());
        i.putExtra("com.evdetec.ui.activity.PlaylistBrowseActivity.PLAYLIST", parcelable);
        startActivity(i);
        LogUtils.d(TAG, "<<< onItemClicked");
    }

    @Override
    public void onItemOverflowClicked(int position, Parcelable parcelable, View anchor) {
        LogUtils.d(TAG, "onItemOverflowClicked >>> ");
        LogUtils.d(TAG, "<<< onItemOverflowClicked");
    }

    @Override
    public void onDownloadButtonClicked(int position, Parcelable parcelable,
                                        BaseViewHolder viewHolder) {
    }

    @Override
    public String getTitle() {
        return getString(R.string.playlists);
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }
}
