/*
 * Shows one category passed in the launching Intent: a collapsing header tinted with the
 * category's gradient, a horizontal strip of recommended channels, and a three-page pager of
 * category fragments. Recommended channels are requested from HTTPClient in onCreate and arrive as
 * a RetrieveCategoryRecommendedEvent that fills the strip. A loader reads all interest categories
 * into mCategories, and only after that does the options menu offer the favourite toggle. Toggling
 * rewrites the stored selection and sends the selected ids to the server. Action-bar actions are
 * forwarded to whichever pager fragment is current.
 */
package com.evdetec.ui.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.ApiDataType;
import com.evdetec.api.datatype.Category;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.event.RetrieveCategoryRecommendedEvent;
import com.evdetec.bitmap.GradientBlendingTransformation;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.FollowsAdapter;
import com.evdetec.ui.adapter.listener.OnRecommendedChannelItemClickListener;
import com.evdetec.ui.adapter.viewholder.FollowViewHolder;
import com.evdetec.ui.adapter.viewpager.ViewPagerAdapter;
import com.evdetec.ui.fragment.BaseFragment;
import com.evdetec.ui.fragment.CategoryAudioClipsFragment;
import com.evdetec.ui.fragment.ExploreFragment;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.CategoryUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps the category from the Intent as mCategory, and the same object is placed inside
 * mCategories so a toggle on one is seen in the other.
 */
public class CategoryActivity extends PlayerActivity implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {

    public static final String TAG = CategoryActivity.class.getSimpleName();

    public static final String CATEGORY = "com.evdetec.ui.activity.CategoryActivity.CATEGORY";

    public static final String CATEGORY_ID = "com.evdetec.ui.activity.CategoryActivity.CATEGORY_ID";

    private Category mCategory;

    /**
     * Null until the interests loader first delivers; the favourite menu stays hidden until then,
     * so updateFavoritedCategories never runs on a null list.
     */
    private ArrayList<Category> mCategories;

    /**
     * Backing list for the recommended-channels adapter; it is cleared and refilled in place
     * rather than reassigned.
     */
    private ArrayList<ApiDataType> mChannels;

    private FollowsAdapter mChannelsAdapter;

    private ViewPagerAdapter mAdapter;

    private ViewPager mViewPager;

    /**
     * Set once the interests cursor has been read; onCreateOptionsMenu inflates nothing while it
     * is false.
     */
    private boolean mCursorDone;

    /**
     * Created in onCreate but attached only between onStart and onStop.
     */
    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        mCategory = getIntent().getParcelableExtra(CATEGORY);

        // Without a category there is nothing to show, so the activity closes before building any
        // views.
        if (mCategory == null) {
            finish();
        } else {
            mChannels = new ArrayList<>(0);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

            // The same Bundle, holding the category id under both keys, is handed to all three
            // fragments.
            Bundle args = new Bundle();
            args.putLong(CATEGORY_ID, mCategory.getId());
            args.putLong("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", mCategory.getId());

            // Pages 0 and 1 are the same fragment type, differing only in the boolean flag; page 2
            // may later be removed by updateWithSubCategoriesFound.
            mAdapter.addFragment(0, CategoryAudioClipsFragment.newInstance(args, false));
            mAdapter.addFragment(1, CategoryAudioClipsFragment.newInstance(args, true));
            mAdapter.addFragment(2, ExploreFragment.newInstance(args));

            mViewPager = (ViewPager) findViewById(R.id.view_pager);
            // With three pages and a limit of 2, every page stays within reach of the current one,
            // so none is destroyed while swiping.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setAdapter(mAdapter);

            UiUtils.setupTabLayoutWithViewPager((TabLayout) findViewById(R.id.tabs), mViewPager);

            // The banner is drawn with the category's two gradient colours blended in, matching
            // the scrim and strip overlay built below.
            Picasso.with(this)
                    .load(mCategory.getBannerImageURL())
                    .transform(new GradientBlendingTransformation(mCategory.getGradientStart(), mCategory.getGradientEnd()))
                    .into((ImageView) findViewById(R.id.category_image));

            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar_layout);

