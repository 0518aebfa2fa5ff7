/*
 * Publishes a locally stored draft through the account's drafts list and its edit dialog. It then
 * checks that the draft row and its file are gone and that channel 1 lists the clip. editDialog
 * finds the dialog among the account pages. writeTone makes a real MP3 from the tone that
 * RecordTest's microphone hands out, and ProvidersTest reuses both helpers.
 */
package com.evdetec.offline;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evdetec.EvdetecTestBase;
import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.database.provider.DraftAudioClipsProvider;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.fragment.EditDraftPostsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class PublishDraftTest extends EvdetecTestBase {

    /** Edit on a draft of the drafts list, then Publish: the channel lists the clip and the draft is gone. */
    @Test
    public void publishedDraftIsListedInItsChannelAndRemoved() throws Exception {
        signInListener();
        // The file name carries the same number the draft row below stores.
        File mp3 = new File(EvdetecApp.getDraftAudioClipsDirectory() + "1700000000000.mp3");
        writeTone(mp3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DraftAudioClipsProvider.CONTENT_URI,
                new DraftAudioClip("", "", mp3.getPath(), 1700000000000L, null, 1, 1L, -1,
                        UUID.randomUUID().toString()).toContentValues());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> SharedPrefs.getInstance().getUserMembershipChannels() != null);
        Screen.row(Screen.openDrafts(main), 0).findViewById(R.id.overflow).performClick();
        Screen.clickPopupItem(R.id.edit);

        await(() -> editDialog(main) != null && editDialog(main).getView() != null);
        View dialog = editDialog(main).getView();
        ((TextView) dialog.findViewById(R.id.title)).setText("Harbour noises");
        dialog.findViewById(R.id.category).performClick();
        // The category button opens an alert dialog, and its first item is chosen once it shows.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        dialog.findViewById(R.id.publish).performClick();

        // Publishing removes the draft from the provider and its MP3 from disk.
        await(() -> Screen.drafts().isEmpty());
        assertFalse(mp3.exists());
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class,
                new Intent().putExtra(ChannelActivity.CHANNEL_ID, 1L)).setup().get();
        // The channel page is polled until a row shows the new title.
        await(() -> Screen.shows(channel.getWindow().getDecorView(), "Harbour noises"));
    }

    static EditDraftPostsFragment editDialog(MainActivity main) {
        // The dialog is a child fragment of one of the account pages, so each page's child manager
        // is searched. Null pages are skipped, and null is returned when no page holds the dialog.
        for (Fragment page : Screen.accountPages(main)) {
            if (page != null && page.getChildFragmentManager().findFragmentByTag(EditDraftPostsFragment.TAG) != null) {
                return (EditDraftPostsFragment) page.getChildFragmentManager().findFragmentByTag(EditDraftPostsFragment.TAG);
            }
        }
        return null;
    }

    /** A one-second 440 Hz tone, encoded to MP3 as the recorder does. */
    static void writeTone(File file) throws Exception {
        // 44.1 kHz, 16-bit, mono, signed little-endian PCM, encoded at 64 kbit/s mono.
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(44100, 16, 1, true, false),
                64, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        // 88200 bytes is one second: 44100 samples of two bytes each.
        byte[] pcm = new byte[88200];
        // The shared microphone generator also advances RecordTest's sample counter and sleeps
        // about 50 ms for this second of audio.
        RecordTest.microphone(pcm, 0, pcm.length);
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PCM goes in chunks of the encoder's buffer size, with the last chunk cut to what
            // remains; each call writes however many MP3 bytes it produced.
            for (int i = 0; i < pcm.length; i += encoder.getPCMBufferSize()) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, i, Math.min(encoder.getPCMBufferSize(), pcm.length - i), mp3));
            }
            // encodeFinish flushes the frames the encoder still holds.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        }
        encoder.close();
    }
}
