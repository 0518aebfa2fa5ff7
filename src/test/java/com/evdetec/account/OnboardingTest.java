/*
 * Walks a new account through onboarding under Robolectric: category selection, then sub-category
 * selection, then recommended channels. Each screen is built from the intent the previous one
 * started, and list rows are found by their title text. Results are checked on the server side
 * through ApiReader, which reads the picked favourites and the follows back from the API.
 */
package com.evdetec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evdetec.ApiReader;
import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.MainCategoriesSelectionActivity;
import com.evdetec.ui.activity.RecommendedChannelsActivity;
import com.evdetec.ui.activity.SubCategoriesSelectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OnboardingTest extends EvdetecTestBase {

    /** A new account picks a category and a sub-category, then follows the recommended channels. */
    @Test
    public void onboardingSendsPickedCategoriesAndFollowsRecommendedChannels() throws Exception {
        signIn("coach", "coach123");
        // As BaseSignInFragment opens it after a sign-in without picked categories.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainCategoriesSelectionActivity.class)
                .putExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.ON_BOARDING", true)
                .putExtra("com.evdetec.ui.activity.CategoriesSelectionActivity.IS_CREATE_ACCOUNT", true);
        // Both extras are set, as for a fresh sign-up; the second test builds the same screen
        // without them.
        Activity categories = Robolectric.buildActivity(MainCategoriesSelectionActivity.class, start).setup().get();
        Activity subCategories = pickSportsAndFootball(categories);

        Activity channels = Robolectric.buildActivity(RecommendedChannelsActivity.class,
                next(subCategories, RecommendedChannelsActivity.class)).setup().get();
        // Channels load in the background, so the FAB is tapped only once both recommended rows
        // are shown.
        await(() -> itemTitled(channels, "Tennis Talk") != null && itemTitled(channels, "Football Weekly") != null);
        channels.findViewById(R.id.fab).performClick();
        next(channels, MainActivity.class);

        // The follows are sent in the background, so the test polls the API until one channel
        // appears. It then reads the favourites and checks that both picked names appear as JSON
        // strings.
        await(() -> ApiReader.get("/follows").contains("Tennis Talk"));
        String favourites = ApiReader.get("/categories/favourites");
        // Passing the body as the message shows what the API held whenever the check fails.
        assertTrue(favourites, favourites.contains("\"Sports\"") && favourites.contains("\"Football\""));
        assertTrue(ApiReader.get("/follows").contains("Football Weekly"));
    }

    /** Before onboarding has finished, the start screen's way in (no onboarding extra) also leads to the recommended channels. */
    @Test
    public void unfinishedOnboardingLeadsToRecommendedChannels() {
        signIn("coach", "coach123");
        // As SplashActivity opens it while onboarding has not finished.
        Activity categories = Robolectric.buildActivity(MainCategoriesSelectionActivity.class).setup().get();
        next(pickSportsAndFootball(categories), RecommendedChannelsActivity.class);
    }

    /** Picks Sports, then Football, tapping each screen's FAB; gives the sub-category screen. */
    private static Activity pickSportsAndFootball(Activity categories) {
        tapItem(categories, "Sports");
        categories.findViewById(R.id.fab).performClick();

        Activity subCategories = Robolectric.buildActivity(SubCategoriesSelectionActivity.class,
                next(categories, SubCategoriesSelectionActivity.class)).setup().get();
        tapItem(subCategories, "Football");
        subCategories.findViewById(R.id.fab).performClick();
        return subCategories;
    }

    private static void tapItem(Activity activity, String title) {
        // The list fills asynchronously, so the test waits for the row before clicking it.
        await(() -> itemTitled(activity, title) != null);
        itemTitled(activity, title).performClick();
    }

    /**
     * Only rows the RecyclerView has laid out are searched, and rows without a title view are
     * skipped. contentEquals compares the text whatever CharSequence type the view holds. A null
     * result means the row is not shown yet.
     */
    private static View itemTitled(Activity activity, String title) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Waits until the activity has started something, takes that intent, checks its target class
     * and checks that no second start is queued. The caller then builds the next screen from the
     * returned intent.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertNull("a second screen was opened", shadowOf(activity).getNextStartedActivity());
        return intent;
    }
}
