/*
 * Runs two checks for a signed-in listener. First, a followings page fetched through HTTPClient is
 * stored and then read back through FollowsProvider, with each row parsed as a user or a channel.
 * Second, EvdetecAndroidAutoService hands its browse root to the car host package only.
 */
package com.evdetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.datatype.User;
import com.evdetec.auto.EvdetecAndroidAutoService;
import com.evdetec.database.provider.FollowsProvider;
import com.evdetec.database.table.ChannelsTable;
import com.evdetec.database.table.UsersTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FollowingsAndCarHostTest extends EvdetecTestBase {

    /**
     * Asks for 20 rows, the same page size that the fetch below requests.
     */
    private static final Uri FIRST_PAGE = FollowsProvider.CONTENT_URI.buildUpon()
            .appendQueryParameter("amount", "20").build();

    /** The followings list: the API page lands in FollowsProvider and is read back as FollowingsFragment does. */
    @Test
    public void followingsAreReadBackThroughFollowsProvider() {
        signInListener();

        HTTPClient.getInstance().retrieveChannelAndUserFollowings(1, 20);
        // The fetch runs in the background, so the test waits until both followings have been
        // stored.
        await(() -> readFollowings().size() == 2);

        assertEquals(new HashSet<>(Arrays.asList("Channel Morning News", "User coach")), readFollowings());
    }

    /** The car host gets the browse root; any other app is refused. */
    @Test
    public void carHostBrowsesAndStrangersAreRefused() {
        signInListener();
        EvdetecAndroidAutoService service = Robolectric.buildService(EvdetecAndroidAutoService.class).create().get();

        // The car host is accepted by its package name alone: the uid is an ordinary app uid, not
        // SYSTEM_UID.
        assertEquals(EvdetecAndroidAutoService.MEDIA_ID_ROOT,
                service.onGetRoot("com.google.android.projection.gearhead", 10077, null).getRootId());
        // A null root means the browse is refused.
        assertNull(service.onGetRoot("com.example.stranger", 10078, null));
    }

    private static Set<String> readFollowings() {
        Set<String> followings = new HashSet<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(FIRST_PAGE, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // The type column decides which parser reads the row. Any row not typed "User" is
                // read as a channel, and the prefixes in the set's strings keep the two kinds
                // apart.
                if (cursor.getString(cursor.getColumnIndex("type")).equals("User")) {
                    User user = UsersTable.fromCursor(cursor);
                    followings.add("User " + user.getUsername());
                } else {
                    Channel channel = ChannelsTable.fromCursor(cursor);
                    followings.add("Channel " + channel.getTitle());
                }
            }
        }
        return followings;
    }
}
