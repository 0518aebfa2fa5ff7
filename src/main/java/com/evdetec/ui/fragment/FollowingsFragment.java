/*
 * Shows the users and channels the user follows in a two-column grid, paging through rows stored
 * by FollowsProvider and fetched by HTTPClient. Each restart of loader 0 asks the provider for
 * mCurrentPage * 20 rows, and onLoadFinished turns them into User or Channel objects that replace
 * the contents of mFollows, the list handed to the adapter. Reaching the adapter's progress bar
 * calls onProgressBarInitiated, which bumps the page, requests it from the network and reloads. A
 * RetrieveFollowingsEvent with results, a provider change and onStart also reload. Paging stops
 * when no further rows arrive, by clearing the adapter's progress listener, and item clicks open
 * UserActivity or ChannelActivity.
 */
package com.evdetec.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.ApiDataType;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.datatype.User;
import com.evdetec.api.event.RetrieveFollowingsEvent;
import com.evdetec.database.provider.FollowsProvider;
import com.evdetec.database.table.ChannelsTable;
import com.evdetec.database.table.UsersTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.UserActivity;
import com.evdetec.ui.adapter.FollowsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FollowingsFragment extends BaseFragment implements OnItemClickListener, OnProgressBarInitiatedListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = FollowingsFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private FollowsAdapter mAdapter;

    /**
     * Handed to the adapter in onViewCreated and afterwards only changed in place with clear and
     * addAll, followed by notifyDataSetChanged; it outlives the view and is dropped only in
     * onDestroy.
     */
    private ArrayList<ApiDataType> mFollows;
    /**
     * Count of pages requested so far, 0 before any; the loader asks for mCurrentPage * 20 rows,
     * so after two requests it asks for 40.
     */
    private int mCurrentPage = 0;

    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs after every layout pass, so scrolling is updated against the current follows
            // list.
            UiUtils.updateRecyclerViewScrolling(mRecyclerView, mFollows);
        }
    };

    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Changes can arrive while the fragment is detached; only an attached fragment
            // restarts its loader.
            if (isAdded()) {
                getLoaderManager().restartLoader(0, null, FollowingsFragment.this);
            }
        }
    };

    public static FollowingsFragment newInstance(Bundle args) {
        FollowingsFragment fragment = new FollowingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_clips, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");
        super.onViewCreated(view, savedInstanceState);

        // marks that this fragment requires the use of the EventBus
        usesEventBus();

        // Kept when the view is recreated, so rows already shown are not lost.
        if (mFollows == null) {
            mFollows = new ArrayList<>(0);
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        getBaseActivity().setActionModeStartRecyclerView(mRecyclerView);

        mAdapter = new FollowsAdapter(getBaseActivity(), mFollows, this, this);
        mAdapter.setHasStableIds(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        // Registered here and unregistered in onDestroyView, so each view lifetime holds one
        // registration; false means changes under child URIs are not reported.
        getActivity().getContentResolver().registerContentObserver(FollowsProvider.CONTENT_URI, false, mContentObserver);

        // report engagement event
        EvdeTecGoogleAnalytics.reportEngagementEvent("Request Followings Page",
                "" + (mCurrentPage + 1));
        LogUtils.d(TAG, "<<< onViewCreated");
    }

    @Override
    public void onDestroyView() {
        // Listeners are cleared before the view goes, so the adapter holds no callbacks into this
        // fragment once its view is gone.
        mAdapter.setOnProgressBarInitiatedListener(null);
        mAdapter.setOnItemClickListener(null);
        mRecyclerView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtils.d(TAG, "onAttach >>>");
        super.onAttach(activity);
        LogUtils.d(TAG, "<<< onAttach");
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();
        // restartLoader rather than initLoader, so every start queries again with the current page
        // count instead of reusing an old cursor.
        getLoaderManager().restartLoader(0, null, this);
        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The amount parameter is the total number of rows wanted, not one page: page 3 asks for
        // 60.
        Uri uri = FollowsProvider.CONTENT_URI.buildUpon().appendQueryParameter("amount",
                String.valueOf(mCurrentPage * 20)).build();

        CursorLoader loader = new CursorLoader(getActivity(), uri, null, null, null, null);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");

        // get number of rows in the cursor
        int totalFollowings = cursor.getCount();
        LogUtils.d(TAG, "onLoadFinished Total followings: " + totalFollowings);

        // No rows on page 0 means nothing is stored yet, so the first network page is requested
        // directly; no rows on a later page ends paging.
        if (totalFollowings == 0) {
            if (mCurrentPage == 0) {
                onProgressBarInitiated();
            } else {
                mAdapter.setOnProgressBarInitiatedListener(null);
            }
        } else {
            ArrayList<ApiDataType> retrievedFollowings = new ArrayList<ApiDataType>(cursor.getCount());
            ApiDataType follow;

            while (cursor.moveToNext()) {
                // Any type value other than User is read as a channel.
                if (cursor.getString(cursor.getColumnIndex("type")).equals("User")) {
                    follow = UsersTable.fromCursor(cursor);
                } else {
                    follow = ChannelsTable.fromCursor(cursor);
                }

                retrievedFollowings.add(follow);
            }

            // Stops paging when the load added nothing. With mCurrentPage 3 (60 rows wanted) and
            // 25 rows both before and now with matching ids, 60 > 50 holds and the listener is
            // cleared. At page 2, 40 > 50 fails, so the list is refreshed and paging stays on.
            if (((mCurrentPage * 20) > (mFollows.size() + retrievedFollowings.size())) &&
                    compareApiDataArrayLists(retrievedFollowings, mFollows)) {
                mAdapter.setOnProgressBarInitiatedListener(null);
            } else {
                mFollows.clear();
                mFollows.addAll(retrievedFollowings);

                mAdapter.setOnProgressBarInitiatedListener(this);
                mAdapter.notifyDataSetChanged();
            }
        }

        // With no rows at all, the grid is not swapped in.
        if (mFollows.size() > 0) {
            swapProgressBarWithRecyclerView();
        }
        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    /**
     * Compares two {@link ArrayList<ApiDataType>}s and returns true if both arrays represent the
     * same items in the same index. Returns false if otherwise.
     * @param array1 first array to compare
     * @param array2 second array to compare
     * @return true if arrays represent the same items in the same index, false if otherwise
     */
    private boolean compareApiDataArrayLists(ArrayList<ApiDataType> array1, ArrayList<ApiDataType> array2) {
        // Lists of different sizes are unequal at once; two empty lists compare equal.
        if (array1.size() == array2.size()) {
            ApiDataType follow1, follow2;

            for (int i = 0; i < array1.size(); i++) {
                follow1 = array1.get(i);
                follow2 = array2.get(i);
                if (follow1.getId() != follow2.getId()) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View view) {
        LogUtils.d(TAG, "onClick >>> " + view);
        LogUtils.d(TAG, "<<< onClick");
    }

    public void onEventMainThread(RetrieveFollowingsEvent event) {
        LogUtils.d(TAG, "onEventMainThread RetrieveFollowingsEvent event >>>");
        // Removed first so the sticky event is not delivered again when the fragment later
        // registers with the bus.
        EventBus.getDefault().removeStickyEvent(event);
        ArrayList<ApiDataType> result = event.getResult();

        // An empty network page ends paging; otherwise the provider is queried again with the
        // current page count.
        if (result.size() == 0) {
            mAdapter.setOnProgressBarInitiatedListener(null);
        } else {
            getLoaderManager().restartLoader(0, null, this);
        }
        LogUtils.d(TAG, "<<< onEventMainThread RetrieveFollowingsEvent event");
    }

    @Override
    public void onItemClicked(View itemView, int position, Parcelable parcelable) {
        LogUtils.d(TAG, "onItemClicked >>>");

        // goes to an Activity with the Fragment related to the clicked item
        Intent intent;

        // A describeContents result of 2 takes the user branch and the cast to User; every other
        // value is cast to Channel.
        if (parcelable.describeContents() == 2) {
            intent = new Intent(getActivity(), UserActivity.class);
            // Users are passed by id only, while channels below travel as the whole parcelable.
            intent.putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", ((User) parcelable).getId());

            // report navigation event
            EvdeTecGoogleAnalytics.reportNavigationEvent("To User", "User Followings");
        } else {
            intent = new Intent(getActivity(), ChannelActivity.class);
            intent.putExtra("com.evdetec.ui.activity.ChannelActivity.CHANNEL", parcelable);

            // report channel event
            EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel From",
                    "User Followings", ((Channel) parcelable).getTitle());
            // Two channel events are sent: one with the source list and one with the title alone.
            EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel",
                    ((Channel) parcelable).getTitle());
        }

        startActivity(intent);

        LogUtils.d(TAG, "<<< onItemClicked");
    }

    @Override
    public void onItemOverflowClicked(int position, Parcelable parcelable, View overflowView) {
        // do nothing
    }

    @Override
    public void onDownloadButtonClicked(int position, Parcelable parcelable, BaseViewHolder viewHolder) {
        // do nothing
    }

    @Override
    public void onProgressBarInitiated() {
        LogUtils.d(TAG, "onProgressBarInitiated >>>");
        // report engagement event
        EvdeTecGoogleAnalytics.reportEngagementEvent("Request Followings Page",
                "" + (mCurrentPage + 1));

        // Pre-increment: the engagement event above reports mCurrentPage + 1 before the bump, and
        // the request uses the same number. For example, from 0 both say page 1, and the restarted
        // loader then asks for 20 rows.
        HTTPClient.getInstance().retrieveChannelAndUserFollowings(++mCurrentPage, 20);
        getLoaderManager().restartLoader(0, null, this);
        LogUtils.d(TAG, "<<< onProgressBarInitiated");
    }

    @Override
    public String getTitle() {
        return getString(R.string.followings);
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy >>>");
        // onDestroyView has already run, so its listener cleanup saw the adapter and recycler view
        // before they are dropped here.
        mAdapter = null;
        mRecyclerView = null;
        mFollows = null;
        super.onDestroy();
        LogUtils.d(TAG, "<<< onDestroy");
    }
}
