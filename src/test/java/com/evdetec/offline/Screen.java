/*
 * Helpers for the Robolectric screen tests: they drive the drawer, the settings screen and popup
 * menus, and read back what is shown and what the content providers store. Every lookup goes
 * through the Robolectric application returned by context(). openList and openDrafts navigate
 * first and then poll with await until row() finds a bound, titled row. row() returns null while
 * nothing is ready, so it can serve as a polling condition. clips() and drafts() turn provider
 * rows into data objects, in cursor order.
 */
package com.evdetec.offline;

import static com.evdetec.EvdetecTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.provider.DraftAudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.database.table.DraftAudioClipsTable;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.SettingsActivity;
import com.evdetec.ui.fragment.MyDraftPostsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** What the user does and sees on the screens these tests drive, and the rows the providers hold. */
final class Screen {

    /**
     * The class only holds static helpers, so it is never instantiated.
     */
    private Screen() {
    }

    /**
     * Every system service and content resolver used below comes from this Robolectric
     * application.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Replaces the shadow ConnectivityManager's active network with one that is connected and
     * available, of the given type (for example ConnectivityManager.TYPE_WIFI) and subtype 0, so
     * later getActiveNetworkInfo calls report that connection.
     */
    static void connect(int networkType) {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A tap on an item of the main screen's drawer. */
    static void navigate(MainActivity main, int navigationId) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(navigationId, 0);
    }

    /** Opens a drawer screen and waits for the first row of its list and for the player panel. */
    static RecyclerView openList(MainActivity main, int navigationId) {
        // Navigation must come first; the await below only polls the screen that the tap brings
        // up.
        navigate(main, navigationId);
        // The list view exists before its adapter has bound data, so the wait is on a titled first
        // row rather than on the view itself, and also on the music service being attached to the
        // activity.
        await(() -> row((RecyclerView) main.findViewById(R.id.recycler_view), 0) != null && main.getMusicService() != null);
        // The view is looked up again rather than captured, so the caller gets the list that is
        // current after the wait.
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    /** Opens Settings from the drawer and taps one of its options. */
    static void tapSetting(MainActivity main, int optionId) {
        // The settings item does not switch fragments; it starts SettingsActivity, which
        // Robolectric only records as a started intent.
        navigate(main, R.id.navigation_settings);
        // getNextStartedActivity consumes the recorded intent, so a second call would return the
        // next start rather than this one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume before the click, so the option's listener is
        // attached by the time performClick runs.
        Robolectric.buildActivity(SettingsActivity.class, intent).setup().get().findViewById(optionId).performClick();
    }

    /** The drafts tab of the account screen, once it lists a draft. */
    static RecyclerView openDrafts(MainActivity main) {
        navigate(main, R.id.navigation_account);
        // The account fragment inflates its pager after navigation, so setCurrentItem would hit a
        // null view without this wait.
        await(() -> main.findViewById(R.id.view_pager) != null);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page index 1 is the drafts tab; its fragment and list only exist once the pager has
        // created that page.
        await(() -> row(draftsList(main), 0) != null);
        // draftsList is called again because the list found during polling may not be the one
        // present after it.
        return draftsList(main);
    }

    /** The account screen's pages, held by the account fragment's own fragment manager. */
    static List<Fragment> accountPages(MainActivity main) {
        // The fragment in fragment_container is null when no account screen is shown.
        Fragment account = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A missing account fragment and a null child list both end in an empty list below, so
        // callers can iterate without null checks.
        List<Fragment> pages = account == null ? null : account.getChildFragmentManager().getFragments();
        return pages == null ? new ArrayList<Fragment>() : pages;
    }

    /**
     * Returns the recycler_view of the first MyDraftPostsFragment that has a view, or null before
     * the pager has created that page; row() turns that null into "not ready".
     */
    private static RecyclerView draftsList(MainActivity main) {
        for (Fragment f : accountPages(main)) if (f instanceof MyDraftPostsFragment && f.getView() != null) { RecyclerView r = (RecyclerView) f.getView().findViewById(R.id.recycler_view); System.err.println("DBG " + r.getAdapter().getItemCount() + " " + r.getChildCount() + " " + r.getWidth() + "x" + r.getHeight() + " " + f.getView().getWidth() + " " + f.getView().getParent()); }
        for (Fragment fragment : accountPages(main)) {
            // A page the pager holds but has not yet created has no view, so it is skipped.
            if (fragment instanceof MyDraftPostsFragment && fragment.getView() != null) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    static View row(RecyclerView list, int position) {
        // A null list, or an adapter position with no bound view holder (for example one scrolled
        // off screen), gives a null holder.
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
        // A bound item whose view has no R.id.title also counts as "no row", so callers only ever
        // get rows that title() can read.
        return holder == null || holder.itemView.findViewById(R.id.title) == null ? null : holder.itemView;
    }

    static String title(View row) {
        // This expects a row returned by row(), whose R.id.title is a TextView.
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** Taps an item of the popup menu on screen. */
    static void clickPopupItem(int itemId) {
        // The popup is the shadow application's latest popup window; its ListView is found by a
        // depth-first search of the content view.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Adapter items are MenuItems, and they are matched by id, not by position or text.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks position i with a null view and id 0, which runs the list's item-click
                // listener as a tap would.
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        // If no item has this id, the test fails here rather than tapping nothing.
        throw new AssertionError("no such popup item");
    }

    /**
     * Depth-first and pre-order: a view that is itself a ListView is returned before its children
     * are searched, and the first match wins.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof check in the loop condition means a plain View has no children to visit
        // and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Whether a view on screen shows the text. */
    static boolean shows(View view, String text) {
        // Only shown TextViews count. contentEquals compares the String with the displayed
        // CharSequence character by character, so styled text still matches.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The search stops at the first matching descendant.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static List<AudioClip> clips(String path) {
        List<AudioClip> clips = new ArrayList<>();
        // The path is appended as an already-encoded segment, so "followed" queries
        // CONTENT_URI/followed and any slashes in it stay segment separators.
        Uri uri = AudioClipsProvider.CONTENT_URI.buildUpon().appendEncodedPath(path).build();
        // try-with-resources closes the cursor even if a row fails to convert.
        try (Cursor cursor = context().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                clips.add(AudioClipsTable.fromCursor(cursor));
            }
        }
        return clips;
    }

    static List<DraftAudioClip> drafts() {
        List<DraftAudioClip> drafts = new ArrayList<>();
        // The base drafts URI is queried with no selection, so every stored draft is returned, in
        // cursor order.
        try (Cursor cursor = context().getContentResolver().query(DraftAudioClipsProvider.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                drafts.add(DraftAudioClipsTable.fromCursor(cursor));
            }
        }
        return drafts;
    }
}
