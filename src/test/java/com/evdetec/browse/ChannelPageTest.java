/*
 * Robolectric tests of the channel page and the details screens it leads to. The first test opens
 * the page from the intent the base class builds for a tap in the Following list. It checks
 * following both through the visible buttons and through serverFollowings. The second opens the
 * page by id, recreates it, and then builds each details activity from the intent the page queued
 * on its shadow, so the screens are reached the way a tap reaches them.
 */
package com.evdetec.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.MoreInfoAudioClipActivity;
import com.evdetec.ui.activity.MoreInfoChannelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ChannelPageTest extends BrowseTestBase {

    /**
     * A channel tapped in the Following list opens its page, which shows its sub-channels,
     * clips and playlists; unfollow and follow taps change the server's follows; pin keeps it for
     * home; share offers its link.
     */
    @Test
    public void channelPageFollowUnfollowAndPin() {
        ChannelActivity page = Robolectric.buildActivity(ChannelActivity.class, tapInFollowingList("Morning News")).setup().get();
        awaitShown(page, "Evening Headlines", "World briefing", "Market update", "Best of Morning News");
        View follow = page.findViewById(R.id.follow_button);
        View unfollow = page.findViewById(R.id.unfollow_button);
        // Until the follow state has loaded, the unfollow button is not shown, and a click made
        // earlier would act on a hidden view.
        await(unfollow::isShown);

        unfollow.performClick();
        // Unfollowing first asks for confirmation; the change happens only when OK on that dialog
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The button swap is checked at once, while the server's list is polled, because that
        // change arrives asynchronously.
        assertTrue(follow.isShown());
        await(() -> !serverFollowings().contains("Morning News"));

        follow.performClick();
        await(() -> serverFollowings().contains("Morning News"));

        page.findViewById(R.id.pin_button).performClick();
        // Pinning stores the channel in SharedPrefs; id 1 is the same channel the second test
        // opens by CHANNEL_ID.
        assertEquals(1, SharedPrefs.getInstance().getChannelPinnedList().get(0).getId());
        assertFalse(page.findViewById(R.id.pin_button).isShown());

        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        // The share action starts a chooser, so the text is read from the intent nested in
        // EXTRA_INTENT.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Morning News"));
    }

    /** The details screens, opened from a channel page's menu and a clip's overflow menu, show the item. */
    @Test
    public void detailsScreensShowTheItem() {
        signInListener();
        // Opening by CHANNEL_ID skips the list tap, so only the id is given and the page loads the
        // rest itself.
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class,
                new Intent().putExtra(ChannelActivity.CHANNEL_ID, 1L)).setup();
        awaitShown(controller.get(), "World briefing");
        // Turned, the page is built again from its saved state and shows its clips again.
        ChannelActivity page = controller.recreate().get();
        awaitShown(page, "World briefing");

        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.more_info, 0);
        MoreInfoChannelActivity channelInfo = Robolectric.buildActivity(MoreInfoChannelActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        awaitShown(channelInfo, "Morning News", "Morning News: fresh audio every day.");

        // rowWithText limits the search to the clip's own row, so the More options tapped belongs
        // to World briefing; its menu opens in another window, hence topWindow.
        tapText(rowWithText(page.getWindow().getDecorView(), "World briefing"), "More options");
        await(() -> shownTexts(topWindow()).contains("Details"));
        tapText(topWindow(), "Details");
        MoreInfoAudioClipActivity clipInfo = Robolectric.buildActivity(MoreInfoAudioClipActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        awaitShown(clipInfo, "World briefing", "Episode: World briefing.");
    }
}
