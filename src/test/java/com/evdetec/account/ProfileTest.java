/*
 * Drives ProfileActivity for a signed-in listener. It edits the website through its text prompt
 * and picks a region from the list dialog, waiting after each step until the screen shows the new
 * value. It then reads the account back from the server, so the test only passes when both edits
 * were actually sent.
 */
package com.evdetec.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.evdetec.ApiReader;
import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.ui.activity.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ProfileTest extends EvdetecTestBase {

    /** A field edited through its prompt and a region picked from the list reach the server and the screen. */
    @Test
    public void editWebsiteAndPickRegion() throws Exception {
        signInListener();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The region picker is built from the stored regions, so the test holds until they are
        // stored after the screen starts.
        await(() -> SharedPrefs.getInstance().getRegions() != null);

        profile.findViewById(R.id.website).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((TextView) prompt.findViewById(R.id.prompt_text_view)).setText("https://lee.example");
        prompt.findViewById(R.id.btn_ok).performClick();
        // contentEquals compares the TextView's CharSequence text with the String without a
        // toString call.
        await(() -> "https://lee.example".contentEquals(((TextView) profile.findViewById(R.id.website_current)).getText()));

        profile.findViewById(R.id.region).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem takes a position, so the index of the "Europe" title among the picker's
        // items is looked up rather than hard-coded.
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf("Europe"));
        await(() -> "Europe".contentEquals(((TextView) profile.findViewById(R.id.region_current)).getText()));

        String account = ApiReader.get("/users/me");
        // The JSON is the failure message, so a miss shows the whole account; the picked title
        // must reach the server as its region_id 2.
        assertTrue(account, account.contains("\"website\":\"https://lee.example\"") && account.contains("\"region_id\":2"));
    }
}
