/*
 * Robolectric test of a category page, driven through the app's HTTP client and content provider.
 * Categories are fetched into the local table, and the row stored under id 60 is read back as a
 * Category and passed to the page. Tapping favourite is checked indirectly: the local table is
 * emptied and the favourites are fetched again, so the selected rows can only reflect the server's
 * answer. The static titles helper is also used by InterestsTest.
 */
package com.evdetec.browse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Category;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.table.CategoriesTable;
import com.evdetec.ui.activity.CategoryActivity;

import com.evdetec.api.event.RecommendedFollowsEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

public class CategoryPageTest extends BrowseTestBase {

    /**
     * Provider path whose rows are the favourited categories; the test reads it only after the
     * local table has been emptied and re-fetched.
     */
    private static final Uri SELECTED = Uri.withAppendedPath(CategoriesProvider.CONTENT_URI, "selected");

    /** A category's clips, sub-categories and channels come from the server; favouriting it reaches the server. */
    @Test
    public void categoryPageShowsServerContentAndFavouriteReachesServer() {
        signInListener();
        HTTPClient.getInstance().retrieveCategories();
        // The root list must contain Sports before the row for id 60 is queried, because the query
        // result is used without checking that it holds a row.
        await(() -> titles(Uri.withAppendedPath(CategoriesProvider.CONTENT_URI, "root")).contains("Sports"));
        Category sports = null;
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.withAppendedPath(CategoriesProvider.CONTENT_URI, "60"), null, null, null, null)) {
            // moveToFirst's result is ignored, so this depends on the wait above having let the
            // fetch store the row.
            cursor.moveToFirst();
            sports = CategoriesTable.fromCursor(cursor);
        }

        // The page gets the category as a Parcelable extra, exactly as it was stored locally, and
        // setup() takes it through create, start and resume.
        CategoryActivity page = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra(CategoryActivity.CATEGORY, sports)).setup().get();
        // Latest and trending clips, the sub-categories page and the channel strip.
        awaitShown(page, "Derby preview", "Grand slam recap", "Training tips", "Football", "Tennis",
                "Football Weekly", "Tennis Talk");

        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        // The favourite item is looked up on every check, so the action below fires only after the
        // page has put it in the toolbar menu.
        await(() -> menu.findItem(R.id.favourite_category) != null);
        menu.performIdentifierAction(R.id.favourite_category, 0);

        // What the server now holds, read back into an emptied local table.
        await(() -> EventBus.getDefault().getStickyEvent(RecommendedFollowsEvent.class) != null);
        // Deleting every category row means anything SELECTED returns afterwards comes from
        // retrieveFavouritedCategories, not from the earlier fetch.
        RuntimeEnvironment.getApplication().getContentResolver().delete(CategoriesProvider.CONTENT_URI, null, null);
        HTTPClient.getInstance().retrieveFavouritedCategories();
        // Waiting for exactly three rows, then comparing the list, shows Sports was added next to
        // the two existing favourites, in the order the provider returns them.
        await(() -> titles(SELECTED).size() == 3);
        assertEquals(new ArrayList<>(Arrays.asList("News", "Sports", "Music")), titles(SELECTED));
    }

    /**
     * Collects the title of each row for any categories provider URI, in cursor order, so callers
     * can compare ordered lists.
     */
    static List<String> titles(Uri uri) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                titles.add(CategoriesTable.fromCursor(cursor).getTitle());
            }
        }
        return titles;
    }
}
