/*
 * Taps the player's comment button, takes the CommentsActivity intent that the tap records, and
 * builds that activity directly. Its list is checked against the server through ApiReader, and
 * comments are seeded with HTTPClient. awaitAllPages scrolls to the end on each poll, so further
 * pages load as they would for a user, until the expected count is reached.
 */
package com.evdetec.player;

import static com.evdetec.player.PlayerScreen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evdetec.ApiReader;
import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.CommentsActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CommentsTest extends EvdetecTestBase {

    /** The player's comment button lists the server's comments; a posted comment reaches the server, then its delete does. */
    @Test
    public void commentsAreListedPostedAndDeleted() {
        signInListener();
        Intent opened = tapCommentButton();
        // Robolectric only records the started activity, so it is built here from the same intent,
        // with the clip carried in AUDIO_CLIP.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, opened).setup().get();
        View list = comments.findViewById(R.id.recycler_view);
        // "Can't wait for the match." is the comment that already exists on the clip; its arrival
        // shows the first load finished.
        await(() -> find(list, "Can't wait for the match.") != null);

        ((EditText) comments.findViewById(R.id.leave_comment_text_view)).setText("Kick-off at eight");
        comments.findViewById(R.id.send).performClick();
        // The posted comment must show up in the list, not just reach the server.
        await(() -> find(list, "Kick-off at eight") != null);
        long clipId = ((AudioClip) opened.getParcelableExtra(CommentsActivity.AUDIO_CLIP)).getId();
        // The count is 2: the comment that already existed plus the one just posted.
        assertEquals(2, serverComments(clipId).size());

        View row = find(list, "Kick-off at eight");
        // The found view is the comment's text; the loop walks up its parents to the first
        // ancestor that contains delete_comment, which is the comment's row.
        while (row.findViewById(R.id.delete_comment) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.delete_comment).performClick();
        // Deleting asks for confirmation through a dialog with btn_ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The posted comment must be gone while the earlier one remains, so the delete removed
        // only its own row.
        await(() -> find(list, "Kick-off at eight") == null && find(list, "Can't wait for the match.") != null);
        assertEquals(1, serverComments(clipId).size());
    }

    /** The field still enables Send after a pause; a post reloads every page of comments, not only the first. */
    @Test
    public void fieldWorksAfterPauseAndPostReloadsEveryPage() {
        signInListener();
        Intent opened = tapCommentButton();
        long clipId = ((AudioClip) opened.getParcelableExtra(CommentsActivity.AUDIO_CLIP)).getId();
        // Twenty comments are posted directly and blocking before the screen is built, so together
        // with the existing one the list must reach 21, which takes more than one page.
        for (int i = 1; i <= 20; i++) {
            HTTPClient.getInstance().postComment(clipId, "Note " + i).toBlocking().single();
        }
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<CommentsActivity> controller = Robolectric.buildActivity(CommentsActivity.class, opened).setup();
        CommentsActivity comments = controller.get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.recycler_view);
        awaitAllPages(list, 21);

        // After the pause and resume, typing must still enable Send, which is asserted before
        // posting.
        controller.pause().resume();
        ((EditText) comments.findViewById(R.id.leave_comment_text_view)).setText("Half time");
        assertTrue(comments.findViewById(R.id.send).isEnabled());
        comments.findViewById(R.id.send).performClick();
        // 22 means every page was reloaded after the post, not only the first.
        awaitAllPages(list, 22);
    }

    /** Plays Derby preview from its channel page and taps the player's comment button; gives what the tap starts. */
    private static Intent tapCommentButton() {
        ChannelActivity player = PlayerScreen.playFromChannel(3, "Derby preview");
        await(() -> player.findViewById(R.id.comment_content) != null);
        player.findViewById(R.id.comment_content).performClick();
        // The tap starts CommentsActivity and Robolectric records it; the intent is returned for
        // the caller to build the activity.
        return shadowOf(player).getNextStartedActivity();
    }

    /** Scrolls to the end, as a user does, until the list holds this many comments and no further page. */
    private static void awaitAllPages(RecyclerView list, int count) {
        await(() -> {
            // Each poll scrolls to the last item, which is what makes the list load its next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // The count alone does not prove that loading is finished, so the item at the last
            // position must also have view type 0.
            return list.getAdapter().getItemCount() == count
                    && list.getAdapter().getItemViewType(count - 1) == 0;
        });
    }

    private static JsonArray serverComments(long clipId) {
        // Reads the server's comments array for the clip, used to check the count independently of
        // the list.
        return ApiReader.body("/audio_clips/" + clipId + "/comments").getAsJsonArray("comments");
    }
}
