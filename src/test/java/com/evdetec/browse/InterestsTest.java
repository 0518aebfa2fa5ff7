/*
 * Robolectric test that saving on the interests screen sends the whole selection to the server. It
 * checks this the same way CategoryPageTest does: it empties the local categories table, fetches
 * the favourites again and compares the selected titles, reusing that class's titles helper.
 */
package com.evdetec.browse;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.ui.activity.CategoryInterestsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class InterestsTest extends BrowseTestBase {

    private static final Uri SELECTED = Uri.withAppendedPath(CategoriesProvider.CONTENT_URI, "selected");

    /** Picking one more interest and saving sends the whole selection to the server. */
    @Test
    public void savedInterestsReachServer() {
        signInListener();
        // Every category is stored, as the explore screen stores them.
        HTTPClient.getInstance().retrieveCategories();
        // Two categories are selected after the fetch; that is the baseline before Comedy is
        // added.
        await(() -> CategoryPageTest.titles(SELECTED).size() == 2);
        CategoryInterestsActivity interests = Robolectric.buildActivity(CategoryInterestsActivity.class).setup().get();
        awaitShown(interests, "News", "Music", "Comedy");

        tapText(interests, "Comedy");
        interests.findViewById(R.id.fab).performClick();

        // The hidden FAB is the signal waited for before the local rows are cleared, so that
        // clearing does not come before the save.
        await(() -> !interests.findViewById(R.id.fab).isShown());
        RuntimeEnvironment.getApplication().getContentResolver().delete(CategoriesProvider.CONTENT_URI, null, null);
        HTTPClient.getInstance().retrieveFavouritedCategories();
        await(() -> CategoryPageTest.titles(SELECTED).size() == 3);
        // The order shows Comedy came after the two favourites that were already saved, in the
        // order the provider returns the rows.
        assertEquals(Arrays.asList("News", "Music", "Comedy"), CategoryPageTest.titles(SELECTED));
    }
}
