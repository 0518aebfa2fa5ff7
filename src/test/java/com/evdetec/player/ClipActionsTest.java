/*
 * Drives the player's favourite, follow and unfollow buttons and confirms each action in two
 * places: through server API reads via ApiReader and through the clip's local row in
 * AudioClipsProvider. Favouriting is checked against both stores, while following is checked only
 * on the server. row() is package-visible because MusicServiceTest also reads clip rows with it.
 */
package com.evdetec.player;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.evdetec.ApiReader;
import com.evdetec.EvdetecApp;
import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.UserActivity;
import com.evdetec.ui.fragment.AccountFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ClipActionsTest extends EvdetecTestBase {

    /**
     * In the player, favourite and unfavourite reach the server and refresh the clip's row;
     * following a clip's channel and unfollowing a clip's author reach the server.
     */
    @Test
    public void favouriteUnfavouriteAndFollowFromThePlayer() {
        signInListener();
        ChannelActivity activity = PlayerScreen.playFromChannel(3, "Derby preview");
        // The favourite button and a shown follow option are both required, because the test taps
        // both.
        await(() -> activity.findViewById(R.id.favourite_content) != null && activity.findViewById(R.id.follow_option).isShown());
        // The id comes from the app's current player clip, the same id used for the server and
        // local-row checks.
        long clipId = EvdetecApp.getApp().getCurrentPlayerAudioClip().getId();
        View favourite = activity.findViewById(R.id.favourite_content);

        favourite.performClick();
        // The server flag, the local flag and the local favourites count must all agree. The count
        // expected after this tap is 2 and after the next tap 1, so each toggle moves it by one.
        await(() -> serverSaysFavourited(clipId) && row(clipId).isFavourited() && row(clipId).getCounts().getFavourites() == 2);
        favourite.performClick();
        await(() -> !serverSaysFavourited(clipId) && !row(clipId).isFavourited() && row(clipId).getCounts().getFavourites() == 1);

        activity.findViewById(R.id.follow_option).performClick();
        // Following is confirmed only on the server, through channel 3's "following" field.
        await(() -> ApiReader.body("/channels/3").getAsJsonObject("channel").get("following").getAsBoolean());

        // The author's id is the first user returned by a server search for "coach".
        long coachId = ApiReader.body("/search/users?q=coach").getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsLong();
        // UserActivity opens with that id in AccountFragment.ITEM_ID, and "Training tips" is
        // played from it, so the unfollow button belongs to that author.
        UserActivity author = PlayerScreen.playFrom(UserActivity.class, new Intent().putExtra(AccountFragment.ITEM_ID, coachId), "Training tips");
        await(() -> author.findViewById(R.id.unfollow_option) != null && author.findViewById(R.id.unfollow_option).isShown());
        author.findViewById(R.id.unfollow_option).performClick();
        // Unfollowing asks for confirmation; the latest dialog's btn_ok confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> !ApiReader.body("/users/" + coachId).getAsJsonObject("user").get("following").getAsBoolean());
    }

    private static boolean serverSaysFavourited(long clipId) {
        return ApiReader.body("/audio_clips/" + clipId).getAsJsonObject("audio_clip").get("favourited").getAsBoolean();
    }

    static AudioClip row(long clipId) {
        // The query is for CONTENT_URI/{id}; the cursor is closed by try-with-resources.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(AudioClipsProvider.CONTENT_URI, String.valueOf(clipId)), null, null, null, null)) {
            // An id with no stored row gives null instead of an exception.
            return cursor.moveToFirst() ? AudioClipsTable.fromCursor(cursor) : null;
        }
    }
}
