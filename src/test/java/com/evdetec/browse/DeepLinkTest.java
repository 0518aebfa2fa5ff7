/*
 * Tests of app links. The first test checks that a browsable channel link resolves to the splash
 * screen and follows the chain of started intents, splash to main to channel, building each
 * activity from the intent the previous one queued. The second checks DeepLinkUtils directly:
 * which Path each URL form maps to, and which id each extraction method returns, -1 where none can
 * be read.
 */
package com.evdetec.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evdetec.SharedPrefs;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.SplashActivity;
import com.evdetec.util.DeepLinkUtils;
import com.evdetec.util.DeepLinkUtils.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DeepLinkTest extends BrowseTestBase {

    /** A channel link opened by a signed-in user goes through the splash and main screens to that channel. */
    @Test
    public void channelLinkOpensChannelPage() {
        signInListener();
        SharedPrefs.getInstance().setOnBoardingFinished(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://evdetec.com/channels/3-football-weekly"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the browsable VIEW intent checks that the package routes web links to the
        // splash screen rather than straight to the channel.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), handler.activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The splash screen may start main after a delay, so it is polled with peek, which leaves
        // the intent queued, and only then taken.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Main is expected to forward to the channel during setup, so its started intent is read
        // with no wait.
        Intent toChannel = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), toChannel.getComponent().getClassName());
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, toChannel).setup().get();
        awaitShown(channel, "Football Weekly", "Derby preview");
    }

    /** DeepLinkUtils: each link kind, longer paths before the shorter ones they contain, and the ids taken from each form. */
    @Test
    public void linkKindsAndIds() {
        // The contribute kinds must win over plain posts/new and boos/new, whose paths they
        // contain; the channel_id query matches both percent-encoded and raw.
        assertEquals(Path.CONTRIBUTE_TO_CHANNEL_NEW_POST, path("https://evdetec.com/posts/new?audio_clip%5Bdestination%5D%5Bchannel_id%5D=7"));
        assertEquals(Path.CONTRIBUTE_TO_CHANNEL_NEW_BOO, path("https://evdetec.com/boos/new?audio_clip[destination][channel_id]=7"));
        assertEquals(Path.NEW_POST, path("https://evdetec.com/posts/new"));
        assertEquals(Path.NEW_BOO, path("https://evdetec.com/boos/new"));
        assertEquals(Path.TRENDING, path("https://evdetec.com/trending"));
        // A comments link must be told apart from the boos link it starts with.
        assertEquals(Path.COMMENTS, path("https://evdetec.com/boos/77-title/comments/"));
        assertEquals(Path.BOOS, path("https://evdetec.com/boos/77"));
        assertEquals(Path.POSTS, path("https://evdetec.com/posts/77"));
        assertEquals(Path.CHANNEL, path("https://evdetec.com/channels/3"));
        assertEquals(Path.PLAYLISTS, path("https://evdetec.com/playlists/9"));
        assertEquals(Path.USER, path("https://evdetec.com/users/1002"));
        assertEquals(Path.NEW_POST_WEB_APP, path("https://evdetec.com/record_to?id=5"));
        assertEquals(Path.UNKNOWN, path("https://evdetec.com/about"));
        // A malformed percent escape maps to UNKNOWN rather than throwing.
        assertEquals(Path.UNKNOWN, path("https://evdetec.com/posts/%zz"));

        // The id is the leading digits of the segment after the kind: 123-my-title gives 123,
        // 456.json gives 456, later segments are ignored, and a non-numeric segment such as
        // someone gives -1.
        assertEquals(123, DeepLinkUtils.extractDataId(Uri.parse("https://evdetec.com/channels/123-my-title")));
        assertEquals(456, DeepLinkUtils.extractDataId(Uri.parse("https://evdetec.com/boos/456.json")));
        assertEquals(12, DeepLinkUtils.extractDataId(Uri.parse("https://evdetec.com/channels/12/episodes")));
        assertEquals(-1, DeepLinkUtils.extractDataId(Uri.parse("https://evdetec.com/users/someone")));
        // Comment links are read only with a slug: 77-title gives 77, while a bare 77 gives -1.
        assertEquals(77, DeepLinkUtils.getDataIDFromLinkToComment(Uri.parse("https://evdetec.com/boos/77-title/comments/")));
        assertEquals(-1, DeepLinkUtils.getDataIDFromLinkToComment(Uri.parse("https://evdetec.com/boos/77/comments/")));
        // The id query parameter is found wherever it sits, even after a valueless parameter; a
        // contribute link yields its channel_id, 7.
        assertEquals(42, DeepLinkUtils.getDataIDFromLinkToWebApp(Uri.parse("https://evdetec.com/record_to?id=42&x=1")));
        assertEquals(42, DeepLinkUtils.getDataIDFromLinkToWebApp(Uri.parse("https://evdetec.com/record_to?new&id=42")));
        assertEquals(7, DeepLinkUtils.getDataIDFromLinkToWebApp(Uri.parse("https://evdetec.com/posts/new?audio_clip[destination][channel_id]=7")));
    }

    /**
     * Maps a URL string to its Path so each assertion above stays one line.
     */
    private static Path path(String link) {
        return DeepLinkUtils.determinePath(Uri.parse(link));
    }
}
