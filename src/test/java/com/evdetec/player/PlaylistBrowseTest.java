/*
 * Drives a playlist's own page by touch. MainActivity opens the Playlists entry of its drawer and
 * the "Commute mix" row is tapped, and the intent that tap started is built by hand into a
 * PlaylistBrowseActivity. A drag on the first row's handle and a removal from the overflow menu
 * follow, each checked against the server and against the rows on screen.
 */
package com.evdetec.player;

import static com.evdetec.player.PlayerScreen.clickable;
import static com.evdetec.player.PlayerScreen.find;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.PlaylistBrowseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlaylistBrowseTest extends EvdetecTestBase {

    /** The owner opens a playlist, drags its first clip below the second and removes the last; the server follows; offline it lists the stored clips. */
    @Test
    public void ownerReordersAndRemovesClips() {
        signInListener();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_playlists, 0);
        await(() -> find(main.getWindow().getDecorView(), "Commute mix") != null);
        clickable(find(main.getWindow().getDecorView(), "Commute mix")).performClick();
        // Robolectric only records the activities the app starts, so the intent is taken here and
        // its activity is built below; the same intent reopens the playlist at the end.
        Intent opened = shadowOf(main).getNextStartedActivity();
        PlaylistBrowseActivity browse = Robolectric.buildActivity(PlaylistBrowseActivity.class, opened).setup().get();
        RecyclerView list = (RecyclerView) browse.findViewById(R.id.recycler_view);
        long playlistId = PlaylistsTest.serverPlaylistId("Commute mix");
        await(() -> shownTitles(list).equals(List.of("World briefing", "Derby preview", "Late night standards")));

        // The finger moves one and a half row heights: with rows 100 px high, the first row's
        // middle goes from 50 to 200, past the second row's middle at 150 and short of the third's
        // at 250.
        drag(list, list.getChildAt(0).findViewById(R.id.drag), list.getChildAt(1).getHeight() * 1.5f);
        List<String> reordered = List.of("Derby preview", "World briefing", "Late night standards");
        await(() -> AddToPlaylistTest.serverTitlesIn(playlistId).equals(reordered) && shownTitles(list).equals(reordered));

        PlaylistsTest.chooseFromOverflow(browse.getWindow().getDecorView(), "Late night standards", "Remove from playlist");
        List<String> removed = List.of("Derby preview", "World briefing");
        await(() -> AddToPlaylistTest.serverTitlesIn(playlistId).equals(removed) && shownTitles(list).equals(removed));

        // Opened again in Offline Mode, the playlist lists the clips stored on the device.
        SharedPrefs.getInstance().setOfflineMode(true);
        // A new activity from the same intent, built after Offline Mode is set, must list the two
        // clips left after the removal.
        RecyclerView stored = (RecyclerView) Robolectric.buildActivity(PlaylistBrowseActivity.class, opened).setup().get()
                .findViewById(R.id.recycler_view);
        await(() -> shownTitles(stored).equals(removed));
    }

    /** Presses the handle, moves the finger down by dy in small steps with frames between them, and lifts it. */
    private static void drag(RecyclerView list, View handle, float dy) {
        int[] listAt = new int[2];
        int[] handleAt = new int[2];
        list.getLocationInWindow(listAt);
        handle.getLocationInWindow(handleAt);
        // Touch coordinates are in the list's own space, so window positions are subtracted: a
        // list at window y 200 and a 40 px handle at 260 give y = 60 + 20 = 80, the handle's
        // centre.
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
        float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10 each, with 20 ms of main-looper time run before each, so dy 150 goes
        // 15, 30 … 150 and tasks the list posts run between moves.
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * step / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The clip titles the list shows, top to bottom. */
    private static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only rows laid out as the list's children are read, so clips scrolled out of view are
        // missing; rows without a title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(((android.widget.TextView) title).getText().toString());
            }
        }
        return titles;
    }
}
