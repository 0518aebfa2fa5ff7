/*
 * Lets the user choose interest categories from a two-column grid and save the choice. The grid is
 * filled by a loader over the stored interest categories, while favourited categories are also
 * requested from the server. Tapping a category shows the save button only when at least one
 * category is selected. Saving resets the stored selection, inserts every category's values, sends
 * the selected ids, and shows a progress dialog that either an API error or a
 * RecommendedFollowsEvent dismisses. The list is saved in the instance state only below Android N.
 */
package com.evdetec.ui.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Category;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.api.event.RecommendedFollowsEvent;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.ui.adapter.CategoriesAdapter;
import com.evdetec.util.AnimationUtils;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.CategoryUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CategoryInterestsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, CategoriesAdapter.OnItemClickListener {

    private static final String TAG = CategoryInterestsActivity.class.getSimpleName();

    public static final String CATEGORIES = "com.evdetec.ui.activity.CategoryInterestsActivity.CATEGORIES";

    private ArrayList<Category> mCategories;

    private RecyclerView mRecyclerView;

    private CategoriesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_follows_ers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ab_ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.interests));

        // A list restored here is shown until the loader delivers, which replaces it.
        if (savedInstanceState != null) {
            mCategories = savedInstanceState.getParcelableArrayList(CATEGORIES);
        }

        if (mCategories == null) {
            mCategories = new ArrayList<>(0);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setNestedScrollingEnabled(false);

        setActionModeStartRecyclerView(mRecyclerView);

        // The adapter starts with the current list and later receives each new list through
        // changeData.
        mAdapter = new CategoriesAdapter(this, -1, mCategories, this);
        mAdapter.setHasStableIds(true);

        GridLayoutManager gridlManager = new GridLayoutManager(this, 2);

        mRecyclerView.setLayoutManager(gridlManager);
        mRecyclerView.setAdapter(mAdapter);
        // The listener reads the mCategories field on every layout, so it always uses the latest
        // list from the loader.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                UiUtils.updateRecyclerViewScrolling(mRecyclerView, mCategories);
            }
        });

        // The result is not handled in this class; the grid content comes from the loader started
        // next.
        HTTPClient.getInstance().retrieveFavouritedCategories();

        getLoaderManager().restartLoader(0, null, this);

        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(this, CategoriesProvider.CONTENT_URI.buildUpon().appendPath("interests").build(), null, null, null, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");

        // A new list replaces the old one on each delivery, and it is handed to the adapter via
        // changeData.
        mCategories = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            mCategories.add(CategoriesTable.fromCursor(cursor));
        }

        mAdapter.changeData(mCategories);

        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing
    }

    /**
     * Returning true tells the base activity this screen receives bus events, so the two
     * onEventMainThread handlers can run.
     */
    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The category list is written to the saved state only on versions below N.
        if (!BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.N)) {
            outState.putParcelableArrayList(CATEGORIES, mCategories);
        }
    }

    @Override
    public void onClick(View view) {
        LogUtils.d(TAG, "onClick >>>");

        switch (view.getId()) {

            // Shows the progress dialog first; it is dismissed only by one of the two event
            // handlers below.
            case R.id.fab:
                showProgressDialog();

                // Clears the stored selection before bulk-inserting content values for every
                // category, so deselected categories are stored as such.
                Uri uri = CategoriesProvider.CONTENT_URI.buildUpon().appendPath("reset").build();

                getContentResolver().update(uri, null, null, null);

                uri = CategoriesProvider.CONTENT_URI.buildUpon().appendPath("selected").build();

                getContentResolver().bulkInsert(uri, Category.getContentValuesFromCollection(mCategories));

                HTTPClient.getInstance().sendSelectedCategories(CategoryUtils.getIdsOfSelectedCategories(mCategories));
                break;
        }

        LogUtils.d(TAG, "<<< onClick");
    }

    /**
     * An API error only dismisses the progress dialog; the save button stays visible so the user
     * can try again.
     */
    @Override
    public void onEventMainThread(final ApiErrorEvent apiErrorEvent) {
        LogUtils.d(TAG, "onEventMainThread >>>");

        EventBus.getDefault().removeStickyEvent(apiErrorEvent);

        dismissProgressDialog();

        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    /**
     * A successful follow-up hides the save button, since the selection has been sent.
     */
    public void onEventMainThread(RecommendedFollowsEvent event) {
        LogUtils.d(TAG, "onEventMainThread >>>");

        EventBus.getDefault().removeStickyEvent(event);

        dismissProgressDialog();

        AnimationUtils.animateOut(findViewById(R.id.fab));

        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    @Override
    public void onBackPressed() {
        // Back is routed through up navigation so both exits behave the same.
        onSupportNavigateUp();
    }

    @Override
    public void onItemClicked(int position) {
        LogUtils.d(TAG, "onItemClicked >>>");

        View fab = findViewById(R.id.fab);

        // The save button is shown while at least one category is selected and hidden when the
        // count drops to zero.
        if (CategoryUtils.getSelectedCategoriesCount(mCategories) > 0) {
            AnimationUtils.animateIn(fab);
        } else {
            AnimationUtils.animateOut(fab);
        }

        LogUtils.d(TAG, "<<< onItemClicked");
    }
}
