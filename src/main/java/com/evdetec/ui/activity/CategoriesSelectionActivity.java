/*
 * Base for screens that let the user pick categories from a two-column grid. onCreate builds the
 * adapter, lets the subclass set up its floating button and open-screen timing, shows a progress
 * dialog and starts loader 0. onLoadFinished then rebuilds the list from the cursor, passes it to
 * the adapter and dismisses the dialog. Item clicks only ask the subclass to refresh the button.
 * Tapping the button writes mCategories through a bulk insert on the provider's "selected" path,
 * between two subclass hooks.
 */
package com.evdetec.ui.activity;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evdetec.R;
import com.evdetec.api.datatype.Category;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.adapter.CategoriesAdapter;
import com.evdetec.util.LogUtils;
import com.evdetec.util.UiUtils;

import java.util.ArrayList;

public abstract class CategoriesSelectionActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
        CategoriesAdapter.OnItemClickListener {
    private static final String TAG = CategoriesSelectionActivity.class.getSimpleName();

    public static final String IS_CREATE_ACCOUNT = "com.evdetec.ui.activity.CategoriesSelectionActivity.IS_CREATE_ACCOUNT";
    public static final String ON_BOARDING = "com.evdetec.ui.activity.CategoriesSelectionActivity.ON_BOARDING";
    public static final String ALL_ROOT_CATEGORIES = "com.evdetec.ui.activity.CategoriesSelectionActivity.ALL_ROOT_CATEGORIES";
    public static final String SELECTED_CATEGORIES_COUNT = "com.evdetec.ui.activity.CategoriesSelectionActivity.SELECTED_CATEGORIES_COUNT";

    protected CategoriesAdapter mAdapter;
    protected ArrayList<Category> mCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories_selection_and_recommended_channels);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mCategories = new ArrayList<>();

        // The adapter starts over an empty list, and onLoadFinished later passes it the loaded
        // list through changeData.
        mAdapter = new CategoriesAdapter(this, getTitleResId(), mCategories, this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // The span comes from the adapter per position; for example, a span of 2 fills a
                // whole row of this two-column grid.
                return mAdapter.getItemColSpan(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        initFAB();
        setTimeOpenScreen();

        // The dialog is kept in the inherited mDialog and stays up until the first onLoadFinished
        // dismisses it.
        mDialog = UiUtils.createProgressDialog(this);

        // Loader id 0 with no arguments; its results arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        LogUtils.d(TAG, "<<< onCreate");
    }

    @Override
    public boolean usesEventBus() { return false; }

    @Override
    public void onItemClicked(int position) {
        adjustFAB();
    }

    protected int getSelectedCategoriesCount() {
        // Counts over the current mCategories, so it is 0 before the first load finishes.
        int selectedCount = 0;
        for (Category category : mCategories){
            if (category.isSelected()) {
                ++selectedCount;
            }
        }
        return selectedCount;
    }

    protected void sendSelectedCategoriesEvent(boolean isOnboarding) {
        for (Category category : mCategories) {
            if (category.isSelected()) {
                // Sends one analytics event per selected category, labelled with its id and title
                // joined by " | ".
                EvdeTecGoogleAnalytics.reportOnboardingEvent(isOnboarding ?
                        "Categories Picked" :
                        "More Categories Picked",
                        category.getId() + " | " + category.getTitle());
            }
        }
    }

    @Override
    public void onClick(final View view) {
        LogUtils.d(TAG, "onClick >>> " + view);

        switch (view.getId()) {
            case R.id.fab:
                // The pre-insert hook runs first so a subclass can act before the list is written.
                onFABClickedPreInsert();
                getContentResolver().bulkInsert(
                        CategoriesProvider.CONTENT_URI.buildUpon()
                                .appendPath("selected")
                                .build(), Category.getContentValuesFromCollection(mCategories));
                onFABClickedPostInsert();
                break;
        }
        LogUtils.d(TAG, "<<< onClick");
    }

    protected void onFABClickedPreInsert() {
        // give the activity/fragment that uses this a chance
        // to do stuff before we insert the categories.
    }

    protected abstract void initFAB();
    protected abstract void onFABClickedPostInsert();
    protected abstract void adjustFAB();
    protected abstract int getTitleResId();
    protected abstract void setTimeOpenScreen();

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        LogUtils.d(TAG, "onLoadFinished >>>");
        LogUtils.d(TAG, "Total root categories: " + cursor.getCount());
        // An empty result still goes on: after the subclass hook, the dialog is dismissed and the
        // adapter gets an empty list.
        if (cursor.getCount() == 0) {
            onLoadFinishedWithZeroResults();
        }

        UiUtils.dismissDialog(mDialog);

        // A new list replaces mCategories, so the selection count and the insert use what the
        // adapter now shows.
        mCategories = new ArrayList<>();

        // Moving to -1 makes the loop start at the first row even if the cursor was already moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            mCategories.add(CategoriesTable.fromCursor(cursor));
        }
        mAdapter.changeData(mCategories);

        adjustFAB();
        LogUtils.d(TAG, "<<< onLoadFinished");
    }

    protected boolean hasNoCategories() {
        return mCategories == null || mCategories.size() == 0;
    }

    protected abstract void onLoadFinishedWithZeroResults();

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }
}
