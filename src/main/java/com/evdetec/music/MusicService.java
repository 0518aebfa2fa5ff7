/*
 * Runs playback of the AudioClip items in the app's player queue as a started and bound service
 * built around one MediaPlayer and one MediaSessionCompat. Commands come in as service intents,
 * local broadcasts, notification buttons, media buttons, and calls through the local binder. Most
 * of them become MediaControllerCompat transport calls, which loop back into
 * mMediaSessionCallback, where the player is started, paused, skipped or stopped. Starting a clip
 * runs startPlayingContent, then changeDataSource on a worker thread, then prepareAsync, then
 * onPrepared, which issues play; onCompletion issues skipToNext. Queue position and size live in
 * EvdetecApp, while the playing, prepared and focus flags are fields that all these paths share.
 * initMediaSession must run before any transport call, because it creates mController.
 */
package com.evdetec.music;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.HomeScreenChannel;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.ui.activity.MainActivity;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.BundleBuilder;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.NielsenUtils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers itself as the player's prepared, error, buffering and completion listener and as the
 * audio-focus listener, so the MediaPlayer and AudioManager callbacks below all arrive on this one
 * instance and share its fields.
 */
public class MusicService extends MediaBrowserServiceCompat implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = MusicService.class.getSimpleName();

    /**
     * Max time in millis after losing audio focus within which playback is resumed when focus is regained
     */
    private static final int AUDIO_FOCUS_LIMIT = 5 * 60 * 1000;
    /**
     * -1 means no focus loss is pending. Any other value is the epoch-ms time of the last
     * transient loss that interrupted playback.
     */
    private long mAudioFocusLostAt = -1;

    /**
     * One id is used for every notify and cancel, so each rebuild replaces the single player
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 131423;

    /**
     * Intent actions this service understands. ACTION_AUTO_PLAY reaches only mAutoIntentReceiver;
     * the others are matched, ignoring case, in handleIntent.
     */
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PLAY_FROM_AA = "action_play_from_android_auto";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_PLAY_PAUSE = "action_play_pause";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_CLOSE = "action_close";
    public static final String ACTION_FORWARD = "action_forward";
    public static final String ACTION_AUTO_PLAY = "action_auto_play";

    /**
     * Seek steps in milliseconds used by fastBackwards10 and fastForwards30.
     */
    private static final int DURATION_FAST_BACKWARDS = 10 * 1000;
    private static final int DURATION_FAST_FORWARDS = 30 * 1000;

    /**
     * Created once by initMediaSession and reused for every clip through reset and setDataSource;
     * it is released only in onDestroy.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * The clip being loaded or played. changeDataSource sets it on its worker thread before
     * preparation starts and restores the previous one on an offline abort. stopService, an
     * end-of-queue skip and a failed load clear it.
     */
    private AudioClip mCurrentAudioClip;
    /**
     * Acquired in initMediaSession and held until onDestroy, so it covers the whole life of the
     * player rather than one clip.
     */
    private WifiManager.WifiLock mWifiLock;
    private MediaSessionCompat mSession;
    private MediaControllerCompat mController;
    /**
     * Header name sent with every remote data source; getRequestHeaders pairs it with a fresh
     * random value.
     */
    public static final String X_PLAYBACK_SESSION_ID_HEADER = "X-Playback-Session-Id";

    /**
     * Wall-clock milliseconds at which prepareAsync was issued; onPrepared reports the load time
     * only once this has been set above zero.
     */
    private long startLoadingContentTime;
    private final IBinder mBinder = new MusicServiceBinder();
    /**
     * Set when the last queue item finishes. The replay that skipToNext then triggers is paused
     * straight after preparation in onPrepared, which also clears the flag.
     */
    private boolean mHasCompleted = false;
    /**
     * True from onPrepared until the next changeDataSource, completion or stopService. Progress
     * and duration reads return 0 while it is false.
     */
    private boolean mIsPrepared = false;
    private int mBufferPercent = 0;
    /**
     * Counts calls to onMediaButtonEvent so that only every second one is handled.
     */
    private int mediaInputs = 0;
    /**
     * Created and registered lazily on the first onStartCommand, and unregistered in onDestroy.
     */
    private HeadphoneIntentReceiver myHeadphoneIntentReceiver;

    /**
     * Returned from onBind so in-process clients can call the public methods of this service
     * directly.
     */
    public class MusicServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Records the last result of requestAudioFocus or abandonAudioFocus, not the focus changes the
     * system reports. A transient loss leaves it true.
     */
    private boolean mAudioFocusGranted = false;
    /**
     * Kept by the session callbacks, changeDataSource, dismissNotificationPanel and stopService;
     * it is not read back from the MediaPlayer.
     */
    private boolean mAudioIsPlaying = false;
    /**
     * Set by an ACTION_PLAY that carries the AA extra and cleared by such an ACTION_PAUSE;
     * ACTION_PLAY_FROM_AA resumes playback only while it is set.
     */
    private boolean mAudioIsPlayingFromAndroidAuto = false;

    /**
     * Picasso targets are kept in fields so that the image requests stay alive until they deliver,
     * and so the notification request can be cancelled.
     */
    private Target mNotificationImageTarget;
    private Target mSessionImageTarget;
    /**
     * The action last passed to buildNotification, reused when setIsAppInForeground asks for a
     * rebuild.
     */
    private NotificationCompat.Action mCurrentNotificationAction;

    /**
     * A second non-skip media button press within 700 ms of the first counts as a double click,
     * and the skip to next follows 500 ms later.
     */
    private static final int DOUBLE_CLICK_DELAY = 700;
    private static final int PRESS_INTERVAL = 500;

    private static class HandlerMessageCodes {
        static final int DO_DOUBLE_CLICK = 666;
    }

    /**
     * Uptime in milliseconds of the last single press; it is reset to 0 after a double click, so
     * the next press always counts as single.
     */
    private long sLastClickTime = 0;
    private KeyDelayHandler mHandler;

    /**
     * Decided per clip in sendPlayEvents from whether the clip has station call letters. It gates
     * every checkIfShouldSendNielsenEvent call and the seconds counter until the next clip is
     * requested.
     */
    private boolean reportToNielsen;

    /**
     * Creates the player and session on the first start, registers the headset receiver once, then
     * dispatches the intent. START_STICKY lets the system recreate the service with a null intent,
     * which handleIntent ignores.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mMediaPlayer == null) {
            initMediaSession();
        }

        if (myHeadphoneIntentReceiver == null) {
            myHeadphoneIntentReceiver = new HeadphoneIntentReceiver();
            // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
            // state to the receiver at once.
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(myHeadphoneIntentReceiver, filter);
        }

        handleIntent(intent);
        return START_STICKY;
    }

    /**
     * Makes a new random session id on every call, so each setDataSource in changeDataSource sends
     * a different header value.
     */
    public Map<String, String> getRequestHeaders() {
        Map<String, String> requestHeaders = new ArrayMap<>();
        String sessionId = UUID.randomUUID().toString();
        requestHeaders.put(X_PLAYBACK_SESSION_ID_HEADER, sessionId);
        return requestHeaders;
    }

    /**
     * The argument is not read. The call reposts the notification with the last stored action and
     * reloads its artwork; a null stored action removes the foreground notification instead.
     */
    public void setIsAppInForeground(boolean isAppInForeground) {
        buildNotification(mCurrentNotificationAction);
    }

    /**
     * Forwards each buffering percentage as a local BUFFER broadcast and keeps it for
     * getBufferPercent. At 100 the listener is removed, so no further updates arrive for this clip
     * until onPrepared or restartBufferingUpdate attaches it again.
     */
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferPercent = percent;
        Intent broadcastIntent = new Intent("com.evdetec.music.PlayerIntentInfo.Action.BUFFER");
        broadcastIntent.putExtra("percent", percent);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

        if (percent == 100) {
            mMediaPlayer.setOnBufferingUpdateListener(null);
        }
    }

    public int getBufferPercent() {
        return mBufferPercent;
    }

    /**
     * The argument goes to seekTo unchanged, so it is a position in milliseconds, not a
     * percentage.
     */
    public void setProgress(int progress) {
        LogUtils.d(TAG, "setProgress >>> " + progress);
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(progress);
        }
        LogUtils.d(TAG, "<<< setProgress");
    }

    /**
     * Re-attaches the buffering listener after onBufferingUpdate detached it at 100 percent, so
     * BUFFER broadcasts resume.
     */
    public void restartBufferingUpdate() {
        LogUtils.d(TAG, "restartBufferingUpdate >>>");
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnBufferingUpdateListener(this);
        }
        LogUtils.d(TAG, "<<< restartBufferingUpdate");
    }

    /**
     * Both getters report the service's own flags instead of querying the MediaPlayer.
     */
    public boolean isPrepared() {return mIsPrepared;}

    public boolean isPlaying() {return mAudioIsPlaying;}


    /**
     * Runs when a clip plays to its end; the listener is attached only in onPrepared. It clears
     * the saved resume position, logs whether the queue goes on, and always asks the session to
     * skip to the next item. At the end of the queue that skip replays the last item, which
     * onPrepared then pauses because mHasCompleted is set.
     */
    public void onCompletion(MediaPlayer mp) {
        LogUtils.d(TAG, "onCompletion >>>");
        if (mCurrentAudioClip != null) {
            LogUtils.d(TAG, "onCompletion " + mCurrentAudioClip.getTitle());
            // Storing 0 means a finished clip starts from the beginning when onPrepared next seeks
            // to its saved position.
            updateLastPlayedPosition(0);
            // Detached so that a second completion for this player cannot run before onPrepared
            // attaches the listener for the next clip.
            mp.setOnCompletionListener(null);

            // Example: in a queue of 5, positions 0 to 3 give queueSizeLocal 4 > position and
            // count as auto play; position 4 is the end of the queue.
            int queueSizeLocal = EvdetecApp.getPlayerQueueSize() - 1;
            int currentPlayingPositionLocal = EvdetecApp.getCurrentPlayingPosition();
            if (queueSizeLocal > currentPlayingPositionLocal) {
                // play the next item
                EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Played Content", mCurrentAudioClip.getId() + " | " + mCurrentAudioClip.getCreatorTitle() + " | " + mCurrentAudioClip.getTitle());
                EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Auto Play");
                EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Next item on queue");
            } else {
                // end of the queue
                EvdeTecGoogleAnalytics.reportPlayDetailsEvent("End of queue");
                mHasCompleted = true;
            }
            // Called in both branches: onSkipToNext either moves on or, at the end, clears the
            // current clip and reloads the last item.
            mController.getTransportControls().skipToNext();
            mIsPrepared = false;
        } else {
            Crashlytics.logException(new Exception("mCurrentAudioClip is null on Completion"));
        }
        checkIfShouldSendNielsenEvent(NielsenUtils.NielsenEvents.END_OF_PLAY_EVENT);
        LogUtils.d(TAG, "<<< onCompletion");
    }

    /**
     * Returns 0 unless a player exists, it is prepared and a clip is set; an IllegalStateException
     * from the player is logged and also yields 0.
     */
    public int getMediaPlayerProgress() {
        int currentPosition = 0;
        if (mMediaPlayer != null && mIsPrepared) {
            if (mCurrentAudioClip != null) {
                try {
                    currentPosition = mMediaPlayer.getCurrentPosition();
                } catch (IllegalStateException ise) {
                    Crashlytics.logException(new IllegalStateException("MusicService IllegalStateException on getMediaPlayerProgress - isPrepared is: " + mIsPrepared));
                }
            }
        }
        return currentPosition;
    }

    /**
     * Milliseconds from the prepared player, or 0 when nothing is prepared or the player throws
     * IllegalStateException.
     */
    public int getMediaPlayerContentTotalDuration() {
        int totalDuration = 0;
        if (mMediaPlayer != null && mIsPrepared) {
            try {
                totalDuration = mMediaPlayer.getDuration();
            } catch (IllegalStateException ise) {
                Crashlytics.logException(new IllegalStateException("MusicService IllegalStateException on getMediaPlayerContentTotalDuration - isPrepared is: " + mIsPrepared));
            }
        }
        return totalDuration;
    }

    /**
     * Integer percentage of the clip played. Example: 45000 of 180000 ms gives 25, and 179999 of
     * 180000 truncates to 99. A zero duration, as before preparation, gives 0.
     */
    private int getPlayerProgressPercentage() {
        int totalDuration = getMediaPlayerContentTotalDuration();
        int currentDuration = getMediaPlayerProgress();
        int progressPercentage = 0;
        if (totalDuration != 0) {
            progressPercentage = (currentDuration * 100) / totalDuration;
        }
        return progressPercentage;
    }

    /**
     * Example: at 100000 ms this seeks to 130000 ms; no clamp to the clip's duration is applied
     * here.
     */
    public void fastForwards30() {
        LogUtils.d(TAG, "fastForwards30 >>>");
        if (mMediaPlayer != null) {
            int currentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.seekTo(currentPosition + DURATION_FAST_FORWARDS);
        }
        LogUtils.d(TAG, "<<< fastForwards30");
    }

    /**
     * Example: at 4000 ms the value passed to seekTo is -6000; nothing here clamps it at 0.
     */
    public void fastBackwards10() {
        LogUtils.d(TAG, "fastBackwards10 >>>");
        if (mMediaPlayer != null) {
            int currentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.seekTo(currentPosition - DURATION_FAST_BACKWARDS);
        }
        LogUtils.d(TAG, "<<< fastBackwards10");
    }

    @Nullable
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * Returning null from onGetRoot refuses every MediaBrowserCompat connection, so this service
     * offers no browsable content.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    /**
     * Looks the clip up in the shared queue. If that position holds nothing, the call does nothing
     * and the current clip keeps its state.
     */
    private void playNewPosition(int position) {
        AudioClip audioClip = EvdetecApp.getAudioClipFromPlayerQueueAtPosition(position);
        if (audioClip != null) {
            startPlayingContent(audioClip, position);
        }
    }

    /**
     * Switches playback to the given clip. It logs a skip percentage for the clip being left,
     * makes sure the player exists, loads the new source on a worker thread and sends the request
     * analytics at once.
     */
    public void startPlayingContent(final AudioClip audioClipAtPosition, int position) {
        LogUtils.d(TAG, "startPlayingContent >>> " + audioClipAtPosition.getTitle());
        // This is a reference comparison: asking again for the very object already current is a
        // no-op. changeDataSource then compares ids for the remaining cases.
        if (mCurrentAudioClip != audioClipAtPosition) {
            // Example: leaving a clip at 30000 of 60000 ms logs "50%". Nothing is logged when
            // progress equals duration, including 0 and 0 when nothing is prepared, or at 94
            // percent or more.
            if (getMediaPlayerProgress() != getMediaPlayerContentTotalDuration() && getPlayerProgressPercentage() < 94) {
                EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Skip Percentage", getPlayerProgressPercentage() + "%");
            }
            LogUtils.d(TAG, "startPlayingContent " + audioClipAtPosition.getTitle());
            if (mMediaPlayer == null) {
                initMediaSession();
            }
            // The source switch runs off the caller's thread. changeDataSource is synchronized, so
            // overlapping requests load one after another, while the analytics below may run
            // before the new source is set.
            Thread changeDataSourceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    changeDataSource(audioClipAtPosition);
                }
            });
            changeDataSourceThread.start();
            sendPlayEvents(audioClipAtPosition, position);
            // The time to first play is reported once per session; writing -1 marks it as already
            // reported.
            if (AppUsageSharedPrefs.getInstance().getSessionFirstPlayDate() != -1) {
                EvdeTecGoogleAnalytics.reportSessionEvent("Time to First Play", DateUtils.getOnBoardingTimeElapsed(System.currentTimeMillis() / 1000, AppUsageSharedPrefs.getInstance().getSessionFirstPlayDate()));
                AppUsageSharedPrefs.getInstance().setSessionFirstPlayDate(-1);
            }
            LogUtils.d(TAG, "<<< startPlayingContent");
        }
    }

    /**
     * Online requests are reported along with their queue index. Offline requests only increment
     * the offline request counter.
     */
    private void sendPlayEvents(AudioClip audioClip, int position) {
        LogUtils.d(TAG, "sendPlayEvents >>>");
        Answers.getInstance().logCustom(new CustomEvent("Request Play Content"));
        if (NetworkUtils.isNetworkAvailable()) {
            EvdetecApp.checkIfPlayRequestWhileOfflineGreaterThanZero();
            EvdeTecGoogleAnalytics.reportRequestPlayEvent("Request Play Content", audioClip.getId() + " | " + audioClip.getCreatorTitle() + " | " + audioClip.getTitle());
            EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Index of List", position + "");
        } else {
            SharedPrefs.getInstance().incrementPlayRequestsWhileOfflineCounter();
        }
        // Decided here before the load event, so every later event for this clip follows whether
        // it has station call letters.
        reportToNielsen = audioClip.getStationCallLetters() != null;
        checkIfShouldSendNielsenEvent(NielsenUtils.NielsenEvents.LOAD_EVENT, audioClip);
        LogUtils.d(TAG, "<<< sendPlayEvents");
    }

    /**
     * Dates are in seconds, from currentTimeMillis / 1000. A last play date of 0 or less means
     * there was no earlier play, so nothing is reset. This has to run before setLastPlayDate in
     * reportStartOfPlayEvent, because it compares now with the previous play.
     */
    private void checkIfShouldResetPlayCounts() {
        LogUtils.d(TAG, "checkIfShouldResetPlayCounts >>>");
        if (SharedPrefs.getInstance().getLastPlayDate() > 0) {
            if (!DateUtils.isSameDay(System.currentTimeMillis() / 1000, SharedPrefs.getInstance().getLastPlayDate())) {
                SharedPrefs.getInstance().resetDailyPlayCounter();
            }
            if (!DateUtils.isSameWeek(System.currentTimeMillis() / 1000, SharedPrefs.getInstance().getLastPlayDate())) {
                SharedPrefs.getInstance().resetWeeklyPlayCounter();
            }
        }
        LogUtils.d(TAG, "<<< checkIfShouldResetPlayCounts");
    }

    /**
     * Loads a new source into the shared player and starts asynchronous preparation; onPrepared
     * continues from there. It notifies listeners and the notification that loading has begun. On
     * any failure it drops the clip and broadcasts STATE_STOPPED.
     */
    private synchronized void changeDataSource(final AudioClip audioClip) {
        LogUtils.d(TAG, "changeDataSource >>>");
        // Compares by id, so a different object for the clip that is already current does nothing.
        if (mCurrentAudioClip == null || mCurrentAudioClip.getId() != audioClip.getId()) {
            HTTPClient.getInstance().retrieveAudioClip(audioClip.getId());
            // Kept so that an offline abort can put the previous clip back.
            final AudioClip previousAudioClip = mCurrentAudioClip;
            mCurrentAudioClip = audioClip;
            LogUtils.d(TAG, "changeDataSource " + audioClip.getTitle());
            try {
                Intent broadCastIntent = new Intent("com.evdetec.music.PlayerIntentInfo.Action.STATE_PREPARING");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);
                // Posts the notification with a pause action but skips reloading artwork while the
                // new source loads.
                buildNotification(generateAction(R.drawable.ic_pause_white_24dp, "Pause", ACTION_PAUSE), false);
                String url;
                // check if the audioClip is downloaded and the download has finished
                if ((audioClip.isDownloaded()) && (audioClip.getDownloaderStatus() == 1)) {
                    url = getApp().getAudioClipFilePath(audioClip);
                    EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Request Play Local Content Hour", DateUtils.getHoursIn24HFormat() + "");
                } else {
                    // In offline mode, a clip that is not fully downloaded aborts before the
                    // player is touched: the previous clip is restored and the player keeps its
                    // old source and state.
                    if (SharedPrefs.getInstance().getOfflineMode()) {
                        Intent offlineMode = new Intent("com.evdetec.music.PlayerIntentInfo.Action.OFFLINE_MODE");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(offlineMode);
                        mCurrentAudioClip = previousAudioClip;
                        return;
                    } else {
                        url = audioClip.getMp3URL() + getConnectedElement(audioClip.getMp3URL()) + BuildUtils.getAudioRequestExtras();
                        EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Request Play Remote Content Hour", DateUtils.getHoursIn24HFormat() + "");
                    }
                }
                LogUtils.d(TAG, "changeDataSource >>> " + url);
                // The flags are cleared and the completion listener detached first, so progress
                // reads return 0 and no completion handling runs until onPrepared sets things up
                // for the new clip.
                mIsPrepared = false;
                mAudioIsPlaying = false;
                mMediaPlayer.setOnCompletionListener(null);
                // reset returns the player to its idle state, the only state in which
                // setDataSource is accepted.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse(url), getRequestHeaders());
                mMediaPlayer.prepareAsync();
                // Event 2 is sent when preparation starts; onPrepared sends 3 when it ends.
                sendNotificationToAndroidAuto(2);
                startLoadingContentTime = System.currentTimeMillis();
                if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.LOLLIPOP)) {
                    updateState(PlaybackStateCompat.STATE_CONNECTING, false);
                }
            } catch (Exception e) {
                Crashlytics.logException(new Throwable("MusicService changeDataSource Exception", e));
                mCurrentAudioClip = null;
                Intent stoppedIntent = new Intent("com.evdetec.music.PlayerIntentInfo.Action.STATE_STOPPED");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stoppedIntent);
            }
            LogUtils.d(TAG, "<<< changeDataSource");
        }
    }

    /**
     * Picks the separator for appending extra query parameters: "&" when the URL already has a
     * "?", otherwise "?".
     */
    private String getConnectedElement(String url) {
        String connector = url.contains("?") ? "&" : "?";
        return connector;
    }

    /**
     * This overload always reloads the artwork.
     */
    private void buildNotification(NotificationCompat.Action action) {
        LogUtils.d(TAG, "buildNotification >>>");
        buildNotification(action, true);
        LogUtils.d(TAG, "<<< buildNotification");
    }

    /**
     * Rebuilds the player notification for getApp().getCurrentPlayerAudioClip(). The action is not
     * added to the builder: it only decides whether a notification is shown at all, and it is
     * stored for setIsAppInForeground. A null action or no current clip calls stopForeground(true)
     * instead.
     */
    private void buildNotification(NotificationCompat.Action action, boolean updateImage) {
        LogUtils.d(TAG, "buildNotification >>> " + updateImage);
        AudioClip currentAudioClip = getApp().getCurrentPlayerAudioClip();
        mCurrentNotificationAction = action;

        if (action != null && currentAudioClip != null) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(605028352);

            // Tapping the notification body opens MainActivity.
            final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            final android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(this);

            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle(currentAudioClip.getTitle());
            builder.setContentText(currentAudioClip.getDescription());
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setContentIntent(pendingIntent);
            // Ongoing, so the user cannot swipe it away; the close button dispatches ACTION_CLOSE
            // instead.
            builder.setOngoing(true);

            final RemoteViews compact = new RemoteViews(getPackageName(), R.layout.notification_compact);
            final RemoteViews expanded = new RemoteViews(getPackageName(), R.layout.notification_expanded);

            setNotificationText(compact, expanded, currentAudioClip.getTitle(), currentAudioClip.getCreatorTitle());
            // isFirstPost is true when a previous item exists and isLastPost when a next one
            // exists; they are passed in that order as canSkipToPrevious and canSkipToNext.
            setNotificationIcons(compact, expanded, isFirstPost(), isLastPost());
            setOnClickEvents(compact, expanded);

            // With updateImage false the notification is posted at once without any artwork.
            if (updateImage) {
                String url;
                // The thumbnail is preferred; the big image is the fallback, and the placeholder
                // is used when both are missing or empty.
                if (currentAudioClip.getThumbImageUrl() != null && !currentAudioClip.getThumbImageUrl().isEmpty()) {
                    url = currentAudioClip.getThumbImageUrl();
                } else {
                    url = currentAudioClip.getBigImageUrl();
                }

                if (url == null || url.isEmpty()) {
                    finalizeNotification(builder, compact, expanded, BitmapFactory.decodeResource(getResources(), R.drawable.img_placeholder));
                } else {
                    // Cancelling the earlier request stops a slower, older image load from
                    // finalizing the notification after this newer one.
                    if (mNotificationImageTarget != null) {
                        //Cancel executing request
                        Picasso.with(this).cancelRequest(mNotificationImageTarget);
                    }
                    mNotificationImageTarget = new Target() {
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // A bitmap that has already been recycled cannot be drawn, so the
                            // placeholder is used in its place.
                            if (!bitmap.isRecycled()) {
                                finalizeNotification(builder, compact, expanded, bitmap);
                            } else {
                                finalizeNotification(builder, compact, expanded, BitmapFactory.decodeResource(getResources(), R.drawable.img_placeholder));
                            }
                        }

                        public void onBitmapFailed(Drawable errorDrawable) {
                            finalizeNotification(builder, compact, expanded, BitmapFactory.decodeResource(getResources(), R.drawable.img_placeholder));
                        }

                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    Picasso.with(this).load(url).into(mNotificationImageTarget);
                }
            } else {
                showNotification(builder, compact, expanded);
            }
            LogUtils.d(TAG, "<<< buildNotification");
        } else {
            // Without an action or a current clip there is nothing to show.
            stopForeground(true);
        }
    }

    /* --------------
    // Which action? - PREVIOUS, NEXT, PLAY_PAUSE, CLOSE
    -------------- */
    private void setOnClickEvents(RemoteViews compact, RemoteViews expanded) {
        // Both layouts route to the same four service intents. Each PendingIntent differs only in
        // its action string, so they do not replace one another.
        LogUtils.d(TAG, "setOnClickEvents >>>");
        compact.setOnClickPendingIntent(R.id.compact_notification_previous, getIntentWithAction(ACTION_PREVIOUS));
        compact.setOnClickPendingIntent(R.id.compact_notification_next, getIntentWithAction(ACTION_NEXT));
        compact.setOnClickPendingIntent(R.id.compact_notification_play_pause, getIntentWithAction(ACTION_PLAY_PAUSE));
        compact.setOnClickPendingIntent(R.id.compact_notification_close_app, getIntentWithAction(ACTION_CLOSE));

        expanded.setOnClickPendingIntent(R.id.big_notification_previous, getIntentWithAction(ACTION_PREVIOUS));
        expanded.setOnClickPendingIntent(R.id.big_notification_next, getIntentWithAction(ACTION_NEXT));
        expanded.setOnClickPendingIntent(R.id.big_notification_play_pause, getIntentWithAction(ACTION_PLAY_PAUSE));
        expanded.setOnClickPendingIntent(R.id.big_notification_close_app, getIntentWithAction(ACTION_CLOSE));
        LogUtils.d(TAG, "<<< setOnClickEvents");
    }

    /**
     * When neither skip is possible, all skip buttons are hidden. The play/pause image follows
     * mAudioIsPlaying at build time, so callers must update that flag before they rebuild.
     */
    private void setNotificationIcons(RemoteViews compact, RemoteViews expanded, boolean canSkipToPrevious, boolean canSkipToNext) {
        LogUtils.d(TAG, "setNotificationIcons >>>");

        // Previous & Next icons
        if (canSkipToNext || canSkipToPrevious) {
            compact.setViewVisibility(R.id.compact_notification_previous, canSkipToNext ? View.GONE : View.VISIBLE);
            compact.setViewVisibility(R.id.compact_notification_next, canSkipToNext ? View.VISIBLE : View.GONE);
            expanded.setViewVisibility(R.id.big_notification_next, canSkipToNext ? View.VISIBLE : View.GONE);
            expanded.setViewVisibility(R.id.big_notification_previous, canSkipToPrevious ? View.VISIBLE : View.GONE);
        } else {
            compact.setViewVisibility(R.id.compact_notification_next, View.GONE);
            compact.setViewVisibility(R.id.compact_notification_previous, View.GONE);
            expanded.setViewVisibility(R.id.big_notification_next, View.GONE);
            expanded.setViewVisibility(R.id.big_notification_previous, View.GONE);
        }

        // Previous Button Icon
        compact.setImageViewResource(R.id.compact_notification_previous, R.drawable.ic_skip_previous_white_24dp);
        expanded.setImageViewResource(R.id.big_notification_previous, R.drawable.ic_skip_previous_white_24dp);

        // Next Button Icon icon
        compact.setImageViewResource(R.id.compact_notification_next, R.drawable.ic_skip_next_white_24dp);
        expanded.setImageViewResource(R.id.big_notification_next, R.drawable.ic_skip_next_white_24dp);

        // Close Button Icon icon
        compact.setImageViewResource(R.id.compact_notification_close_app, R.drawable.ic_clear_white_24dp);
        expanded.setImageViewResource(R.id.big_notification_close_app, R.drawable.ic_clear_white_24dp);

        //Play Pause
        compact.setImageViewResource(R.id.compact_notification_play_pause, mAudioIsPlaying ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
        expanded.setImageViewResource(R.id.big_notification_play_pause, mAudioIsPlaying ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
        LogUtils.d(TAG, "<<< setNotificationIcons");
    }

    /**
     * Writes the same title and creator into the compact and expanded layouts.
     */
    private void setNotificationText(RemoteViews compact, RemoteViews expanded, String title, String author) {
        LogUtils.d(TAG, "setNotificationText >>>");

        // PostNameSetting
        compact.setTextViewText(R.id.compact_notification_post_title, title);
        compact.setTextViewText(R.id.compact_notification_post_creator, author);

        expanded.setTextViewText(R.id.big_notification_post_title, title);
        expanded.setTextViewText(R.id.big_notification_post_creator, author);
        LogUtils.d(TAG, "<<< setNotificationText");
    }

    /**
     * Sets the artwork on both layouts and then posts the notification. An OutOfMemoryError while
     * building or posting is logged, and the earlier notification stays as it was.
     */
    private void finalizeNotification(android.support.v7.app.NotificationCompat.Builder builder, final RemoteViews compact, final RemoteViews expanded, final Bitmap bitmap) {
        LogUtils.d(TAG, "finalizeNotification >>>");
        // ALBUM ART IMAGE
        compact.setImageViewBitmap(R.id.compact_notification_post_artwork, bitmap);
        expanded.setImageViewBitmap(R.id.big_notification_post_artwork, bitmap);

        try {
            showNotification(builder, compact, expanded);
        } catch (OutOfMemoryError err) {
            Crashlytics.logException(new OutOfMemoryError("MusicService OutOfMemoryError"));
        }
        LogUtils.d(TAG, "<<< finalizeNotification");
    }

    /**
     * The custom views are set on the built Notification itself; the expanded view is set only on
     * Jelly Bean and later.
     */
    private void showNotification(android.support.v7.app.NotificationCompat.Builder builder, final RemoteViews compact, final RemoteViews expanded) {
        LogUtils.d(TAG, "showNotification >>>");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Notification notification = builder.build();
        notification.contentView = compact;
        if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.JELLY_BEAN)) {
            notification.bigContentView = expanded;
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
        LogUtils.d(TAG, "<<< showNotification");
    }

    /**
     * This overload always creates a working PendingIntent.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String intentAction) {
        return generateAction(icon, title, intentAction, true);
    }

    /**
     * With enabled false the action carries a null PendingIntent. Every action uses request code
     * 1; their different action strings keep the PendingIntents apart.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String intentAction, boolean enabled) {
        PendingIntent pendingIntent = null;

        if (enabled) {
            Intent intent = new Intent(getApplicationContext(), MusicService.class);
            intent.setAction(intentAction);
            pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        }
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Runs once per service instance, because each caller checks that mMediaPlayer is null first.
     * Besides creating the player, it holds a Wi-Fi lock until onDestroy and creates an active
     * session that handles media buttons and transport controls. It publishes the session token,
     * registers both local receivers, and builds mController, which carries every transport call
     * in this class.
     */
    private void initMediaSession() {
        LogUtils.d(TAG, "initMediaSession");
        mMediaPlayer = new MediaPlayer();
        // Holds a partial wake lock while the player plays, so playback continues with the screen
        // off.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);

        mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
        mWifiLock.acquire();

        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiver);
        // Media button presses are sent to MediaButtonReceiver, which forwards them to
        // onStartCommand.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

        // Create a new MediaSession
        PlaybackStateCompat playbackstateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_SEEK_TO |
                                PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_STOP)
                .build();
        mSession = new MediaSessionCompat(getApplicationContext(), "MainSession", mediaButtonReceiver, pendingIntent);
        mSession.setActive(true);
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setCallback(mMediaSessionCallback);
        // This initial action list lasts only until the first updateState, which replaces it with
        // getAvailableActions.
        mSession.setPlaybackState(playbackstateBuilder);
        setSessionToken(mSession.getSessionToken());

        // Register the broadcast intent receiver
        IntentFilter filter = new IntentFilter();
        // ACTION_PLAY_PAUSE and ACTION_CLOSE are not in this filter; they reach the service only
        // as service intents from the notification buttons.
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PLAY_FROM_AA);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PREVIOUS);
        filter.addAction(ACTION_FORWARD);
        LocalBroadcastManager.getInstance(this).registerReceiver(mIntentReceiver, filter);

        IntentFilter autoIntentFilter = new IntentFilter();
        autoIntentFilter.addAction(ACTION_AUTO_PLAY);
        LocalBroadcastManager.getInstance(this).registerReceiver(mAutoIntentReceiver, autoIntentFilter);
        try {
            // A RemoteException here is only logged, and mController stays null.
            mController = new MediaControllerCompat(getApplicationContext(), mSession.getSessionToken());
        } catch (RemoteException e) {
            Answers.getInstance().logCustom(new CustomEvent("RemoteException in creating MediaControllerCompat object"));
        }
        LogUtils.d(TAG, "<<< initMediaSession");
    }

    private void pause() {
        mController.getTransportControls().pause();
    }

    /**
     * Pauses when playing. Otherwise it stops, and stop runs onStop, which calls stopService and
     * clears the whole queue.
     */
    public void pauseFromRecord() {
        if (mController != null) {
            if (mAudioIsPlaying) {
                mController.getTransportControls().pause();
            } else {
                mController.getTransportControls().stop();
            }
        }
    }

    /**
     * Dispatches intent commands. Most branches call transport controls, so the work happens in
     * mMediaSessionCallback; ACTION_FORWARD seeks directly and ACTION_CLOSE dismisses the
     * notification. A null intent, an intent without an action, or an unknown action does nothing.
     */
    private void handleIntent(Intent intent) {
        LogUtils.d(TAG, "handleIntent >>> ");
        if (intent != null && intent.getAction() != null) {
            LogUtils.d(TAG, "handleIntent action " + intent.getAction());
            String action = intent.getAction();

            if (action.equalsIgnoreCase(ACTION_PLAY)) {
                LogUtils.d(TAG, "handleIntent ACTION_PLAY");
                // A play carrying the AA extra sets the AA flag and forces a fresh focus request,
                // even when focus is already recorded as held.
                if (intent.hasExtra("com.evdetec.auto.EvdetecAndroidAutoService.FROM_AA")) {
                    LogUtils.d(TAG, "handleIntent ACTION_PLAY from AA");
                    mAudioIsPlayingFromAndroidAuto = true;
                    requestAudioFocus(true);
                }
                mController.getTransportControls().play();

            } else if (action.equalsIgnoreCase(ACTION_PLAY_FROM_AA)) {
                LogUtils.d(TAG, "handleIntent ACTION_PLAY_FROM_AA " + mAudioIsPlayingFromAndroidAuto);
                // Resumes only if the AA flag is set, but requests focus in either case.
                if (mAudioIsPlayingFromAndroidAuto) {
                    mController.getTransportControls().play();
                }
                requestAudioFocus(true);

            } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                LogUtils.d(TAG, "handleIntent ACTION_PAUSE");
                if (intent.hasExtra("com.evdetec.auto.EvdetecAndroidAutoService.FROM_AA")) {
                    LogUtils.d(TAG, "handleIntent ACTION_PAUSE from AA");
                    mAudioIsPlayingFromAndroidAuto = false;
                }
                mController.getTransportControls().pause();

            } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                LogUtils.d(TAG, "handleIntent ACTION_PAUSE");
                mController.getTransportControls().pause();

            } else if (action.equalsIgnoreCase(ACTION_PLAY_PAUSE)) {
                LogUtils.d(TAG, "handleIntent ACTION_PLAY_PAUSE");
                togglePlayPause();

            } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
                LogUtils.d(TAG, "handleIntent ACTION_PREVIOUS");
                mController.getTransportControls().skipToPrevious();

            } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
                LogUtils.d(TAG, "handleIntent ACTION_NEXT");
                mController.getTransportControls().skipToNext();

            } else if (action.equalsIgnoreCase(ACTION_FORWARD)) {
                LogUtils.d(TAG, "handleIntent ACTION_FORWARD");
                fastForwards30();

            } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                LogUtils.d(TAG, "handleIntent ACTION_STOP");
                mController.getTransportControls().stop();

            } else if (action.equalsIgnoreCase(ACTION_CLOSE)) {
                LogUtils.d(TAG, "handleIntent ACTION_CLOSE");
                dismissNotificationPanel();

            } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
                LogUtils.d(TAG, "handleIntent ACTION_MEDIA_BUTTON");
                if (intent.getExtras().containsKey(Intent.EXTRA_KEY_EVENT)) {
                    KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // Next and previous keys are handled at once and end the call. Every other
                    // key, or an intent with no key event, goes on to the click logic below.
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            LogUtils.d(TAG, "handleIntent KEYCODE_MEDIA_NEXT");
                            mController.getTransportControls().skipToNext();
                            return;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            LogUtils.d(TAG, "handleIntent KEYCODE_MEDIA_PREVIOUS");
                            mController.getTransportControls().skipToPrevious();
                            return;
                        default:
                            break;
                    }
                }
                if (mHandler == null) {
                    mHandler = new KeyDelayHandler(this);
                }
                // Example: a press at uptime 10000 is single and stored. A press at 10500 is 500 <
                // 700 ms later, so a double click is scheduled for 11000 and the stored time
                // becomes 0. A press at 10600 is then treated as single again.
                long eventtime = SystemClock.uptimeMillis();

                long timeSinceDown = eventtime - sLastClickTime;
                if (timeSinceDown < DOUBLE_CLICK_DELAY) {
                    mHandler.sendEmptyMessageDelayed(HandlerMessageCodes.DO_DOUBLE_CLICK, PRESS_INTERVAL);
                    //Reset
                    sLastClickTime = 0;
                } else {
                    sLastClickTime = eventtime;
                    // A single press pauses while playing and resumes only when a clip is
                    // prepared; with nothing prepared it does nothing. The first press of a double
                    // click has already toggled play state before the skip runs.
                    if(isPlaying()){
                        mController.getTransportControls().pause();
                        EvdeTecGoogleAnalytics.reportRemoteControlReceiverEvent("Pause Click");
                    } else if(!isPlaying() && isPrepared()){
                        mController.getTransportControls().play();
                        EvdeTecGoogleAnalytics.reportRemoteControlReceiverEvent("Resume Click");
                    }
                }
            }
            LogUtils.d(TAG, "<<< handleIntent");
        }
    }

    /**
     * Pauses the player directly rather than through the controller. onPause would rebuild and
     * post the notification this method then cancels. No stop event is reported on this path.
     */
    private void dismissNotificationPanel() {
        LogUtils.d(TAG, "dismissNotificationPanel >>> ");
        if (isPlaying()) {
            try {
                mMediaPlayer.pause();
                mAudioIsPlaying = false;
                Intent broadcastIntent = new Intent("com.evdetec.music.PlayerIntentInfo.Action.STATE_PAUSED");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.LOLLIPOP)) {
                    updateState(PlaybackStateCompat.STATE_PAUSED, false);
                }
            } catch (IllegalStateException ise) {
                Crashlytics.logException(new IllegalStateException("MusicService IllegalStateException on onPause - isPrepared is: " + mIsPrepared));
            }
        }
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        if (mNotificationImageTarget != null) {
            Picasso.with(this).cancelRequest(mNotificationImageTarget);
        }
        LogUtils.d(TAG, "<<< dismissNotificationPanel");
    }

    /**
     * Replays the queue's current position; startPlayingContent ignores it when that clip object
     * is already current.
     */
    private BroadcastReceiver mAutoIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "onReceive AutoIntentReceiver >>>");
            playNewPosition(EvdetecApp.getCurrentPlayingPosition());
            LogUtils.d(TAG, "<<< onReceive AutoIntentReceiver");
        }
    };

    /**
     * Routes local broadcasts with the actions registered in initMediaSession to the same
     * dispatcher as service intents.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "onReceive >>>");
            handleIntent(intent);
            LogUtils.d(TAG, "<<< onReceive");
        }
    };

    /**
     * Session callbacks reached through mController's transport controls. onPlay is the only place
     * that calls mMediaPlayer.start, and the skip callbacks are where new queue positions are
     * written back to the app.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            LogUtils.d(TAG, "onPlay");
            // Focus is requested only when it is not already recorded as granted, and playback
            // starts whatever the result.
            if (!mAudioFocusGranted) {
                requestAudioFocus(false);
            }
            try {
                // If the player is not in a startable state, start throws IllegalStateException,
                // which is logged; the flags, notification and broadcasts after it are then
                // skipped.
                mMediaPlayer.start();
                mAudioIsPlaying = true;
                buildNotification(generateAction(R.drawable.ic_pause_white_24dp, "Pause", ACTION_PAUSE));
                Intent broadcastIntent = new Intent("com.evdetec.music.PlayerIntentInfo.Action.STATE_PLAYING");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.LOLLIPOP)) {
                    updateState(PlaybackStateCompat.STATE_PLAYING, true);
                }
                // Report play event to Nielsen
                checkIfShouldSendNielsenEvent(NielsenUtils.NielsenEvents.PLAY_EVENT, mCurrentAudioClip);
            } catch (IllegalStateException ise) {
                Crashlytics.logException(new IllegalStateException("MusicService IllegalStateException on onPlay - isPrepared is: " + mIsPrepared));
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            LogUtils.d(TAG, "onPause");
            // A pause while nothing is playing changes nothing and reports no Nielsen stop.
            if (mAudioFocusGranted || isPlaying()) {
                if (isPlaying()) {
                    try {
                        mMediaPlayer.pause();
                        mAudioIsPlaying = false;
                        // The rebuilt notification shows a play action, and mAudioIsPlaying is
                        // already false, so the icon switches to play.
                        buildNotification(generateAction(R.drawable.ic_play_arrow_white_24dp, "Play", ACTION_PLAY));
                        Intent broadcastIntent = new Intent("com.evdetec.music.PlayerIntentInfo.Action.STATE_PAUSED");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                        if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.LOLLIPOP)) {
                            updateState(PlaybackStateCompat.STATE_PAUSED, false);
                        }
                    } catch (IllegalStateException ise) {
                        Crashlytics.logException(new IllegalStateException("MusicService IllegalStateException on onPause - isPrepared is: " + mIsPrepared));
                    }
                    // Report end play event to Nielsen
                    checkIfShouldSendNielsenEvent(NielsenUtils.NielsenEvents.STOP_EVENT);
                }
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            LogUtils.d(TAG, "onSkipToNext");
            // Example: in a queue of 3 at position 1, position 2 is played. At position 2, 3 is
            // not below 3, so the current clip is cleared and index 2 replays. An empty queue
            // gives -1 and plays nothing.
            int newPosition = EvdetecApp.getCurrentPlayingPosition() + 1;
            if (newPosition < EvdetecApp.getPlayerQueueSize()) {
                getApp().setCurrentPlayingPosition(newPosition);
                playNewPosition(newPosition);
            } else {
                // Clearing the clip defeats the identity and id checks in startPlayingContent and
                // changeDataSource, so the same last item really reloads.
                mCurrentAudioClip = null;
                newPosition = EvdetecApp.getPlayerQueueSize() - 1;
                if (newPosition > -1) {
                    getApp().setCurrentPlayingPosition(newPosition);
                    playNewPosition(newPosition);
                }
            }
            // Report end play event to Nielsen
            checkIfShouldSendNielsenEvent(NielsenUtils.NielsenEvents.STOP_EVENT);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            LogUtils.d(TAG, "onSkipToPrevious");
            // At position 0 nothing is played, but the stop event below is still reported.
            int newPosition = EvdetecApp.getCurrentPlayingPosition() - 1;
            if (newPosition >= 0) {
                getApp().setCurrentPlayingPosition(newPosition);
                playNewPosition(newPosition);
            }
            // Report end play event to Nielsen
            checkIfShouldSendNielsenEvent(NielsenUtils.NielsenEvents.STOP_EVENT);
        }

        @Override
        public void onStop() {
            // stopService clears the queue, cancels the notification and calls stopSelf; the
            // player itself is released later in onDestroy.
            Log.d(TAG, "onStop");
            // Report end play event to Nielsen
            checkIfShouldSendNielsenEvent(NielsenUtils.NielsenEvents.STOP_EVENT);
            stopService();
            super.onStop();
        }


        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            Log.d(TAG, "onMediaButtonEvent");
            // Handle only every second call, one per KeyEvent "down"/"up" pair
            if (mediaInputs % 2 == 0) {
                handleIntent(mediaButtonEvent);
            }
            // Calls 0, 2, 4 and so on are handled, and 1, 3 and so on are ignored. Returning true
            // marks the event as handled, so the session's default media button handling does not
            // run.
            mediaInputs++;
            return true;
        }
    };

    /**
     * Decides from mAudioIsPlaying, not from the player, and does nothing before mController
     * exists.
     */
    public void togglePlayPause() {
        LogUtils.d(TAG, "togglePlayPause >>>");
        if (mController != null) {
            if (mAudioIsPlaying) {
                mController.getTransportControls().pause();
            } else {
                mController.getTransportControls().play();
            }
        }
        LogUtils.d(TAG, "<<< togglePlayPause");
    }

    /**
     * Used by KeyDelayHandler when a double click fires.
     */
    private void skipToNext() {
        LogUtils.d(TAG, "skipToNext >>>");
        mController.getTransportControls().skipToNext();
        LogUtils.d(TAG, "<<< skipToNext");
    }

    /**
     * Finishes loading a clip: broadcasts completion, reports load time and play analytics, and
     * records recently played channels. It attaches the buffering and completion listeners, starts
     * playback through the controller, seeks to the saved position and publishes session metadata.
     * It also records the play position and time.
     */
    public void onPrepared(final MediaPlayer mp) {
        LogUtils.d(TAG, "onPrepared >>>");
        // A null clip means it was cleared during preparation, for example by stopService; the
        // prepared player is then left untouched.
        if (mCurrentAudioClip != null) {
            Intent broadCastIntent = new Intent("com.evdetec.music.PlayerIntentInfo.Action.STATE_PREPARING_COMPLETE");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);
            if (startLoadingContentTime > 0) {
                reportLoadingCompleteEvent(System.currentTimeMillis());
            }
            // Set before the reports below, so progress and duration reads return real values from
            // here on.
            mIsPrepared = true;
            sendNotificationToAndroidAuto(3);
            reportStartOfPlayEvent();

            if (mCurrentAudioClip != null && mCurrentAudioClip.isContentFromChannel()) {
                AppUsageSharedPrefs.getInstance().addToRecentlyPlayedChannelsList(new HomeScreenChannel(mCurrentAudioClip.getCreatorTitle(),
                        mCurrentAudioClip.getCreatorThumbImageUrl(), mCurrentAudioClip.getLinkId()));
                //Tell anyone listening that the recently played channels list is updated
                Intent intent = new Intent("com.evdetec.ui.fragment.AudioClipsFragment.UPDATE_ON_RECENTLY_PLAYED_CHANNEL_LIST");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

            // Attached only now, so buffering and completion events always belong to a prepared
            // clip.
            mp.setOnBufferingUpdateListener(this);
            mp.setOnCompletionListener(this);

            mController.getTransportControls().play();

            // Looks up the stored copy of this clip. Its last played position is multiplied by
            // 1000 for seekTo, so 42 becomes 42000 ms; with no stored row, playback starts at 0.
            // The seek follows the play request.
            Cursor cursor = getContentResolver().query(AudioClipsProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(mCurrentAudioClip.getId())).build(),
                    null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                AudioClip audioClip = AudioClipsTable.fromCursor(cursor);
                mp.seekTo(audioClip.getLastPlayedPosition() * 1000);
            }
            cursor.close();

            // After the end of the queue, the replayed last item is paused right away.
            if (mHasCompleted) {
                pause();
                mHasCompleted = false;
            }
            updateMediaSessionData();

            // Local files need no buffering, so listeners get a single 100 percent update.
            if (mCurrentAudioClip.isDownloaded()) {
                Intent bufferIntent = new Intent("com.evdetec.music.PlayerIntentInfo.Action.BUFFER");
                bufferIntent.putExtra("percent", 100);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(bufferIntent);
            }
            SharedPrefs.getInstance().setLastPlayingPosition(EvdetecApp.getCurrentPlayingPosition());
            ContentValues contentValues = new ContentValues(1);
            // Records the play time in epoch milliseconds for this clip's row.
            contentValues.put(AudioClipsTable.Field.LAST_PLAYED.getName(), System.currentTimeMillis());
            getContentResolver().update(AudioClipsProvider.CONTENT_URI, contentValues, AudioClipsTable.Field.ID.getName() + "=?", new String[]{String.valueOf(mCurrentAudioClip.getId())});
        }
        LogUtils.d(TAG, "<<< onPrepared");
    }

    /**
     * Writes the value unchanged. onPrepared multiplies the stored value by 1000 before seeking,
     * so it is read back as seconds.
     */
    public void updateLastPlayedPosition(int mediaPlayerProgress) {
        if (mCurrentAudioClip != null) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(AudioClipsTable.Field.LAST_PLAYED_POSITION.getName(), mediaPlayerProgress);
            getContentResolver().update(AudioClipsProvider.CONTENT_URI, contentValues, AudioClipsTable.Field.ID.getName() + "=?", new String[]{String.valueOf(mCurrentAudioClip.getId())});
        }
    }

    /**
     * Publishes title, duration and artwork for the current clip to the session, and on Lollipop
     * and later a playing state too.
     */
    private void updateMediaSessionData() {
        if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.LOLLIPOP)) {
            updateState(PlaybackStateCompat.STATE_PLAYING, true);
        }
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mCurrentAudioClip.getTitle());
        // The clip's duration is multiplied by 1000 for the metadata; for example, 125 becomes
        // 125000 ms.
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (long) (mCurrentAudioClip.getDuration() * 1000));
        String image = mCurrentAudioClip.getBigImageUrl();
        if (image == null || image.isEmpty()) {
            LogUtils.d(TAG, "onPrepared >>> image == null || image.isEmpty() ");
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.drawable.img_placeholder));
            mSession.setMetadata(builder.build());
        } else {
            // The thumbnail is preferred when present; the big image only decides whether any
            // artwork is loaded at all.
            if (mCurrentAudioClip.getThumbImageUrl() != null && !mCurrentAudioClip.getThumbImageUrl().isEmpty()) {
                image = mCurrentAudioClip.getThumbImageUrl();
            }
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, image);
            mSession.setMetadata(builder.build());
            // The metadata is published twice: once at once without a bitmap, and again with the
            // artwork once it loads. On failure only the first version stays.
            // Kept in a field because Picasso holds Targets only weakly.
            mSessionImageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    LogUtils.d(TAG, "onPrepared >>> onBitmapLoaded ");
                    if (!bitmap.isRecycled()) {
                        LogUtils.d(TAG, "onPrepared >>> onBitmapLoaded !bitmap.isRecycled()");
                        // A copy is stored, so the session gets its own bitmap rather than sharing
                        // the one Picasso delivered.
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap.copy(bitmap.getConfig(), false));
                    }
                    mSession.setMetadata(builder.build());
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    LogUtils.d(TAG, "onPrepared >>> else onBitmapFailed");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    LogUtils.d(TAG, "onPrepared >>> else onPrepareLoad");
                }
            };
            Picasso.with(this).load(image).into(mSessionImageTarget);
        }
    }

    /**
     * Publishes a playback state with position 0 and speed 1, stamped with elapsedRealtime,
     * together with the actions from getAvailableActions. Each call replaces the whole state,
     * including the action list set in initMediaSession.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateState(int state, boolean isPlaying) {
        LogUtils.d(TAG, "updateState >>>");
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions(isPlaying));
        stateBuilder.setState(state, 0, 1, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(stateBuilder.build());
        LogUtils.d(TAG, "<<< updateState");
    }

    @TargetApi(21)
    private long getAvailableActions(boolean isPlaying) {
        LogUtils.d(TAG, "getAvailableActions >>>");
        long actions = PlaybackStateCompat.ACTION_PAUSE;
        if (isPlaying) {
            LogUtils.d(TAG, "getAvailableActions >>> isPlaying");
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            LogUtils.d(TAG, "getAvailableActions >>> !isPlaying");
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        if (EvdetecApp.queueHasNext()) {
            LogUtils.d(TAG, "getAvailableActions >>> queueHasNext");
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        if (EvdetecApp.queueHasPrevious()) {
            LogUtils.d(TAG, "getAvailableActions >>> queueHasPrevious");
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        return actions;
    }

    /**
     * The parameter feeds only the log line; the reported time is taken from the clock again.
     * Nothing is reported when offline. Example: 4200 ms on Wi-Fi crosses the 3000 ms threshold,
     * while on any other network it stays under 6000 ms and logs only the bracket.
     */
    private void reportLoadingCompleteEvent(long endLoadingContentTime) {
        LogUtils.d(TAG, "reportLoadingCompleteEvent >>> " + (endLoadingContentTime - startLoadingContentTime));
        int loadingTimeInMilliSeconds = (int) (System.currentTimeMillis() - startLoadingContentTime);
        if (NetworkUtils.isNetworkAvailable()) {
            if (NetworkUtils.isConnectedToWifi()) {
                EvdeTecGoogleAnalytics.reportLoadingCompleteEvent("Load Complete Bracket WiFi", DateUtils.getLoadingTimeBracket(loadingTimeInMilliSeconds));
                if (loadingTimeInMilliSeconds > 3000) {
                    EvdeTecGoogleAnalytics.reportLoadingCompleteEvent("Load Complete Over 3s", mCurrentAudioClip.getId() + " | " + mCurrentAudioClip.getCreatorTitle() + " | " + mCurrentAudioClip.getTitle());
                    EvdeTecGoogleAnalytics.reportLoadingCompleteEvent("Load Complete Over 3s Author", mCurrentAudioClip.getCreatorTitle());
                    EvdeTecGoogleAnalytics.reportLoadingCompleteEvent("Load Complete Over 3s Hour", DateUtils.getUTCHoursIn24HFormat() + "");
                }
                Answers.getInstance().logCustom(new CustomEvent("Load Complete Bracket WiFi").putCustomAttribute("Time", DateUtils.getLoadingTimeBracket(loadingTimeInMilliSeconds)));
            } else {
                EvdeTecGoogleAnalytics.reportLoadingCompleteEvent("Load Complete Bracket !WiFi", DateUtils.getLoadingTimeBracket(loadingTimeInMilliSeconds));
                if (loadingTimeInMilliSeconds > 6000) {
                    EvdeTecGoogleAnalytics.reportLoadingCompleteEvent("Load Complete Over 6s", mCurrentAudioClip.getId() + " | " + mCurrentAudioClip.getCreatorTitle() + " | " + mCurrentAudioClip.getTitle());
                    EvdeTecGoogleAnalytics.reportLoadingCompleteEvent("Load Complete Over 6s Author", mCurrentAudioClip.getCreatorTitle());
                    EvdeTecGoogleAnalytics.reportLoadingCompleteEvent("Load Complete Over 6s Hour", DateUtils.getUTCHoursIn24HFormat() + "");
                }
                Answers.getInstance().logCustom(new CustomEvent("Load Complete Bracket !WiFi").putCustomAttribute("Time", DateUtils.getLoadingTimeBracket(loadingTimeInMilliSeconds)));
            }
        }
        LogUtils.d(TAG, "<<< reportLoadingCompleteEvent");
    }

    /**
     * Broadcasts the current clip's title, creator, image and skip availability with the given
     * state code. Nothing is sent when there is no current clip.
     */
    private void sendNotificationToAndroidAuto(int event) {
        LogUtils.d(TAG, "sendNotificationToAndroidAuto >>>");
        if (mCurrentAudioClip != null) {
            Bundle extra = (new BundleBuilder())
                    .putString("com.evdetec.intent.extra.IMAGE_URL", (mCurrentAudioClip.getBigImageUrl()))
                    .putString("com.evdetec.intent.extra.POST_AUTHOR", mCurrentAudioClip.getCreatorTitle())
                    .putString("com.evdetec.intent.extra.POST_TITLE", mCurrentAudioClip.getTitle())
                    .putBoolean("com.evdetec.intent.extra.HAS_PREVIOUS", EvdetecApp.queueHasPrevious())
                    .putBoolean("com.evdetec.intent.extra.HAS_NEXT", EvdetecApp.queueHasNext())
                    .putInt("com.evdetec.intent.extra.STATE", event).build();
            EvdetecApp.sendLocalBroadcast(getApplicationContext(), "com.evdetec.intent.action.PLAYER_CONTROL_EVENT", "com.evdetec.intent.category.CONTENT_UPDATE", extra);
        }
        LogUtils.d(TAG, "<<< sendNotificationToAndroidAuto");
    }

    /**
     * Logs play analytics and updates counters in order. The total count is incremented first,
     * then the daily and weekly resets are checked against the previous play date, then those
     * counters are incremented, and only then is the last play date moved to now. The start of
     * play is also posted to the server.
     */
    private void reportStartOfPlayEvent() {
        LogUtils.d(TAG, "reportStartOfPlayEvent >>>");
        Answers.getInstance().logCustom(new CustomEvent("Start Playing Content"));
        EvdeTecGoogleAnalytics.reportPlayEvent("Start Playing Content", mCurrentAudioClip.getId() + " | " + mCurrentAudioClip.getCreatorTitle() + " | " + mCurrentAudioClip.getTitle());
        EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Play Content Author", mCurrentAudioClip.getCreatorTitle());
        EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Play Hour", DateUtils.getHoursIn24HFormat() + "");
        EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Type of Connection", NetworkUtils.getNetworktype(this));
        // Reports "0" when no earlier play date is stored.
        EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Days Since Last Play", SharedPrefs.getInstance().getLastPlayDate() > 0 ? DateUtils.getDaysElapsed(System.currentTimeMillis() / 1000, SharedPrefs.getInstance().getLastPlayDate()) + "" : "0");

        SharedPrefs.getInstance().incrementPlayCounter();
        checkIfShouldResetPlayCounts();
        SharedPrefs.getInstance().incrementDailyPlayCounter();
        SharedPrefs.getInstance().incrementWeeklyPlayCounter();
        EvdeTecGoogleAnalytics.reportPlayDetailsEvent("Weekly Play Count", SharedPrefs.getInstance().getWeeklyPlayCounter() + "");
        SharedPrefs.getInstance().incrementSessionPlayCounter();
        EvdeTecGoogleAnalytics.reportPlayEvent("Session Play Count", SharedPrefs.getInstance().getSessionPlayCounter() + "");
        SharedPrefs.getInstance().setLastPlayDate(System.currentTimeMillis() / 1000);
        HTTPClient.getInstance().reportStartPlayPost(mCurrentAudioClip.getId(), DateUtils.getUTCDateTime(), DateUtils.getDateTime());

        AppUsageSharedPrefs.getInstance().addToPlayedAuthorsList(mCurrentAudioClip.getCreatorTitle());
        EvdeTecGoogleAnalytics.reportSessionEvent("Number of Authors Played", AppUsageSharedPrefs.getInstance().getPlayedAuthorsList().size() + "");
        LogUtils.d(TAG, "<<< reportStartOfPlayEvent");
    }

    /**
     * Reports every error code except -38 to analytics. Returning false makes the player call its
     * completion listener, which is detached while a source is preparing.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.e(TAG, "onError >>> " + what);
        if (what != -38) {
            EvdeTecGoogleAnalytics.reportPlayerEvent("Error Loading Content", what + "");
        }
        LogUtils.e(TAG, "<<< onError");
        return false;
    }

    /**
     * cancelAll clears every notification this app posted, not just NOTIFICATION_ID. The Wi-Fi
     * lock and session are released inside the player check, because initMediaSession creates all
     * three together.
     */
    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy >>>");

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mWifiLock.release();
            mSession.release();
        }

        if (myHeadphoneIntentReceiver != null){
            unregisterReceiver(myHeadphoneIntentReceiver);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mIntentReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAutoIntentReceiver);
        LogUtils.d(TAG, "<<< onDestroy");
        super.onDestroy();
    }


    /**
     * Called when the audio focus of the system is updated.
     */
    public void onAudioFocusChange(int focusChange) {
        LogUtils.d(TAG, "onAudioFocusChange >>>");
        // Focus changes are ignored until initMediaSession has created the player.
        if (mMediaPlayer != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.d(TAG, "onAudioFocusChange >>> AUDIOFOCUS_GAIN " + mAudioIsPlaying);
                    try {
                        // Restores full volume after ducking, but only on a prepared player.
                        if (mIsPrepared) {
                            mMediaPlayer.setVolume(1.0f, 1.0f);
                        }
                        // Resumes if playback is running or was interrupted by a focus loss, and
                        // focus came back within AUDIO_FOCUS_LIMIT of the loss.
                        if ((mAudioIsPlaying || mAudioFocusLostAt != -1) && underResumeAudioLimit()) {
                            // Example: a loss at T while playing stores T. A gain at T+240000 ms
                            // is under the 300000 ms limit and resumes; a gain at T+360000 ms
                            // neither resumes nor clears the stored time.
                            mController.getTransportControls().play();
                            // new audio focus broadcast
                            EvdetecApp.sendLocalBroadcast(getApplicationContext(), "com.evdetec.intent.action.AUDIO_FOCUS_EVENT", "com.evdetec.intent.category.AUDIO_FOCUS_GAIN");
                            mAudioFocusLostAt = -1;
                        }
                    } catch (IllegalStateException ise) {
                        Crashlytics.logException(new IllegalStateException("MusicService IllegalStateException on focus change: " + focusChange + " and isPrepared is: " + mIsPrepared));
                    }
                    break;

                // Ducks to 10 percent volume while playing; the next gain restores full volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.d(TAG, "onAudioFocusChange >>> AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    try {
                        if (mAudioIsPlaying) {
                            mMediaPlayer.setVolume(0.1f, 0.1f);
                        }
                    } catch (IllegalStateException ise) {
                        Crashlytics.logException(new IllegalStateException("MusicService IllegalStateException on focus change: " + focusChange + " and isPrepared is: " + mIsPrepared));
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.d(TAG, "onAudioFocusChange >>> AUDIOFOCUS_LOSS");
                    // Captured before pausing, because onPause sets mAudioIsPlaying to false.
                    boolean wasPlaying = mAudioIsPlaying;
                    //Pause the audio
                    mController.getTransportControls().pause();
                    // Only a permanent loss gives focus up. A transient loss keeps
                    // mAudioFocusGranted true, so the next onPlay does not request focus again.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        abandonAudioFocus();
                    }
                    // new audio focus broadcast
                    EvdetecApp.sendLocalBroadcast(getApplicationContext(), "com.evdetec.intent.action.AUDIO_FOCUS_EVENT", "com.evdetec.intent.category.AUDIO_FOCUS_LOST");
                    // The loss time is recorded only when a transient loss interrupted playback, so
                    // underResumeAudioLimit can measure how long focus was away.
                    mAudioFocusLostAt = wasPlaying && focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ? System.currentTimeMillis() : -1;
                    break;
            }
            LogUtils.d(TAG, "<<< onAudioFocusChange");
        }
    }

    /**
     * True when no loss is pending or the pending loss is under 300000 ms old.
     */
    private boolean underResumeAudioLimit() {
        return mAudioFocusLostAt == -1 || System.currentTimeMillis() - mAudioFocusLostAt < AUDIO_FOCUS_LIMIT;
    }

    private EvdetecApp getApp() {
        return (EvdetecApp) getApplication();
    }


    /**
     *
     * Methods for managing AudioFocus
     *
     */

    private boolean requestAudioFocus(boolean forcedRequest) {
        // forcedRequest asks again even when focus is recorded as held. The return value is the
        // flag, so a failed forced request still returns true after an earlier success.
        if (!mAudioFocusGranted || forcedRequest) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LogUtils.e(TAG, ">>>>>>>>>>>>> GOT AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
                mAudioFocusGranted = true;
            } else {
                LogUtils.e(TAG, ">>>>>>>>>>>>> FAILED TO GET AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
            }
        }

        return mAudioFocusGranted;
    }

    /**
     * The flag is cleared only when the system confirms the release.
     */
    private void abandonAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = am.abandonAudioFocus(this);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocusGranted = false;
        } else {
            LogUtils.e(TAG, ">>>>>>>>>>>>> FAILED TO ABANDON AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");

        }
    }

    /**
     * Removing the app's task stops playback and clears the queue the same way as an explicit
     * stop.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopService();
    }

    /**
     * Clears the flags first, so progress reads and toggles see a stopped player. It drops the
     * queue and current clip, broadcasts STATE_STOPPED, removes the notification, and calls
     * stopSelf to end the started state. The player stays allocated until onDestroy.
     */
    public void stopService() {
        LogUtils.d(TAG, "stopService >>>");
        mIsPrepared = false;
        mAudioIsPlaying = false;
        if (mMediaPlayer != null) {
            abandonAudioFocus();
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException ise) {
                Crashlytics.logException(new IllegalStateException("MusicService IllegalStateException on stopService - isPrepared is: " + mIsPrepared));
            }
        }
        getApp().clearQueue();
        mCurrentAudioClip = null;

        Intent broadCastIntent = new Intent("com.evdetec.music.PlayerIntentInfo.Action.STATE_STOPPED");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(NOTIFICATION_ID);
        if (mNotificationImageTarget != null) {
            Picasso.with(this).cancelRequest(mNotificationImageTarget);
        }
        stopSelf();
        LogUtils.d(TAG, "<<< stopService");
    }

    /**
     * Service PendingIntents for the notification buttons, all with request code 0 and told apart
     * by action.
     */
    private PendingIntent getIntentWithAction(String action) {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        return pendingIntent;
    }


    /**
     * True when a next item exists. Example: in a queue of 4, positions 0 to 2 give true and
     * position 3 gives false.
     */
    private boolean isLastPost() {
        return EvdetecApp.getCurrentPlayingPosition() < EvdetecApp.getPlayerQueueSize() - 1;
    }

    /**
     * True when a previous item exists, that is, at any position above 0.
     */
    private boolean isFirstPost() {
        return EvdetecApp.getCurrentPlayingPosition() > 0;
    }


    /*************************************************
     * Methods for reporting events to Nielsen
     * - checkIfShouldSendNielsenEvent
     * - checkIfShouldUpdateNielsenSecondsCounter
     *************************************************/

    private void checkIfShouldSendNielsenEvent(NielsenUtils.NielsenEvents nielsenEvent) {
        checkIfShouldSendNielsenEvent(nielsenEvent, null);
    }

    /**
     * Sends the matching event only when reportToNielsen is set. Stop and end events come through
     * the overload with a null clip and do not use it.
     */
    private void checkIfShouldSendNielsenEvent(NielsenUtils.NielsenEvents nielsenEvent, AudioClip audioClip) {
        LogUtils.d(TAG, "checkIfShouldSendNielsenEvent >>> " + nielsenEvent);
        // check if it should report to Nielsen
        if (reportToNielsen) {
            LogUtils.d(TAG, "checkIfShouldSendNielsenEvent: yes ");
            switch (nielsenEvent) {
                case LOAD_EVENT:
                    NielsenUtils.reportLoadEventToNielsen(audioClip);
                    break;
                case PLAY_EVENT:
                    NielsenUtils.reportPlayEventToNielsen(audioClip);
                    break;
                case STOP_EVENT:
                    EvdetecApp.reportStopEventToNielsen();
                    break;
                case END_OF_PLAY_EVENT:
                    EvdetecApp.reportEndEventToNielsen();
                    break;
                default:
                    break;
            }
        }
        LogUtils.d(TAG, "<<< checkIfShouldSendNielsenEvent");
    }

    /**
     * Updates the counter with whole seconds of the prepared player; for example, 65432 ms becomes
     * 65.
     */
    public void checkIfShouldUpdateNielsenSecondsCounter() {
        // check if it should report to Nielsen
        if (reportToNielsen && mMediaPlayer != null && mIsPrepared) {
            LogUtils.d(TAG, "checkIfShouldUpdateNielsenSecondsCounter: yes ");
            EvdetecApp.updateSecondCount((int) (mMediaPlayer.getCurrentPosition() / 1000));
        }
    }


    /**
     * Runs the delayed double-click skip. The weak reference lets the service be collected while a
     * message is pending; a collected service just drops the message.
     */
    private static class KeyDelayHandler extends Handler {
        private final WeakReference<MusicService> mService;

        public KeyDelayHandler(MusicService parentService) {
            mService = new WeakReference<MusicService>(parentService);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMessageCodes.DO_DOUBLE_CLICK:
                    MusicService s = mService.get();
                    if (s != null) {
                        s.skipToNext();
                        EvdeTecGoogleAnalytics.reportRemoteControlReceiverEvent("Double Click");
                    }
                    break;
            }
        }
    }

    /**
     * On state 0, which means unplugged, playback is paused when the user setting asks for it;
     * state 1 and other values only log.
     */
    private class HeadphoneIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        LogUtils.d(TAG, "Headset is unplugged");
                        if (isPlaying() && SharedPrefs.getInstance().getStopPlaybackOnUnplugJack()) {
                            mController.getTransportControls().pause();
                        }
                        break;
                    case 1:
                        LogUtils.d(TAG, "Headset is plugged");
                        break;
                    default:
                        LogUtils.d(TAG, "no idea what the headset state is");
                }
            }
        }
    }

    /**
     * Copies the media button intent and redirects it to the service, so onStartCommand passes it
     * to handleIntent with its key event.
     */
    public static class MediaButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "MediaButtonReceiver onReceive >>>");
            Intent serviceIntent = new Intent(intent);
            serviceIntent.setClass(context, MusicService.class);
            context.startService(serviceIntent);
            LogUtils.d(TAG, "<<< MediaButtonReceiver onReceive");
        }
    }
}
