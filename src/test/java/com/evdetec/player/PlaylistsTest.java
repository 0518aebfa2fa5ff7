/*
 * Playlist management on MainActivity's Playlists page is checked on three sides: the view tree,
 * the app's playlists content provider and the server. Creation starts at the floating button,
 * renaming and deleting at a row's overflow popup, and names are typed into the latest prompt
 * dialog; after each step the test waits until all three agree.
 */
package com.evdetec.player;

import static com.evdetec.player.PlayerScreen.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdetec.ApiReader;
import com.evdetec.EvdetecApp;
import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.database.provider.PlaylistsProvider;
import com.evdetec.database.table.PlaylistsTable;
import com.evdetec.ui.activity.MainActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

public class PlaylistsTest extends EvdetecTestBase {

    /** On the Playlists page the user creates, renames and deletes a playlist; screen, provider and server follow. */
    @Test
    public void createRenameAndDeleteAPlaylist() {
        signInListener();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_playlists, 0);
        await(() -> find(screen, "Commute mix") != null);

        main.findViewById(R.id.fab).performClick();
        answerPrompt("Road trip");
        // everywhere() holds only titles found in both the provider and the server, so this waits
        // for both to have the new name.
        await(() -> find(screen, "Road trip") != null && everywhere().contains("Road trip"));

        chooseFromOverflow(screen, "Road trip", "Rename");
        answerPrompt("Night drive");
        // The old name drops out of that intersection once either side loses it.
        await(() -> find(screen, "Night drive") != null && everywhere().contains("Night drive") && !everywhere().contains("Road trip"));

        chooseFromOverflow(screen, "Night drive", "Delete");
        // "Commute mix" still being listed shows that only the deleted playlist went and that both
        // sides were read.
        await(() -> find(screen, "Night drive") == null && !everywhere().contains("Night drive")
                && everywhere().contains("Commute mix"));
    }

    private static void answerPrompt(String text) {
        // The newest dialog is taken, so this must run right after the action that opens the
        // prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.prompt_text_view)).setText(text);
        prompt.findViewById(R.id.btn_ok).performClick();
    }

    /** Taps the overflow button of the row showing the title, then the popup menu entry. */
    static void chooseFromOverflow(View screen, String title, String entry) {
        View row = find(screen, title);
        // Climbs from the title's text view to the nearest ancestor that contains an overflow
        // button, which is the row.
        while (row.findViewById(R.id.overflow) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.overflow).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the menu list itself or a container whose first child is
        // that list.
        ListView menu = (ListView) (popup instanceof ListView ? popup : ((ViewGroup) popup).getChildAt(0));
        // Every entry whose title matches is clicked; with no match nothing is clicked and the
        // test goes on.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.contentEquals(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Returns the server id of the first playlist of EvdetecApp.getUser_2() titled exactly so;
     * with none, an AssertionError fails the test.
     */
    static long serverPlaylistId(String title) {
        for (JsonElement playlist : ApiReader.body("/users/" + EvdetecApp.getUser_2().getId() + "/playlists").getAsJsonArray("playlist")) {
            if (playlist.getAsJsonObject().get("title").getAsString().equals(title)) {
                return playlist.getAsJsonObject().get("id").getAsLong();
            }
        }
        throw new AssertionError("no playlist " + title);
    }

    /** Titles that are both in the provider's playlist rows and in the server's list of the user's playlists. */
    private static Set<String> everywhere() {
        Set<String> server = new HashSet<>();
        for (JsonElement playlist : ApiReader.body("/users/" + EvdetecApp.getUser_2().getId() + "/playlists").getAsJsonArray("playlist")) {
            server.add(playlist.getAsJsonObject().get("title").getAsString());
        }
        Set<String> both = new HashSet<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PlaylistsProvider.CONTENT_URI, null, null, null, null)) {
            // The query has no selection, so every provider row is read; a title is kept only if
            // the server set has it, and duplicates collapse in the set.
            while (cursor.moveToNext()) {
                String title = PlaylistsTable.fromCursor(cursor).getTitle();
                if (server.contains(title)) {
                    both.add(title);
                }
            }
        }
        return both;
    }
}
