/*
 * Onboarding screen that shows recommended channels in a two-column grid, lets the user select
 * them, and follows the selected ones before moving to the main screen. When it starts with no
 * channels, it loads the selected categories through a loader and sends their ids to HTTPClient to
 * request recommendations. It then restarts a second loader that reads the recommended channels
 * into mChannels and the adapter. The floating action button's selected state tracks whether any
 * channel is selected. The button, or dismissing an API error alert, follows every selected
 * channel, reports onboarding analytics and opens MainActivity.
 */
package com.evdetec.ui.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.RecommendedFollowsEvent;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.provider.ChannelsProvider;
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.database.table.ChannelsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.RecommendedChannelsAdapter;
import com.evdetec.ui.adapter.viewholder.RecommendedChannelViewHolder;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RecommendedChannelsActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, RecommendedChannelsAdapter.OnItemClickListener {

    private static final String TAG = RecommendedChannelsActivity.class.getSimpleName();

    public static final String RECOMMENDED_CHANNELS =
            "com.evdetec.ui.activity.RecommendedChannelsActivity.RECOMMENDED_CHANNELS";

    /**
     * Loader ids: the first queries the selected categories, the second the recommended channels;
     * onCreateLoader and onLoadFinished branch on them.
     */
    public static final int GET_ALL_SELECTED_CATEGORIES = 0;
    public static final int GET_RECOMMENDED_CHANNELS = 1;

    protected RecyclerView mRecyclerView;
    protected RecommendedChannelsAdapter mAdapter;
    /**
     * List shared with the adapter; selection counts, the follow requests in goToMain and the
     * analytics all read it, so it must be the same data the adapter shows.
     */
    protected ArrayList<Channel> mChannels;

    /**
     * Cursor row count from the last non-empty channels load; it is read only for the
     * missed-suggestions analytics figure.
     */
    private int numberOfChannelsRecommended;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories_selection_and_recommended_channels);
        setTimeOpenScreen();
        usesEventBus();

        // Restoring works only where onSaveInstanceState wrote the list, which it skips on Android
        // N and later.
        if (savedInstanceState != null) {
            mChannels = savedInstanceState.getParcelableArrayList(RECOMMENDED_CHANNELS);
        }
        if (mChannels == null) {
            mChannels = new ArrayList<>(0);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mAdapter = new RecommendedChannelsAdapter(this, mChannels, this);
        mAdapter.setHasStableIds(true);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // The grid has two columns and the adapter decides per position whether an item takes one
        // or both; a span of 2 makes that row a single full-width item.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                return mAdapter.getItemColSpan(position);
            }
        });

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        final FloatingActionButton fabView = (FloatingActionButton) findViewById(R.id.fab);
        // Forces the button to be fully shown, whatever scale, alpha or visibility the layout
        // gives it.
        fabView.setScaleX(1.0f);
        fabView.setScaleY(1.0f);
        fabView.setAlpha(1.0f);
        fabView.setVisibility(View.VISIBLE);

        // Loading starts whenever there are no channels. A recreated activity keeps a restored
        // list and does not query again.
        if (mChannels.size() == 0) {
            getLoaderManager().initLoader(GET_ALL_SELECTED_CATEGORIES, null, this);
        }

        LogUtils.d(TAG, "<<< onCreate");
    }

    /**
     * Save current open screen time in order to send on boarding tags.
     */
    private void setTimeOpenScreen() {
        LogUtils.d(TAG, "setTimeOpenScreen >>>");

        // Stored in whole seconds; for example 12,345 ms becomes 12.
        long now = System.currentTimeMillis() / 1000;
        SharedPrefs.getInstance().setEnteredFollowsScreenTime(now);

        LogUtils.d(TAG, "<<< setTimeOpenScreen");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState >>>");
        super.onSaveInstanceState(outState);

        // On Android N and later the list is not saved, so a recreated activity starts with an
        // empty list and loads again.
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.N)) {
            outState.putParcelableArrayList(RECOMMENDED_CHANNELS, mChannels);
        }

        LogUtils.d(TAG, "<<< onSaveInstanceState");
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        LogUtils.d(TAG, "onCreateLoader >>>");

        // Stays null for an unknown id, and null is then returned.
        CursorLoader cursorLoader = null;

        switch (id) {
            case GET_ALL_SELECTED_CATEGORIES:
                // Both queries select rows by a path segment appended to the provider URI rather
                // than by selection arguments.
                cursorLoader = new CursorLoader(this,
                        CategoriesProvider.CONTENT_URI.buildUpon().appendPath("selected").build(),
                        null, null, null, null);
                break;

            case GET_RECOMMENDED_CHANNELS:
                cursorLoader = new CursorLoader(this,
                        ChannelsProvider.CONTENT_URI.buildUpon().appendPath("all_recommended_channels")
                                .build(), null, null, null, null);
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");

        switch (loader.getId()) {
            case GET_ALL_SELECTED_CATEGORIES:
                // The dialog stays up until the channels load, a RecommendedFollowsEvent or an
                // ApiErrorEvent dismisses it.
                showProgressDialog();

                // Collects the id of every selected category row; an empty cursor yields an empty
                // list, which is still sent.
                final ArrayList<Long> categories = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    categories.add(CategoriesTable.fromCursor(cursor).getId());
                }
                // The network request and the local channels query start together; restartLoader
                // discards any existing channels loader so a fresh query runs.
                HTTPClient.getInstance().retrieveRecommendedFollows(categories);

                getLoaderManager().restartLoader(GET_RECOMMENDED_CHANNELS, null, this);
                break;

            case GET_RECOMMENDED_CHANNELS:
                dismissProgressDialog();

                // An empty result leaves the dialog dismissed but keeps the current list and count
                // unchanged.
                if (cursor.getCount() == 0) {
                    return;
                }
                mChannels = new ArrayList<>(cursor.getCount());
                numberOfChannelsRecommended = cursor.getCount();

                while (cursor.moveToNext()) {
                    final Channel channel = ChannelsTable.fromCursor(cursor);
                    // Every channel starts selected when this screen was opened from the
                    // onboarding flow or onboarding is not yet finished; otherwise the stored
                    // selection is kept.
                    if (getIntent().getBooleanExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.ON_BOARDING", false) ||
                            !SharedPrefs.getInstance().getOnBoardingFinished()) {
                        channel.setSelected(true);
                    }
                    mChannels.add(channel);
                }

                // The adapter is handed the new list so that it and mChannels hold the same object
                // for counting and following.
                mAdapter.changeData(mChannels);
                adjustFAB();
                break;
        }

        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        LogUtils.d(TAG, "onLoaderReset >>>");

        LogUtils.d(TAG, "<<< onLoaderReset");
    }

    /**
     * Removed from the sticky cache so it is not delivered again to a later subscriber; its only
     * effect here is closing the progress dialog.
     */
    public void onEventMainThread(final RecommendedFollowsEvent recommendedFollowsEvent) {
        LogUtils.d(TAG, "onCreate >>>");
        EventBus.getDefault().removeStickyEvent(recommendedFollowsEvent);

        dismissProgressDialog();

        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public void onEventMainThread(final ApiErrorEvent apiErrorEvent) {
        LogUtils.e(TAG, "ApiErrorEvent received >>> Status: " + apiErrorEvent.getErrorType());
        EventBus.getDefault().removeStickyEvent(apiErrorEvent);

        dismissProgressDialog();

        UiUtils.createAlertDialog(RecommendedChannelsActivity.this, apiErrorEvent.getTitle(RecommendedChannelsActivity.this),
                apiErrorEvent.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToMain();
                    }
                });

        LogUtils.d(TAG, "<<< ApiErrorEvent received!");
    }

    @Override
    public void onTooltipClicked(final boolean happyWithThat) {
        LogUtils.d(TAG, "onTooltipClicked >>>");

        // Declining clears every selection and redraws the grid; accepting keeps the selections
        // and only reports the choice.
        if (!happyWithThat) {
            for (final Channel channel : mChannels) {
                channel.setSelected(false);
            }
            mAdapter.notifyDataSetChanged();
            EvdeTecGoogleAnalytics.reportOnboardingEvent("Clear Pressed");
        } else {
            EvdeTecGoogleAnalytics.reportOnboardingEvent("OK Pressed");
        }

        LogUtils.d(TAG, "<<< onTooltipClicked");
    }

    @Override
    public void onItemSelected(final int position) {
        adjustFAB();
    }

    @Override
    public void onItemDetailsClicked(final int position, final boolean isSelected, final View view, final String imageUrl,
                                     final String title, final String category, final String description) {
        LogUtils.d(TAG, "onItemDetailsClicked >>>");
        final Intent intent = new Intent(this, RecommendedChannelDetailsActivity.class);
        intent.putExtra(RecommendedChannelDetailsActivity.IMAGE_URL, imageUrl);
        intent.putExtra(RecommendedChannelDetailsActivity.TITLE, title);
        intent.putExtra(RecommendedChannelDetailsActivity.CATEGORY, category);
        intent.putExtra(RecommendedChannelDetailsActivity.DESCRIPTION, description);
        // Position and current selection are passed so the details screen can hide or show its
        // button and hand the position back.
        intent.putExtra(RecommendedChannelDetailsActivity.POSITION, position);
        intent.putExtra(RecommendedChannelDetailsActivity.IS_SELECTED, isSelected);

        // Each shared view is taken from the clicked item's view holder and paired with a
        // transition-name string resource.
        Pair<View, String> pair1 = Pair.create(
                ((RecommendedChannelViewHolder) mRecyclerView.getChildViewHolder(view)).getImageView(),
                getString(R.string.transition_category_banner));
        Pair<View, String> pair2 = Pair.create(
                ((RecommendedChannelViewHolder) mRecyclerView.getChildViewHolder(view)).getTitleView(),
                getString(R.string.transition_category_title));
        Pair<View, String> pair3 = Pair.create(
                ((RecommendedChannelViewHolder) mRecyclerView.getChildViewHolder(view)).getCategoryView(),
                getString(R.string.transition_category_title));
        Pair<View, String> pair4 = Pair.create(
                ((RecommendedChannelViewHolder) mRecyclerView.getChildViewHolder(view)).getTextContainerView(),
                getString(R.string.transition_category_text_container));

        final ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, pair1, pair2, pair3, pair4);

        // Started for a result so that a confirmation on the details screen comes back through
        // onActivityResult.
        ActivityCompat.startActivityForResult(this, intent, RecommendedChannelDetailsActivity.REQUEST_CODE,
                options.toBundle());

        EvdeTecGoogleAnalytics.reportOnboardingEvent("More Info Pressed", title);

        LogUtils.d(TAG, "<<< onItemDetailsClicked");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {// check request and error code
        LogUtils.d(TAG, "onActivityResult >>>");

        switch (requestCode) {
            case RecommendedChannelDetailsActivity.REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // An OK result toggles the item at the returned position, with -1 used if
                        // the extra is absent; any other result code is ignored.
                        mAdapter.toggleItem(data.getIntExtra(RecommendedChannelDetailsActivity.POSITION, -1));

                        LogUtils.d(TAG, "<<< onActivityResult");
                        return;

                    default:
                        LogUtils.d(TAG, "<<< onActivityResult");
                        return;
                }

            default:
                break;
        }

        LogUtils.d(TAG, "<<< onActivityResult");
    }

    /**
     * Adjust the FAB checked icon according to the number of selected channels.
     */
    protected void adjustFAB() {
        LogUtils.d(TAG, "adjustFAB >>>");

        // For example, three selected channels give a selected button and zero give an unselected
        // one.
        final boolean followed = getSelectedCategoriesCount() > 0;

        final FloatingActionButton fabView = (FloatingActionButton) findViewById(R.id.fab);
        fabView.setSelected(followed);

        LogUtils.d(TAG, "<<< adjustFAB");
    }

    /**
     * Gets the number of selected channels.
     *
     * @return the number of selected channels
     */
    protected int getSelectedCategoriesCount() {
        LogUtils.d(TAG, "getSelectedCategoriesCount >>>");

        // Counts channels, not categories, whose isSelected flag is set.
        int selectedCategories = 0;
        for (final Channel channel : mChannels) {
            if (channel.isSelected()) {
                ++selectedCategories;
            }
        }

        LogUtils.d(TAG, "<<< getSelectedCategoriesCount");
        return selectedCategories;
    }

    @Override
    public void onClick(final View view) {
        LogUtils.d(TAG, "onClick >>> " + view);

        switch (view.getId()) {
            case R.id.fab:
                goToMain();
                break;

            default:
                break;
        }

        LogUtils.d(TAG, "<<< onClick");
    }

    private void goToMain() {
        LogUtils.d(TAG, "goToMain >>>");

        // Sends one follow request and one analytics event per selected channel; none are sent if
        // nothing is selected.
        for (final Channel channel : mChannels) {
            if (channel.isSelected()) {
                HTTPClient.getInstance().createFollowing(channel.getId());
                EvdeTecGoogleAnalytics
                        .reportOnboardingEvent("Follows Picked", channel.getId() + " | " + channel.getTitle());
            }
        }

        sendEndOfOnBoardingEvents();

        final Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP plus finishAffinity end this task's activities of the same affinity, and the
        // main screen receives every extra this screen was started with.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(getIntent());

        startActivity(intent);
        ActivityCompat.finishAffinity(this);

        LogUtils.d(TAG, "<<< goToMain");
    }

    /**
     * Send end of on boarding tag with all the on boarding related information.
     */
    private void sendEndOfOnBoardingEvents() {
        LogUtils.d(TAG, "sendEndOfOnBoardingEvents >>>");

        EvdeTecGoogleAnalytics.reportOnboardingEvent("On Boarding Complete");
        EvdeTecGoogleAnalytics
                .reportOnboardingEvent("How Many Follows Picked", String.valueOf(getSelectedCategoriesCount()));

        // For example, 10 recommended and 7 selected report 3.
        int suggestedMissed = numberOfChannelsRecommended - getSelectedCategoriesCount();
        EvdeTecGoogleAnalytics.reportOnboardingEvent("Delta Follows suggested", String.valueOf(suggestedMissed));

        // Elapsed time is measured from the stored categories-screen entry time, not from the time
        // setTimeOpenScreen saves.
        long nowTime = System.currentTimeMillis() / 1000;
        String secondsScreenOpened =
                DateUtils.getOnBoardingTimeElapsed(nowTime, SharedPrefs.getInstance().getEnteredCategoriesScreenTime());
        EvdeTecGoogleAnalytics.reportOnboardingEvent("Total On Boarding Time Edited", secondsScreenOpened);

        LogUtils.d(TAG, "<<< sendEndOfOnBoardingEvents");
    }
}
