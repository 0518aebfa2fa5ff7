/*
 * Shows recommended channels in a two-column grid, lets the user select some, and sends the
 * selection to be followed. Data moves through two loader steps: the selected-category loader
 * yields category ids, which go to HTTPClient for recommendations, and then the channel loader
 * reads recommended channels from the provider into mChannels and the adapter. Results arrive over
 * EventBus: a recommendations event reloads the channels, a created-follows event requests fresh
 * data, and an API error closes the progress dialog and shows an alert. The host must be a
 * MainActivity, whose floating button is shown only while at least one channel is selected.
 */
package com.evdetec.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.CreateRecommendedFollowsEvent;
import com.evdetec.api.event.RecommendedFollowsEvent;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.provider.ChannelsProvider;
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.database.table.ChannelsTable;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.RecommendedChannelDetailsActivity;
import com.evdetec.ui.adapter.RecommendedChannelsAdapter;
import com.evdetec.ui.adapter.viewholder.RecommendedChannelViewHolder;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RecommendedChannelsFragment extends BaseFragment implements RecommendedChannelsAdapter.OnItemClickListener,
                                                                         LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on them, so they must stay distinct.
     */
    public static final int GET_ALL_SELECTED_CATEGORIES = 0;
    public static final int GET_RECOMMENDED_CHANNELS = 1;

    private static final String TAG = RecommendedChannelsFragment.class.getSimpleName();

    /**
     * Held on the fragment instance, so it outlives the view being destroyed and recreated;
     * onViewCreated uses its size to decide whether loading must run again.
     */
    protected ArrayList<Channel> mChannels;

    protected RecyclerView mRecyclerView;
    protected RecommendedChannelsAdapter mAdapter;

    /**
     * Ids of the selected categories read by the first loader, kept so the created-follows handler
     * can ask for recommendations again; null until that loader has finished.
     */
    private ArrayList<Long> mCategoryIds;

    public RecommendedChannelsFragment() {

    }

    public static RecommendedChannelsFragment newInstance(Bundle args) {
        RecommendedChannelsFragment recommendFragment = new RecommendedChannelsFragment();
        recommendFragment.setArguments(args);

        return recommendFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_categories_selection_and_recommended_channels, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onViewCreated >>>");

        super.onViewCreated(view, savedInstanceState);
        usesEventBus();

        // On a first view the list is empty, so the adapter has something to bind; on a later view
        // it still holds loaded channels, which are shown without reloading.
        if(mChannels == null) {
            mChannels = new ArrayList<>(0);
        }

        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        mAdapter = new RecommendedChannelsAdapter(getActivity(), mChannels, this, false);
        // RecyclerView refuses this flag once the adapter has observers, so it must come before
        // setAdapter below.
        mAdapter.setHasStableIds(true);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // Each item's width comes from the adapter: a span of 1 fills one of the 2 columns, and a
        // span of 2 fills the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemColSpan(position);
            }
        });

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Loading starts only when nothing is held, so returning to the page keeps earlier results
        // and selections instead of querying again.
        if(mChannels.size() == 0) {
            getLoaderManager().initLoader(GET_ALL_SELECTED_CATEGORIES, null, this);
        }

        LogUtils.d(TAG, "<<< onViewCreated");
    }

    @Override
    public void onClick(View v) {}

    @Override
    public String getTitle() {
        return getString(R.string.recommended);
    }

    @Override
    public boolean isPagerFragment() {
        return true;
    }

    @Override
    public void onTooltipClicked(boolean happyWithThat) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LogUtils.d(TAG, "onCreateLoader >>>");

        CursorLoader cursorLoader = null;

        // Both queries pass null projection, selection and sort order, so the provider path alone
        // decides the rows and their order; an unknown id yields null.
        switch (id) {
            case GET_ALL_SELECTED_CATEGORIES:
                cursorLoader = new CursorLoader(
                        getActivity(),
                        CategoriesProvider.CONTENT_URI
                                .buildUpon()
                                .appendPath("selected")
                                .build(),
                        null,
                        null,
                        null,
                        null
                );
                break;

            case GET_RECOMMENDED_CHANNELS:
                cursorLoader = new CursorLoader(
                        getActivity(),
                        ChannelsProvider.CONTENT_URI
                                .buildUpon()
                                .appendPath("all_recommended_channels")
                                .build(),
                        null,
                        null,
                        null,
                        null
                );
                break;

        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtils.d(TAG, "onLoadFinished >>>");

        switch(loader.getId()) {
        case GET_ALL_SELECTED_CATEGORIES:
            // Shown here and dismissed when the channel loader finishes or when an API error
            // arrives.
            showProgressDialog();

            mCategoryIds = new ArrayList<>(data.getCount());
            // Rewinds first because a loader may deliver a cursor that has already been read, for
            // example when the same cursor is handed over again.
            data.moveToPosition(-1);
            while(data.moveToNext()) {
                mCategoryIds.add(CategoriesTable.fromCursor(data).getId());
            }

            // The network request and the local channel query run side by side; the channel loader
            // reads whatever the provider holds now, and the RecommendedFollowsEvent handler
            // restarts it to read again.
            HTTPClient.getInstance().retrieveRecommendedFollows(mCategoryIds);

            // restartLoader rather than initLoader, so a second pass through this branch drops the
            // old channel query and runs it anew.
            getLoaderManager().restartLoader(GET_RECOMMENDED_CHANNELS, null, this);
            break;

        case GET_RECOMMENDED_CHANNELS:
            dismissProgressDialog();

            // With no rows, mChannels and the adapter keep their current contents, so an empty
            // reload does not clear a list already on screen.
            if(data.getCount() == 0) {
                return;
            }

            // A fresh list replaces the old one instead of clearing it, and the adapter receives
            // it through changeData.
            mChannels = new ArrayList<>(data.getCount());
            data.moveToPosition(-1);
            while(data.moveToNext()) {
                mChannels.add(ChannelsTable.fromCursor(data));
            }

            mAdapter.changeData(mChannels);
            break;

        }

        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Removing the sticky event keeps it from being delivered again to a later registration. The
     * handler then requests recommendations again with the stored category ids, skipped while the
     * category loader has not finished, and requests followings with the fixed arguments 1 and 20.
     */
    public void onEventMainThread(CreateRecommendedFollowsEvent event) {
        LogUtils.d(TAG, "onEventMainThread CreateRecommendedFollowsEvent event >>>");
        EventBus.getDefault().removeStickyEvent(event);

        if(mCategoryIds != null) {
            HTTPClient.getInstance().retrieveRecommendedFollows(mCategoryIds);
        }

        HTTPClient.getInstance().retrieveChannelAndUserFollowings(1, 20);

        LogUtils.d(TAG, "<<< onEventMainThread CreateRecommendedFollowsEvent event");
    }

    /**
     * Hides the floating button and rereads the recommended channels from the provider, which
     * replaces mChannels in onLoadFinished.
     */
    public void onEventMainThread(RecommendedFollowsEvent event) {
        LogUtils.d(TAG, "onEventMainThread RecommendedFollowsEvent event >>>");
        EventBus.getDefault().removeStickyEvent(event);

        ((MainActivity)getActivity()).hideFab();

        getLoaderManager().restartLoader(GET_RECOMMENDED_CHANNELS, null, this);

        LogUtils.d(TAG, "<<< onEventMainThread RecommendedFollowsEvent event");
    }

    /**
     * Closes the progress dialog left open by the category loader or by onFabClicked, then shows
     * the event's title and message in an alert whose button only dismisses it.
     */
    public void onEventMainThread(ApiErrorEvent apiErrorEvent) {
        LogUtils.e(TAG, "onEventMainThread ApiErrorEvent received >>> " + ("Status: " + apiErrorEvent.getErrorType()));
        EventBus.getDefault().removeStickyEvent(apiErrorEvent);

        dismissProgressDialog();

        UiUtils.createAlertDialog(getActivity(),
                apiErrorEvent.getTitle(getActivity()),
                apiErrorEvent.getMessage(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        LogUtils.d(TAG, "<<< onEventMainThread ApiErrorEvent received");
    }

    /**
     * The position is not used; the button state depends on a count over all of mChannels. For
     * example, 5 channels with 2 selected shows it, and unselecting both hides it.
     */
    @Override
    public void onItemSelected(int position) {
        LogUtils.d(TAG, "onItemSelected >>>");

        if(getSelectedRecommendedChannelsCount() > 0) {
            ((MainActivity)getActivity()).showFab();

        } else {
            ((MainActivity)getActivity()).hideFab();
        }

        LogUtils.d(TAG, "<<< onItemSelected");
    }

    @Override
    public void onItemDetailsClicked(int position, boolean isSelected, View v, String imageURL, String titleText, String categoryText, String descriptionText) {
        LogUtils.d(TAG, "onItemDetailsClicked >>>");

        Intent intent = new Intent(getActivity(), RecommendedChannelDetailsActivity.class);
        intent.putExtra("com.evdetec.ui.activity.RecommendedChannelDetailsActivity.IMAGE_URL", imageURL);
        intent.putExtra("com.evdetec.ui.activity.RecommendedChannelDetailsActivity.TITLE", titleText);
        intent.putExtra("com.evdetec.ui.activity.RecommendedChannelDetailsActivity.CATEGORY", categoryText);
        intent.putExtra("com.evdetec.ui.activity.RecommendedChannelDetailsActivity.DESCRIPTION", descriptionText);
        intent.putExtra("com.evdetec.ui.activity.RecommendedChannelDetailsActivity.POSITION", position);
        intent.putExtra("com.evdetec.ui.activity.RecommendedChannelDetailsActivity.IS_SELECTED", isSelected);

        // getChildViewHolder needs v to be an item's root view inside mRecyclerView. The four
        // views are paired with transition names from string resources, and the details screen's
        // views must carry the same names for the shared-element animation to match them.
        Pair<View, String> sharedElementBanner = Pair.create(((RecommendedChannelViewHolder)mRecyclerView.getChildViewHolder(v)).getImageView(),
                getString(R.string.transition_category_banner));
        Pair<View, String> sharedElementPodcastTitle = Pair.create(((RecommendedChannelViewHolder)mRecyclerView.getChildViewHolder(v)).getTitleView(),
                getString(R.string.transition_category_podcast_title));
        Pair<View, String> sharedElementCategory = Pair.create(((RecommendedChannelViewHolder)mRecyclerView.getChildViewHolder(v)).getCategoryView(),
                getString(R.string.transition_category_title));
        Pair<View, String> sharedElementTextContainer = Pair.create(((RecommendedChannelViewHolder)mRecyclerView.getChildViewHolder(v)).getTextContainerView(),
                getString(R.string.transition_category_text_container));

        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                sharedElementBanner,
                sharedElementPodcastTitle,
                sharedElementCategory,
                sharedElementTextContainer);

        // Started through the activity with request code 1, the value onActivityResult checks.
        ActivityCompat.startActivityForResult(getActivity(),
                intent,
                1,
                activityOptionsCompat.toBundle());

        LogUtils.d(TAG, "<<< onItemDetailsClicked");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult >>>");

        // Only request code 1 with result -1 (Activity.RESULT_OK) toggles an item; any other
        // result leaves the selection as it was. The position extra falls back to -1 when it is
        // missing.
        switch(requestCode) {
        case 1:
            switch(resultCode) {
            case -1:
                if(mAdapter != null) {
                    mAdapter.toggleItem(data.getIntExtra("com.evdetec.ui.activity.RecommendedChannelDetailsActivity.POSITION", -1));
                }

                LogUtils.d(TAG, "<<< onActivityResult");
                return;

            default:
                LogUtils.d(TAG, "<<< onActivityResult");
                return;

            }

        }

        LogUtils.d(TAG, "<<< onActivityResult");
    }

    /**
     * Returns 0 when mChannels is null; otherwise counts the channels whose isSelected is true, so
     * 4 loaded with 1 selected gives 1.
     */
    public int getSelectedRecommendedChannelsCount() {
        int selectedRecommendedChannelsCount = 0;

        if(mChannels != null) {
            for(Channel channel : mChannels) {
                if(channel.isSelected()) {
                    selectedRecommendedChannelsCount++;
                }

            }

        }

        return selectedRecommendedChannelsCount;
    }

    /**
     * Shows the progress dialog, which the API error handler closes, and passes the whole
     * mChannels list, selected and unselected alike, to createFollowings.
     */
    @Override
    public void onFabClicked() {
        LogUtils.d(TAG, "onFabClicked >>>");

        showProgressDialog();
        HTTPClient.getInstance().createFollowings(mChannels);

        LogUtils.d(TAG, "<<< onFabClicked");
    }

}
