/*
 * Drives SettingsActivity for a signed-in listener. Three setting rows are tapped, each flipping
 * one stored preference from its starting value. The Nielsen row starts NielsenWebViewActivity;
 * the test follows the opt-out link on that page and hands the result back to settings, whose
 * status icon must then change.
 */
package com.evdetec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.ui.activity.NielsenWebViewActivity;
import com.evdetec.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsTest extends EvdetecTestBase {

    /** The setting rows flip their switches into the prefs; the Nielsen opt-out page's choice shows on return. */
    @Test
    public void settingRowsAndNielsenOptOut() {
        signInListener();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // One click each: push goes from on to off, offline from off to on, and tips from on to
        // off, as the asserts below expect.
        settings.findViewById(R.id.settings_allow_push_option).performClick();
        settings.findViewById(R.id.settings_offline_option).performClick();
        settings.findViewById(R.id.settings_show_tips_option).performClick();
        assertFalse(SharedPrefs.getInstance().getReceivePushNotifications());
        assertTrue(SharedPrefs.getInstance().getOfflineMode());
        assertFalse(SharedPrefs.getInstance().getShowTips());

        ImageView nielsenStatus = (ImageView) settings.findViewById(R.id.settings_sending_events_to_nielsen_status);
        // getCreatedFromResId tells which drawable resource the icon was built from, since
        // Drawable objects themselves cannot be compared by resource.
        assertEquals(R.drawable.ab_ic_sending_event_to_nielsen, shadowOf(nielsenStatus.getDrawable()).getCreatedFromResId());
        settings.findViewById(R.id.settings_send_events_to_nielsen).performClick();
        // The started intent is kept because receiveResult below needs the same intent to match
        // the request the settings screen made.
        Intent optOut = shadowOf(settings).getNextStartedActivity();
        Activity nielsen = Robolectric.buildActivity(NielsenWebViewActivity.class, optOut).setup().get();
        WebView page = (WebView) nielsen.findViewById(R.id.web_view);
        // The user taps the page's first link, "Opt out".
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(page).getLastLoadedUrl());
        assertTrue(link.find());
        // Calling the client's URL hook directly stands in for the tap that a rendering WebView
        // would route there.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        assertTrue(nielsen.isFinishing());
        // Only after this hand-back does settings get the result code and data it uses to redraw
        // the status icon.
        shadowOf(settings).receiveResult(optOut, shadowOf(nielsen).getResultCode(), shadowOf(nielsen).getResultIntent());
        assertEquals(R.drawable.ab_ic_not_sending_event_to_nielsen, shadowOf(nielsenStatus.getDrawable()).getCreatedFromResId());
    }
}
