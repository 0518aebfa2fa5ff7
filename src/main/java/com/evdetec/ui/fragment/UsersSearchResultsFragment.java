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
import com.evdetec.api.datatype.User;
import com.evdetec.api.event.SearchResultsForUsers;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.SearchActivity;
import com.evdetec.ui.activity.UserActivity;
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

/**
 * Two-column grid of user search results. More pages are requested when the adapter shows its
 * progress bar, and results accumulate in mUsers.
 */
public class UsersSearchResultsFragment extends BaseFragment implements OnItemClickListener,
        OnProgressBarInitiatedListener {

    private static final String TAG = UsersSearchResultsFragment.class.getSimpleName();

    /**
     * This is also the end-of-results test: a page shorter than this is treated as the last one.
     */
    public static final int ITEMS_PER_PAGE = 20;

    public static final String USERS = "com.evdetec.ui.fragment.UsersSearchResultsFragment.USERS";

    // Local copies / cache of data
    private ArrayList<ApiDataType> mUsers;
    /**
     * The counter is incremented before each request, so the first request made here asks for page
     * 2.
     */
    private int mCurrentPage = 1; // current page of the search results

    // Views
    private RecyclerView mRecyclerView;
    private FollowsAdapter mAdapter;

    /**
     * Create and return new instance of UsersSearchResultsFragment.
     *
     * @param getArgs The arguments to pass to fragment.
     * @return New instance of UsersSearchResultsFragment.
     */
    public static UsersSearchResultsFragment newInstance(final Bundle getArgs) {

        final UsersSearchResultsFragment newInstance = new UsersSearchResultsFragment();
        newInstance.setArguments(getArgs);

        return newInstance;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_clips, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(view, savedInstanceState);

        // Set up EventBus
        usesEventBus();

        // Restore
        if (savedInstanceState != null) {
            // Grab Users saved state
            mUsers = savedInstanceState.getParcelableArrayList(USERS);
        }

        // Create Data Structures
        if (mUsers == null) {
            // This guarantees a non-null list for addAll and for the adapter.
            mUsers = new ArrayList<>(0);
        }

        // Do Layout
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);

        // Give the RecyclerView to the action mode
        getBaseActivity().setActionModeStartRecyclerView(mRecyclerView);

        // Users passed in the arguments (key "Users", not USERS) replace any restored list.
        if (getArguments().containsKey("Users")) {
            LogUtils.d(TAG, "onViewCreated getArguments().containsKey(\"Users\") ");
            mUsers = getArguments().getParcelableArrayList("Users");
            swapProgressBarWithRecyclerView();
        }

        // Set the adapter
        mAdapter = new FollowsAdapter(getActivity(), mUsers, this, this);
        mAdapter.setHasStableIds(true); // get animation for when content changes

        // Set the Layout Manager and Animator
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);

        // Set the adapter
        mRecyclerView.setAdapter(mAdapter);

        // Update the scrolling of the RecyclerView whenever its layout changes
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // mUsers is read when each layout change happens, so later appends are taken into
                // account.
                UiUtils.updateRecyclerViewScrolling(mRecyclerView, mUsers);
            }
        });

        LogUtils.d(TAG, "<<< onViewCreated");
    }

    public void onEventMainThread(final SearchResultsForUsers searchResultsForUsersEvent) {
        LogUtils.d(TAG, "onEventMainThread SearchResultsForChannelsEvent received >>>");

        // Remove the event from the queue (we don't need to respond to it later on)
        EventBus.getDefault().removeStickyEvent(searchResultsForUsersEvent);

        // get the new entries and append to the other results
        mUsers.addAll((Collection) searchResultsForUsersEvent.getResult());

        // refresh the list with the new entries
        mAdapter.notifyDataSetChanged();

        // make sure the RecyclerView is now visible, so the content can be seen
        swapProgressBarWithRecyclerView();

        // Check whether to remove the progress bar to tell the adapter to not give an offset for the
        // progress bar, when its not needed
        if(searchResultsForUsersEvent.getResult().size() < ITEMS_PER_PAGE) {
            mAdapter.setOnProgressBarInitiatedListener(null);
        }

        LogUtils.d(TAG, "<<< onEventMainThread SearchResultsForChannelsEvent received");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);

        // Save Locally, only below Android N
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(24) && mUsers != null) {
            outState.putParcelableArrayList(USERS, mUsers);
        }
        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public void onClick(final View v) {
        LogUtils.d(TAG, "onClick >>> " + v);
        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    public void onItemClicked(final View itemView, final int position, final Parcelable item) {
        LogUtils.d(TAG, "onItemClicked >>>");
        // Only items whose describeContents() returns 2 are cast to User and opened. Any other
        // item is ignored.
        if (item.describeContents() == 2) {
            // Report to GA
            EvdeTecGoogleAnalytics.reportNavigationEvent("To User", "Users Search Results");
            EvdeTecGoogleAnalytics.reportSearchEvent("Tap on User", "" + ((User) item).getUsername());

            // Start the UserActivity
            final Intent intent = new Intent(getActivity(), UserActivity.class);
            // The receiving screen must read this same literal key.
            intent.putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", ((User) item).getId());
            startActivity(intent);
        }

        LogUtils.d(TAG, "<<< onItemClicked");
    }

    @Override
    public void onItemOverflowClicked(final int position, final Parcelable data, final View anchor) {
        LogUtils.d(TAG, "onItemOverflowClicked >>>");
        LogUtils.d(TAG, "<<< onItemOverflowClicked");
    }

    @Override
    public void onDownloadButtonClicked(final int position, final Parcelable item, final BaseViewHolder holder) {
    }

    @Override
    public String getTitle() {
        return getString(R.string.users);
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }

    /**
     * Do any work that should be done when the progress visibility is set from an Adapter.
     */
    @Override
    public void onProgressBarInitiated() {
        LogUtils.d(TAG, "onProgressBarInitiated >>>");
        // Fetch the next page of results for the search.
        HTTPClient.getInstance().retrieveSearchResultsForUsers(((SearchActivity) getActivity()).getSearchTerm(),
                ++mCurrentPage, ITEMS_PER_PAGE);
        LogUtils.d(TAG, "<<< onProgressBarInitiated");
    }
}