            // Colour strings go through Color.parseColor, which throws IllegalArgumentException if
            // a category carries an unparseable value.
            GradientDrawable gradientDrawableToolbar = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.parseColor(mCategory.getGradientStart()), Color.parseColor(mCategory.getGradientEnd())});

            collapsingToolbarLayout.setContentScrim(gradientDrawableToolbar);
            collapsingToolbarLayout.setStatusBarScrimResource(android.R.color.transparent);

            collapsingToolbarLayout.setExpandedTitleTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf"));
            collapsingToolbarLayout.setCollapsedTitleTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf"));

            collapsingToolbarLayout.setTitle(mCategory.getTitle());
            collapsingToolbarLayout.setExpandedTitleGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // The reply comes back through onEventMainThread; the progress animation started below
            // runs until then.
            HTTPClient.getInstance().retrieveRecommendedChannelsForCategory(mCategory.getId());

            ImageView mImageViewFilling = (ImageView) findViewById(R.id.channels_progress_bar);

            mImageViewFilling.setVisibility(View.VISIBLE);

            AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewFilling.getBackground();
            animationDrawable.start();

            final RecyclerView channelsRecyclerView = (RecyclerView) findViewById(R.id.channels_recycler_view);
            channelsRecyclerView.setHasFixedSize(false);
            channelsRecyclerView.setNestedScrollingEnabled(true);

            channelsRecyclerView.setLayoutManager(new LinearLayoutManager(CategoryActivity.this, LinearLayoutManager.HORIZONTAL, false));

            // The adapter is given mChannels, which stays empty until the recommended-channels
            // event arrives.
            mChannelsAdapter = new FollowsAdapter(CategoryActivity.this, mChannels, new OnRecommendedChannelItemClickListener() {

                @Override
                public void onItemOverflowClicked(final int position, final Parcelable parcelable, final View showingPopup) {
                    // do nothing
                }

                @Override
                public void onItemClicked(final View view, final int position, final Parcelable parcelable) {
                    // 3 identifies a Channel parcelable
                    if (parcelable.describeContents() == 3) {

                        sendOnItemClickedEvents(((Channel) parcelable).getTitle());

                        Intent intent = new Intent(CategoryActivity.this, ChannelActivity.class);
                        intent.putExtra("com.evdetec.ui.activity.ChannelActivity.CHANNEL", parcelable);

                        // The tapped row's artwork is paired with the shared transition name so
                        // ChannelActivity can animate it in as a scene transition.
                        Pair<View, String> avatar = Pair.create(
                                ((FollowViewHolder) channelsRecyclerView.getChildViewHolder(view)).getArtwork(),
                                getString(R.string.transition_avatar));

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(CategoryActivity.this, avatar);
                        ActivityCompat.startActivity(CategoryActivity.this, intent, options.toBundle());

                    } else {
                        // Any non-channel item is not opened; it is only reported to Crashlytics
                        // with the category id.
                        Crashlytics.logException(new RuntimeException("User object returned in Channels Activity. Category Id: " + mCategory.getId()));
                    }
                }
            }, null, true, true);

            channelsRecyclerView.setAdapter(mChannelsAdapter);

            final View channelsContainer = findViewById(R.id.channels_container);

            final View channelsForegroundGradient = findViewById(R.id.channels_foreground_gradient);
            channelsForegroundGradient.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.parseColor(mCategory.getGradientStart()), Color.parseColor(mCategory.getGradientEnd())}));

            // Cross-fades the channel strip against its gradient overlay as the app bar collapses.
            mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

                @Override
                public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                    LogUtils.d(TAG, "onOffsetChanged() called with: appBarLayout = [" + appBarLayout.getTotalScrollRange() + "], verticalOffset = [" + verticalOffset + "]");

                    // Fraction of the app bar scrolled away, from 0 when fully expanded to 1 when
                    // fully collapsed.
                    float offset = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();

                    // Both alphas move at twice the scroll rate, so the fade finishes halfway:
                    // with a range of 400 and an offset of -100, offset is 0.25, the strip is at
                    // 0.5 and the overlay at 0.5; at -200 the strip reaches 0 and the overlay 1.
                    channelsContainer.setAlpha(1.0f - (2 * offset));
                    channelsForegroundGradient.setAlpha(2 * offset);
                }
            };

            // Loader 0 reads every interest category; onLoadFinished then enables the favourite
            // menu.
            getLoaderManager().restartLoader(0, null, this);

            LogUtils.d(TAG, "<<< onCreate");
        }
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "onStart >>> ");

        super.onStart();

        // Listeners added here are removed in onStop, so they only fire while the activity is
        // visible.
        mViewPager.addOnPageChangeListener(this);

        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar_container);
        appBar.addOnOffsetChangedListener(mOnOffsetChangedListener);

        // The player panel is pushed down by the status bar height on Lollipop and above.
        if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.LOLLIPOP)) {
            setTopMarginOnThePlayer();
        }

        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.d(TAG, "onCreateOptionsMenu >>> " + mCategory.isSelected());

        if (mCursorDone) {
            // category_faved is shown when the category is already selected and category_not_fav
            // otherwise; both ids lead to the same toggle in onOptionsItemSelected.
            int menuResource = mCategory.isSelected() ? R.menu.category_faved : R.menu.category_not_fav;
            getMenuInflater().inflate(menuResource, menu);
        }

        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(this, CategoriesProvider.CONTENT_URI.buildUpon().appendPath("interests").build(), null, null, null, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");

        // Each delivery builds a fresh list, so repeated loads never duplicate entries.
        mCategories = new ArrayList<>(cursor.getCount());

        Category category;
        while (cursor.moveToNext()) {
            category = CategoriesTable.fromCursor(cursor);
            // The row matching this screen's category is replaced by mCategory itself, so toggling
            // mCategory changes the list that updateFavoritedCategories writes and sends.
            mCategories.add(category.getId() == mCategory.getId() ? mCategory : category);
        }

        mCursorDone = true;
        // Rebuilds the menu now that mCursorDone is true, making the favourite item appear.
        invalidateOptionsMenu();

        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Gives the player view a top margin equal to the status bar height and keeps its other
     * margins at zero.
     */
    private void setTopMarginOnThePlayer() {
        LogUtils.d(TAG, "setTopMarginOnThePlayer >>> ");

        View playerView = findViewById(R.id.panel_view);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)playerView.getLayoutParams();
        layoutParams.setMargins(0, UiUtils.getStatusBarHeight(this), 0, 0);

        playerView.setLayoutParams(layoutParams);

        LogUtils.d(TAG, "<<< setTopMarginOnThePlayer");
    }

    /**
     * Sends three analytics events for one channel tap: the source screen, the channel, and the
     * channel together with this category's title.
     */
    private void sendOnItemClickedEvents(final String itemClicked) {
        LogUtils.d(TAG, "sendOnItemClickedEvents >>>");

        EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel From", "Category", itemClicked);
        EvdeTecGoogleAnalytics.reportChannelEvent("Go To Channel", itemClicked);

        EvdeTecGoogleAnalytics.reportExploreEvent("Go To Channel", itemClicked + " from " + mCategory.getTitle());

        LogUtils.d(TAG, "<<< sendOnItemClickedEvents");
    }

    /**
     * Handles the recommended-channels reply on the main thread, fills the strip and stops the
     * loading animation.
     */
    public void onEventMainThread(final RetrieveCategoryRecommendedEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>>");

        // The event is removed from the sticky store so it is not delivered again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);

        mChannels.clear();
        // The result is added through a raw Collection cast; each entry then goes to the adapter
        // as an ApiDataType.
        mChannels.addAll((Collection) event.getResult());
        mChannelsAdapter.notifyDataSetChanged();

        ImageView mImageViewFilling = (ImageView) findViewById(R.id.channels_progress_bar);
        mImageViewFilling.setVisibility(View.GONE);

        AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewFilling.getBackground();
        animationDrawable.stop();

        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    @Override
    protected void onStop() {
        mViewPager.removeOnPageChangeListener(this);
        ((AppBarLayout) findViewById(R.id.appbar_container)).removeOnOffsetChangedListener(mOnOffsetChangedListener);

        super.onStop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Switching pages ends any running action mode, since the selection belongs to the page it
        // started on.
        finishActionMode();
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // do nothing
    }

    @Override
    public void addActionItemClicked() {
        LogUtils.d(TAG, "addActionItemClicked >>>");

        // Forwards the action to the fragment on the current page, but only if it is attached.
        BaseFragment fragment = (BaseFragment) mAdapter.getItem(mViewPager.getCurrentItem());

        if (fragment != null && fragment.isAdded()) {
            fragment.addActionItemClicked();
        }

        LogUtils.d(TAG, "<<< addActionItemClicked");
    }

    @Override
    public void downloadActionItemClicked() {
        LogUtils.d(TAG, "downloadActionItemClicked >>>");

        BaseFragment fragment = (BaseFragment) mAdapter.getItem(mViewPager.getCurrentItem());

        if (fragment != null && fragment.isAdded()) {
            fragment.downloadActionItemClicked();
        }

        LogUtils.d(TAG, "<<< downloadActionItemClicked");
    }

    @Override
    public void actionModeFinished() {
        LogUtils.d(TAG, "actionModeFinished >>>");

        // Only pages 0 and 1 are told the action mode finished; page 2 is not notified.
        BaseFragment fragment = (BaseFragment) mAdapter.getItem(0);

        if (fragment != null && fragment.isAdded()) {
            fragment.onActionModeFinished();
        }

        fragment = (BaseFragment) mAdapter.getItem(1);

        if (fragment != null && fragment.isAdded()) {
            fragment.onActionModeFinished();
        }

        LogUtils.d(TAG, "<<< actionModeFinished");
    }

    /**
     * When the flag is false, page 2 is dropped and the tabs are rebuilt so the tab strip matches
     * the two remaining pages.
     */
    public void updateWithSubCategoriesFound(boolean recommendedChannelsFound) {
        if (!recommendedChannelsFound) {
            mAdapter.removeFragment(2);
            mAdapter.notifyDataSetChanged();

            UiUtils.setupTabLayoutWithViewPager((TabLayout) findViewById(R.id.tabs), mViewPager);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {
            case R.id.favourite_category:
            case R.id.unfavourite_category:

                // The label is chosen before toggling, so it names the action taken: a selected
                // category reports "UnFavourited Category".
                EvdeTecGoogleAnalytics.reportFavouriteEvent(mCategory.isSelected() ? "UnFavourited Category" : "Favourited Category", mCategory.getTitle());

                // The toggle changes mCategory and, through the shared reference, its entry in
                // mCategories before the store is rewritten.
                mCategory.toggle();
                invalidateOptionsMenu();
                updateFavoritedCategories();

                handled = true;
                break;

            case android.R.id.home:
                onBackPressed();

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }

        return handled;
    }

    /**
     * Resets the stored selection, then inserts content values for every loaded category, then
     * sends the ids of the selected ones to the server; the reset has to come before the insert.
     */
    private void updateFavoritedCategories() {
        LogUtils.d(TAG, "updateFavoritedCategories >>>");

        Uri uri = CategoriesProvider.CONTENT_URI.buildUpon().appendPath("reset").build();

        getContentResolver().update(uri, null, null, null);

        uri = CategoriesProvider.CONTENT_URI.buildUpon().appendPath("selected").build();

        getContentResolver().bulkInsert(uri, Category.getContentValuesFromCollection(mCategories));

        HTTPClient.getInstance().sendSelectedCategories(CategoryUtils.getIdsOfSelectedCategories(mCategories));

        LogUtils.d(TAG, "<<< updateFavoritedCategories");
    }
}
