package com.evdetec.browse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.event.RetrieveFollowingsEvent;
import com.evdetec.database.provider.FollowsProvider;
import com.evdetec.database.table.ChannelsTable;
import com.evdetec.database.table.FollowsTable;
import com.evdetec.database.table.UsersTable;
import com.evdetec.ui.activity.BaseActivity;
import com.evdetec.ui.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/** Signed-in screens: what they show, and taps on what they show. */
abstract class BrowseTestBase extends EvdetecTestBase {

    private ExecutorService deviceNetwork;

    /** The main screen as the launcher opens it for a signed-in listener. */
    MainActivity openMainScreen() {
        signInListener();
        return showMainScreen();
    }

    /** The main screen as the launcher opens it for the user signed in. */
    static MainActivity showMainScreen() {
        SharedPrefs.getInstance().setOnBoardingFinished(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps the channel or user in the Following list of the listener's main screen, as a user
     * does, and gives what the tap starts; the main screen then stops, as it does under a new screen.
     */
    Intent tapInFollowingList(String title) {
        signInListener();
        SharedPrefs.getInstance().setOnBoardingFinished(true);
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = opened.get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navigation_follows, 0);
        awaitShown(main, title);
        tapText(main, title);
        opened.pause().stop();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Picks the tab with the title in the screen's tab bar, as a tap on it does. */
    static void selectTab(BaseActivity activity, String title) {
        TabLayout tabs = activity.getTabLayout();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The main screen's FAB (pages may hold FABs of their own, unused there). */
    static View mainFab(MainActivity main) {
        ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getId() == R.id.fab) {
                return container.getChildAt(i);
            }
        }
        throw new AssertionError("no FAB");
    }

    /** Waits until the screen shows all the texts. */
    static void awaitShown(Activity activity, String... texts) {
        awaitShown(activity.getWindow().getDecorView(), texts);
    }

    static void awaitShown(View root, String... texts) {
        try {
            await(() -> shownTexts(root).containsAll(Arrays.asList(texts)));
        } catch (AssertionError e) {
            throw new AssertionError("shown: " + shownTexts(root), e);
        }
    }

    /** The titles of the channels and the names of the users the server says the user follows, read back as the app reads them. */
    static List<String> serverFollowings() {
        RuntimeEnvironment.getApplication().getContentResolver().delete(FollowsProvider.CONTENT_URI, null, null);
        EventBus.getDefault().removeStickyEvent(RetrieveFollowingsEvent.class);
        HTTPClient.getInstance().retrieveChannelAndUserFollowings(1, 20);
        await(() -> EventBus.getDefault().getStickyEvent(RetrieveFollowingsEvent.class) != null);
        List<String> followings = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(FollowsProvider.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                followings.add(FollowsTable.TYPE_USER.equals(cursor.getString(cursor.getColumnIndex("type")))
                        ? UsersTable.fromCursor(cursor).getUsername() : ChannelsTable.fromCursor(cursor).getTitle());
            }
        }
        return followings;
    }

    /**
     * Starts an activity over a network as slow as a device's: its API requests go out once it
     * has started, and each reply takes 200 ms. The API replacement answers at once, and a screen
     * starts far slower here than on a device, so its replies could otherwise arrive before the
     * screen or its pages are listening.
     */
    <T extends Activity> T startOverDeviceNetwork(Class<T> type, Intent intent) {
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        deviceNetwork = Executors.newSingleThreadExecutor();
        Executor network = task -> deviceNetwork.execute(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        });
        ShadowPausedAsyncTask.overrideExecutor(network);
        requests.forEach(network::execute);
        return activity;
    }

    /** Requests still on their way when the test ends are dropped, not sent to the next test's server. */
    @After
    public void stopDeviceNetwork() throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(null);
        if (deviceNetwork != null) {
            deviceNetwork.shutdownNow();
            deviceNetwork.awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    /** The texts the user sees on the screen, and the descriptions of what it shows as images. */
    static List<String> shownTexts(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.getContentDescription() != null) {
            texts.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A tap on the shown text (or described image): the nearest view around it that handles
     * clicks gets the click, or the list holding it, an item click.
     */
    static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    static void tapText(View root, String text) {
        View view = findShownText(root, text);
        assertNotNull("not shown: " + text, view);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
    }

    /** The list row (RecyclerView item) that shows the text. */
    static View rowWithText(View root, String text) {
        View view = findShownText(root, text);
        assertNotNull("not shown: " + text, view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The content of the window shown last, such as a popup menu. */
    static View topWindow() {
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            List<?> roots = (List<?>) views.get(WindowManagerGlobal.getInstance());
            return (View) roots.get(roots.size() - 1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View findShownText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
