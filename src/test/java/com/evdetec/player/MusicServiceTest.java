/*
 * Starts playback from channel 1 and reads the service's notification from the shadow
 * NotificationManager. Pause, play and next are driven by local broadcasts, and the previous key
 * by a media-button broadcast to MusicService.MediaButtonReceiver. The start intent that the
 * receiver issues is handed to musicService.onStartCommand by the test itself. Before "next", the
 * next clip's local favourites count is changed to 99, so the later read of 0 shows that playing
 * the clip rewrote its row.
 */
package com.evdetec.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.evdetec.EvdetecApp;
import com.evdetec.EvdetecTestBase;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.music.MusicService;
import com.evdetec.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MusicServiceTest extends EvdetecTestBase {

    /** The service's notification opens the main screen; action_pause/play/next broadcasts and media buttons drive it; next refreshes the clip's row. */
    @Test
    public void broadcastsDrivePlaybackAndTheNotificationFollows() {
        signInListener();
        PlayerScreen.playFromChannel(1, "World briefing");
        // The notification is posted asynchronously, so the wait also covers its title.
        await(() -> musicService.isPlaying() && "World briefing".equals(notificationTitle()));
        // The notification's contentIntent is a PendingIntent; its saved intent shows which screen
        // a tap opens.
        Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // The action_* commands go through the in-process LocalBroadcastManager, not through
        // system broadcasts.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.sendBroadcast(new Intent("action_pause"));
        await(() -> !musicService.isPlaying());
        broadcasts.sendBroadcast(new Intent("action_play"));
        await(() -> musicService.isPlaying());

        // Queue index 1 holds the clip "next" will play; its id is taken before skipping.
        long nextId = EvdetecApp.getApp().getPlayerQueue().get(1).getId();
        ContentValues stale = new ContentValues();
        // 99 is written to COUNT_FAVOURITES so the row's stored count differs from the server's.
        stale.put(AudioClipsTable.Field.COUNT_FAVOURITES.getName(), 99);
        // Only the row whose ID matches nextId is updated.
        RuntimeEnvironment.getApplication().getContentResolver().update(AudioClipsProvider.CONTENT_URI, stale,
                AudioClipsTable.Field.ID.getName() + "=?", new String[]{String.valueOf(nextId)});
        broadcasts.sendBroadcast(new Intent("action_next"));
        await(() -> musicService.isPlaying() && "Market update".equals(notificationTitle())
                && ClipActionsTest.row(nextId).getCounts().getFavourites() == 0);

        // A headset's previous key, as the system hands it to the session's media-button receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MusicService.MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        // Idling the main looper delivers the pending broadcast to the receiver before the started
        // services are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the running service with the key, which the system then hands to it.
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!Intent.ACTION_MEDIA_BUTTON.equals(started.getAction()));
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        // The intent is passed by hand with flags 0 and startId 2, because Robolectric does not
        // deliver it to the running service.
        musicService.onStartCommand(started, 0, 2);
        // The previous key goes back from "Market update" to "World briefing".
        await(() -> musicService.isPlaying() && "World briefing".equals(notificationTitle()));
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first posted notification, or null when none is posted, so notificationTitle
        // can be polled early.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private static String notificationTitle() {
        Notification notification = notification();
        // The title is read from the EXTRA_TITLE extra; a missing notification gives null.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
