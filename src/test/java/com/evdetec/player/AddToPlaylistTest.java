/*
 * Plays a clip from channel 1 in the player, opens the add-to-playlist dialog, taps a playlist,
 * then polls the server API until that playlist's first page lists the played clip last.
 * dialogShows is the readiness check for the dialog. serverTitlesIn reads memberships straight
 * from the server, so the check does not depend on local caches. PlaylistsTest.serverPlaylistId
 * turns the playlist title into its server id.
 */
package com.evdetec.player;

import static com.evdetec.player.PlayerScreen.clickable;
import static com.evdetec.player.PlayerScreen.find;

import android.support.v4.app.DialogFragment;

import com.evdetec.ApiReader;
import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.fragment.PlaylistsFragment;
import com.google.gson.JsonElement;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistTest extends EvdetecTestBase {

    /** The player's "add to playlist" dialog; tapping a playlist adds the playing clip to it on the server. */
    @Test
    public void playingClipIsAddedToTheChosenPlaylist() {
        signInListener();
        ChannelActivity player = PlayerScreen.playFromChannel(1, "Market update");
        await(() -> musicService.isPlaying());
        // The add button is tapped only once playback has started, so the current clip is the one
        // added.
        player.findViewById(R.id.add_to_playlist).performClick();
        // The dialog loads its playlists asynchronously, so the wait is for the "Commute mix"
        // entry and not just for the dialog.
        await(() -> dialogShows(player, "Commute mix"));
        DialogFragment dialog = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag(PlaylistsFragment.TAG);
        // The tap goes to the view that PlayerScreen.clickable returns for the view that shows the
        // title, inside the dialog's own window.
        clickable(find(dialog.getDialog().getWindow().getDecorView(), "Commute mix")).performClick();
        // The three clips already in the playlist must stay in order, with "Market update"
        // appended as the fourth; polling covers the asynchronous server write.
        await(() -> serverTitlesIn(PlaylistsTest.serverPlaylistId("Commute mix"))
                .equals(List.of("World briefing", "Derby preview", "Late night standards", "Market update")));
    }

    private static boolean dialogShows(ChannelActivity player, String title) {
        // Each null check lets this run as a poll before the fragment is added and before its
        // dialog is created.
        DialogFragment dialog = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag(PlaylistsFragment.TAG);
        return dialog != null && dialog.getDialog() != null && find(dialog.getDialog().getWindow().getDecorView(), title) != null;
    }

    /** The clip titles of a playlist's first page of memberships on the server, in order. */
    static List<String> serverTitlesIn(long playlistId) {
        List<String> titles = new ArrayList<>();
        // Only page 1 of /playlists/{id} is read, so memberships on later pages are not returned.
        for (JsonElement membership : ApiReader.body("/playlists/" + playlistId + "?page=1")
                .getAsJsonObject("playlist").getAsJsonArray("memberships")) {
            titles.add(membership.getAsJsonObject().getAsJsonObject("audio_clip").get("title").getAsString());
        }
        return titles;
    }
}
