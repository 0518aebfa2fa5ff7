/*
 * Shows channel search results in a two-column grid and loads further pages as the user scrolls.
 * The first results come from the "Channels" argument or from saved state. Later pages arrive as
 * sticky SearchResultsForChannels events on the main thread; they are appended to mChannels, the
 * list given to the adapter, and the adapter is refreshed. When the adapter reaches its progress
 * bar, onProgressBarInitiated asks HTTPClient for the next page. A page shorter than
 * ITEMS_PER_PAGE detaches that listener, which ends paging. Tapping a channel reports analytics
 * and opens ChannelActivity.
 */
package com.evdetec.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.ApiDataType;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.event.SearchResultsForChannels;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.SearchActivity;
import com.evdetec.ui.adapter.FollowsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

public class ChannelsSearchResultsFragment extends BaseFragment implements
        OnItemClickListener, OnProgressBarInitiatedListener {
    private final static String TAG = ChannelsSearchResultsFragment.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState stores mChannels and onViewCreated reads it back.
     */
    private final static String CHANNELS =
            "com.evdetec.ui.fragment.ChannelsSearchResultsFragment.CHANNELS";

    private RecyclerView mRecyclerView;

    private FollowsAdapter mAdapter;
    /**
     * Page size sent with each request and also the end-of-results test: a page of 13 items is
     * below 20, so no further page is requested.
     */
    private final static int ITEMS_PER_PAGE = 20;
    /**
     * Holds the last page number requested. It starts at 1 and onProgressBarInitiated
     * pre-increments it, so the first request made from here is for page 2.
     */
    private int mCurrentPage = 1;
    private ArrayList<ApiDataType> mChannels;

    /**
     * The given Bundle becomes the fragment's arguments, and onViewCreated looks in it for a
     * "Channels" list.
     */
    public static ChannelsSearchResultsFragment newInstance(Bundle savedInstanceState){
        ChannelsSearchResultsFragment fragment = new ChannelsSearchResultsFragment();

        fragment.setArguments(savedInstanceState);

        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_audio_clips, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(view, savedInstanceState);

        usesEventBus();

        // Only builds below N write this key, so on N and later this lookup finds nothing and the
        // fallback below applies.
        if (savedInstanceState != null) {
            mChannels = savedInstanceState
                    .getParcelableArrayList(CHANNELS);
        }
        // Falls back to an empty list so the adapter and the later addAll never receive null.
        if(mChannels == null){
            mChannels = new ArrayList<>(0);
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);

        getBaseActivity().setActionModeStartRecyclerView(mRecyclerView);

        // A "Channels" argument replaces any restored list. Because data is already present, the
        // progress bar is swapped out at once instead of waiting for an event.
        if (getArguments().containsKey("Channels")) {
            LogUtils.d(TAG, "onViewCreated getArguments().containsKey(\"Channels\") ");
            mChannels = getArguments().getParcelableArrayList("Channels");
            swapProgressBarWithRecyclerView();
        }

        // Built only after mChannels has its final value. The fragment is passed twice, as the
        // item click listener and as the progress bar listener that drives paging.
        mAdapter = new FollowsAdapter(getActivity(), mChannels, this, this);
        mAdapter.setHasStableIds(true);

        GridLayoutManager layoutManager =
                new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(mAdapter);
        // Recomputes scrolling from the current list on every layout change, so it follows the
        // list as pages are appended.
        mRecyclerView
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                                               int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        UiUtils.updateRecyclerViewScrolling(
                                mRecyclerView, mChannels);
                    }
                });
        LogUtils.d(TAG, "<<< onViewCreated");
    }

    @Override
    public String getTitle() {
        return getString(R.string.podcasts);
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }

    /**
     * EventBus calls this on the main thread, so the list and adapter can be changed directly.
     */
    public void onEventMainThread(SearchResultsForChannels SearchResultsForChannelsEvent){
        LogUtils.d(TAG, "onEventMainThread SearchResultsForChannelsEvent received >>>");

        // Removing the sticky copy first stops it from being delivered again when the fragment
        // re-registers, which would append the same page twice.
        EventBus.getDefault().removeStickyEvent(SearchResultsForChannelsEvent);

        // The raw Collection cast lets the event's result be added to the ApiDataType list.
        mChannels.addAll((Collection) SearchResultsForChannelsEvent.getResult());
        mAdapter.notifyDataSetChanged();

        swapProgressBarWithRecyclerView();

        // A short page is treated as the last one. Clearing the listener means reaching the
        // progress bar no longer triggers onProgressBarInitiated.
        if (SearchResultsForChannelsEvent.getResult().size() < ITEMS_PER_PAGE) {
            mAdapter.setOnProgressBarInitiatedListener(null);
        }
        LogUtils.d(TAG, "<<< onEventMainThread SearchResultsForChannelsEvent received");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);

        // The list is saved only below N. Later builds rely on arguments or an empty list when the
        // view is recreated.
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(android.os.Build.VERSION_CODES.N)
                && mChannels != null) {
            outState.putParcelableArrayList(CHANNELS, mChannels);
        }
        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>> " + v);
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    public void onItemClicked(View itemView, int position, Parcelable parcelable) {
        LogUtils.d(TAG, "onItemClicked >>>");
        // Only parcelables whose describeContents returns 3 are cast to Channel and opened. Any
        // other item only produces the log lines.
        if (parcelable.describeContents() == 3) {
            EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel From",
                    "Channels Search Results", ((Channel) parcelable).getTitle());
            EvdeTecGoogleAnalytics.reportSearchEvent("Tap on Channel",
                    ((Channel) parcelable).getTitle());

            Intent intent = new Intent(getActivity(), ChannelActivity.class);
            // This extra key must match the one ChannelActivity reads.
            intent.putExtra("com.evdetec.ui.activity.ChannelActivity.CHANNEL", parcelable);
            startActivity(intent);
        }
        LogUtils.d(TAG, "<<< onItemClicked");
    }

    @Override
    public void onDownloadButtonClicked(int chronologicalIndex, Parcelable parcelable,
                                        BaseViewHolder viewHolder){}
    @Override
    public void onItemOverflowClicked(int chronologicalIndex, Parcelable parcelable,
                                      View overflowView) {
        LogUtils.d(TAG, "onItemOverflowClicked >>>");
        LogUtils.d(TAG, "<<< onItemOverflowClicked");
    }

    @Override
    public void onProgressBarInitiated() {
        LogUtils.d(TAG, "onProgressBarInitiated >>>");

        // Assumes the host activity is a SearchActivity, and reads the search term again on each
        // request. The result comes back later as a SearchResultsForChannels event.
        HTTPClient.getInstance().retrieveSearchResultsForChannels(((SearchActivity) getActivity()).getSearchTerm(),
                ++mCurrentPage, ITEMS_PER_PAGE);

        LogUtils.d(TAG, "<<< onProgressBarInitiated");
    }
}
