/*
 * Lists the entries, users or channels, that a given user follows, or the users following them, in
 * a two-column grid that loads in pages of 20. The adapter's progress-bar callback drives paging:
 * onProgressBarInitiated bumps mCurrentPage and asks HTTPClient for that page. The reply arrives
 * as a sticky EventBus event whose result updateList appends to mApiDataTypes. mShowFollowers
 * picks both the title and which request is made, and below API 24 the list, page, user id and
 * mode are restored from saved state. Item taps open UserActivity or ChannelActivity.
 */
package com.evdetec.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.ApiDataType;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.datatype.User;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.RetrieveFollowingsEvent;
import com.evdetec.api.event.RetrieveUserFollowsErsEvent;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.FollowsAdapter;
import com.evdetec.ui.adapter.listener.OnItemClickListener;
import com.evdetec.ui.adapter.listener.OnProgressBarInitiatedListener;
import com.evdetec.ui.adapter.viewholder.BaseViewHolder;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Activity display users who follows, or user who are followed by ,an Evdetec user.
 *
 */
public class UserFollowsErsActivity extends PlayerActivity implements OnItemClickListener,
        OnProgressBarInitiatedListener {

    //region Constants
    private static final String TAG = UserFollowsErsActivity.class.getSimpleName();
    /**
     * Intent and saved-state key: true shows followers, false shows followings.
     */
    public static final String SHOW_FOLLOWERS = "com.evdetec.ui.activity.UserFollowsErsActivity.SHOW_FOLLOWERS";
    /**
     * Page size sent with each request; a reply shorter than this is treated as the last page.
     */
    public static final int ITEMS_PER_PAGE = 20;
    public static final String API_DATA_TYPES = "com.evdetec.ui.activity.UserFollowsErsActivity.API_DATA_TYPES";
    //endregion

    //region Instance members
    private FollowsAdapter mAdapter;
    private ArrayList<ApiDataType> mApiDataTypes;
    private RecyclerView mRecyclerView;
    /**
     * Last page requested; 0 means none yet, since onProgressBarInitiated pre-increments before
     * each request.
     */
    private int mCurrentPage = 0;
    private long mUserId;
    private boolean mShowFollowers = false;
    //endregion

    //region Methods

    //region Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_follows_ers);

        // actionbar & tab(s)
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // look for what we have to display.
        // Intent first
        if (getIntent().hasExtra(SHOW_FOLLOWERS)) {
            // The intent wins over saved state. Saved state is used only when it holds a positive
            // user id, which is written only below API 24.
            mShowFollowers = getIntent().getBooleanExtra(SHOW_FOLLOWERS, false);
        } else if (savedInstanceState != null
                && savedInstanceState.getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID") > 0L) {
            mShowFollowers = savedInstanceState.getBoolean(SHOW_FOLLOWERS);
        } else {
            mShowFollowers = false;
        }

        if (mShowFollowers) {
            actionBar.setTitle(getString(R.string.followers));
            EvdeTecGoogleAnalytics.reportNavigationEvent("To User Followers");
        } else {
            actionBar.setTitle(getString(R.string.followings));
            EvdeTecGoogleAnalytics.reportNavigationEvent("To User Follows");
        }

        if (savedInstanceState != null) {
            // Null whenever nothing was saved (API 24 and above); the null check below then starts
            // an empty list.
            mApiDataTypes = savedInstanceState.getParcelableArrayList(API_DATA_TYPES);
            mCurrentPage = savedInstanceState.getInt("com.evdetec.ui.activity.UserFollowsErsActivity.CURRENT_PAGE", 0);
        }

        if (mApiDataTypes == null) {
            mApiDataTypes = new ArrayList<>(0);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        setActionModeStartRecyclerView(mRecyclerView);
        // Adapter.
        mAdapter = new FollowsAdapter(this, mApiDataTypes, this, this);
        mAdapter.setHasStableIds(true);
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Each layout pass recomputes scrolling from the current list contents.
                UiUtils.updateRecyclerViewScrolling(mRecyclerView, mApiDataTypes);
            }
        });
        // mUserId
        if (getIntent().hasExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID")) {
            // Same precedence as the mode: intent id, then a positive saved id, then the id of
            // EvdetecApp.getUser_2().
            mUserId = getIntent().getLongExtra(
                    "com.evdetec.ui.fragment.AccountFragment.ITEM_ID",
                    EvdetecApp.getUser_2().getId());
        } else if (savedInstanceState != null
                && savedInstanceState.getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID") > 0L) {
            mUserId = savedInstanceState.getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID");
        } else {
            mUserId = EvdetecApp.getUser_2().getId();
        }

        LogUtils.d(TAG, "<<< onCreate");
    }

    //region Options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    //endregion

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(24)) {
            // All four values are saved together so onCreate can resume paging where it stopped;
            // at API 24 and above onCreate starts over at page 0 with an empty list.
            outState.putParcelableArrayList(API_DATA_TYPES, mApiDataTypes);
            outState.putLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", mUserId);
            outState.putBoolean(SHOW_FOLLOWERS, mShowFollowers);
            outState.putInt("com.evdetec.ui.activity.UserFollowsErsActivity.CURRENT_PAGE", mCurrentPage);
        }
    }
    //endregion Override methods

    //region EventBus
    @Override
    public void onEventMainThread(ApiErrorEvent apiErrorEvent) {
        LogUtils.d(TAG, "onEventMainThread >>>");
        // Removing the sticky event stops it being delivered again on a later sticky registration.
        EventBus.getDefault().removeStickyEvent(apiErrorEvent);
        // handle any kind of error.
        dismissProgressDialog();
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    public void onEventMainThread(RetrieveUserFollowsErsEvent<ArrayList<ApiDataType>> retrieveUserFollowsErsEvent) {
        LogUtils.d(TAG, "onEventMainThread >>>");
        // Removed before updating so the same page is not appended twice on redelivery.
        EventBus.getDefault().removeStickyEvent(retrieveUserFollowsErsEvent);
        updateList(retrieveUserFollowsErsEvent.getResult());
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    public void onEventMainThread(RetrieveFollowingsEvent retrieveFollowingsEvent) {
        LogUtils.d(TAG, "onEventMainThread >>>");
        EventBus.getDefault().removeStickyEvent(retrieveFollowingsEvent);
        // The raw cast lets the event's result go through the same append path as the follower
        // results.
        updateList((ArrayList) retrieveFollowingsEvent.getResult());
        LogUtils.d(TAG, "<<< onEventMainThread");
    }
    //endregion

    //region Methods
    private void updateList(ArrayList<ApiDataType> apiDataTypes) {
        LogUtils.d(TAG, "updateList >>>");
        // An empty reply to page 1 shows the empty state and stops paging. Any short reply also
        // stops paging but still appends: 13 items on page 3 are added and no page 4 is requested.
        // An empty reply on page 2 appends nothing and stops.
        if (apiDataTypes.size() == 0 && mCurrentPage == 1) {
            showEmptyStateView();
            mAdapter.setOnProgressBarInitiatedListener(null);
        } else {
            if (apiDataTypes.size() < ITEMS_PER_PAGE) {
                mAdapter.setOnProgressBarInitiatedListener(null);
            }
            mApiDataTypes.addAll(apiDataTypes);
            mAdapter.notifyDataSetChanged();
        }
        LogUtils.d(TAG, "<<< updateList");
    }
    //endregion

    //region OnItemClickListener & OnProgressBarInitiatedListener
    @Override
    public void onItemClicked(View itemView, int position, Parcelable parcelable) {
        LogUtils.d(TAG, "onItemClicked >>>");
        Intent intent = null;
        // a content description of 2 identifies a User, anything else a Channel
        if (parcelable.describeContents() == 2) {
            intent = new Intent(this, UserActivity.class);
            intent.putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", ((User) parcelable).getId());
            EvdeTecGoogleAnalytics.reportNavigationEvent("To User", "User Followers");
        } else {
            intent = new Intent(this, ChannelActivity.class);
            // Channels travel as the whole parcelable, while users pass only their id.
            intent.putExtra("com.evdetec.ui.activity.ChannelActivity.CHANNEL", parcelable);
            EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel From", "User Followers", ((Channel) parcelable).getTitle());
            EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel", ((Channel)parcelable).getTitle());

        }
        startActivity(intent);
        LogUtils.d(TAG, "<<< onItemClicked");
    }

    @Override
    public void onItemOverflowClicked(int position, Parcelable parcelable, View overflow) {
        // do nothing.
    }

    @Override
    public void onDownloadButtonClicked(int position, Parcelable parcelable, BaseViewHolder baseViewHolder) {
        // do nothing.
    }

    /**
     * Shows the empty state view.
     */
    protected void showEmptyStateView() {
        LogUtils.d(TAG, "showEmptyStateView >>>");
        View rootView = findViewById(R.id.empty_state_view);
        ImageView imageView = ((ImageView) rootView.findViewById(R.id.empty_state_image_view));
        TextView textView = ((TextView) rootView.findViewById(R.id.empty_state_title_text_view));

        imageView.setImageResource(R.drawable.ic_empty_state_follow);
        textView.setText(getString(R.string.empty_state_no_follower_title_text));

        // Hides the loading spinner before revealing the empty-state view, so both never show
        // together.
        findViewById(R.id.progress).setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<<< showEmptyStateView");
    }

    @Override
    public void onProgressBarInitiated() {
        LogUtils.d(TAG, "onProgressBarInitiated >>>");
        if (mShowFollowers) {
            // Pre-increment means the first call requests page 1; after pages 1 and 2 the next
            // call asks for page 3.
            HTTPClient.getInstance().retrieveUserFollowers(mUserId, ++mCurrentPage, ITEMS_PER_PAGE);
        } else {
            HTTPClient.getInstance().retrieveUserFollowings(mUserId, ++mCurrentPage, ITEMS_PER_PAGE);
        }
        LogUtils.d(TAG, "<<< onProgressBarInitiated");
    }
    //endregion OnProgressBarInitiatedListener
    //endregion Methods
}
