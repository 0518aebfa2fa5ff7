package com.evdetec.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.GridView;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.api.event.PostUploadComplete;
import com.evdetec.api.event.RecommendedFollowsEvent;
import com.evdetec.ui.activity.MainActivity;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import de.greenrobot.event.EventBus;

public class ListsTest extends BrowseTestBase {

    /** Trending lists the server's clips, most trending first. */
    @Test
    public void trendingListsServerOrder() {
        MainActivity main = openMainScreen();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navigation_trending, 0);
        View screen = main.findViewById(R.id.fragment_container);
        awaitShown(screen, "World briefing", "Derby preview", "Market update");
        List<String> shown = shownTexts(screen);
        assertTrue(shown.toString(), shown.indexOf("World briefing") < shown.indexOf("Derby preview")
                && shown.indexOf("Derby preview") < shown.indexOf("Market update"));
    }

    /** The follows hub lists follows and their posts; following a recommended channel via the FAB adds it. */
    @Test
    public void followsHubFollowsRecommendedChannel() {
        MainActivity main = openMainScreen();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navigation_follows, 0);
        // Each tab as the user picks it: follows, their posts, channels recommended for the liked categories.
        awaitShown(main, "Morning News", "coach");
        selectTab(main, "Episodes");
        awaitShown(main, "World briefing", "Market update", "Training tips");
        selectTab(main, "Recommended");
        awaitShown(main, "Evening Headlines", "Jazz Hour");
        // The reply's event reloads the grid; a pick made before it would be dropped.
        await(() -> EventBus.getDefault().getStickyEvent(RecommendedFollowsEvent.class) == null);
        tapText(main, "Jazz Hour");
        View fab = mainFab(main);
        await(fab::isShown);
        fab.performClick();
        selectTab(main, "Following");
        awaitShown(main, "Morning News", "coach", "Jazz Hour");
    }

    /** With 50 followed posts the radio grid fills; its play button plays them, newest first, then pauses. */
    @Test
    public void yourRadioPlaysFollowedPosts() throws Exception {
        signInListener();
        // 47 new posts to Morning News, an open channel the listener follows, make 50 followed posts.
        File audio = File.createTempFile("radio", ".wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]),
                new AudioFormat(8000, 16, 1, true, false), 8000), AudioFileFormat.Type.WAVE, audio);
        for (int i = 1; i <= 47; i++) {
            DraftAudioClip draft = new DraftAudioClip("Radio " + i, "", audio.getPath(), i, null, 1, 1, 11, "radio-" + i);
            HTTPClient.getInstance().uploadDraftPostToChannel(draft, "");
            await(() -> EventBus.getDefault().getStickyEvent(PostUploadComplete.class) != null
                    && EventBus.getDefault().getStickyEvent(PostUploadComplete.class).getResult() == draft);
        }
        EventBus.getDefault().removeStickyEvent(PostUploadComplete.class);
        audio.delete();
        MainActivity main = showMainScreen();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navigation_your_radio, 0);
        await(() -> main.findViewById(R.id.your_radio_play) != null && main.findViewById(R.id.your_radio_play).isShown());
        assertEquals(50, ((GridView) main.findViewById(R.id.image_grid_view)).getAdapter().getCount());

        main.findViewById(R.id.your_radio_play).performClick();

        await(musicService::isPlaying);
        assertEquals("Radio 47", EvdetecApp.getApp().getCurrentPlayerAudioClip().getTitle());
        assertEquals(50, EvdetecApp.getApp().getPlayerQueue().size());
        // A second tap toggles the playing radio through the music service.
        main.findViewById(R.id.your_radio_play).performClick();
        await(() -> !musicService.isPlaying());
    }

    /** A clip the user played is listed under recently played. */
    @Test
    public void recentlyPlayedListsPlayedClip() {
        MainActivity main = openMainScreen();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        View screen = main.findViewById(R.id.fragment_container);
        drawer.getMenu().performIdentifierAction(R.id.navigation_trending, 0);
        awaitShown(screen, "Market update");
        tapText(screen, "Market update");
        await(musicService::isPlaying);

        drawer.getMenu().performIdentifierAction(R.id.navigation_recently_played, 0);
        awaitShown(screen, "Market update");
        assertFalse(shownTexts(screen).contains("World briefing"));
    }
}
