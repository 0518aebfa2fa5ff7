/*
 * Checks the two ways a signed-in listener is signed out: the drawer's sign-out item, and a 410
 * reply seen while a screen is open. Both end on SignInActivity with the stored account gone. The
 * drawer test fills local tables and saves the device's source credentials first. After signing
 * out, it checks that the tables are empty and that the server rejects the old credentials with
 * 410.
 */
package com.evdetec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.support.design.widget.NavigationView;

import com.evdetec.ApiReader;
import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.database.DatabaseHelper;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignOutTest extends EvdetecTestBase {

    /** The drawer's sign-out clears the account's local data, deactivates the device and opens sign-in. */
    @Test
    public void drawerSignOutClearsAccountAndDeactivatesDevice() throws Exception {
        signInListener();
        // Fetching followings fills the follows and categories tables, so the sign-out has local
        // data to clear.
        HTTPClient.getInstance().retrieveChannelAndUserFollowings(1, 20);
        await(() -> rows("follows") > 0 && rows("categories") > 0);
        // The credentials are read before sign-out clears them, because the server check at the
        // end needs the old values.
        String key = SharedPrefs.getInstance().getSourceKey();
        String secret = SharedPrefs.getInstance().getSourceSecret();
        long offset = SharedPrefs.getInstance().getAPITimestampOffset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navigation_sign_out, 0);

        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(SharedPrefs.getInstance().isLoggedIn());
        assertNull(SharedPrefs.getInstance().getSourceSecret());
        assertNull(SharedPrefs.getInstance().getUser());
        // Row counts cannot be negative, so a zero sum means each of the three tables is empty.
        assertEquals(0, rows("categories") + rows("follows") + rows("api_etags"));
        // The server no longer accepts the device's old source: 410 Gone.
        await(() -> ApiReader.status("/users/me", key, secret, offset) == 410);
    }

    /** When the server says the device's source is gone (410), an open screen signs the user out. */
    @Test
    public void goneSourceSignsOut() {
        signInListener();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the first activity started while the screen opened, if any, so the check below
        // sees the one the sign-out starts.
        shadowOf(main).getNextStartedActivity();
        // Another session deactivates this device's source.
        HTTPClient.getInstance().deactivateDevice(SharedPrefs.getInstance().getSourceKey(),
                SharedPrefs.getInstance().getSourceSecret(), SharedPrefs.getInstance().getAPITimestampOffset());
        // The test waits until the server already refuses the source, so the status request below
        // is certain to get 410.
        await(() -> ApiReader.status("/users/me", SharedPrefs.getInstance().getSourceKey(),
                SharedPrefs.getInstance().getSourceSecret(), SharedPrefs.getInstance().getAPITimestampOffset()) == 410);

        // This request is the one that meets the 410 and is expected to sign the user out from the
        // open screen.
        HTTPClient.getInstance().getUserStatus();

        await(() -> !SharedPrefs.getInstance().isLoggedIn());
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts a table's rows straight from the database, bypassing the content providers.
     */
    private static long rows(String table) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase(), table);
    }
}
