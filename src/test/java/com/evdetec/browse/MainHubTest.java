/*
 * Robolectric tests of the main screen's navigation and home content. The drawer test pairs each
 * menu item with the simple class name of the fragment it should put in fragment_container. Search
 * and settings open activities instead. The home test scrolls the list to reach rows placed
 * further down. It then changes the selected categories through the HTTP client and shows home
 * again to see the new recommendations. The last test builds a home adapter by hand to check how a
 * promo row binds a post that has no clip.
 */
package com.evdetec.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Category;
import com.evdetec.api.datatype.HomeScreenPost;
import com.evdetec.api.datatype.gson.GsonUtils;
import com.evdetec.api.event.RecommendedFollowsEvent;
import com.evdetec.ui.activity.CategoryActivity;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.SearchActivity;
import com.evdetec.ui.activity.SettingsActivity;
import com.evdetec.ui.adapter.HomePostsAdapter;
import com.evdetec.ui.adapter.viewholder.PromoViewHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

public class MainHubTest extends BrowseTestBase {

    /** Each drawer item shows its screen; search and settings open their activities. */
    @Test
    public void drawerOpensEachScreen() {
        MainActivity main = openMainScreen();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        // items and screens are parallel arrays: entry i of one must match entry i of the other,
        // so both have to be edited together.
        int[] items = {R.id.navigation_explore, R.id.navigation_trending, R.id.navigation_your_radio,
                R.id.navigation_follows, R.id.navigation_playlists, R.id.navigation_downloads,
                R.id.navigation_recently_played, R.id.navigation_account, R.id.navigation_home};
        String[] screens = {"ExploreFragment", "TrendingFragment", "YourRadioFragment", "FollowsFragment",
                "PlaylistsFragment", "DownloadsFragment", "RecentlyPlayedFragment", "AccountFragment", "HomeFragment"};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            await(() -> true);
            // Each tap must replace what the previous item put in fragment_container; isResumed
            // shows the new fragment is running, not only added.
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(screens[i], shown.getClass().getSimpleName());
            assertTrue(shown.isResumed());
        }
        // Search and settings start activities, so they are checked through the shadow's started
        // intents rather than the fragment container.
        drawer.getMenu().performIdentifierAction(R.id.navigation_search, 0);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Home shows the server's promos and the liked categories, and, once shown again, the
     * recommendations the server answers then (Sports first, once Sports is the interest);
     * tapping a category opens it.
     */
    @Test
    public void homeShowsPromosAndOpensTappedCategory() {
        MainActivity main = openMainScreen();
        await(() -> shownTexts(main).containsAll(Arrays.asList("Derby preview", "World briefing")));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The category row sits beyond the first rows, so position 10 must exist before scrolling;
        // rows off screen are not among the shown texts.
        await(() -> list.getAdapter().getItemCount() > 11);
        list.scrollToPosition(10);
        await(() -> shownTexts(main).contains("News"));

        tapText(main, "News");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the tapped category itself; 59 is the id stored for News.
        assertEquals(59, ((Category) next.getParcelableExtra(CategoryActivity.CATEGORY)).getId());

        // Making id 60 the only selection changes what the server recommends; the sticky
        // RecommendedFollowsEvent marks that reply.
        HTTPClient.getInstance().sendSelectedCategories(new ArrayList<>(Arrays.asList(60L)));
        await(() -> EventBus.getDefault().getStickyEvent(RecommendedFollowsEvent.class) != null);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_home, 0);
        View home = main.findViewById(R.id.fragment_container);
        awaitShown(home, "Recommended for you");
        ((RecyclerView) home.findViewById(R.id.recycler_view)).scrollToPosition(4);
        // The check is re-run until the list has filled: bounds checks keep it from throwing, and
        // Derby preview must come right after the title.
        await(() -> {
            List<String> shown = shownTexts(home);
            int title = shown.indexOf("Recommended for you");
            return title >= 0 && title + 1 < shown.size() && "Derby preview".equals(shown.get(title + 1));
        });
    }

    /** Your Radio fills its grid with the followed posts, fewer than a full set here, and its play button plays them. */
    @Test
    public void yourRadioShowsFollowedPostsAndPlaysThem() {
        MainActivity main = openMainScreen();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_your_radio, 0);
        // Playing needs the bound music service as well as the shown button, so all three
        // conditions are awaited before the click.
        await(() -> main.findViewById(R.id.your_radio_play) != null && main.findViewById(R.id.your_radio_play).isShown()
                && main.getMusicService() != null);
        assertTrue(((GridView) main.findViewById(R.id.image_grid_view)).getAdapter().getCount() > 0);
        main.findViewById(R.id.your_radio_play).performClick();
        await(musicService::isPlaying);
    }

    /** Home's promo rows: a post without a clip is a link, shown by its own title. */
    @Test
    public void linkPostShowsItsTitle() {
        // The JSON has only a title and a title_url, so it is parsed with the app's Gson into a
        // post that has no clip.
        HomeScreenPost link = GsonUtils.GsonImage().fromJson("{\"title\":\"Read more\",\"title_url\":\"https://evdetec.com/about\"}", HomeScreenPost.class);
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        HomePostsAdapter adapter = new HomePostsAdapter(themed, new ArrayList<>(Arrays.asList(link)), null, false);
        // A bare FrameLayout in a themed context is enough as the parent; view type 0 gives the
        // promo holder, whose title is read after binding.
        PromoViewHolder row = adapter.onCreateViewHolder(new FrameLayout(themed), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Read more", row.getTitleView().getText().toString());
    }
}
