/*
 * Drives the first step of category selection. It lists root categories from the local categories
 * provider and shows the floating action button only while at least one is picked. A click on that
 * button resets stored choices and moves on to sub-categories. Categories are fetched from the
 * server when the screen is created, and again whenever the root query returns no rows; each
 * RetrieveCategoriesEvent then starts a fetch of favourited categories. If nothing is picked and
 * hasNoCategories() is true, the user goes straight to MainActivity. Most methods override hooks
 * of CategoriesSelectionActivity and share its selection count and mCategories list.
 */
package com.evdetec.ui.activity;

import android.content.ContentResolver;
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
import com.evdetec.api.event.RetrieveCategoriesEvent;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.util.AnimationUtils;
import com.evdetec.util.LogUtils;

public class MainCategoriesSelectionActivity extends CategoriesSelectionActivity {

    private static final String TAG = MainCategoriesSelectionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HTTPClient.getInstance().retrieveCategories();
    }

    @Override
    protected void setTimeOpenScreen() {
        LogUtils.d(TAG, "setTimeOpenScreen >>>");
        // Stored in whole seconds: the millisecond clock is divided by 1000 with integer division,
        // so 1234567 ms is saved as 1234.
        SharedPrefs.getInstance().setEnteredCategoriesScreenTime(System.currentTimeMillis() / 1000);
        LogUtils.d(TAG, "<<< setTimeOpenScreen");
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_main_categories;
    }

    @Override
    protected void initFAB() {
        LogUtils.d(TAG, "initFAB >>>");

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setSelected(true);

        LogUtils.d(TAG, "<<< initFAB");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The provider URI gets a "root" path segment, and projection, selection, arguments and
        // sort order are all null, so every column comes back in the provider's default order.
        return new CursorLoader(this, CategoriesProvider.CONTENT_URI.buildUpon().appendPath("root").build(), null, null, null, null);
    }

    @Override
    protected void adjustFAB() {
        LogUtils.d(TAG, "adjustFAB >>>");

        final View fab = findViewById(R.id.fab);
        if (getSelectedCategoriesCount() > 0) {
            LogUtils.d(TAG, "Should be SHOWN");
            AnimationUtils.animateIn(fab);
        } else {
            LogUtils.d(TAG, "Should be HIDDEN");
            AnimationUtils.animateOut(fab);

            // Only reached with zero picks. MainActivity receives this screen's launching extras,
            // and finishAffinity closes this activity and those below it in the same task, so Back
            // does not return here.
            if(hasNoCategories()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                ActivityCompat.finishAffinity(this);
            }
        }

        LogUtils.d(TAG, "<<< adjustFAB");
    }

    @Override
    protected void onFABClickedPreInsert() {
        LogUtils.d(TAG, "onFABClickedPreInsert >>>");
        super.onFABClickedPreInsert();
        final ContentResolver resolver = getContentResolver();
        final Uri uri = CategoriesProvider.CONTENT_URI.buildUpon().appendPath("reset").build();
        // Runs after the base pre-insert step; the update on the "reset" path carries no values or
        // selection, so the provider alone decides what is reset.
        resolver.update(uri, null, null, null);
        LogUtils.d(TAG, "<<< onFABClickedPreInsert");
    }

    @Override
    protected void onFABClickedPostInsert() {
        LogUtils.d(TAG, "onFABClickedPostInsert >>>");

        sendCategoriesPickedEvents();

        final Intent intent = new Intent(this, SubCategoriesSelectionActivity.class);
        intent.putParcelableArrayListExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.ALL_ROOT_CATEGORIES", mCategories);
        intent.putExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.SELECTED_CATEGORIES_COUNT", getSelectedCategoriesCount());
        // Defaults to true when the launching intent lacks the flag. The launching extras are
        // copied in afterwards, so any of these three keys already present there replaces the
        // value set here.
        intent.putExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.IS_CREATE_ACCOUNT",
                getIntent().getBooleanExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.IS_CREATE_ACCOUNT", true));
        // Pass the original extras on
        intent.putExtras(getIntent());
        startActivity(intent);

        LogUtils.d(TAG, "<<< onFABClickedPostInsert");
    }

    private void sendCategoriesPickedEvents() {
        LogUtils.d(TAG, "sendInterestsPickedEvents >>>");
        // The count is sent as its decimal string, e.g. 3 becomes "3".
        EvdeTecGoogleAnalytics.reportOnboardingEvent("How Many Categories Picked", getSelectedCategoriesCount() + "");
        sendSelectedCategoriesEvent(true);
        LogUtils.d(TAG, "<<< sendInterestsPickedEvents");
    }

    @Override
    protected void onLoadFinishedWithZeroResults() {
        LogUtils.d(TAG, "onLoadFinishedWithZeroResults >>>");
        // An empty root query means nothing is stored locally yet, so the server is asked again.
        HTTPClient.getInstance().retrieveCategories();
        LogUtils.d(TAG, "<<< onLoadFinishedWithZeroResults");
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final RetrieveCategoriesEvent event) {
        LogUtils.d(TAG, "onEventMainThread RetrievePromosEvent>>>");
        HTTPClient.getInstance().retrieveFavouritedCategories();
        LogUtils.d(TAG, "<<< onEventMainThread RetrievePromosEvent");
    }
}
