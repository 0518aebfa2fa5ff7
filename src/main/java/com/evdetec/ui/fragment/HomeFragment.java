/*
 * Builds the landing screen: a RecyclerView whose HomeAdapter shows promos, recommendations,
 * category lists and a tip, and which forwards item clicks back to this fragment. Promos and
 * recommendations are first filled from the SharedPrefs cache and then replaced by HTTPClient
 * results that arrive through the EventBus handlers. Two CursorLoaders fill the liked and root
 * category lists, and liked categories are then removed from the root list. A local broadcast
 * refreshes the recently played channels section. The lists are refilled in place rather than
 * replaced, because the adapter built in onStart is given these same list objects.
 */
package com.evdetec.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Category;
import com.evdetec.api.datatype.HomeScreenChannel;
import com.evdetec.api.datatype.HomeScreenPost;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.RetrievePromosEvent;
import com.evdetec.api.event.RetrieveRecommendationsEvent;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.CategoryActivity;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.UserActivity;
import com.evdetec.ui.adapter.HomeAdapter;
import com.evdetec.ui.adapter.HomeChannelsAdapter;
import com.evdetec.ui.adapter.Listeners;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Landing screen of app
 */
public class HomeFragment extends BaseFragment implements Listeners.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    // *********************************************************************************************
    // Statics
    // *********************************************************************************************
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Used both as the count asked of the server and as the starting capacity of the empty promo
     * list; RECOMMENDATIONS_MAX_COUNT does the same for recommendations.
     */
    public static final int PROMOS_MAX_COUNT = 5;
    public static final int RECOMMENDATIONS_MAX_COUNT = 20;

    /**
     * Bundle keys for the category and promo lists; onSaveInstanceState writes them only below
     * Android N, so on newer versions the restore reads back null.
     */
    private static final String PROMOS = "com.evdetec.ui.fragment.HomeFragment.PROMOS";
    private static final String CATEGORIES = "com.evdetec.ui.fragment.HomeFragment.CATEGORIES";
    private static final String LIKED_CATEGORIES = "com.evdetec.ui.fragment.HomeFragment.LIKED_CATEGORIES";

    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on to tell the "selected" query
     * from the "root" query apart.
     */
    private static final int GET_ALL_SELECTED_CATEGORIES = 0;
    private static final int LOADER_ID_ROOT = 1;

    public static final int ITEMS_PER_PAGE = 20;

    /**
     * Action of the local broadcast that mUpdateOnRecentlyPlayedListReceiver listens for.
     */
    public static final String UPDATE_ON_RECENTLY_PLAYED_CHANNEL_LIST = "com.evdetec.ui.fragment.AudioClipsFragment.UPDATE_ON_RECENTLY_PLAYED_CHANNEL_LIST";

    // *********************************************************************************************
    // Members
    // *********************************************************************************************
    private ArrayList<Category> mAllCategories;
    /**
     * Filled by the GET_ALL_SELECTED_CATEGORIES loader; its ids are removed from mAllCategories by
     * filterOutResults.
     */
    private ArrayList<Category> mLikedCategories;
    protected RecyclerView.Adapter mAdapter;
    protected ArrayList<HomeScreenPost> mPromos;
    protected ArrayList<HomeScreenPost> mRecommendations;
    private ArrayList<Long> mCategoryIds;
    private RecyclerView mRecyclerView;
    /**
     * Stays -1 when no id is found in the arguments, the saved state or the current user; it is
     * written to the saved state either way.
     */
    private long mItemId = -1;

    // request ( call back ) ids
    protected long mRequestId;

    // *********************************************************************************************
    // Methods
    // *********************************************************************************************

    private BroadcastReceiver mUpdateOnRecentlyPlayedListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate, so it can fire before onStart has built mAdapter;
            // newRecentlyPlayedList checks for that case.
            LogUtils.d(TAG, "mUpdateOnRecentlyPlayedListReceiver onReceive >>>");

            newRecentlyPlayedList();
            LogUtils.d(TAG, "<<< mUpdateOnRecentlyPlayedListReceiver onReceive");
        }
    };

    /**
     * The arguments may carry the ITEM_ID and REQUEST_ID longs that onViewCreated reads.
     */
    public static HomeFragment newInstance(Bundle args) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here rather than in onViewCreated keeps one registration for the whole
        // fragment lifetime, across view recreation; onDestroy removes it.
        registerForUpdatesOnRecentlyPlayedList();
    }

    @Override
    public void onDestroy() {

        // Pairs with registerForUpdatesOnRecentlyPlayedList; without it the local broadcast
        // manager would keep a reference to this fragment after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateOnRecentlyPlayedListReceiver);
        super.onDestroy();
    }

    private void registerForUpdatesOnRecentlyPlayedList() {
        LogUtils.d(TAG, "registerForUpdatesOnRecentlyPlayedList >>>");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_ON_RECENTLY_PLAYED_CHANNEL_LIST);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateOnRecentlyPlayedListReceiver, intentFilter);

        LogUtils.d(TAG, "<<< registerForUpdatesOnRecentlyPlayedList");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");

        super.onViewCreated(view, savedInstanceState);

        usesEventBus();

        // restore instance state
        if (savedInstanceState != null) {
            // Any of these can come back null, for example on Android N and above where they are
            // not saved; the null checks below then fill them.
            mPromos = savedInstanceState.getParcelableArrayList(PROMOS);
            mAllCategories = savedInstanceState.getParcelableArrayList(CATEGORIES);
            mLikedCategories = savedInstanceState.getParcelableArrayList(LIKED_CATEGORIES);
        }

        // make sure all variables are initialized at this point
        if (mPromos == null) {
            // A non-empty cached promo list lets content show at once, so the progress bar is
            // swapped out before the network reply arrives.
            ArrayList<HomeScreenPost> homeScreenPosts = SharedPrefs.getInstance().getPromos();
            if ((homeScreenPosts != null) && (homeScreenPosts.size() > 0)) {
                mPromos = homeScreenPosts;
                swapProgressBarWithRecyclerView();
            } else {
                mPromos = new ArrayList<>(PROMOS_MAX_COUNT);
            }
        }

        // mRecommendations is never written to the saved state, so it is null whenever this is a
        // new fragment instance and is then taken from the cache or created empty.
        if (mRecommendations == null) {
            ArrayList<HomeScreenPost> homeScreenPosts = SharedPrefs.getInstance().getRecommendations();
            if ((homeScreenPosts != null) && (homeScreenPosts.size() > 0)) {
                mRecommendations = homeScreenPosts;
            } else {
                mRecommendations = new ArrayList<>(RECOMMENDATIONS_MAX_COUNT);
            }
        }

        // The category lists start empty; the loaders fill them in onLoadFinished.
        if (mAllCategories == null) {
            mAllCategories = new ArrayList<Category>();
        }

        if (mLikedCategories == null) {
            mLikedCategories = new ArrayList<Category>();
        }

        // Order of precedence: a positive id in the arguments, then a positive id in the saved
        // state, then the signed-in user's id. A value of 0 or a missing key reads as 0 and falls
        // through to the next source.
        if (getArguments() != null && getArguments().getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID") > 0) {
            mItemId = getArguments().getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID");
        } else if (savedInstanceState != null && savedInstanceState.getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID") > 0) {
            mItemId = savedInstanceState.getLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID");
        } else if (EvdetecApp.getUser_2() != null) {
            mItemId = EvdetecApp.getUser_2().getId();
        } else {
            // With no id from any source, the app is signed out and a non-fatal exception is
            // logged; setup of the view still continues below.
            EvdetecApp.signOut(getActivity());
            Crashlytics.logException(new Exception("forced sign out"));
        }

        // Same precedence as the item id; with no positive value the id is 0, and
        // onEventMainThread(ApiErrorEvent) matches error events against it.
        if (getArguments() != null && getArguments().getLong("com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID") > 0) {
            mRequestId = getArguments().getLong("com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID");
        } else if (savedInstanceState != null && savedInstanceState.getLong("com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID") > 0) {
            mRequestId = savedInstanceState.getLong("com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID");
        } else {
            mRequestId = 0;
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The item heights and count vary as promos, recommendations and categories arrive, so the
        // size is not fixed.
        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.setNestedScrollingEnabled(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // enable action mode ( add to playlist, download, delete, ...) on this recyclerview
        getBaseActivity().setActionModeStartRecyclerView(mRecyclerView);
        // Long-press action mode on this list uses the add and download menu.
        getBaseActivity().setActionModeResId(R.menu.action_mode_add_download);

        // get promotions and recommendations for landing screen
        HTTPClient.getInstance().retrievePromoItems(PROMOS_MAX_COUNT, false);

        // Both requests return later through the onEventMainThread handlers, which overwrite the
        // cached lists shown meanwhile.
        HTTPClient.getInstance().retrieveRecommendedItems(RECOMMENDATIONS_MAX_COUNT);

        // Both loaders pass this fragment as callbacks; their cursors arrive in onLoadFinished,
        // which needs mAdapter to have been built in onStart.
        getLoaderManager().initLoader(GET_ALL_SELECTED_CATEGORIES, null, this);
        getLoaderManager().initLoader(LOADER_ID_ROOT, null, this);

        // Needs getView(), so it can only run once onCreateView has returned the view.
        startLoadingAnimation();

        LogUtils.d(TAG, "<<< onViewCreated");
    }

    private void startLoadingAnimation() {
        // Assumes the progress view's background is an AnimationDrawable; any other drawable makes
        // the cast throw ClassCastException.
        ImageView mImageViewFilling = (ImageView) getView().findViewById(R.id.progress);
        ((AnimationDrawable) mImageViewFilling.getBackground()).start();
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart >>>");

        super.onStart();

        // The last argument is the tip to show, or -1 once the user has closed the tip (see
        // onCloseTipClicked). A new adapter is built on every start, always with the same list
        // objects.
        mAdapter = new HomeAdapter(getActivity(), mAllCategories, mLikedCategories, mPromos, mRecommendations, this, (AppUsageSharedPrefs.getInstance().getTipClosed() == false) ? EvdetecApp.getApp().getShowTip() : -1);
        // Must run before setAdapter, because RecyclerView throws IllegalStateException if stable
        // ids are changed after observers are registered.
        mAdapter.setHasStableIds(true);

        mRecyclerView.setAdapter(mAdapter);

        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LogUtils.d(TAG, "onCreateLoader >>>");

        Loader<Cursor> loader = null;
        // Both queries use the CategoriesProvider URI with one extra path segment, "selected" or
        // "root"; any other id returns a null loader.
        switch (id) {
            case GET_ALL_SELECTED_CATEGORIES:
                loader = new CursorLoader(getActivity(),
                        CategoriesProvider.CONTENT_URI.buildUpon().appendPath("selected").build(),
                        null,
                        null,
                        null,
                        null);
                break;
            case LOADER_ID_ROOT:
                loader = new CursorLoader(getActivity(),
                        CategoriesProvider.CONTENT_URI.buildUpon().appendPath("root").build(),
                        null,
                        null,
                        null,
                        null);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        LogUtils.d(TAG, "onLoadFinished >>>");

        // Each case rebuilds its list from the whole cursor and then filters again, so the result
        // is the same whichever loader finishes first.
        switch (loader.getId()) {
            case GET_ALL_SELECTED_CATEGORIES:
                mLikedCategories.clear();
                // The loader may hand back a cursor that was already read, so it is rewound before
                // the loop.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    Category category = CategoriesTable.fromCursor(cursor);
                    mLikedCategories.add(category);
                }
                // Runs after each load because either list may be the second to arrive; the
                // de-duplication only does anything once both are non-empty.
                filterOutResults();
                mAdapter.notifyDataSetChanged();
                break;
            case LOADER_ID_ROOT:
                mAllCategories.clear();
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    mAllCategories.add(CategoriesTable.fromCursor(cursor));

                }
                filterOutResults();
                mAdapter.notifyDataSetChanged();
                break;
        }
        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    /**
     * Removes from mAllCategories each category whose id is also in mLikedCategories. For example,
     * liked ids {3, 7} and root ids {1, 3, 5, 7} leave the root list as {1, 5}. The cost is liked
     * count times root count comparisons.
     */
    private void filterOutResults() {
        // Now we need to filter the categories, if we have same category in
        // both list, then we need to remove it from mAllCategories arraylist
        if (!mLikedCategories.isEmpty() && !mAllCategories.isEmpty()) {
            for (Category likedCategory : mLikedCategories) {
                for (Category category : mAllCategories) {
                    if (likedCategory.getId() == category.getId()) {
                        // We have same item so lets remove it from mAllCategories
                        mAllCategories.remove(category);
                        // Leaving the inner loop right after the removal is required: going on
                        // iterating a list that was just changed would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Nothing is released here, so the lists keep their last contents after a reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    // EVENT BUS responses
    public void onEventMainThread(RetrievePromosEvent event) {
        LogUtils.d(TAG, "onEventMainThread RetrievePromosEvent" + ">>>");

        // The list is cleared and refilled rather than reassigned, so the object given to
        // HomeAdapter in onStart is the one that changes; adding at index i in order is the same
        // as appending.
        mPromos.clear();
        ArrayList<HomeScreenPost> homeScreenPosts = (ArrayList) event.getResult();
        for (int i = 0; i < homeScreenPosts.size(); i++) {
            LogUtils.d(TAG, "mPromos title: " + homeScreenPosts.get(i).getTitle());
            mPromos.add(i, homeScreenPosts.get(i));
        }
        // Drops spare capacity left over from the PROMOS_MAX_COUNT starting size.
        mPromos.trimToSize();

        mAdapter.notifyDataSetChanged();

        // Called on each reply, whether or not the cache already triggered it in onViewCreated.
        swapProgressBarWithRecyclerView();

        LogUtils.d(TAG, "<<< onEventMainThread RetrievePromosEvent");
    }

    public void onEventMainThread(RetrieveRecommendationsEvent event) {
        LogUtils.d(TAG, "onEventMainThread RetrieveRecommendationsEvent >>>");

        // Same in-place refill as the promo handler, for the recommendations list.
        mRecommendations.clear();
        ArrayList<HomeScreenPost> homeScreenPosts = (ArrayList) event.getResult();
        for (int i = 0; i < homeScreenPosts.size(); i++) {
            LogUtils.d(TAG, "mRecommendations title: " + homeScreenPosts.get(i).getTitle());
            mRecommendations.add(i, homeScreenPosts.get(i));
        }
        mRecommendations.trimToSize();

        mAdapter.notifyDataSetChanged();

        swapProgressBarWithRecyclerView();

        LogUtils.d(TAG, "<<< onEventMainThread RetrieveRecommendationsEvent");
    }

    public void onEventMainThread(ApiErrorEvent event) {
        LogUtils.d(TAG, "onEventMainThread" + ">>>");

        // Only errors tagged with this fragment's mRequestId are handled; with no request id in
        // the arguments or saved state that id is 0. A matching sticky event is removed so it is
        // not delivered again.
        if (event.getId() == mRequestId) {
            LogUtils.e(TAG, "onEventMainThread ApiErrorEvent received! Status: " + event.getErrorType());
            EventBus.getDefault().removeStickyEvent(event);

            LogUtils.d(TAG, "<<< onEventMainThread");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);
        // Below Android N all three lists go into the bundle; from N on they are not saved and
        // onViewCreated rebuilds them from the cache or as empty lists.
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.N)) {
            if (mLikedCategories != null) {
                outState.putParcelableArrayList(LIKED_CATEGORIES, mLikedCategories);
            }
            if (mAllCategories != null) {
                outState.putParcelableArrayList(CATEGORIES, mAllCategories);
            }
            if (mPromos != null) {
                outState.putParcelableArrayList(PROMOS, mPromos);
            }
        }
        // Saved under the same keys onViewCreated reads, so a recreated fragment with no arguments
        // still finds both ids.
        outState.putLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", mItemId);
        outState.putLong("com.evdetec.ui.fragment.AudioClipsFragment.REQUEST_ID", mRequestId);

        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public void onClick(View v) {
        // Only logs; item clicks arrive through the Listeners callbacks below.
        LogUtils.d(TAG, "onClick >>> " + v);

        LogUtils.d(TAG, "<<< onClick");
    }

    @Override
    public String getTitle() {
        return getString(R.string.landing_screen_title);
    }

    @Override
    public void onAudioClipClicked(AudioClip audioClip, int position, boolean isItpromos) {
        LogUtils.d(TAG, "onAudioClipClicked >>> ");

        // convert list of HomeScreenPosts to AudioClips, clicked clip first
        ArrayList<HomeScreenPost> items = (isItpromos) ? mPromos : mRecommendations;

        ArrayList<AudioClip> copySelectedAudioClips = new ArrayList<>(mPromos.size());
        // Builds the play queue from the promo or recommendation list: posts without a clip are
        // skipped, and the clip whose id matches the clicked one is moved to the front. For
        // example, clips A, B, C with B clicked give [B, A, C].
        for (HomeScreenPost item : items) {
            if (item.getAudioClip() != null) {
                if (audioClip.getId() == item.getAudioClip().getId()) {
                    copySelectedAudioClips.add(0, item.getAudioClip());
                } else {
                    copySelectedAudioClips.add(item.getAudioClip());
                }
            }
        }
        copySelectedAudioClips.trimToSize();
        // Starts at index 0, which is always the clicked clip whenever it was found in the list.
        playAudioClips(copySelectedAudioClips, 0);

        // The counters are raised before the analytics call so the values it reports already
        // include this play.
        SharedPrefs.getInstance().incrementSessionHomePlayCounter();
        SharedPrefs.getInstance().incrementHomePlayCounter();
        if (isItpromos) {
            SharedPrefs.getInstance().incrementHomePlayPromosCounter();
        } else {
            SharedPrefs.getInstance().incrementHomePlayRecommendationsCounter();
        }

        sendAudioClipClickedGAEvents(audioClip, isItpromos, position);

        LogUtils.d(TAG, "<<< onAudioClipClicked");
    }

    private void sendAudioClipClickedGAEvents(AudioClip audioClip, boolean isItpromos, int position) {
        LogUtils.d(TAG, "sendAudioClipClickedGAEvents >>> ");

        // The event values are built as strings, the play position and the hour from DateUtils
        // included.
        EvdeTecGoogleAnalytics.reportHomeScreenEvent("Session Home Play Counter", "" + SharedPrefs.getInstance().getSessionHomePlayCounter());
        EvdeTecGoogleAnalytics.reportHomeScreenEvent((isItpromos) ? "Promos Play Content" : "Recommended Play Content", audioClip.getId() + " | " + audioClip.getCreatorTitle() + " | " + audioClip.getTitle());
        EvdeTecGoogleAnalytics.reportHomeScreenEvent((isItpromos) ? "Promos Index Of Play" : "Recommended Index Of Play", "" + position);
        EvdeTecGoogleAnalytics.reportHomeScreenEvent((isItpromos) ? "Promos Play Hour" : "Recommended Play Hour", "" + DateUtils.getHoursIn24HFormat());
        EvdeTecGoogleAnalytics.reportHomeScreenEvent((isItpromos) ? "Type of Connection Promos" : "Type of Connection Recommended", NetworkUtils.getNetworktype(getActivity()));
        EvdeTecGoogleAnalytics.reportHomeScreenEvent((isItpromos) ? "Promos Play Counter" : "Recommended Play Counter", (isItpromos) ? "" + SharedPrefs.getInstance().getHomePlayPromosCounter() : "" + SharedPrefs.getInstance().getHomePlayRecommendationsCounter());
        EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Home Screen - " + ((isItpromos) ? "Promo" : "Recommended"));

        LogUtils.d(TAG, "<<< sendAudioClipClickedGAEvents");
    }

    @Override
    public void onCategoryClicked(Category category, int position, View itemView) {

        LogUtils.d(TAG, "onCategoryClicked >>> ");

        // Reports the pick before leaving, then opens CategoryActivity with the Category object as
        // an extra.
        EvdeTecGoogleAnalytics.reportExploreEvent("Interest Picked", category.getTitle());
        EvdeTecGoogleAnalytics.reportExploreEvent("Interest Picked Hour", category.getTitle() + " - " + DateUtils.getHoursIn24HFormat());

        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtra("com.evdetec.ui.activity.CategoryActivity.CATEGORY", category);
        startActivity(intent);

        LogUtils.d(TAG, "<<< onCategoryClicked");
    }

    @Override
    public void onLinkClicked(HomeScreenPost homeScreenPost, int position) {
        LogUtils.d(TAG, "onLinkClicked >>> ");

        // Opens the post's title URL with whatever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(homeScreenPost.getTitleUrl()));
        startActivity(browserIntent);

        LogUtils.d(TAG, "<<< onLinkClicked");
    }

    @Override
    public void onHomeScreenChannelClicked(HomeScreenChannel pinnedChannel, int position,
                                           HomeChannelsAdapter.Type type) {
        LogUtils.d(TAG, "onHomeScreenChannelClicked >>> ");

        // Analytics are sent before the ChannelActivity is started.
        sendHomeScreenChannelGAEvents(pinnedChannel, position, type);

        Intent intent = new Intent(getActivity(), ChannelActivity.class);
        intent.putExtra("com.evdetec.ui.activity.ChannelActivity.CHANNEL_ID", pinnedChannel.getId());
        startActivity(intent);

        LogUtils.d(TAG, "<<< onHomeScreenChannelClicked");
    }

    private void sendHomeScreenChannelGAEvents(HomeScreenChannel pinnedChannel, int position,
                                               HomeChannelsAdapter.Type type) {

        LogUtils.d(TAG, "sendHomeScreenChannelGAEvents >>> ");

        // Each event is split into pinned versus recently played by comparing the type strings;
        // any type other than PINNED_CHANNELS is reported as recently played.
        EvdeTecGoogleAnalytics.reportHomeScreenEvent((type.getType().equals(
                HomeChannelsAdapter.Type.PINNED_CHANNELS.getType())) ? "Tap Pinned Channel" :
                "Tap Recently Played Channel", pinnedChannel.getChannelTitle());
        EvdeTecGoogleAnalytics.reportHomeScreenEvent((type.getType().equals(
                HomeChannelsAdapter.Type.PINNED_CHANNELS.getType())) ? "Tap Pinned Channel position" :
                "Tap Recently Played Channel Position", "" + position);

        EvdeTecGoogleAnalytics.reportChannelEvent((type.getType().equals(
                HomeChannelsAdapter.Type.PINNED_CHANNELS.getType())) ? "Tap Pinned Channel" :
                "Tap Recently Played Channel", pinnedChannel.getChannelTitle());
        EvdeTecGoogleAnalytics.reportChannelEvent((type.getType().equals(
                HomeChannelsAdapter.Type.PINNED_CHANNELS.getType())) ? "Tap Pinned Channel position" :
                "Tap Recently Played Channel Position", "" + position);
        EvdeTecGoogleAnalytics.reportChannelEvent((type.getType().equals(
                HomeChannelsAdapter.Type.PINNED_CHANNELS.getType())) ? "Tap Pinned Channel Hour" :
                "Tap Recently Played Channel Hour", "" + DateUtils.getHoursIn24HFormat());
        EvdeTecGoogleAnalytics.reportChannelEvent((type.getType().equals(
                HomeChannelsAdapter.Type.PINNED_CHANNELS.getType())) ? "Tap Pinned Channel Type of Connection" :
                "Tap Recently Played Channel Type of Connection", NetworkUtils.getNetworktype(getActivity()));
        //go to channel from
        EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel From", (type.getType().equals(
                HomeChannelsAdapter.Type.PINNED_CHANNELS.getType())) ? "Pinned Channels" : "Recently Played Channels", pinnedChannel.getChannelTitle());

        LogUtils.d(TAG, "<<< sendHomeScreenChannelGAEvents");
    }

    @Override
    public void onChannelFromClipClicked(HomeScreenChannel pinnedChannel, int position, boolean isPromos) {

        LogUtils.d(TAG, "onChannelFromClipClicked >>> ");

        // Reports which list the tap came from and then opens the channel by id, as
        // onHomeScreenChannelClicked does.
        EvdeTecGoogleAnalytics.reportHomeScreenEvent((isPromos) ? "Tap Channel From Promos" : "Tap Channel From Recommended", pinnedChannel.getChannelTitle());

        //go to channel
        EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel From", "Home Screen", pinnedChannel.getChannelTitle());

        Intent intent = new Intent(getActivity(), ChannelActivity.class);
        intent.putExtra("com.evdetec.ui.activity.ChannelActivity.CHANNEL_ID", pinnedChannel.getId());
        startActivity(intent);

        LogUtils.d(TAG, "<<< onChannelFromClipClicked");
    }

    @Override
    public void onUserFromClipClicked(long userId, int position, boolean isPromos) {

        LogUtils.d(TAG, "onUserFromClipClicked >>> ");

        // The user id is reported as a string.
        EvdeTecGoogleAnalytics.reportHomeScreenEvent((isPromos) ? "Tap User From Promos" : "Tap User From Recommended", "" + userId);

        Intent intent = new Intent(getActivity(), UserActivity.class);
        // Uses the same ITEM_ID key that onViewCreated reads for mItemId.
        intent.putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", userId);
        startActivity(intent);

        LogUtils.d(TAG, "<<< onUserFromClipClicked");
    }

    @Override
    public void onCloseTipClicked() {

        LogUtils.d(TAG, "onCloseTipClicked >>> ");

        ((HomeAdapter) mAdapter).hideTip();

        // save it in preferences
        AppUsageSharedPrefs.getInstance().setTipClosed(true);

        // Reports the tip value that was shown, read again from the app.
        EvdeTecGoogleAnalytics.reportSessionEvent("Close Tip", "" + EvdetecApp.getApp().getShowTip());

        LogUtils.d(TAG, "<<< onCloseTipClicked");
    }

    public void newRecentlyPlayedList() {
        LogUtils.d(TAG, "newRecentlyPlayedList >>> ");

        // mAdapter is null until the first onStart, and a broadcast that arrives before then is
        // dropped.
        if (mAdapter != null) {

            // The size is read from AppUsageSharedPrefs at the time the broadcast arrives; any
            // size other than 1 simply refreshes all items.
            if (AppUsageSharedPrefs.getInstance().getRecentlyPlayedChannelsList().size() != 1) {
                mAdapter.notifyDataSetChanged();
            } else {
                // first time the recently played list is created, the hidden 'RECENTLY PLAYED CHANNELS'
                // title has to be shown
                ((HomeAdapter) mAdapter).showRecentlyPlayedChannelsTitle();
                // Refreshes the 6 items starting at adapter position 5, that is positions 5 to 10,
                // after the section title has been made visible.
                mAdapter.notifyItemRangeChanged(5, 6);
            }
        }
        LogUtils.d(TAG, "<<< newRecentlyPlayedList");
    }
}
