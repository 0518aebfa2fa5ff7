/*
 * Checks the offline switch, the mobile-data download prompt and the rule for playing remote
 * content. Settings change by tapping the real switches through Screen. Errors from the API layer
 * are caught by registering the test itself on the default EventBus around one navigation.
 * Download requests are read from the shadow download manager that DownloadForOfflineTest exposes.
 */
package com.evdetec.offline;

import static com.evdetec.offline.Screen.clips;
import static com.evdetec.offline.Screen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.evdetec.EvdetecTestBase;
import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class OfflineModeTest extends EvdetecTestBase {

    /**
     * Error types received while this test is registered; EventBus calls onEvent, by its
     * method-name rule, for each ApiErrorEvent posted.
     */
    private final List<ApiErrorEvent.Type> apiErrors = new ArrayList<>();

    public void onEvent(ApiErrorEvent event) {
        apiErrors.add(event.getErrorType());
    }

    /** With Settings' offline switch on, no API request is made and a remote clip is not played; switched off, that clip plays. */
    @Test
    public void offlineSwitchStopsApiRequestsAndRemotePlayback() {
        signInListener();
        Screen.connect(ConnectivityManager.TYPE_WIFI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView trending = Screen.openList(main, R.id.navigation_trending);

        Screen.tapSetting(main, R.id.settings_offline_option);

        row(trending, 0).performClick();
        // The toast text is the sign that the tap was refused; whether anything plays is then
        // checked directly.
        await(() -> "You can't play a post while you are in Offline Mode.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(musicService.isPlaying());

        // Registered only around the navigation so the list holds errors from this request alone,
        // and unregistered so later events do not reach this instance.
        EventBus.getDefault().register(this);
        Screen.navigate(main, R.id.navigation_your_radio);
        await(() -> apiErrors.contains(ApiErrorEvent.Type.OFFLINE_MODE));
        EventBus.getDefault().unregister(this);
        // No followed clips were stored, because the request never went out.
        assertTrue(clips("followed").isEmpty());

        Screen.tapSetting(main, R.id.settings_offline_option);
        row(Screen.openList(main, R.id.navigation_trending), 0).performClick();
        // With offline mode switched off, the same first trending row plays.
        await(musicService::isPlaying);
    }

    /** On mobile data a download asks first; Cancel queues nothing, "Download anyway" queues it for mobile too. */
    @Test
    public void mobileDataDownloadAsksFirst() {
        signInListener();
        Screen.connect(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After this tap, a download on mobile data shows the prompt below.
        Screen.tapSetting(main, R.id.settings_download_via_mobile_network_option);
        RecyclerView trending = Screen.openList(main, R.id.navigation_trending);

        row(trending, 0).findViewById(R.id.download_audio_clip).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_cancel).performClick();
        // Cancel closes the prompt and queues nothing, so the manager holds no request.
        assertFalse(prompt.isShowing());
        assertEquals(0, DownloadForOfflineTest.downloadManager().getRequestCount());

        row(trending, 0).findViewById(R.id.download_audio_clip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        long downloadId = clips("downloaded").get(0).getDownloaderId();
        // The queued request allows both Wi-Fi and mobile networks, with the two flags OR'd
        // together.
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE,
                shadowOf(DownloadForOfflineTest.downloadManager().getRequest(downloadId)).getAllowedNetworkTypes());
    }

    /** Remote play needs a network, and Wi-Fi or the play-over-mobile setting. */
    @Test
    public void remoteContentPlaysOnWifiOrAllowedMobileData() {
        Screen.connect(ConnectivityManager.TYPE_MOBILE);
        // On mobile data with the starting preferences, remote play is allowed; turning off
        // play-over-mobile then forbids it.
        assertTrue(EvdetecApp.checkIfOkToPlayRemoteContent());
        SharedPrefs.getInstance().setPlayViaMobileNetwork(false);
        assertFalse(EvdetecApp.checkIfOkToPlayRemoteContent());
        Screen.connect(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi allows remote play whatever that preference says.
        assertTrue(EvdetecApp.checkIfOkToPlayRemoteContent());
        // No active network at all forbids remote play.
        shadowOf((ConnectivityManager) Screen.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(EvdetecApp.checkIfOkToPlayRemoteContent());
    }
}
