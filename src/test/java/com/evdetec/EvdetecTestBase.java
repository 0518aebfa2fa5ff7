package com.evdetec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evdetec.api.HTTPClient;
import com.evdetec.database.DatabaseHelper;
import com.evdetec.download.Downloader;
import com.evdetec.music.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import stubs.api.ApiServer;
import stubs.host.Host;

/**
 * Starts the API replacement on a free loopback port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EvdetecTestBase {

    protected ApiServer server;

    protected MusicService musicService;

    @Before
    public void startApiServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("evdetec.api.url", server.url());
        musicService = Host.runStartedServices();
    }

    @After
    public void stopApiServer() {
        server.stop();
        // The next test's app starts with a new bus, its own database, downloader and no receivers
        // of this test's components, as a new process would.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        forget(EventBus.class, "defaultInstance");
        forget(DatabaseHelper.class, "sInstance");
        forget(LocalBroadcastManager.class, "mInstance");
        forget(Downloader.class, "singleton");
    }

    private static void forget(Class<?> type, String staticField) {
        try {
            Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, letting its clock move on 20 ms a round, until the condition holds;
     * background API calls and loaders run meanwhile.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Registers this device and signs in through the app's own client, as the sign-in screen does. */
    protected void signIn(String username, String password) {
        SharedPrefs.getInstance().setFBT("firebase:test-token");
        HTTPClient.getInstance().registerDevice();
        await(() -> SharedPrefs.getInstance().getSourceSecret() != null);
        HTTPClient.getInstance().signIn(username, password);
        await(() -> SharedPrefs.getInstance().isLoggedIn() && EvdetecApp.getUser_2() != null);
    }

    protected void signInListener() {
        signIn("listener", "listener1");
    }
}
