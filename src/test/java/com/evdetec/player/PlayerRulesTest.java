/*
 * Checks rules without screens: the EvdetecApp player queue, PackageValidator together with the
 * car service's onGetRoot, and how AudioClipsProvider's bulkInsert merges rows. write() sends one
 * row to the provider through a chosen URI path, and stored() reads back six columns as strings in
 * a fixed order. Each assertion list follows that order: title, followed, trending, downloaded,
 * last played, image.
 */
package com.evdetec.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import com.evdetec.EvdetecApp;
import com.evdetec.EvdetecTestBase;
import com.evdetec.SharedPrefs;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.auto.EvdetecAndroidAutoService;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable.Field;
import com.evdetec.database.table.Table;
import com.evdetec.util.PackageValidator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class PlayerRulesTest extends EvdetecTestBase {

    /** The queue: add last/next/first, position wrap, next/previous bounds, reverse keeping the playing clip; each change stored. */
    @Test
    public void playerQueueOrdering() {
        EvdetecApp app = EvdetecApp.getApp();
        // An empty queue has no next clip.
        assertFalse(EvdetecApp.queueHasNext());
        app.addLastToPlayerQueue(new AudioClip(1));
        app.addLastToPlayerQueue(new AudioClip(2));
        // Position 1 makes clip 2 the current one.
        app.setCurrentPlayingPosition(1);
        // Trace: adding 1 and 2 last gives [1, 2]; adding 3 next puts it after the current clip,
        // giving [1, 2, 3]; adding 4 first gives [4, 1, 2, 3]. The current clip is still 2.
        app.addNextToPlayerQueue(new AudioClip(3));
        app.addFirstToPlayerQueue(new AudioClip(4));
        assertEquals(List.of(4L, 1L, 2L, 3L), ids(app.getPlayerQueue()));
        assertEquals(2, app.getCurrentPlayerAudioClip().getId());
        assertTrue(EvdetecApp.queueHasNext() && EvdetecApp.queueHasPrevious());

        // next returns clip 3 and previous then returns clip 2.
        assertEquals(3, app.getNextAudioClipFromPlayerQueue().getId());
        assertEquals(2, EvdetecApp.getPreviousAudioClipFromPlayerQueue().getId());
        // In a four-clip queue, position 7 gives the clip at index 3, id 3, which is the last, so
        // there is no next.
        app.setCurrentPlayingPosition(7);
        assertEquals(3, app.getCurrentPlayerAudioClip().getId());
        assertFalse(EvdetecApp.queueHasNext());

        // The argument is the current position mirrored for the reversed order, size − 1 −
        // position. With the position at 3 of four, that is 4 − 1 − 3 = 0, which is where clip 3
        // lands.
        app.reverseQueue(app.getPlayerQueue().size() - 1 - EvdetecApp.getCurrentPlayingPosition());
        // Reversing [4, 1, 2, 3] gives [3, 2, 1, 4], and clip 3 stays the playing clip at the
        // front, so there is no previous.
        assertEquals(List.of(3L, 2L, 1L, 4L), ids(app.getPlayerQueue()));
        assertEquals(3, app.getCurrentPlayerAudioClip().getId());
        assertFalse(EvdetecApp.queueHasPrevious());
        // SharedPrefs holds the reversed order too, which shows the change was stored.
        assertEquals(List.of(3L, 2L, 1L, 4L), ids(SharedPrefs.getInstance().getLastPlayingQueue()));
    }

    /** Who may browse the car service: this app, the system and the car host; others not; signed out, only the log-in root. */
    @Test
    public void browseCallersAllowedAndRefused() {
        PackageValidator validator = new PackageValidator(RuntimeEnvironment.getApplication());
        // Each check passes a package name together with a uid; this app, "android" with the
        // system uid, and the car host with 10077 are allowed.
        assertTrue(validator.isCallerAllowed(RuntimeEnvironment.getApplication(), "com.evdetec", 10001));
        assertTrue(validator.isCallerAllowed(RuntimeEnvironment.getApplication(), "android", Process.SYSTEM_UID));
        assertTrue(validator.isCallerAllowed(RuntimeEnvironment.getApplication(), "com.google.android.projection.gearhead", 10077));
        // A name that only extends the car host's name by one character is refused, so a prefix
        // match is not enough.
        assertFalse(validator.isCallerAllowed(RuntimeEnvironment.getApplication(), "com.google.android.projection.gearheadx", 10078));

        EvdetecAndroidAutoService service = Robolectric.buildService(EvdetecAndroidAutoService.class).create().get();
        // While signed out, a stranger still gets a root, and its id is MEDIA_ID_SHOW_NO_CONTENT.
        assertEquals(EvdetecAndroidAutoService.MEDIA_ID_SHOW_NO_CONTENT,
                service.onGetRoot("com.example.stranger", 10078, null).getRootId());
        signInListener();
        // After sign-in the same stranger gets null, which refuses the connection.
        assertNull(service.onGetRoot("com.example.stranger", 10078, null));
    }

    /** bulkInsert: new rows whole; on stored rows each list's flags change only through that list's URI; /ignore_images keeps images. */
    @Test
    public void audioClipsBulkInsertMergeRules() {
        // Through the base URI, a new id 9 is stored whole, with every value given.
        write("", 9, Field.TITLE, "New", Field.IS_FOLLOWED, 1, Field.IS_TRENDING, 1, Field.IS_DOWNLOADED, 1,
                Field.LAST_PLAYED, 5, Field.IMAGE_URL, "a.png");
        assertEquals(List.of("New", "1", "1", "1", "5", "a.png"), stored(9));

        write("", 9, Field.TITLE, "Base", Field.IS_FOLLOWED, 0, Field.IS_TRENDING, 0, Field.IS_DOWNLOADED, 0,
                Field.LAST_PLAYED, 0, Field.IMAGE_URL, "b.png");
        // Rewriting the stored row through the base URI changes the title and image but keeps
        // flags 1, 1, 1 and last played 5.
        assertEquals(List.of("Base", "1", "1", "1", "5", "b.png"), stored(9));

        // Through "followed", only is_followed drops to 0; the trending and downloaded zeros in
        // that write are ignored.
        write("followed", 9, Field.IS_FOLLOWED, 0, Field.IS_TRENDING, 0, Field.IS_DOWNLOADED, 0);
        // Through "trending", only is_trending drops to 0; is_downloaded is still 1 in the next
        // assert.
        write("trending", 9, Field.IS_TRENDING, 0, Field.IS_DOWNLOADED, 0);
        assertEquals(List.of("Base", "0", "0", "1", "5", "b.png"), stored(9));

        // Through "downloaded", is_downloaded and last played both become 0.
        write("downloaded", 9, Field.IS_DOWNLOADED, 0, Field.LAST_PLAYED, 0);
        // Through "ignore_images", the title changes but the image stays "b.png".
        write("ignore_images", 9, Field.TITLE, "Refreshed", Field.IMAGE_URL, "c.png");
        assertEquals(List.of("Refreshed", "0", "0", "0", "0", "b.png"), stored(9));
    }

    /**
     * An empty path writes through the base URI; any other path is appended as one segment.
     */
    private static void write(String path, long id, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // The id is put as a long, and every other value is put as a string through
        // String.valueOf.
        values.put(Field.ID.getName(), id);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // The varargs are read as (Field, value) pairs; an odd count throws on the missing
            // value.
            values.put(((Table.Field) columnsAndValues[i]).getName(), String.valueOf(columnsAndValues[i + 1]));
        }
        Uri uri = path.isEmpty() ? AudioClipsProvider.CONTENT_URI : Uri.withAppendedPath(AudioClipsProvider.CONTENT_URI, path);
        // One row goes in per bulkInsert call, so each call is a separate merge.
        resolver().bulkInsert(uri, new ContentValues[]{values});
    }

    private static List<String> stored(long id) {
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = resolver().query(Uri.withAppendedPath(AudioClipsProvider.CONTENT_URI, String.valueOf(id)),
                null, null, null, null)) {
            // This expects the row to exist, and the reads below are taken from the first row.
            cursor.moveToFirst();
            for (Table.Field field : new Table.Field[]{Field.TITLE, Field.IS_FOLLOWED, Field.IS_TRENDING, Field.IS_DOWNLOADED,
                    Field.LAST_PLAYED, Field.IMAGE_URL}) {
                // Each column is read as a string, so the numbers compare against "0", "1" and "5"
                // in the assertions.
                columns.add(cursor.getString(cursor.getColumnIndex(field.getName())));
            }
        }
        return columns;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static List<Long> ids(List<AudioClip> clips) {
        List<Long> ids = new ArrayList<>();
        for (AudioClip clip : clips) {
            ids.add(clip.getId());
        }
        return ids;
    }
}
