/*
 * Checks two rules of the stored preferences for a listener signed in through the test base. The
 * user saved by SharedPrefs reads back with the same fields as the app's signed-in user. Clearing
 * SharedPrefs and then AppUsageSharedPrefs drops the account but keeps the push token, the last
 * user name and the downloaded clips list.
 */
package com.evdetec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.EvdetecApp;
import com.evdetec.EvdetecTestBase;
import com.evdetec.SharedPrefs;
import com.evdetec.api.datatype.User;

import org.junit.Test;

import java.util.Collections;

public class PrefsRulesTest extends EvdetecTestBase {

    /** The signed-in user, stored as JSON through the Exclude strategy, reads back with its nested API data. */
    @Test
    public void storedUserReadsBackWhole() {
        signInListener();
        // The in-memory user from the app is the reference, so each assertion below compares the
        // stored copy against the same sign-in.
        User signedIn = EvdetecApp.getUser_2();

        User stored = SharedPrefs.getInstance().getUser();

        assertEquals(signedIn.getId(), stored.getId());
        assertEquals("listener@example.com", stored.getEmail());
        assertEquals("Lee Listener", stored.getFullName());
        assertEquals(signedIn.getProfileThumbImageUrl(), stored.getProfileThumbImageUrl());
        assertTrue(stored.getProfileThumbImageUrl().startsWith(server.url().replace("/api", "/media/")));
        // Nested counts and limits are checked too, not only the top-level strings, so a JSON
        // round trip that drops nested API data fails here.
        assertEquals(2, stored.getNumberFollows());
        assertEquals(60, stored.getMaxRecordingDuration());
    }

    /** Clearing the prefs at sign-out keeps what the next sign-in and the downloads need, and nothing of the account. */
    @Test
    public void clearingKeepsDeviceTokenLastNameAndDownloads() {
        signInListener();
        // Each list gets one entry before clearing, so the checks below can tell which list
        // survives and which one is emptied.
        AppUsageSharedPrefs.getInstance().addToDownloadedAudioClipsList(5);
        AppUsageSharedPrefs.getInstance().addToFavouriteList(7);

        SharedPrefs.getInstance().clearAll();
        AppUsageSharedPrefs.getInstance().clearAll();

        // The token and last user name must outlive the clear, so the next sign-in can register
        // the device and prefill the name without a new token.
        assertEquals("firebase:test-token", SharedPrefs.getInstance().getFBT());
        assertEquals("listener", SharedPrefs.getInstance().getLastLoggedUserName());
        assertFalse(SharedPrefs.getInstance().isLoggedIn());
        assertNull(SharedPrefs.getInstance().getSourceKey());
        assertNull(SharedPrefs.getInstance().getUser());
        // The id goes in as an int but comes back as a Long, so the expected list holds 5L; an
        // Integer 5 would not equal it.
        assertEquals(Collections.singletonList(5L), AppUsageSharedPrefs.getInstance().getDownloadedAudioClipsList());
        assertTrue(AppUsageSharedPrefs.getInstance().getFavouriteList().isEmpty());
    }
}
