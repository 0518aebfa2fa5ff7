/*
 * Builds a DownloadManager request for one audio clip's MP3 URL, sets its destination,
 * notification, allowed networks and labels, then enqueues it through the shared Downloader. After
 * enqueuing, it marks the clip as downloading through Downloader.updateAudioClipAsDownloading.
 * forceDownload sets a one-shot flag that the next fetch reads and then clears, so it must be
 * called before fetch.
 */
package com.evdetec.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.util.LogUtils;

public class Request extends DownloadManager.Request {

    // Tag used for logging
    public static final String TAG = Request.class.getSimpleName();

    private AudioClip mAudioClip;
    private Context mContext;
    private boolean mForceDownload = false;

    public Request(Context context, AudioClip audioClip) {
        super(Uri.parse(audioClip.getMp3URL()));
        mAudioClip = audioClip;
        mContext = context;
    }

    /**
     * Allows the next fetch to download over WiFi or mobile
     * regardless of the user's mobile download setting.
     */
    public Request forceDownload(boolean forceDownloadOnce) {
        mForceDownload = forceDownloadOnce;
        return this;
    }

    /**
     * Queue and start the download request.
     */
    public void fetch() {
        LogUtils.d(TAG, "fetch >>>");
        Downloader downloader = Downloader.with(mContext);
        // updateAudioClipAsDownloading sets the downloaded flag, so a second fetch for the same
        // clip enqueues nothing.
        if (!mAudioClip.isDownloaded()) {
            // The file goes under the app's external files directory and is named after the clip
            // id; for example, id 42 gives /boos/42.boo.
            setDestinationInExternalFilesDir(mContext, null, "/boos/" + mAudioClip.getId() + ".boo");
            setNotificationVisibility(Request.VISIBILITY_VISIBLE);

            // Wi-Fi only when the mobile-network setting is off and no force is set; otherwise
            // Wi-Fi or mobile.
            int allowedNetworks = !SharedPrefs.getInstance().getDownloadViaMobileNetwork() && !mForceDownload ? Request.NETWORK_WIFI : Request.NETWORK_WIFI | Request.NETWORK_MOBILE;
            setAllowedNetworkTypes(allowedNetworks);

            setMimeType("audioclip/post");
            setDescription(mContext.getResources().getString(R.string.app_name));
            setTitle(mAudioClip.getTitle());
            // The returned id is stored on the clip, and the completion receiver later uses it to
            // look the clip up.
            long downloadId = downloader.getDownloadManager().enqueue(this);
            Downloader.updateAudioClipAsDownloading(downloadId, mAudioClip);
        }
        // The flag is cleared even when nothing was enqueued, so a force lasts for at most one
        // fetch.
        mForceDownload = false;
        LogUtils.d(TAG, "<<< fetch");
    }
}
