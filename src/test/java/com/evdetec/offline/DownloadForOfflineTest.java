/*
 * Checks offline downloads end to end with Robolectric's download manager, which records requests
 * but moves no bytes. finishDownload plays the manager's part: it copies the request's URL into
 * the request's destination, sets the status and sends the completion broadcast the app listens
 * for. Tests then poll the stored clip lists read through Screen.clips, keyed by a list name such
 * as "downloaded" or by a clip's id as a string. A clip's downloader id ties the stored clip to
 * its queued request.
 */
package com.evdetec.offline;

import static com.evdetec.offline.Screen.clips;
import static com.evdetec.offline.Screen.context;
import static com.evdetec.offline.Screen.row;
import static com.evdetec.offline.Screen.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.EvdetecTestBase;
import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.download.Downloader;
import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

public class DownloadForOfflineTest extends EvdetecTestBase {

    /** A row's download button queues the clip; once the manager broadcasts completion it is listed under Downloads, plays offline, and Delete removes it. */
    @Test
    public void downloadedClipIsListedUnderDownloadsAndDeletable() throws Exception {
        signInListener();
        Screen.connect(ConnectivityManager.TYPE_WIFI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView trending = Screen.openList(main, R.id.navigation_trending);
        // The title is read before the download so the Downloads row can be matched to the same
        // clip.
        String title = title(row(trending, 0));
        row(trending, 0).findViewById(R.id.download_audio_clip).performClick();

        // the download manager's part: the file at the request's destination, then its broadcast
        AudioClip clip = clips("downloaded").get(0);
        // The clip stored under "downloaded" already carries the id the manager gave its request,
        // and finishDownload uses that id to find the request.
        finishDownload(clip.getDownloaderId(), DownloadManager.STATUS_SUCCESSFUL);
        // The stored status is polled until it reads 1, the value a successful download ends with
        // here.
        await(() -> clips("downloaded").get(0).getDownloaderStatus() == 1);

        RecyclerView downloads = Screen.openList(main, R.id.navigation_downloads);
        assertEquals(title, title(row(downloads, 0)));
        // offline, it plays from the downloaded file
        Screen.tapSetting(main, R.id.settings_offline_option);
        row(downloads, 0).performClick();
        await(() -> musicService.isPlaying());

        row(downloads, 0).findViewById(R.id.overflow).performClick();
        Screen.clickPopupItem(R.id.delete);
        await(() -> downloads.getAdapter().getItemCount() == 0);
        assertTrue(clips("downloaded").isEmpty());
        // The file path comes from the app for the same clip, so Delete must remove the file as
        // well as the row.
        assertFalse(new File(EvdetecApp.getApp().getAudioClipFilePath(clip)).exists());
    }

    /** The completion broadcast reads the manager's status: failed gives 4, running keeps 3, a removed download is cleared. */
    @Test
    public void downloadStatusFollowsTheDownloadManager() throws Exception {
        signInListener();
        HTTPClient.getInstance().retrieveTrendingPosts(1, 20);
        // Waits for at least three trending clips, since the loop below indexes 0 to 2.
        await(() -> clips("trending").size() >= 3);
        List<AudioClip> trending = clips("trending");
        for (int i = 0; i < 3; i++) {
            // Queued straight through Downloader, without the UI's network prompt.
            Downloader.with(context()).request(trending.get(i)).fetch();
        }
        finishDownload(downloaderId(trending.get(0)), DownloadManager.STATUS_FAILED);
        finishDownload(downloaderId(trending.get(1)), DownloadManager.STATUS_RUNNING);
        long removed = downloaderId(trending.get(2));
        // The download is removed from the manager before the broadcast, so the app finds no
        // record for this id and clears the clip's download state.
        Downloader.with(context()).getDownloadManager().remove(removed);
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, removed));
        // Of the three queued, two remain under "downloaded"; the removed one has left that list.
        await(() -> clips("downloaded").size() == 2);

        // Each clip is read back by its own id, so the statuses are checked clip by clip.
        assertEquals(4, clips(String.valueOf(trending.get(0).getId())).get(0).getDownloaderStatus());
        assertEquals(3, clips(String.valueOf(trending.get(1).getId())).get(0).getDownloaderStatus());
        AudioClip cleared = clips(String.valueOf(trending.get(2).getId())).get(0);
        assertFalse(cleared.isDownloaded());
        assertEquals(0, cleared.getDownloaderStatus());
    }

    /** A channel page left and shown again while a clip downloads still marks the clip once the download completes. */
    @Test
    public void channelPageShownAgainMarksCompletedDownload() throws Exception {
        signInListener();
        Screen.connect(ConnectivityManager.TYPE_WIFI);
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class,
                new Intent().putExtra(ChannelActivity.CHANNEL_ID, 1L)).setup();
        View page = controller.get().getWindow().getDecorView();
        await(() -> rowShowing(page, "World briefing") != null);
        rowShowing(page, "World briefing").findViewById(R.id.download_audio_clip).performClick();
        await(() -> !clips("downloaded").isEmpty());

        // Leaves and shows the page again before the download completes, so the completion arrives
        // after the page has gone through stop and restart.
        controller.pause().stop().restart().resume();
        finishDownload(clips("downloaded").get(0).getDownloaderId(), DownloadManager.STATUS_SUCCESSFUL);
        // A hidden download indicator is the mark the completed clip gets on its row.
        await(() -> rowShowing(page, "World briefing").findViewById(R.id.download_audio_clip_indicator).getVisibility() == View.GONE);
    }

    /** The list row that shows the text. */
    private static View rowShowing(View view, String text) {
        // Depth-first from the given view: a row is any view directly inside a RecyclerView that
        // shows the text. The first match in child order wins, and null means there is none.
        if (view.getParent() instanceof RecyclerView && Screen.shows(view, text)) {
            return view;
        }
        // The instanceof check in the loop condition ends the walk at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = rowShowing(((ViewGroup) view).getChildAt(i), text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    private static long downloaderId(AudioClip clip) {
        // Re-reads the clip by its id so the downloader id is the one stored when it was queued.
        return clips(String.valueOf(clip.getId())).get(0).getDownloaderId();
    }

    /** Plays the download manager: fetches the request's URL to its destination, sets the status and broadcasts. */
    static void finishDownload(long downloadId, int status) throws Exception {
        // The shadow request keeps the URI and destination the app set when queueing.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloadManager().getRequest(downloadId));
        // Only a successful download writes a file; other statuses just change the record.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                File destination = new File(request.getDestination().getPath());
                // Creates the destination's directories, which Files.copy does not do. Files.copy
                // also refuses an existing destination, so each successful id can be finished only
                // once.
                destination.getParentFile().mkdirs();
                Files.copy(in, destination.toPath());
            }
        }
        // The status is set before the broadcast so the app's receiver reads the new status.
        request.setStatus(status);
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
    }

    /** The download manager the app's Downloader queues with. */
    static ShadowDownloadManager downloadManager() {
        // Shadow of the Downloader's own manager, so tests see the requests the app queued.
        return shadowOf(Downloader.with(context()).getDownloadManager());
    }
}
