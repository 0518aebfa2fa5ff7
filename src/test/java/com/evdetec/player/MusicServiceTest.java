package com.evdetec.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evdetec.EvdetecApp;
import com.evdetec.EvdetecTestBase;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MusicServiceTest extends EvdetecTestBase {

    /** The service's notification opens the main screen; action_pause/play/next broadcasts drive it; next refreshes the clip's row. */
    @Test
    public void broadcastsDrivePlaybackAndTheNotificationFollows() {
        signInListener();
        PlayerScreen.playFromChannel(1, "World briefing");
        await(() -> musicService.isPlaying() && "World briefing".equals(notificationTitle()));
        Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.sendBroadcast(new Intent("action_pause"));
        await(() -> !musicService.isPlaying());
        broadcasts.sendBroadcast(new Intent("action_play"));
        await(() -> musicService.isPlaying());

        long nextId = EvdetecApp.getApp().getPlayerQueue().get(1).getId();
        ContentValues stale = new ContentValues();
        stale.put(AudioClipsTable.Field.COUNT_FAVOURITES.getName(), 99);
        RuntimeEnvironment.getApplication().getContentResolver().update(AudioClipsProvider.CONTENT_URI, stale,
                AudioClipsTable.Field.ID.getName() + "=?", new String[]{String.valueOf(nextId)});
        broadcasts.sendBroadcast(new Intent("action_next"));
        await(() -> musicService.isPlaying() && "Market update".equals(notificationTitle())
                && ClipActionsTest.row(nextId).getCounts().getFavourites() == 0);
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private static String notificationTitle() {
        Notification notification = notification();
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
