/*
 * Acts as the car host: it binds EvdetecAndroidAutoService through MediaBrowserCompat under the
 * host's package name and uid, browses the tree, and plays through a MediaControllerCompat built
 * from the browser's session token. connectAsCarHost has to run before any browse or play step.
 * browse subscribes to a node and waits until the callback stores its children in the shared
 * children map. Each play step then polls the app's music service and player queue until the
 * expected titles are playing.
 */
package com.evdetec.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.service.media.MediaBrowserService;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.evdetec.EvdetecApp;
import com.evdetec.EvdetecTestBase;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.auto.EvdetecAndroidAutoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarHostTest extends EvdetecTestBase {

    /**
     * The package name the fake host reports; PlayerRulesTest shows the validator accepting this
     * name with uid 10077.
     */
    private static final String CAR_HOST = "com.google.android.projection.gearhead";
    /**
     * This uid is mapped to CAR_HOST in the shadow package manager and set as the calling uid, so
     * the service's caller check sees a matching name and uid pair.
     */
    private static final int CAR_HOST_UID = 10077;

    /**
     * Filled by the subscription callbacks, keyed by parent id. Entries are never removed, so
     * browsing the same parent again returns the stored list at once.
     */
    private final Map<String, List<MediaBrowserCompat.MediaItem>> children = new HashMap<>();

    /**
     * The car host connects and browses the root, the categories and the Sports branch, plays
     * a category, a top category and a sub-category from the server, then asks by voice for its radio.
     */
    @Test
    public void carHostBrowsesPlaysACategoryAndPlaysYourRadioByVoice() throws Exception {
        // Sign-in happens before connecting because the root the service returns depends on it, as
        // PlayerRulesTest's onGetRoot checks show.
        signInListener();
        MediaBrowserCompat browser = connectAsCarHost();
        // The root must list exactly these four children, in this order.
        assertEquals(List.of("Trending", "Your radio", "Downloads", "Categories"), titles(browse(browser, browser.getRoot())));
        List<MediaBrowserCompat.MediaItem> categories = browse(browser, "__CATEGORIES__");
        // Sports is browsed by the media id taken from the categories list, and NFL is looked up
        // among its children.
        MediaBrowserCompat.MediaItem nfl = item(browse(browser, item(categories, "Sports").getMediaId()), "NFL");

        // The session token is only available after connect, so the controller is built here and
        // not earlier.
        MediaControllerCompat controller = new MediaControllerCompat(RuntimeEnvironment.getApplication(), browser.getSessionToken());
        controller.getTransportControls().playFromMediaId(item(categories, "Comedy").getMediaId(), null);
        await(() -> musicService.isPlaying() && "Open mic highlights".equals(EvdetecApp.getApp().getCurrentPlayerAudioClip().getTitle()));
        controller.getTransportControls().playFromMediaId(item(categories, "News").getMediaId(), null);
        // Playing a top category replaces the queue with exactly its three clips, in this order.
        await(() -> musicService.isPlaying() && titlesOf(EvdetecApp.getApp().getPlayerQueue())
                .equals(List.of("World briefing", "Market update", "City council tonight")));
        controller.getTransportControls().playFromMediaId(nfl.getMediaId(), null);
        // The NFL sub-category gives a one-clip queue.
        await(() -> musicService.isPlaying() && titlesOf(EvdetecApp.getApp().getPlayerQueue()).equals(List.of("NFL roundup")));

        // The query text is passed as spoken; the expected queue is the radio's three clips.
        controller.getTransportControls().playFromSearch("play my radio", null);
        await(() -> musicService.isPlaying() && titlesOf(EvdetecApp.getApp().getPlayerQueue())
                .equals(List.of("World briefing", "Market update", "Training tips")));
    }

    /** The car host binds the browser service under its own package name and uid, as the system lets it. */
    private MediaBrowserCompat connectAsCarHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, EvdetecAndroidAutoService.class);
        // The bind intent carries MediaBrowserService.SERVICE_INTERFACE as its action, which is
        // the intent MediaBrowserCompat uses to bind.
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(component);
        EvdetecAndroidAutoService service = Robolectric.buildService(EvdetecAndroidAutoService.class, bind).create().get();
        // This registers the created service's binder, so a bindService call with this intent
        // connects to it instead of finding nothing.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
        shadowOf(app.getPackageManager()).setPackagesForUid(CAR_HOST_UID, CAR_HOST);
        // Calls into the service then report the car host's uid, which the package check pairs
        // with CAR_HOST.
        ShadowBinder.setCallingUid(CAR_HOST_UID);
        // Overriding getPackageName makes the connection carry CAR_HOST as the caller's package
        // instead of this app's package.
        ContextWrapper carHost = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return CAR_HOST;
            }
        };
        // The connection callback overrides nothing; the code polls isConnected below instead of
        // waiting for a callback.
        MediaBrowserCompat browser = new MediaBrowserCompat(carHost, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        await(browser::isConnected);
        return browser;
    }

    private List<MediaBrowserCompat.MediaItem> browse(MediaBrowserCompat browser, String parentId) {
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parent, @NonNull List<MediaBrowserCompat.MediaItem> items) {
                // The callback stores the list under the parent id it reports, and browse waits
                // for that key.
                children.put(parent, items);
            }
        });
        await(() -> children.containsKey(parentId));
        return children.get(parentId);
    }

    private static MediaBrowserCompat.MediaItem item(List<MediaBrowserCompat.MediaItem> items, String title) {
        for (MediaBrowserCompat.MediaItem item : items) {
            // String.valueOf turns a missing title into "null", so it never matches a real title.
            if (title.equals(String.valueOf(item.getDescription().getTitle()))) {
                return item;
            }
        }
        // The failure message lists every title seen, in order.
        throw new AssertionError("no " + title + " in " + titles(items));
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }

    private static List<String> titlesOf(List<AudioClip> clips) {
        List<String> titles = new ArrayList<>();
        for (AudioClip clip : clips) {
            titles.add(clip.getTitle());
        }
        return titles;
    }
}
