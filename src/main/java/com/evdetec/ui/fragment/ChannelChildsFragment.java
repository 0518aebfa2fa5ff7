/*
 * Shows the child channels of the channel in the hosting ChannelActivity as a paged list.
 * onViewCreated restores the saved list and page, then builds an adapter that receives this
 * fragment as both its click listener and its progress-bar listener. When the adapter calls
 * onProgressBarInitiated, the next page of 20 is requested from HTTPClient. The result arrives
 * through EventBus as a RetrieveChannelsEvent on the main thread and is appended to mChannels, the
 * list the adapter shows. An empty page removes the progress listener, which ends paging. Tapping
 * a channel opens another ChannelActivity for it.
 */
package com.evdetec.ui.fragment;

import android.content.Intent;
import android.os.Build;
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
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.event.RetrieveChannelsEvent;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.adapter.ChannelsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChannelChildsFragment extends BaseFragment
        implements OnItemClickListener, OnProgressBarInitiatedListener {
    private static final String TAG = ChannelChildsFragment.class.getSimpleName();

    /**
     * Bundle keys for the loaded channels and the page counter, which are saved together.
     */
    private static final String CHANNELS = "com.evdetec.ui.fragment.ChannelChildsFragment.CHANNELS";
    private static final String CURRENT_PAGE = "com.evdetec.ui.fragment.ChannelChildsFragment.CURRENT_PAGE";

    private ChannelsAdapter mAdapter;
    private ArrayList<Channel> mChannels;
    private RecyclerView mRecyclerView;
    /**
     * Last page requested. It is 0 when nothing has been requested yet; onProgressBarInitiated
     * increments it before use, so the first request is for page 1.
     */
    private int mCurrentPage;

    public ChannelChildsFragment() {
        mCurrentPage = 0;
    }

    public static ChannelChildsFragment newInstance(Bundle args) {
        final ChannelChildsFragment channelChildsFragment = new ChannelChildsFragment();
        channelChildsFragment.setArguments(args);
        return channelChildsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channels, container, false);
    }

    @Override
    public void onViewCreated(final View v, @Nullable final Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(v, savedInstanceState);
        usesEventBus();

        if (savedInstanceState != null) {
            // getParcelableArrayList yields null when the key is absent. That happens on Android N
            // and above, where onSaveInstanceState writes nothing, and the null check below covers
            // it.
            mChannels = savedInstanceState.getParcelableArrayList(CHANNELS);
            // The current value is the default, so a missing key leaves the page at 0.
            mCurrentPage = savedInstanceState.getInt(CURRENT_PAGE, mCurrentPage);
        }
        if (mChannels == null) {
            mChannels = new ArrayList<>(0);
        }
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        getBaseActivity().setActionModeStartRecyclerView(mRecyclerView);

        // The adapter holds the same list object as mChannels, so appending to mChannels and
        // notifying is enough to show new rows.
        mAdapter = new ChannelsAdapter(getActivity(), mChannels, this, this);
        mAdapter.setHasStableIds(true);

        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                UiUtils.updateRecyclerViewScrolling(mRecyclerView, mChannels);
            }
        });
        LogUtils.d(TAG, "<<< onViewCreated");
    }

    public void onEventMainThread(RetrieveChannelsEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>>");
        // Removing the sticky event stops EventBus from delivering this same result again to a
        // subscriber that registers later.
        EventBus.getDefault().removeStickyEvent(event);
        // Only the ArrayList type is checked at runtime. The element type relies on the sender
        // putting Channel objects in the result.
        @SuppressWarnings("unchecked")
        final ArrayList<Channel> channels = (ArrayList<Channel>) event.getResult();

        updateAdapter(channels);
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    private void updateAdapter(ArrayList<Channel> channels) {
        LogUtils.d(TAG, "updateAdapter >>>");
        // Each page is appended, not swapped in, so rows accumulate. The channels argument must be
        // non-null.
        if (channels.size() > 0) {
            mChannels.addAll(channels);
            mAdapter.notifyDataSetChanged();
        } else {
            // With no listener, the adapter has nothing to call for another page, so an empty
            // response stops further requests.
            mAdapter.setOnProgressBarInitiatedListener(null);
        }
        LogUtils.d(TAG, "<<< updateAdapter");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);
        // The list and page are saved only below Android N. On N and above, a recreated fragment
        // starts again with an empty list and page 0.
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.N)) {
            // The page is saved only together with a non-null list.
            if (mChannels != null) {
                outState.putParcelableArrayList(CHANNELS, mChannels);
                outState.putInt(CURRENT_PAGE, mCurrentPage);
            }
        }
        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>> " + v);
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    public void onItemClicked(View view, int position, Parcelable parcelable) {
        LogUtils.d(TAG, "onItemClicked >>>");
        // Two analytics events, both using the tapped channel's title: the source screen, then the
        // channel itself.
        EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel From", "Channel Children",
                                                    ((Channel) parcelable).getTitle());
        EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel", ((Channel) parcelable).getTitle());
        final Intent intent = new Intent(getActivity(), ChannelActivity.class);
        // The tapped channel is passed as a Parcelable extra under ChannelActivity's key.
        intent.putExtra("com.evdetec.ui.activity.ChannelActivity.CHANNEL", parcelable);
        startActivity(intent);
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
    public void onProgressBarInitiated() {
        LogUtils.d(TAG, "onProgressBarInitiated >>>");
        // Pre-increment: with mCurrentPage at 0, this requests page 1 and leaves the field at 1.
        // The host must be a ChannelActivity.
        HTTPClient.getInstance().retrieveChannelChildChannels(
                ((ChannelActivity) getActivity()).getChannelId(),
                ++mCurrentPage, 20);
        LogUtils.d(TAG, "<<< onProgressBarInitiated");
    }

    @Override
    public String getTitle() {
        return getString(R.string.podcasts);
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }
}
