/*
 * Starts a trending clip, then sends headset-unplug broadcasts with the stop-on-unplug setting
 * switched each way, and checks whether playback stops.
 */
package com.evdetec.offline;

import static com.evdetec.offline.Screen.row;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HeadphoneUnplugTest extends EvdetecTestBase {

    /** Unplugging the headset pauses playback only while Settings' stop-on-unplug is on. */
    @Test
    public void unplugPausesOnlyWhenTheSettingIsOn() {
        signInListener();
        Screen.connect(ConnectivityManager.TYPE_WIFI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(Screen.openList(main, R.id.navigation_trending), 0).performClick();
        await(() -> musicService.isPlaying());

        // Playback goes on after this tap's unplug, so this tap switches the setting off; the
        // second tap switches it back on.
        Screen.tapSetting(main, R.id.settings_stop_playback_on_unplug_headphones_option);
        unplug();
        assertTrue(musicService.isPlaying());

        Screen.tapSetting(main, R.id.settings_stop_playback_on_unplug_headphones_option);
        unplug();
        await(() -> !musicService.isPlaying());
    }

    private static void unplug() {
        // A "state" of 0 in ACTION_HEADSET_PLUG means the headset was removed.
        Screen.context().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        await(() -> true);
    }
}
