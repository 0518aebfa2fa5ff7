/*
 * Records a draft through the channel's contribute button and again from the drafts list, with
 * Robolectric's AudioRecord fed a generated tone. It checks that playback pauses, that the draft
 * belongs to the channel and that its stored duration matches the MP3 on disk. record drives one
 * recording from the intent an activity has just started. microphone makes 44.1 kHz 16-bit mono
 * samples, and mp3Seconds measures a file by counting its frames.
 */
package com.evdetec.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.evdetec.EvdetecTestBase;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.RecordActivity;
import com.evdetec.ui.fragment.EditDraftPostsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class RecordTest extends EvdetecTestBase {

    /** The channel's contribute button pauses playback and records an MP3 draft for the channel; the drafts list continues it. */
    @Test
    public void contributeRecordsAnMp3DraftThatTheDraftsListContinues() throws Exception {
        signInListener();
        Screen.connect(ConnectivityManager.TYPE_WIFI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> SharedPrefs.getInstance().getUserMembershipChannels() != null);
        // A clip plays first so that the recorder's pause of playback can be checked.
        Screen.row(Screen.openList(main, R.id.navigation_trending), 0).performClick();
        await(() -> musicService.isPlaying());
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class,
                new Intent().putExtra(ChannelActivity.CHANNEL_ID, 1L)).setup().get();
        await(() -> channel.findViewById(R.id.contribute).getVisibility() == View.VISIBLE);
        channel.findViewById(R.id.contribute).performClick();

        // The permission and the audio source are set before record() builds the recorder, so the
        // recorder can read samples.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                return microphone(buffer, offset, length);
            }
        });
        ActivityController<RecordActivity> recording = record(channel);
        assertFalse(musicService.isPlaying());
        DraftAudioClip draft = Screen.drafts().get(0);
        assertEquals(1L, draft.getChannelTargetId());
        assertTrue(draft.getDuration() > 0);
        // The stored duration must match the frames in the file to within half a second.
        assertEquals(draft.getDuration(), mp3Seconds(new File(draft.getMp3URL())), 0.5);
        // The first recorder is ended before the drafts list opens a second one.
        recording.pause().stop().destroy();

        // the account's drafts tab: a tap on the draft opens it in the recorder again
        Screen.row(Screen.openDrafts(main), 0).performClick();
        // The drafts tap started the recorder from the main activity, so record reads its intent
        // from there.
        record(main);
        List<DraftAudioClip> continued = Screen.drafts();
        assertEquals(1, continued.size());
        assertEquals(draft.getMp3URL(), continued.get(0).getMp3URL());
        // Same file, longer duration: the second recording was appended to the draft rather than
        // made into a new one.
        assertTrue(continued.get(0).getDuration() > draft.getDuration());
        assertEquals(continued.get(0).getDuration(), mp3Seconds(new File(draft.getMp3URL())), 0.5);
    }

    /** Opens the recorder the activity started, records until its timer moves on and waits for the draft's edit dialog. */
    static ActivityController<RecordActivity> record(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class, intent).setup();
        RecordActivity activity = controller.get();
        await(() -> activity.getMusicService() != null);
        TextView time = (TextView) activity.findViewById(R.id.recording_time);
        String before = time.getText().toString();
        activity.findViewById(R.id.record).performClick();
        // A changed timer text shows that recording has run; the second click stops it.
        await(() -> !before.contentEquals(time.getText()));
        activity.findViewById(R.id.record).performClick();
        // The edit dialog's fragment appearing marks that recording has ended and the draft is
        // ready to edit.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(EditDraftPostsFragment.TAG) != null);
        return controller;
    }

    /**
     * Sample index shared by every call, including writeTone's, so the sine wave continues across
     * buffers.
     */
    private static int samples;

    /** A 440 Hz tone, handed out 20 times faster than real time. */
    static int microphone(byte[] buffer, int offset, int length) {
        // Writes whole 16-bit samples, low byte first; with an odd length the last byte is left as
        // it was.
        for (int i = 0; i + 1 < length; i += 2) {
            // Example: sample 25 gives 8000·sin(2π·440·25/44100) ≈ 8000·sin(1.567) ≈ 8000, the
            // peak.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples++ / 44100.0));
            buffer[offset + i] = (byte) sample;
            buffer[offset + i + 1] = (byte) (sample >> 8);
        }
        try {
            // Audio runs at 88200 bytes per second, so each buffer sleeps a twentieth of its
            // playing time: 88200 bytes wait 50 ms.
            Thread.sleep(length * 1000L / 88200 / 20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The full length is always reported as read.
        return length;
    }

    /** Walks the file's MPEG-1 Layer III frames (44.1 kHz) up to its end and gives the seconds of audio they hold. */
    static double mp3Seconds(File file) throws IOException {
        byte[] mp3 = Files.readAllBytes(file.toPath());
        int[] kilobitsPerSecond = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int frames = 0;
        // Each pass checks a frame header: the sync bits, MPEG-1 Layer III, and sample-rate bits
        // of 0 for 44.1 kHz.
        for (int i = 0; i < mp3.length; frames++) {
            assertTrue("frame header at " + i, (mp3[i] & 0xFF) == 0xFF && (mp3[i + 1] & 0xFE) == 0xFA
                    && (mp3[i + 2] & 0x0C) == 0);
            // Frame length is 144·bitrate/44100 plus the padding bit. For example, bitrate index 5
            // is 64 kbit/s, which gives 144000·64/44100 = 208 bytes, or 209 with padding.
            i += 144000 * kilobitsPerSecond[(mp3[i + 2] & 0xF0) >> 4] / 44100 + ((mp3[i + 2] >> 1) & 1);
        }
        // Each frame holds 1152 samples, so 39 frames give 39·1152/44100 ≈ 1.02 s.
        return frames * 1152 / 44100.0;
    }
}
