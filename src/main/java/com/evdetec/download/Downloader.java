package com.evdetec.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.util.LogUtils;

/**
 * Wraps the system DownloadManager behind one instance per process and keeps the stored download
 * state of each audio clip in step with it.
 */
public class Downloader {

    // Tag used for logging
    public static final String TAG = Downloader.class.getSimpleName();

    public Downloader(Context context) {
        mContext = context;
    }

    private final Context mContext;

    public DownloadManager getDownloadManager() {
        return (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public Request request(AudioClip audioClip) {
        return new Request(mContext, audioClip);
    }

    /**
     * Volatile so a thread that skips the lock in with() sees a fully constructed instance.
     */
    static volatile Downloader singleton = null;

    public static Downloader with(Context context) {
        if (singleton == null) {
            synchronized (Downloader.class) {

                // Double check in case multiple threads were
                // waiting on the synchronized block
                if (singleton == null) {
                    // The application context is kept so the singleton never holds an activity or
                    // service alive; the first caller fixes it for the process.
                    singleton = new Downloader(context.getApplicationContext());
                }
            }
        }
        return singleton;
    }

    /**
     * Marks the audio clip as being downloaded and saves it.
     */
    public static void updateAudioClipAsDownloading(long downloaderId, AudioClip audioClipToDownload) {
        LogUtils.d(TAG, "updateAudioClipAsDownloading >>>");
        // set download status
        audioClipToDownload.setIsDownloaded(true);
        audioClipToDownload.setDownloaderId((downloaderId));
        // Status 3 is the same value updateAudioClipStatus writes while the download is paused,
        // pending or running.
        audioClipToDownload.setDownloaderStatus(3);
        AudioClip.saveToDBSingle(audioClipToDownload, AudioClipsProvider.CONTENT_URI.buildUpon().appendPath("downloaded").build());
        LogUtils.d(TAG, "<<< updateAudioClipAsDownloading");
    }

    /**
     * Updates the stored status of the audio clip from the download
     * manager, or resets it when the download no longer exists.
     */
    public static void updateAudioClipStatus(Context context, long downloadId) {
        // build uri to query by id and get the audio clip for the updated status
        Cursor cursorAudioClip = context.getContentResolver().query(
                AudioClipsProvider.CONTENT_URI.buildUpon().appendPath("pending_download")
                        .appendPath(String.valueOf(downloadId)).build(), null, null, null,
                null);
        // Only the first matching clip is read; when no clip matches the id, nothing is written
        // and the download manager is not queried.
        if (cursorAudioClip.moveToNext()) {
            AudioClip audioClip = AudioClipsTable.fromCursor(cursorAudioClip);
            DownloadManager.Query downloadManagerQuery = new DownloadManager.Query();
            downloadManagerQuery.setFilterById(downloadId);
            DownloadManager downloadManager = Downloader.with(context).getDownloadManager();
            Cursor cursorDownloadManager = downloadManager.query(downloadManagerQuery);
            // No row comes back once the download has been removed, which the else branch treats
            // as a full reset.
            if (cursorDownloadManager.moveToNext()) {
                int columnIndex = cursorDownloadManager.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursorDownloadManager.getInt(columnIndex);
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        // if it isn't downloaded yet then keep it marked as downloading
                        audioClip.setDownloaderStatus(3);
                        break;

                    case DownloadManager.STATUS_SUCCESSFUL:
                        // set status for downloaded audio clip and notify fragment's
                        // recyclerviewadapter of the update to reflect in ui
                        audioClip.setDownloaderStatus(1);
                        AppUsageSharedPrefs.getInstance().addToDownloadedAudioClipsList(audioClip.getId());
                        AppUsageSharedPrefs.getInstance().removeFromAudioClipsBeingDownloadedList(audioClip.getId());
                        // Failure sends this same action without the clip id, so receivers cannot
                        // rely on the extra being present.
                        Intent audioClipDownloadCompleteIntent = new Intent("com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_COMPLETE");
                        audioClipDownloadCompleteIntent.putExtra("com.evdetec.ui.fragment.AudioClipsFragment.intent.extra.AUDIO_CLIP_ID", audioClip.getId());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(audioClipDownloadCompleteIntent);
                        break;

                    case DownloadManager.STATUS_FAILED:
                        audioClip.setDownloaderStatus(4);
                        AppUsageSharedPrefs.getInstance().removeFromAudioClipsBeingDownloadedList(audioClip.getId());
                        Intent audioClipDownloadFailedIntent = new Intent("com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_COMPLETE");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(audioClipDownloadFailedIntent);
                        break;
                }
            } else {
                // Cursor was empty which means the audio download was deleted manually
                audioClip.setIsDownloaded(false);
                audioClip.setDownloaderStatus(0);
                audioClip.setDownloaderId(-1);
            }

            cursorDownloadManager.close();
            // Writes back every field of the clip, matched by its id, even when the status matched
            // no case above.
            context.getContentResolver().update(AudioClipsProvider.CONTENT_URI,
                    audioClip.toContentValues(), AudioClipsTable.Field.ID.getName() + "=?",
                    new String[]{String.valueOf(audioClip.getId())});
        }
        cursorAudioClip.close();
    }

    /**
     * Cancel the download and remove the file.
     */
    public void cancelDownload(Context context, AudioClip audioClip) {
        // remove cancels a queued or running download and deletes its file; the stored clip state
        // is left unchanged here.
        DownloadManager downloadManager = Downloader.with(context).getDownloadManager();
        downloadManager.remove(audioClip.getDownloaderId());
    }
}
