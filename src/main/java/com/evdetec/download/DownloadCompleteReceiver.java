/*
 * Receives the system's download broadcast, reads the finished download's id from the intent and
 * passes it to Downloader.updateAudioClipStatus, which finds the matching stored audio clip and
 * records its new status.
 */
package com.evdetec.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdetec.util.LogUtils;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    // Tag used for logging
    public static final String TAG = DownloadCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive >>>");
        // The id defaults to -1 when the extra is absent, and that value is passed on unchanged.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Downloader.updateAudioClipStatus(context, downloadId);
    }
}
