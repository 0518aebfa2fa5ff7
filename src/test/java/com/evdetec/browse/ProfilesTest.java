/*
 * Drives the profile screens and the followings/followers lists under Robolectric and checks what
 * they show and which screen each tap starts. The profile comes from a Following-list tap that the
 * base class prepares. It survives a recreate. Its buttons' intents are read back from the
 * shadow's queue of started activities. The lists are built from intents that carry a user id and
 * a followers flag.
 */
package com.evdetec.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evdetec.R;
import com.evdetec.api.datatype.Channel;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.PlaylistsActivity;
import com.evdetec.ui.activity.UserActivity;
import com.evdetec.ui.activity.UserFollowsErsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProfilesTest extends BrowseTestBase {

    /**
     * Id that the playlists intent must carry for the "coach" profile.
     */
    private static final long COACH_ID = 1001;

    /**
     * User whose followings are listed in the second test.
     */
    private static final long LISTENER_ID = 1002;

    /**
     * Another user's profile, opened from the Following list, shows their posts and
     * favourites and opens their playlists and followers.
     */
    @Test
    public void otherUsersProfile() {
        // setup() runs create, start and resume, so the screen has begun loading before awaitShown
        // starts polling.
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class, tapInFollowingList("coach")).setup();
        UserActivity profile = controller.get();
        awaitShown(profile, "coach", "Training tips");
        // Turned, the screen is built again from its saved state and still shows coach.
        profile = controller.recreate().get();
        selectTab(profile, "Favourites");
        awaitShown(profile, "World briefing");

        profile.findViewById(R.id.profile_details_playlists).performClick();
        // getNextStartedActivity takes the oldest unread intent, so reading it right after each
        // click ties each assertion to that click.
        Intent playlists = shadowOf(profile).getNextStartedActivity();
        assertEquals(PlaylistsActivity.class.getName(), playlists.getComponent().getClassName());
        // The default 0 makes a missing extra fail the comparison rather than pass.
        assertEquals(COACH_ID, playlists.getLongExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", 0));
        profile.findViewById(R.id.profile_details_followers).performClick();
        Intent followers = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserFollowsErsActivity.class.getName(), followers.getComponent().getClassName());
        // The default is false, so only an explicit followers flag passes.
        assertEquals(true, followers.getBooleanExtra(UserFollowsErsActivity.SHOW_FOLLOWERS, false));
    }

    /** A user's followings and followers lists come from the server; a tapped channel opens. */
    @Test
    public void followingsAndFollowersLists() {
        signIn("coach", "coach123");
        UserFollowsErsActivity followings = Robolectric.buildActivity(UserFollowsErsActivity.class, new Intent()
                .putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", LISTENER_ID)
                .putExtra(UserFollowsErsActivity.SHOW_FOLLOWERS, false)).setup().get();
        awaitShown(followings, "Morning News", "coach");
        tapText(followings, "Morning News");
        Intent channel = shadowOf(followings).getNextStartedActivity();
        assertEquals(1, ((Channel) channel.getParcelableExtra(ChannelActivity.CHANNEL)).getId());

        // Followers of user 1001, the same id as COACH_ID; SHOW_FOLLOWERS set to true switches the
        // same activity to followers.
        UserFollowsErsActivity followers = Robolectric.buildActivity(UserFollowsErsActivity.class, new Intent()
                .putExtra("com.evdetec.ui.fragment.AccountFragment.ITEM_ID", 1001L)
                .putExtra(UserFollowsErsActivity.SHOW_FOLLOWERS, true)).setup().get();
        awaitShown(followers, "newsdesk", "listener");
    }
}
