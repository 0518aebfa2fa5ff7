/*
 * Second step of category selection, driven by the parent CategoriesSelectionActivity through
 * overridden hooks. The launching intent carries the root categories chosen on the previous
 * screen. Their selected ids become the single comma-joined selection argument of the sub-category
 * query. When the FAB is pressed after insertion, or the query finds nothing, nextScreen merges
 * root and sub categories, sends every selected id to the server, and marks onboarding finished.
 * It then clears the task and opens either recommended channels or the main screen.
 */
package com.evdetec.ui.activity;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Category;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.util.LogUtils;
import com.google.common.base.Joiner;

import java.util.ArrayList;

public class SubCategoriesSelectionActivity extends CategoriesSelectionActivity {

    private static final String TAG = SubCategoriesSelectionActivity.class.getSimpleName();

    @Override
    protected void setTimeOpenScreen() {
        LogUtils.d(TAG, "setTimeOpenScreen >>>");

        // Stored in seconds since the epoch.
        SharedPrefs.getInstance().setEnteredMoreCategoriesScreenTime(System.currentTimeMillis() / 1000);

        LogUtils.d(TAG, "<<< setTimeOpenScreen");
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_sub_categories;
    }

    @Override
    protected void initFAB() {
        LogUtils.d(TAG, "initFAB >>>");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Scale and alpha are reset so the button is fully visible as soon as the screen opens.
        fab.setScaleX(1f);
        fab.setScaleY(1f);
        fab.setAlpha(1f);
        fab.setVisibility(View.VISIBLE);

        LogUtils.d(TAG, "<<< initFAB");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The count extra only sets the list's initial capacity. The list still starts empty and
        // is filled below.
        ArrayList<Long> rootIds = new ArrayList<>(getIntent().getIntExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.SELECTED_CATEGORIES_COUNT", 0));
        ArrayList<Category> rootCategories = getIntent().getParcelableArrayListExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.ALL_ROOT_CATEGORIES");
        // A missing root list leaves no ids, so the query is sent with an empty joined argument.
        if (rootCategories != null) {
            for (Category category : rootCategories) {
                if (category.isSelected()) {
                    rootIds.add(category.getId());
                }
            }
        }

        Uri uri = CategoriesProvider.CONTENT_URI.buildUpon().appendPath("sub_categories").build();
        // All ids go in one argument, e.g. selected roots 3 and 7 give "3,7", with no selection
        // string. The provider's "sub_categories" path must split it.
        return new CursorLoader(this, uri, null, null, new String[]{Joiner.on(",").join(rootIds)}, null);
    }

    @Override
    protected void adjustFAB() {
        LogUtils.d(TAG, "adjustFAB >>>");

        // Selected state reflects whether at least one category is checked.
        boolean show = getSelectedCategoriesCount() > 0;

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setSelected(show);

        LogUtils.d(TAG, "<<< adjustFAB");
    }

    @Override
    protected void onFABClickedPostInsert() {
        nextScreen();
    }

    private void nextScreen() {
        LogUtils.d(TAG, "nextScreen >>>");

        boolean showRecommendedChannels = false;
        ArrayList<Category> rootCategories = getIntent().getParcelableArrayListExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.ALL_ROOT_CATEGORIES");
        // Root categories are appended to mCategories, so the ids sent below include both the
        // selected roots and the selected sub categories.
        mCategories.addAll(rootCategories);
        ArrayList<Long> categoryIds = new ArrayList<>(mCategories.size());
        for (Category category: mCategories) {
            if (category.isSelected()) {
                categoryIds.add(category.getId());
            }
        }
        HTTPClient.getInstance().sendSelectedCategories(categoryIds);
        // Evaluated before setOnBoardingFinished(true) below. Swapping the two would make a
        // first-time user skip recommended channels.
        if (getIntent().getBooleanExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.ON_BOARDING", false) || !SharedPrefs
                .getInstance().getOnBoardingFinished()) {
            showRecommendedChannels = true;
        }
        SharedPrefs.getInstance().setOnBoardingFinished(true);

        if (showRecommendedChannels) {
            sendMoreCategoriesPickedEvents();
        }

        // Recommended channels are shown only for the onboarding case, and only when
        // IS_CREATE_ACCOUNT is true or absent (default true). Otherwise the user goes to
        // MainActivity.
        Intent intent = new Intent(this, showRecommendedChannels && getIntent().getBooleanExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.IS_CREATE_ACCOUNT", true) ? RecommendedChannelsActivity.class : MainActivity.class);
        // All extras of this screen's intent are forwarded to the next activity.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishes this activity and the ones below it in the task, so Back cannot return to the
        // category screens.
        ActivityCompat.finishAffinity(this);

        LogUtils.d(TAG, "<<< nextScreen");
    }

    @Override
    protected void onLoadFinishedWithZeroResults() {
        LogUtils.d(TAG, "onLoadFinishedWithZeroResults >>>");

        nextScreen();

        LogUtils.d(TAG, "<<< onLoadFinishedWithZeroResults");
    }

    private void sendMoreCategoriesPickedEvents() {
    }
}
