/*
 * Acts as the process-wide application object. On creation it loads preferences, picks the API
 * environment, starts crash reporting and restores the saved user, then sets up image loading,
 * analytics trackers and the Nielsen measurement SDK, and starts the music service. The static
 * methods reach the single instance kept in sApplication, so they all need onCreate to have run
 * first. It owns the in-memory player queue and playing position: the add, replace and clear paths
 * broadcast a local update action and save the queue to SharedPrefs. It also sends clip downloads
 * to the Downloader after checking the network and preferences, deletes downloaded and draft
 * files, and forwards playback events to Nielsen with a matching analytics event.
 */
package com.evdetec;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.DraftAudioClip;
import com.evdetec.api.datatype.User;
import com.evdetec.database.provider.ApiETagsProvider;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.provider.CategoriesProvider;
import com.evdetec.database.provider.DraftAudioClipsProvider;
import com.evdetec.database.provider.FollowsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.database.table.DraftAudioClipsTable;
import com.evdetec.download.Downloader;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.music.MusicService;
import com.evdetec.ui.activity.SignInActivity;
import com.evdetec.util.AppUtils;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.DateUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.UiUtils;
import com.evdetec.util.helper.PicassoHelper;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class EvdetecApp extends MultiDexApplication {

    private static final String EVDETEC_GOOGLE_ANALYTICS_DEVELOPMENT_KEY = "UA-00000000-2";
    private static final String EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY = "UA-00000000-1";

    /**
     * Added after a clip id to form the downloaded file's name, so clip 42 is stored as "42.boo"
     * inside the clips directory.
     */
    public static final String AUDIO_CLIPS_FILE_EXTENSION = ".boo";
    public static final String AUDIO_CLIPS_FILE_DIRECTORY = "/boos";
    /**
     * The draft paths nest under the clips directory as drafts/clips and drafts/images, all
     * relative to the external files directory.
     */
    private static final String DRAFT_AUDIO_CLIPS_FILE_DIRECTORY = AUDIO_CLIPS_FILE_DIRECTORY + "/drafts";
    private static final String DRAFT_AUDIO_CLIPS_CLIPS_FILE_DIRECTORY = DRAFT_AUDIO_CLIPS_FILE_DIRECTORY + "/clips";
    private static final String DRAFT_AUDIO_CLIPS_IMAGES_FILE_DIRECTORY = DRAFT_AUDIO_CLIPS_FILE_DIRECTORY + "/images";

    /**
     * Assigned at the start of onCreate. Every static accessor dereferences it, so any of them
     * called before the application is created throws NullPointerException.
     */
    private static EvdetecApp sApplication;

    /**
     * sTrackerGA and sOpenTrackerGA are created eagerly in initializeThirdPartyLibs. Each of the
     * other trackers is created on its first send and then reused.
     */
    private static Tracker sTrackerGA;
    private static Tracker sPlaysTrackerGA;
    private static Tracker sPlaysDetailsTrackerGA;
    private static Tracker sPlaysRequestTrackerGA;
    private static Tracker sHomeTrackerGA;
    private static Tracker sSearchTrackerGA;
    private static Tracker sChannelTrackerGA;
    private static Tracker sOpenTrackerGA;
    private static Tracker sFavouriteTrackerGA;
    private static Tracker sLoadingTrackerGA;
    private static Tracker sOnBoardingTrackerGA;
    private static Tracker sSessionTrackerGA;
    private static Tracker sFeedBackTrackerGA;
    private static Tracker sFirebaseTrackerGA;
    private static Tracker sNielsenTrackerGA;
    private static Tracker sAndroidAutoTrackerGA;

    /**
     * Stays null if building the Nielsen config throws. Every Nielsen call in this class checks
     * for null and isValid before using it.
     */
    private static AppSdk sAppSdk;

    /**
     * Compared with the device MAC address in sendUserIsNullEvents to decide whether that event is
     * logged.
     */
    private static final String EMULATOR_MAC = "02:00:00:00:00:00";

    /**
     * Log TAG
     */
    private static final String TAG = EvdetecApp.class.getSimpleName();
    /**
     * Mirrors the saved API environment position, where 1 means staging. It only changes through
     * setStagingApiServer.
     */
    private boolean mUseStagingApiServer = false;

    /**
     * Stays false below KitKat, because the ActivityManager query is only made at or above that
     * version.
     */
    private boolean mIsLowRamDevice = false;

    private RefWatcher mRefWatcher;

    private User mUser;

    /**
     * Holds the default display size in pixels, captured once in onCreate and never refreshed.
     * getLargeSideInPixels reads it.
     */
    private Point mDisplaySize;

    /**
     * Created in onCreate and changed only through this class. getPlayerQueue hands out a copy of
     * the list, but the AudioClip objects in it are shared.
     */
    private LinkedList<AudioClip> mPlayerQueue;

    /**
     * Zero-based index into mPlayerQueue of the current clip. It is also moved directly by the
     * next and previous getters.
     */
    private int mPlayingPosition = 0;

    /**
     * Static, so the value is shared across the process even though it is reached through instance
     * methods.
     */
    private static int sShowTipId;

    public static final String POST_MIME_TYPE = "audioclip/post";

    /**
     * Order matters here: sApplication must be set and SharedPrefs created before
     * setStagingApiServer runs, since it dereferences both. Crashlytics must be set up before the
     * user is restored, and the queue must exist before any queue method is used.
     */
    @SuppressWarnings("ConstantConditions")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate() {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Assigned before any static helper is called. setStagingApiServer, getUser_2 and getApp
        // all read it during the rest of this method.
        sApplication = this;
        SharedPrefs.create(this);
        AppUsageSharedPrefs.create(this);
        // A saved position of 1 selects staging. The call also writes the same value back to
        // preferences.
        setStagingApiServer((SharedPrefs.getInstance().getApiEnvironmentSelectedPosition() == 1));
        HTTPClient.create(this);
        // Crashlytics is set up before getUser_2(), which may call addFabricIdentifier and use
        // Crashlytics.getInstance().
        Fabric.with(this, new Crashlytics());
        // Loads the cached or saved user. It tags crash reports with the user when one is found,
        // and otherwise may log a custom event.
        getUser_2();
        initializeThirdPartyLibs();

        // The queue is only created here, after the third-party setup, so queue methods must not
        // run before this point.
        mPlayerQueue = new LinkedList<>();

        // Starts MusicService as a plain started service, which the queue update broadcasts are
        // then sent towards.
        Intent serviceStart = new Intent(this, MusicService.class);
        startService(serviceStart);

        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager.isLowRamDevice exists only from KitKat, hence the version check.
        if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.KITKAT)) {
            mIsLowRamDevice = activityManager.isLowRamDevice();
        }

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mDisplaySize = new Point();
        // Display.getSize fills mDisplaySize with the current width and height, which
        // isLowEndDevice later compares with 800.
        display.getSize(mDisplaySize);

        AppUtils.getUsersGoogleAdvertisingId(this);

        // Subscribes to the "all" topic only when push notifications are enabled. Nothing here
        // unsubscribes when the preference is off.
        if (SharedPrefs.getInstance().getReceivePushNotifications()) {
            FirebaseMessaging.getInstance().subscribeToTopic("all");
        }

        LogUtils.d(TAG, "<<< onCreate");
    }

    /**
     * Initialize 3rd party libraries and tools
     */
    private void initializeThirdPartyLibs() {
        LogUtils.d(TAG, "initializeThirdPartyLibs >>>");
        PicassoHelper.initPicasso(this);

        // These two trackers are created eagerly. That is why sendGoogleAnalyticsEvent and
        // sendOpenGoogleAnalyticsEvent have no null check, and why both need this method to have
        // run.
        sTrackerGA = GoogleAnalytics.getInstance(this).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sOpenTrackerGA = GoogleAnalytics.getInstance(this).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);

        try {
            // Config for the Nielsen SDK. If any put throws, the catch below leaves sAppSdk null.
            JSONObject nielsenKeyConfig = new JSONObject()
                    .put("appid", "P00000000-0000-0000-0000-000000000000")
                    .put("appversion", 126)
                    .put("appname", "evdeTec")
                    .put("sfcode", "dcr")
                    .put("nol_devDebug", "ERROR");
            // getApp() returns this instance here, because sApplication was assigned before this
            // method was called.
            sAppSdk = new AppSdk(getApp(), nielsenKeyConfig, getNielseniappNotifier());

        } catch (JSONException e) {
            // On failure only an error is logged. All later Nielsen report, opt-out and playhead
            // calls then do nothing.
            LogUtils.e(TAG, "<<< JSONException creating Nielsen Tracker");
        }

        // Runs before onCreate calls FirebaseMessaging.getInstance() for the topic subscription.
        FirebaseApp.initializeApp(this);

        LogUtils.d(TAG, "<<< initializeThirdPartyLibs");
    }

    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendGoogleAnalyticsEvent >>>");
        // Uses the eagerly created tracker without a null check, so it depends on
        // initializeThirdPartyLibs having run.
        sTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendGoogleAnalyticsEvent");
    }

    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendPlayDetailsGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendPlayDetailsGoogleAnalyticsEvent >>>");
        // Lazy creation: the first call builds the tracker from sApplication with the live key,
        // and later calls reuse it. The other per-area senders below follow the same pattern.
        if (sPlaysDetailsTrackerGA == null)
            sPlaysDetailsTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sPlaysDetailsTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendPlayDetailsGoogleAnalyticsEvent");
    }

    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendPlayGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendPlayGoogleAnalyticsEvent >>>");
        if (sPlaysTrackerGA == null)
            sPlaysTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sPlaysTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendPlayGoogleAnalyticsEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendPlayRequestGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendPlayRequestGoogleAnalyticsEvent >>>");
        if (sPlaysRequestTrackerGA == null)
            sPlaysRequestTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sPlaysRequestTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendPlayRequestGoogleAnalyticsEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendHomeGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendHomeGoogleAnalyticsEvent >>>");
        if (sHomeTrackerGA == null)
            sHomeTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sHomeTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendHomeGoogleAnalyticsEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendSearchGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendSearchGoogleAnalyticsEvent >>>");
        if (sSearchTrackerGA == null)
            sSearchTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sSearchTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendSearchGoogleAnalyticsEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendChannelGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendChannelGoogleAnalyticsEvent >>>");
        if (sChannelTrackerGA == null)
            sChannelTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sChannelTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendChannelGoogleAnalyticsEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendOpenGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendOpenGoogleAnalyticsEvent >>>");
        // No lazy creation here, because sOpenTrackerGA is built in initializeThirdPartyLibs.
        sOpenTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendOpenGoogleAnalyticsEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendFavouriteGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendFavouriteGoogleAnalyticsEvent >>>");
        if (sFavouriteTrackerGA == null)
            sFavouriteTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sFavouriteTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendFavouriteGoogleAnalyticsEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendLoadingGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendLoadingGoogleAnalyticsEvent >>>");
        if (sLoadingTrackerGA == null)
            sLoadingTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sLoadingTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendLoadingGoogleAnalyticsEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendOnboardingGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendOnboardingGoogleAnalyticsEvent >>>");
        if (sOnBoardingTrackerGA == null)
            sOnBoardingTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sOnBoardingTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendOnboardingGoogleAnalyticsEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendSessionEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendSessionEvent >>>");
        if (sSessionTrackerGA == null)
            sSessionTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sSessionTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendSessionEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendFeedbackEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendFeedbackEvent >>>");
        if (sFeedBackTrackerGA == null)
            sFeedBackTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sFeedBackTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendFeedbackEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendFirebaseEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendFirebaseEvent >>>");
        if (sFirebaseTrackerGA == null)
            sFirebaseTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sFirebaseTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendFirebaseEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendNielsenGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendNielsenGoogleAnalyticsEvent >>>");
        if (sNielsenTrackerGA == null)
            sNielsenTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sNielsenTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendNielsenGoogleAnalyticsEvent");
    }
    /**
     * Send an event to GoogleAnalytics
     */
    public static void sendAndroidAutoGoogleAnalyticsEvent(HitBuilders.EventBuilder eventBuilder) {
        LogUtils.d(TAG, "sendAndroidAutoGoogleAnalyticsEvent >>>");
        if (sAndroidAutoTrackerGA == null)
            sAndroidAutoTrackerGA = GoogleAnalytics.getInstance(sApplication).newTracker(EVDETEC_GOOGLE_ANALYTICS_LIVE_KEY);
        sAndroidAutoTrackerGA.send(eventBuilder.build());
        LogUtils.d(TAG, "<<< sendAndroidAutoGoogleAnalyticsEvent");
    }

    /**
     * Set the using of the staging Evdetec API server
     *
     * @param isStaging the server environment
     * @return hasChanged
     */
    public static boolean setStagingApiServer(boolean isStaging) {
        boolean hasChanged = false;

        // Returns true only when the flag actually changes. For example, a current value of false
        // with isStaging true gives true, while calling again with true gives false. The
        // preference is written in both cases.
        if (sApplication.mUseStagingApiServer != isStaging) hasChanged = true;

        sApplication.mUseStagingApiServer = isStaging;
        SharedPrefs.getInstance().setApiEnvironmentSelectedPosition(isStaging ? 1 : 0);
        return hasChanged;
    }

    /**
     * Whether the staging Evdetec API server is used
     */
    public static boolean useStatingApiServer() {
        // Reads only the in-memory flag, which onCreate sets from the saved preference.
        return sApplication.mUseStagingApiServer;
    }

    /**
     * User Sign out
     *
     * @param fromActivity the activity
     */
    public static void signOut(Activity fromActivity) {
        LogUtils.d(TAG, "signOut >>>");
        // The device is deactivated with the saved key, secret and timestamp offset before
        // clearAll wipes them. Reordering these two steps would send empty credentials.
        HTTPClient.getInstance().deactivateDevice(SharedPrefs.getInstance().getSourceKey(),
                SharedPrefs.getInstance().getSourceSecret(), SharedPrefs.getInstance().getAPITimestampOffset());
        SharedPrefs.getInstance().clearAll();
        AppUsageSharedPrefs.getInstance().clearAll();

        // Deletes all category, follow and ETag rows. Audio clip rows are kept, but the update
        // with a null selection resets LAST_PLAYED to 0 on every row.
        EvdetecApp.getApp().getContentResolver().delete(CategoriesProvider.CONTENT_URI, null, null);
        EvdetecApp.getApp().getContentResolver().delete(FollowsProvider.CONTENT_URI, null, null);
        EvdetecApp.getApp().getContentResolver().delete(ApiETagsProvider.CONTENT_URI, null, null);
        ContentValues values = new ContentValues(1);
        values.put(AudioClipsTable.Field.LAST_PLAYED.getName(), 0);
        sApplication.getContentResolver().update(AudioClipsProvider.CONTENT_URI, values, null, null);

        // Tells the player to stop before the queue is emptied. Clearing the queue also clears the
        // saved queue and position.
        LocalBroadcastManager.getInstance(sApplication).sendBroadcast(new Intent("action_stop"));
        clearPlayerQueue();

        Intent intent = new Intent(fromActivity, SignInActivity.class);
        // CLEAR_TOP together with finishing the calling activity returns the user to the sign-in
        // screen without leaving the signed-out activity on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fromActivity.startActivity(intent);
        fromActivity.finish();
        LogUtils.d(TAG, "<<< signOut");
    }


    /**
     * Implementation of the IAppNotifier,  it is up to app developer to
     * implement their own notification implementation and store/use
     *
     * @return a notifier that ignores all Nielsen SDK events
     */
    @SuppressWarnings("ConstantConditions")
    private IAppNotifier getNielseniappNotifier() {
        IAppNotifier appNotifier = null;
        return appNotifier = new IAppNotifier() {
            @Override
            public void onAppSdkEvent(long eventTimeStamp, int errCode,
                                      String errMsg) {
                // Nielsen SDK events are ignored
            }
        };
    }

    /**
     * プレイSDKへのイベントの通知
     */
    public static void reportPlayEventToNielsen(JSONObject playEvent) {
        LogUtils.d(TAG, "reportPlayEventToNielsen >>>");
        // The SDK call and its analytics event are made only when the SDK exists and reports
        // valid. Otherwise only the log lines run, and the other Nielsen report methods behave the
        // same way.
        if (sAppSdk != null && sAppSdk.isValid()) {
            sAppSdk.play(playEvent);
            EvdetecApp.sendNielsenGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                    .setCategory("Nielsen")
                    .setAction("Play Event"));
        }
        LogUtils.d(TAG, "<<< reportPlayEventToNielsen");

    }

    /**
     * 現在の再生の終了をNielsen SDKに通知します。
     */
    public static void reportEndEventToNielsen() {
        LogUtils.d(TAG, "reportEndEventToNielsen >>>");
        if (sAppSdk != null && sAppSdk.isValid()) {
            sAppSdk.end();
            EvdetecApp.sendNielsenGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                    .setCategory("Nielsen")
                    .setAction("End of Play Event"));
        }
        LogUtils.d(TAG, "<<< reportEndEventToNielsen");
    }

    /**
     * メディアが停止したことをNielsen SDKに通知します。
     */
    public static void reportStopEventToNielsen() {
        LogUtils.d(TAG, "reportStopEventToNielsen >>>");
        if (sAppSdk != null && sAppSdk.isValid()) {
            sAppSdk.stop();
            EvdetecApp.sendNielsenGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                    .setCategory("Nielsen")
                    .setAction("Stop Event"));
        }
        LogUtils.d(TAG, "<<< reportStopEventToNielsen");
    }

    /**
     * 新しいメディアのメタデータをNielsen SDKに通知します。
     */
    public static void reportLoadMetadataEventToNielsen(JSONObject metaDataUpdateEvent) {
        LogUtils.d(TAG, "reportLoadMetadataEventToNielsen >>>");
        if (sAppSdk != null && sAppSdk.isValid()) {
            sAppSdk.loadMetadata(metaDataUpdateEvent);
            EvdetecApp.sendNielsenGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                    .setCategory("Nielsen")
                    .setAction("Load Event"));
        }
        LogUtils.d(TAG, "<<< reportLoadMetadataEventToNielsen");
    }

    public static EvdetecApp getApp() {
        // Returns null until onCreate has assigned the instance.
        return sApplication;
    }

    /**
     * Get the Memory Leak Canary App Ref Watcher
     */
    public static RefWatcher getRefWatcher() {
        return sApplication.mRefWatcher;
    }

    /**
     * To check if the device is RAM constraint
     */
    public static boolean isLowRamDevice() {
        return (sApplication.mIsLowRamDevice);
    }

    private static int getLargeSideInPixels() {
        // Returns the longer side of the display; a 720x1280 screen gives 1280.
        return (sApplication.mDisplaySize.x >= sApplication.mDisplaySize.y) ? sApplication.mDisplaySize.x : sApplication.mDisplaySize.y;
    }

    public static boolean isLowEndDevice() {
        // True when any one of three holds: the OS is below Jelly Bean MR2, the device is low-RAM,
        // or the longer side is at most 800 pixels. For example, a 480x800 screen gives 800 and so
        // is low-end even on a newer OS with enough RAM.
        return ((BuildUtils.isAndroidBuildVersionBelow(Build.VERSION_CODES.JELLY_BEAN_MR2)) || sApplication.mIsLowRamDevice || getLargeSideInPixels() <= 800);
    }

    public static void signIn(User user) {
        LogUtils.d(TAG, "signIn >>>");
        // The logged-in flag is set first, then the user is saved, cached and attached to crash
        // reports.
        SharedPrefs.getInstance().setLoggedIn(true);
        saveUser(user);
        LogUtils.d(TAG, "<<< signIn");
    }

    public static void saveUser(User user) {
        // Saves the user to preferences, replaces the cached copy and updates the crash-report
        // identity in that order, so getUser_2 returns this user afterwards.
        SharedPrefs.getInstance().setUser(user);
        sApplication.mUser = user;
        addFabricIdentifier();
    }

    private static void addFabricIdentifier() {
        LogUtils.d(TAG, "addFabricIdentifier >>>");
        if (sApplication.mUser != null) {
            // The id is turned into a String by concatenation. Nothing is set when no user is
            // cached.
            Crashlytics.getInstance().core.setUserIdentifier(sApplication.mUser.getId() + "");
            Crashlytics.getInstance().core.setUserName(sApplication.mUser.getUsername());
            LogUtils.d(TAG, "<<< addFabricIdentifier");
        }
    }

    public static User getUser_2() {
        // Preferences are read only while the cache is null. When preferences also hold no user,
        // each later call reads them again and may log the event again.
        if (sApplication.mUser == null) {
            sApplication.mUser = SharedPrefs.getInstance().getUser();
            if (sApplication.mUser == null) {
                sendUserIsNullEvents();
            } else {
                addFabricIdentifier();
            }
        }
        return sApplication.mUser;
    }

    private static void sendUserIsNullEvents() {
        // The custom event is logged only when the device MAC address equals EMULATOR_MAC. For any
        // other address this method does nothing.
        if (NetworkUtils.getMACAddress(getApp()).equals(EMULATOR_MAC))
            Answers.getInstance().logCustom(new CustomEvent("getUser Null II")
                    .putCustomAttribute("MAC", NetworkUtils.getMACAddress(getApp()))
                    .putCustomAttribute("Open Count", SharedPrefs.getInstance().getOpenAppCounter())
                    .putCustomAttribute("Locale", getApp().getResources().getConfiguration().locale + "")
            );
    }

    public String getAudioClipsDirectory() {
        // Builds the path from the external files directory and creates the directories on demand,
        // ignoring the mkdirs result. The trailing slash lets callers append a file name directly.
        File audioClipsDirectory = new File(getExternalFilesDir(null) + AUDIO_CLIPS_FILE_DIRECTORY);
        if (!audioClipsDirectory.exists()) {
            audioClipsDirectory.mkdirs();
        }
        return audioClipsDirectory.getAbsolutePath() + "/";
    }

    public static String getDraftAudioClipsDirectory() {
        // Static counterpart that reaches the context through sApplication. Like the other
        // directory getters, it creates the directory when missing and ends the path with a slash.
        File draftAudioClipsDirectory = new File(sApplication.getExternalFilesDir(null) + DRAFT_AUDIO_CLIPS_CLIPS_FILE_DIRECTORY);
        if (!draftAudioClipsDirectory.exists()) {
            draftAudioClipsDirectory.mkdirs();
        }
        return draftAudioClipsDirectory.getAbsolutePath() + "/";
    }

    public String getDraftAudioClipsImagesDirectory() {
        File draftAudioClipsImagesDirectory = new File(getExternalFilesDir(null) + DRAFT_AUDIO_CLIPS_IMAGES_FILE_DIRECTORY);
        if (!draftAudioClipsImagesDirectory.exists()) {
            draftAudioClipsImagesDirectory.mkdirs();
        }
        return draftAudioClipsImagesDirectory.getAbsolutePath() + "/";
    }

    public String getAudioClipFilePath(AudioClip audioClip) {
        // For clip id 42 this yields the clips directory followed by "42.boo". Calling it also
        // creates the directory if it is missing.
        return getAudioClipsDirectory() + audioClip.getId() + AUDIO_CLIPS_FILE_EXTENSION;
    }

    public synchronized void deleteDraftAudioClip(DraftAudioClip draftAudioClip) {
        // Deletes the draft rows whose MP3 URL matches. The file at that URL path is removed only
        // when isLocalFile returns false. The method is synchronized on the application instance.
        getContentResolver().delete(DraftAudioClipsProvider.CONTENT_URI,
                DraftAudioClipsTable.Field.MP3_URL.getName() + "=?",
                new String[]{draftAudioClip.getMp3URL()});
        if (!draftAudioClip.isLocalFile()) {
            File f = new File(draftAudioClip.getMp3URL());
            if (f.exists()) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
    }

    public void deleteDownloadedAudioClip(AudioClip audioClip) {
        LogUtils.d(TAG, "deleteDownloadedAudioClip >>>");
        File f = new File(getAudioClipFilePath(audioClip));
        // Goes ahead when the file is already gone or was deleted. If the delete fails, the
        // database, queue, download list and listeners are all left unchanged.
        if ((!f.exists()) || f.delete()) {
            // Resets the download flags on the object, then writes the whole object back to the
            // row with the same id.
            audioClip.setIsDownloaded(false);
            audioClip.setDownloaderStatus(0);
            audioClip.setDownloaderId(-1L);
            getContentResolver().update(AudioClipsProvider.CONTENT_URI, audioClip.toContentValues(),
                    AudioClipsTable.Field.ID.getName() + "=?", new String[]{String.valueOf(audioClip.getId())});

            // Marks matching queue entries as not downloaded, so the player stops treating them as
            // local files.
            checkIfPlayerQueueContainsDeletedItem(audioClip.getId());

            AppUsageSharedPrefs.getInstance().removeFromDownloadedAudioClipsList(audioClip.getId());

            // Lets the audio clips list remove the item. The clip id is passed as an extra under
            // the fragment's key.
            Intent intent = new Intent("com.evdetec.ui.fragment.AudioClipsFragment.DOWNLOADED_ITEM_DELETED");
            intent.putExtra("com.evdetec.ui.fragment.AudioClipsFragment.intent.extra.AUDIO_CLIP_ID", audioClip.getId());
            LocalBroadcastManager.getInstance(sApplication).sendBroadcast(intent);
        }
        LogUtils.d(TAG, "<<< deleteDownloadedAudioClip");
    }

    private void checkIfPlayerQueueContainsDeletedItem(long audioClipId) {
        LogUtils.d(TAG, "checkIfPlayerQueueContainsDeletedItem >>>");
        // Marks every queue entry with the given id, duplicates included. Entries are only
        // flagged, never removed.
        if ((mPlayerQueue != null) && (mPlayerQueue.size() > 0)) {
            Iterator<AudioClip> iterator = mPlayerQueue.iterator();
            while (iterator.hasNext()) {
                AudioClip playerQueueAudioClip = iterator.next();
                if (playerQueueAudioClip.getId() == audioClipId) {
                    playerQueueAudioClip.setIsDownloaded(false);
                }
            }
        }
        LogUtils.d(TAG, "<<< checkIfPlayerQueueContainsDeletedItem");
    }

    private void checkIfPlayerQueueContainsDownloadedItem(long audioClipId) {
        LogUtils.d(TAG, "checkIfPlayerQueueContainsDownloadedItem >>>");
        // Mirror of the deletion check: every queue entry with this id is flagged as downloaded.
        if ((mPlayerQueue != null) && (mPlayerQueue.size() > 0)) {
            Iterator<AudioClip> iterator = mPlayerQueue.iterator();
            while (iterator.hasNext()) {
                AudioClip playerQueueAudioClip = iterator.next();
                if (playerQueueAudioClip.getId() == audioClipId) {
                    playerQueueAudioClip.setIsDownloaded(true);
                }
            }
        }
        LogUtils.d(TAG, "<<< checkIfPlayerQueueContainsDownloadedItem");
    }

    public void downloadAudioClips(Context context, final AudioClip[] audioClips) {
        // There are three outcomes. With no network a toast is shown. On Wi-Fi, or when mobile
        // downloads are allowed, the whole batch starts at once and its size is reported.
        // Otherwise a prompt asks, and OK forces this batch over the mobile network.
        if (NetworkUtils.isNetworkAvailable()) {
            if (NetworkUtils.isConnectedToWifi() || SharedPrefs.getInstance().getDownloadViaMobileNetwork()) {
                EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content Request", "" + audioClips.length);
                downloadAudioClipsInternal(audioClips);
            } else {
                UiUtils.createOverrideSettingPromptDialog(context, UiUtils.SettingOverride.DOWNLOAD,
                        new UiUtils.OnPromptGenericOkClickListener() {
                            @Override
                            public void onOkClicked() {
                                LogUtils.d(TAG, "ok download");
                                // Forcing applies only to this request; the saved mobile-download
                                // preference is not changed.
                                downloadAudioClipsInternal(audioClips, true);
                                EvdeTecGoogleAnalytics.reportDownloadEvent("Ok Download Via Mobile");
                            }
                        },
                        new UiUtils.OnPromptCancelClickListener() {
                            @Override
                            public void onCancelClicked() {
                                LogUtils.d(TAG, "cancel download");
                                EvdeTecGoogleAnalytics.reportDownloadEvent("No Download Via Mobile");
                            }
                        }, null);
            }
        } else {
            Toast.makeText(context, getString(R.string.no_internet_default), Toast.LENGTH_LONG).show();
        }
    }

    public void downloadAudioClip(Context context, final AudioClip audioClip, final String from) {
        LogUtils.d(TAG, "downloadAudioClip >>>");
        if (NetworkUtils.isNetworkAvailable()) {
            // The same three-way choice as the batch version. Here the detailed download analytics
            // are sent on both the direct and the confirmed path, but not on cancel.
            if (NetworkUtils.isConnectedToWifi() || SharedPrefs.getInstance().getDownloadViaMobileNetwork()) {
                downloadAudioClipInternal(audioClip);
                EvdeTecGoogleAnalytics.reportDownloadEvent("Ok Download");
                sendDownloadGAEvents(audioClip, from);
            } else {
                UiUtils.createOverrideSettingPromptDialog(context, UiUtils.SettingOverride.DOWNLOAD,
                        new UiUtils.OnPromptGenericOkClickListener() {
                            @Override
                            public void onOkClicked() {
                                LogUtils.d(TAG, "ok download");
                                downloadAudioClipInternal(audioClip, true);
                                EvdeTecGoogleAnalytics.reportDownloadEvent("Ok Download Via Mobile");
                                sendDownloadGAEvents(audioClip, from);
                            }
                        },
                        new UiUtils.OnPromptCancelClickListener() {
                            @Override
                            public void onCancelClicked() {
                                LogUtils.d(TAG, "cancel download");
                                EvdeTecGoogleAnalytics.reportDownloadEvent("No Download Via Mobile");
                            }
                        }, null);
            }
        } else {
            Toast.makeText(context, getString(R.string.no_internet_default), Toast.LENGTH_LONG).show();
        }
        LogUtils.d(TAG, "<<< downloadAudioClip");
    }

    private void sendDownloadGAEvents(AudioClip audioClip, String from)
    {
        LogUtils.d(TAG, "sendDownloadGAEvents downloadAudioClip >>>");
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content", audioClip.getId() + " | " + audioClip.getCreatorTitle() + " | " + audioClip.getTitle());
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content Author", audioClip.getCreatorTitle());
        // The content type is chosen in order: channel first, then user, otherwise "Anonymous".
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content Type", audioClip.isContentFromChannel() ? "Channel" : audioClip.isContentFromUser() ? "User" : "Anonymous");
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content Type of Connection", NetworkUtils.getNetworktype(getApp()));
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content Hour", ""+ DateUtils.getHoursIn24HFormat());
        // The counter is incremented before it is read, so the reported count already includes
        // this download.
        SharedPrefs.getInstance().incrementDownloadCounter();
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content Count", "" + SharedPrefs.getInstance().getDownloadCounter());
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content From", from);
        sendSessionEvents(audioClip);
        LogUtils.d(TAG, "<<< sendDownloadGAEvents downloadAudioClip");
    }

    private void sendSessionEvents(AudioClip audioClip)
    {
        // Increments the downloaded-clips counter and adds the creator to both the session and the
        // all-time author lists. It then reports the counter and the sizes of both lists.
        AppUsageSharedPrefs.getInstance().incrementNumberOfAudioClipsDownloadedCounter();
        EvdeTecGoogleAnalytics.reportSessionEvent("Number of Posts Downloaded", ""+AppUsageSharedPrefs.getInstance().getNumberOfAudioClipsDownloadedCounter());
        AppUsageSharedPrefs.getInstance().addToSessionDownloadedAuthorsList(audioClip.getCreatorTitle());
        EvdeTecGoogleAnalytics.reportSessionEvent("Number of Authors Downloaded", ""+AppUsageSharedPrefs.getInstance().getSessionDownloadedAuthorsList().size());
        AppUsageSharedPrefs.getInstance().addToDownloadedAuthorsList(audioClip.getCreatorTitle());
        // The all-time author count goes through the download event reporter, while the two
        // session figures above use the session reporter.
        EvdeTecGoogleAnalytics.reportDownloadEvent("Number of Authors Downloaded", ""+AppUsageSharedPrefs.getInstance().getDownloadedAuthorsList().size());
    }

    private void sendMultipleDownloadGAEvents(AudioClip audioClip)
    {
        LogUtils.d(TAG, "sendMultipleDownloadGAEvents >>>");
        // Batch downloads report only the content event per clip, with no author, type, hour,
        // counter or source events.
        EvdeTecGoogleAnalytics.reportDownloadEvent("Download Content", audioClip.getId() + " | " + audioClip.getCreatorTitle() + " | " + audioClip.getTitle());
        LogUtils.d(TAG, "<<< sendMultipleDownloadGAEvents");
    }

    private void downloadAudioClipInternal(AudioClip audioClip, boolean forceDownloadOnce) {
        // The request goes through the Downloader builder. Matching queue entries are flagged as
        // downloaded right after fetch() returns.
        Downloader.with(this).request(audioClip).forceDownload(forceDownloadOnce).fetch();

        checkIfPlayerQueueContainsDownloadedItem(audioClip.getId());
    }

    private void downloadAudioClipInternal(AudioClip audioClip) {
        downloadAudioClipInternal(audioClip, false);
    }

    private void downloadAudioClipsInternal(AudioClip[] audioClips, boolean forceDownloadOnce) {
        // For each clip, in this order: report the content event, start the download, then update
        // the session counters and author lists.
        for (AudioClip audioClip : audioClips) {
            sendMultipleDownloadGAEvents(audioClip);
            downloadAudioClipInternal(audioClip, forceDownloadOnce);
            sendSessionEvents(audioClip);
        }
    }

    private void downloadAudioClipsInternal(AudioClip[] audioClips) {
        downloadAudioClipsInternal(audioClips, false);
    }

    public void cancelDownloadingAudioClip(AudioClip audioClip) {
        LogUtils.d(TAG, "cancelDownloadingAudioClip >>>");
        // Passes both the application context and the clip to the Downloader. Queue flags and
        // database rows are not touched here.
        Downloader.with(this).cancelDownload(this, audioClip);
        LogUtils.d(TAG, "<<< cancelDownloadingAudioClip");
    }

    public ArrayList<AudioClip> getPlayerQueue() {
        // Returns a new list, so callers cannot change the queue through it.
        return new ArrayList<>(mPlayerQueue);
    }

    public void clearQueue() {
        // Only empties the list. Unlike clearPlayerQueue, it does not reset the position,
        // broadcast or save.
        mPlayerQueue.clear();
    }

    public void addFirstToPlayerQueue(AudioClip audioClip) {
        LogUtils.d(TAG, "addFirstToPlayerQueue >>>");
        // The playing position is shifted so it still points to the current clip.
        if (!mPlayerQueue.isEmpty()) {
            // For example, queue [A, B] at position 1 (B) becomes [X, A, B] at position 2, still
            // B. When the queue is empty the position stays as it was.
            mPlayingPosition++;
        }
        mPlayerQueue.addFirst(audioClip);
        updatePlayer();
        LogUtils.d(TAG, "<<< addFirstToPlayerQueue");
    }

    public void addLastToPlayerQueue(AudioClip audioClip) {
        LogUtils.d(TAG, "addLastToPlayerQueue >>>");
        // With an empty queue the clip starts playback at position 0 instead of just being
        // appended.
        if (mPlayerQueue.isEmpty()) {
            startPlayerWithAudioClip(audioClip);
        } else {
            mPlayerQueue.addLast(audioClip);
            updatePlayer();
        }
        LogUtils.d(TAG, "<<< addLastToPlayerQueue");
    }

    public void addNextToPlayerQueue(AudioClip audioClip) {
        LogUtils.d(TAG, "addNextToPlayerQueue >>>");
        if (mPlayerQueue.isEmpty()) {
            startPlayerWithAudioClip(audioClip);
        } else {
            // Inserts right after the current clip without moving the position. For example, [A,
            // B, C] at position 0 becomes [A, X, B, C]. LinkedList.add needs the position to be at
            // most size - 1.
            mPlayerQueue.add(getCurrentPlayingPosition() + 1, audioClip);
            updatePlayer();
        }
        LogUtils.d(TAG, "<<< addNextToPlayerQueue");
    }

    private void startPlayerWithAudioClip(AudioClip audioClip) {
        LogUtils.d(TAG, "startPlayerWithAudioClip >>>");
        // Only reached with an empty queue, so the added clip sits at index 0, which then becomes
        // the playing position.
        mPlayerQueue.add(audioClip);
        setCurrentPlayingPosition(0);
        updatePlayer();
        LogUtils.d(TAG, "<<< startPlayerWithAudioClip");
    }

    /**
     * 始まりから終わりまで、そして終わりから始まりまでにキューをフリップします
     * @param newUserPlayPosition ユーザークリック位置
     */
    public void reverseQueue(int newUserPlayPosition) {
        LogUtils.d(TAG, "reverseQueue >>>");
        // Reverses in place, so a clip at old index i moves to size - 1 - i. For example, [A, B,
        // C] becomes [C, B, A].
        Collections.reverse(mPlayerQueue);

        // Saves the reversed queue but sends no UPDATE broadcast, unlike the add paths.
        SharedPrefs.getInstance().setLastPlayingQueue(mPlayerQueue);

        // The position is taken from the caller as given, neither recomputed from the old one nor
        // wrapped.
        sApplication.mPlayingPosition = newUserPlayPosition;

        LogUtils.d(TAG, "<<< reverseQueue");
    }

    public static void playAudioClipsForAuto(ArrayList<AudioClip> playerQueue, int playingPosition)
    {
        LogUtils.d(TAG, "addArrayListQueueAndStartAtPosition >>>");
        // Replacing the queue already broadcasts UPDATE. The auto-play action is sent after it, so
        // listeners get both, in that order.
        sApplication.addQueueAndStartAtPosition(playerQueue, playingPosition);
        Intent intent = new Intent("action_auto_play");
        LocalBroadcastManager.getInstance(sApplication).sendBroadcast(intent);
        LogUtils.d(TAG, "<<< addArrayListQueueAndStartAtPosition");
    }

    public void addArrayListQueueAndStartAtPosition(ArrayList<AudioClip> playerQueue, int playingPosition) {
        LogUtils.d(TAG, "addArrayListQueueAndStartAtPosition >>>");
        addQueueAndStartAtPosition(playerQueue, playingPosition);
        LogUtils.d(TAG, "<<< addArrayListQueueAndStartAtPosition");
    }

    public void addLinkedListQueueAndStartAtPosition(LinkedList<AudioClip> playerQueue, int playingPosition) {
        LogUtils.d(TAG, "addLinkedListQueueAndStartAtPosition >>>");
        addQueueAndStartAtPosition(playerQueue, playingPosition);
        LogUtils.d(TAG, "<<< addLinkedListQueueAndStartAtPosition");
    }

    private void addQueueAndStartAtPosition(Collection<AudioClip> queue, int playingPosition) {
        LogUtils.d(TAG, "addQueueAndStartAtPosition >>>");
        // The queue is replaced before the position is set, so wrapping uses the new size. For
        // example, 3 clips with position 4 gives 4 % 3 = 1.
        mPlayerQueue.clear();
        mPlayerQueue.addAll(queue);
        setCurrentPlayingPosition(playingPosition);
        updatePlayer();
        LogUtils.d(TAG, "<<< addQueueAndStartAtPosition");
    }

    private static void clearPlayerQueue() {
        LogUtils.d(TAG, "clearPlayerQueue >>>");
        // updatePlayer saves the now-empty queue, and the two calls below then overwrite the saved
        // queue with null and the saved position with 0.
        sApplication.mPlayerQueue.clear();
        sApplication.setCurrentPlayingPosition(0);
        sApplication.updatePlayer();

        SharedPrefs.getInstance().setLastPlayingQueue(null);
        SharedPrefs.getInstance().setLastPlayingPosition(0);

        LogUtils.d(TAG, "<<< clearPlayerQueue");
    }

    private void updatePlayer() {
        LogUtils.d(TAG, "updatePlayer >>>");

        // Broadcasts the update first, then saves the current queue to preferences.
        Intent intent = new Intent("com.evdetec.music.PlayerIntentInfo.Action.UPDATE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        SharedPrefs.getInstance().setLastPlayingQueue(mPlayerQueue);

        LogUtils.d(TAG, "<<< updatePlayer");
    }

    public static int getCurrentPlayingPosition() {
        return sApplication.mPlayingPosition;
    }

    public AudioClip getCurrentPlayerAudioClip() {
        // Returns null when the position is at or past the end. For example, size 2 with position
        // 2 gives null.
        return (mPlayerQueue != null && mPlayerQueue.size() > mPlayingPosition) ? mPlayerQueue.get(mPlayingPosition) : null;
    }

    public void setCurrentPlayingPosition(int playingPosition) {
        // Wraps only when the position is at or past the size and the queue is non-empty. For
        // example, size 3 with 5 gives 2. Size 0 with 5 keeps 5, and negative values pass through
        // unchanged.
        mPlayingPosition = (playingPosition >= mPlayerQueue.size() && mPlayerQueue.size() > 0) ? playingPosition % mPlayerQueue.size() : playingPosition;
    }

    public AudioClip getNextAudioClipFromPlayerQueue() {
        // Increments the shared position before reading. When no clip follows, get throws
        // IndexOutOfBoundsException with the position already advanced. queueHasNext tells whether
        // the call will succeed.
        return mPlayerQueue.get(++sApplication.mPlayingPosition);
    }

    public static AudioClip getPreviousAudioClipFromPlayerQueue() {
        // Decrements before reading, so at position 0 the index becomes -1 and get throws.
        // queueHasPrevious reports whether a previous clip exists.
        return sApplication.mPlayerQueue.get(--sApplication.mPlayingPosition);
    }

    public static AudioClip getAudioClipFromPlayerQueueAtPosition(int position) {
        // Returns null for any position at or past the end. A negative position is passed to get,
        // which throws.
        return (sApplication.mPlayerQueue.size() <= position) ? null : sApplication.mPlayerQueue.get(position);
    }

    /**
     * 再生キューサイズを取得します。
     * @return キューの大きさ
     */
    public static int getPlayerQueueSize() {
        return sApplication.mPlayerQueue.size();
    }

    /**
     * 遠隔作品を再生するには、 Wi-Fiを接続するか、携帯ネットワークを択一します
     * @return OKかどうか
     */
    public static boolean checkIfOkToPlayRemoteContent() {
        // Equivalent to: network available and (on Wi-Fi or mobile playback allowed). For example,
        // on a cellular connection with the preference off the result is false.
        return ((NetworkUtils.isNetworkAvailable() && NetworkUtils.isConnectedToWifi()) ||
                (NetworkUtils.isNetworkAvailable() && (!NetworkUtils.isConnectedToWifi() && SharedPrefs.getInstance().getPlayViaMobileNetwork())));
    }

    /**
     * 再生キューに後続の曲があるかどうかを指示する
     * @return 後続の歌があるかどうか
     */
    public static boolean queueHasNext() {
        // True when a clip follows the current position. For example, with 3 clips, position 2
        // gives false and position 1 gives true; an empty queue gives false.
        return ((getCurrentPlayingPosition() + 1) < getPlayerQueueSize());
    }

    /**
     * 再生キューに前の曲があるかどうかを表示します
     * @return 前の歌があるかどうか
     */
    public static boolean queueHasPrevious() {
        // Any non-zero position counts, including one past the end of the queue.
        return (getCurrentPlayingPosition() != 0);
    }

    /**
     * LocalBroadcastManagerでローカルブロードキャストを送信します
     *
     * @param context Context
     * @param action intentのaction
     * @param category カテゴリ
     * @param extras extraフラグインテント
     */
    public static void sendLocalBroadcast(Context context, String action, String category, Bundle extras) {
        LogUtils.d(TAG, "sendLocalBroadcast >>> " + action + " -> " + category);
        // A category is always added; the extras are added only when they are non-null.
        Intent i = new Intent(action);
        i.addCategory(category);
        if (extras != null) {
            i.putExtras(extras);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        LogUtils.d(TAG, "<<< sendLocalBroadcast");
    }

    /**
     * LocalBroadcastManagerでローカルブロードキャストを送信します
     *  @param context Context
     * @param action intentのaction
     * @param category カテゴリ
     */
    public static void sendLocalBroadcast(Context context, String action, String category) {
        sendLocalBroadcast(context, action, category, null);
    }

    /**
     * オフライン中の再生要求数をGoogle Analyticsに送信し、カウンターをリセットします。
     */
    public static void checkIfPlayRequestWhileOfflineGreaterThanZero() {
        LogUtils.d(TAG, "checkIfPlayRequestWhileOfflineGreaterThanZero >>>");
        // Reports the offline play-request count and then resets it. When the count is zero
        // nothing is sent and nothing is reset.
        if (SharedPrefs.getInstance().getPlayRequestsWhileOfflineCounter() > 0) {
            EvdeTecGoogleAnalytics.reportPlayEvent("Play Request While Offline", "Play Request While Offline", SharedPrefs.getInstance().getPlayRequestsWhileOfflineCounter());
            SharedPrefs.getInstance().resetPlayRequestsWhileOfflineCounter();
        }
        LogUtils.d(TAG, "<<< checkIfPlayRequestWhileOfflineGreaterThanZero");
    }

    public static void sendSecondsPlayedOffline(int mSecondsPlayedOffline) {
        LogUtils.d(TAG, "sendSecondsPlayedOffline >>> " + mSecondsPlayedOffline);

        // One range event is logged first. Then one "Seconds Played" event is logged per second,
        // so 120 seconds gives a "< 1000" range event and 120 further events. Zero or a negative
        // count gives only the range event.
        Answers.getInstance().logCustom(new CustomEvent("Sending Seconds Played Offline")
                .putCustomAttribute("Range", getRangeOfSeconds(mSecondsPlayedOffline)));

        for (int i = 0; i < mSecondsPlayedOffline; i++) {
            Answers.getInstance().logCustom(new CustomEvent("Seconds Played"));
        }

        LogUtils.d(TAG, "<<< sendSecondsPlayedOffline");
    }

    private static String getRangeOfSeconds(int seconds) {
        // Upper-exclusive buckets: 99 gives "< 100", 100 gives "< 1000", 2499 gives "< 2500", and
        // exactly 5000 gives "> 5000".
        return (seconds < 100) ? "< 100" : (seconds < 1000) ? "< 1000" : (seconds < 2500) ? "< 2500" : (seconds < 5000) ? "< 5000" : "> 5000";
    }

    private static boolean isNielsenSDKValid() {
        // The same guard the Nielsen report methods use inline.
        return ((sAppSdk != null) && sAppSdk.isValid());
    }

    public static boolean getOptOutNielsenStatus() {
        // Returns false when the SDK was not created or is not valid.
        return isNielsenSDKValid() ? sAppSdk.getOptOutStatus() : false;
    }

    public static String getOptInOutNielsen() {
        // Returns an empty string when the SDK is unavailable.
        return isNielsenSDKValid() ? sAppSdk.userOptOutURLString() : "";
    }

    public static void setOptInOutNielsenState(String optOutUrl) {
        if (isNielsenSDKValid()) {
            // Passes the URL to the SDK. The status is read back after the call, so the settings
            // event reports "Send" only when the user is not opted out afterwards.
            sAppSdk.userOptOut(optOutUrl);
            EvdeTecGoogleAnalytics.reportSettingsEvent("Send Nielsen Events Pick", !sAppSdk.getOptOutStatus() ? "Send" : "!Send");
        }
    }

    public static void updateSecondCount(long seconds) {
        if (isNielsenSDKValid()) {
            // Forwards the playhead in seconds. It is silently dropped when the SDK is
            // unavailable.
            sAppSdk.setPlayheadPosition(seconds);
        }
    }

    public void setShowTip(int showTip) {
        // Writes the static field, so the last value set is what getShowTip returns for any
        // instance.
        sShowTipId = showTip;
    }

    public int getShowTip() {
        return this.sShowTipId;
    }
}
