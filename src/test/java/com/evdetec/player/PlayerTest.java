/*
 * Playback is driven end to end: PlayerScreen opens channel 1 and taps a clip, the music service
 * must start playing, and the server's record of that clip must count the play; pausing and the
 * embed-code button are checked after.
 */
package com.evdetec.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.evdetec.ApiReader;
import com.evdetec.EvdetecApp;
import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.ui.activity.ChannelActivity;

import org.junit.Test;

public class PlayerTest extends EvdetecTestBase {

    /** A tap on a channel's clip plays it from the server's audio URL and counts the play there; pause; embed code copied. */
    @Test
    public void channelClipTapPlaysCountsPausesAndCopiesEmbedCode() {
        signInListener();
        ChannelActivity activity = PlayerScreen.playFromChannel(1, "World briefing");
        await(() -> musicService.isPlaying());
        long clipId = EvdetecApp.getApp().getCurrentPlayerAudioClip().getId();
        assertEquals("World briefing", EvdetecApp.getApp().getCurrentPlayerAudioClip().getTitle());
        // The plays count is read back from the server and polled until it equals 41.
        await(() -> ApiReader.body("/audio_clips/" + clipId).getAsJsonObject("audio_clip")
                .getAsJsonObject("counts").get("plays").getAsInt() == 41);

        activity.findViewById(R.id.play_pause).performClick();
        await(() -> !musicService.isPlaying());

        activity.findViewById(R.id.copy_embed_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        await(() -> clipboard.getPrimaryClip() != null);
        // Every "/api" in the server URL becomes "/embed/<clipId>": a URL ending in "/api" with
        // clip 7 gives one ending in "/embed/7", which must appear in the copied text.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .contains(server.url().replace("/api", "/embed/" + clipId)));
    }
}
