package com.evdetec.player;

import static com.evdetec.player.PlayerScreen.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evdetec.ApiReader;
import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.CommentsActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CommentsTest extends EvdetecTestBase {

    /** The player's comment button lists the server's comments; a posted comment reaches the server, then its delete does. */
    @Test
    public void commentsAreListedPostedAndDeleted() {
        signInListener();
        ChannelActivity player = PlayerScreen.playFromChannel(3, "Derby preview");
        await(() -> player.findViewById(R.id.comment_content) != null);
        player.findViewById(R.id.comment_content).performClick();
        Intent opened = shadowOf(player).getNextStartedActivity();
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, opened).setup().get();
        View list = comments.findViewById(R.id.recycler_view);
        await(() -> find(list, "Can't wait for the match.") != null);

        ((EditText) comments.findViewById(R.id.leave_comment_text_view)).setText("Kick-off at eight");
        comments.findViewById(R.id.send).performClick();
        await(() -> find(list, "Kick-off at eight") != null);
        long clipId = ((AudioClip) opened.getParcelableExtra(CommentsActivity.AUDIO_CLIP)).getId();
        assertEquals(2, serverComments(clipId).size());

        View row = find(list, "Kick-off at eight");
        while (row.findViewById(R.id.delete_comment) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.delete_comment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> find(list, "Kick-off at eight") == null && find(list, "Can't wait for the match.") != null);
        assertEquals(1, serverComments(clipId).size());
    }

    private static JsonArray serverComments(long clipId) {
        return ApiReader.body("/audio_clips/" + clipId + "/comments").getAsJsonArray("comments");
    }
}
