/*
 * Base activity that hosts a slide-up audio player panel and binds to MusicService to drive it.
 * onStart loads the player (the first start after a 1250 ms delay): it binds the service, wires
 * the views, the page-swipe pager and a local broadcast receiver, and queues work to run once the
 * service connects. Anything that needs the service goes through addOnServiceConnectedAction,
 * which queues it until the service connects or posts it to the main thread at once. While
 * playing, a single-thread scheduler posts a tick about once a second that refreshes the seek bar
 * and time label and counts played seconds for analytics and server reporting. Service state
 * broadcasts switch the loading animations, seek-bar ticks and panel visibility, and onStop undoes
 * the binding, the receiver and the pager adapter.
 */
package com.evdetec.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.event.EmbedEvent;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.music.MusicService;
import com.evdetec.music.OnServiceConnectedAction;
import com.evdetec.ui.adapter.viewpager.PlayerViewPagerAdapter;
import com.evdetec.ui.fragment.AudioClipsListFragment;
import com.evdetec.ui.fragment.PlaylistsFragment;
import com.evdetec.ui.fragment.YourRadioFragment;
import com.evdetec.ui.view.PlayerViewPager;
import com.evdetec.util.AppUsageUtils;
import com.evdetec.util.DateUtils;
import com.evdetec.util.DeviceUtils;
import com.evdetec.util.LogUtils;
import com.evdetec.util.NetworkUtils;
import com.evdetec.util.UiUtils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Base class for activities that have the EvdeTec Player.
 */
public abstract class PlayerActivity extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener,
        ViewPager.PageTransformer, SeekBar.OnSeekBarChangeListener, PlayerViewPager.OnPlayerExpandRequestListener {
    /**
     * Log tag, also the prefix used by every log line in this class.
     */
    public static final String TAG = PlayerActivity.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState stores whether the panel was expanded; onCreate
     * reads it back.
     */
    private static final String IS_PLAYER_EXPANDED = "com.evdetec.ui.activity.PlayerActivity.IS_PLAYER_EXPANDED";
    /**
     * Number of counted played seconds between two reportTimePlayed calls to the API;
     * updateProgress compares mReportTimeToAPI modulo this value.
     */
    private static final long REPORTING_SECONDS_PLAYED_TO_API_INTERVAL = 22;
    /**
     * Compared in checkIfShouldDisplayRateDialog against a difference of System.currentTimeMillis
     * values, so it is in milliseconds: 172800000 ms is 48 hours since the user last chose to be
     * reminded later.
     */
    private static final int RATE_DIALOG_DISPLAY_DELAY = 172800000;
    /**
     * Delay in milliseconds between deciding to show the rate dialog and actually showing it.
     */
    private static final int RATE_DIALOG_DELAY = 2000;

    /**
     * Last page selected in the clips pager; -1 means none yet, so the first selection is not
     * reported as a skip.
     */
    private int mCurrentPosition = -1;

    /**
     * Work waiting for the music service to connect, run in insertion order by onServiceConnected;
     * wrapped in a synchronized list so add and remove calls do not interleave.
     */
    private final List<OnServiceConnectedAction> mOnServiceConnectedActions
            = Collections.synchronizedList(new LinkedList<OnServiceConnectedAction>());
    /**
     * True while the panel is in the EXPANDED state; kept across recreation through
     * IS_PLAYER_EXPANDED and used by loadPlayer to restore the panel.
     */
    private boolean mIsPlayerExpanded = false;
    /**
     * Pixel width of the mini player artwork, read once in onCreate; onPanelSlide shifts the mini
     * player controls left by this width times the slide offset.
     */
    private int mMiniPlayerArtworkContainerWidth;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; decides whether onStop
     * unbinds and whether queued actions run immediately.
     */
    private boolean mIsMusicServiceConnectionBound = false;
    /**
     * Set when this activity launches another one (startActivity override, back or up when not the
     * task root); the onStop action passes it to the service as the foreground flag and then
     * clears it.
     */
    private boolean mStartingNewActivity = false;

    /**
     * Reused Date whose millisecond value is an elapsed time; formatting it in UTC turns it into a
     * clock-like duration string.
     */
    private Date mAudioClipTimeInSecondsDate = new Date();
    private SimpleDateFormat mAudioClipMoreThanOneHourTimeFormatter;
    private SimpleDateFormat mAudioClipTimeFormatter;

    /**
     * Handler on the main looper, used to post service-connected actions so they always run on the
     * UI thread.
     */
    private Handler mHandlerMainLooper = new Handler(Looper.getMainLooper());
    /**
     * Single background thread that fires the seek-bar tick; shut down in onDestroy, after which
     * scheduleSeekBarUpdate no longer schedules.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle of the running periodic tick, cancelled by stopSeekBarUpdate before a new one is
     * scheduled.
     */
    private ScheduledFuture<?> mScheduleFuture;
    /**
     * Created on the thread that constructs the activity, so runnables posted here from the
     * scheduler thread run on the UI thread.
     */
    private Handler mPlayerSeekBarUpdateHandler = new Handler();

    /**
     * Adapter whose count mirrors the app's player queue size; it survives onStop while the pager
     * itself is detached from it.
     */
    private PlayerViewPagerAdapter mAudioCLipsViewPagerAdapter;
    private PlayerViewPager mAudioClipsViewPager;

    //Currently Playing Player
    private View mMiniPlayerPlayContainer;
    /**
     * Loading animation container inside the mini player, swapped with the mini play/pause button.
     */
    private View mMiniPlayerLoading;
    private ImageView mMiniPlayerPlayPause;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private View mPlayerLoading;
    private ImageView mPlayPause;
    private TextView mCurrentPlayingAudioClipPosition;
    private TextView mCurrentPlayingAudioClipDuration;
    /**
     * Progress and max are in milliseconds of media time; secondary progress shows the buffered
     * part.
     */
    private SeekBar mPlayerSeekBar;
    private MusicService mMusicService;
    /**
     * Seconds counted while no network was available; sent to the app once the network returns, or
     * added to the stored total in onDestroy.
     */
    private int mSecondsPlayedOffline;
    /**
     * Media position in milliseconds at the last counted second; updateProgress counts a new
     * second only after the position moves at least 1000 ms past it.
     */
    private long mReportPosition = 0;
    private boolean mDisplayedRateDialog;
    /**
     * Counted seconds since the last API report, reset to 0 at every report or backward jump.
     */
    private short mReportTimeToAPI;
    /**
     * Clip id sent with reportTimePlayed; updated when playback jumps back, or filled in at report
     * time if still 0.
     */
    private long mReportTimeToAPIAudioClipId;
    /**
     * Guards the resume-previous-session check so it runs at most once per activity instance.
     */
    private boolean mFirstRun = true;
    /**
     * Delay in milliseconds before the first loadPlayer after the activity's first onStart.
     */
    private static final int SHOW_PLAYER_DELAY = 1250;
    /**
     * True until the first onStart; that start loads the player through the delayed handler, later
     * starts load it directly.
     */
    protected boolean mPlayerFirstRun = true;
    /**
     * Handler that calls loadPlayer when the delayed SHOW_PLAYER message arrives.
     */
    private showPlayerDelayHandler mHandler = new showPlayerDelayHandler(this);
    /**
     * Kept so loadPlayer can remove the previous listener before adding a new one, since
     * loadPlayer runs on every start.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate(savedInstanceState);
        // The adapter is created here once per instance and reattached to the pager in each
        // loadPlayer.
        mAudioCLipsViewPagerAdapter = new PlayerViewPagerAdapter(getSupportFragmentManager());
        if (savedInstanceState != null) {
            mIsPlayerExpanded = savedInstanceState.getBoolean(IS_PLAYER_EXPANDED);
        }
        // Read once here because onPanelSlide uses it on every slide frame.
        mMiniPlayerArtworkContainerWidth = getResources().getDimensionPixelSize(R.dimen.mini_player_artwork_width);
        // Both formatters use UTC so a Date built from an elapsed-millisecond count prints that
        // count as hours, minutes and seconds without a local time zone offset; e.g. 125000 ms
        // formats as 02:05 with mm:ss.
        mAudioClipMoreThanOneHourTimeFormatter = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());
        mAudioClipMoreThanOneHourTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mAudioClipTimeFormatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
        mAudioClipTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        LogUtils.d(TAG, "<<< onCreate");
        // The content view should be set by child activities
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "onStart >>>");
        super.onStart();
        // On the first start the player load waits SHOW_PLAYER_DELAY ms; onStop removes the
        // message, so a stop within that time means no load for that start.
        if (mPlayerFirstRun) {
            mPlayerFirstRun = false;
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(HandlerMessageCodes.SHOW_PLAYER, SHOW_PLAYER_DELAY);
            }
        } else {
            // Every later start loads at once, rebinding the service and reattaching the receiver
            // and adapter that onStop released.
            loadPlayer(this);
        }
        LogUtils.d(TAG, "<<< onStart");
    }

    @Override
    protected void onStop() {
        LogUtils.d(TAG, "onStop >>>");
        // Drops a pending delayed load so loadPlayer cannot run after this stop.
        if (mHandler != null) {
            mHandler.removeMessages(HandlerMessageCodes.SHOW_PLAYER);
        }
        // Unbinds only if a connection was reported; the flag itself is cleared only by
        // onServiceDisconnected.
        if (mIsMusicServiceConnectionBound) {
            unbindService(mMusicServiceConnection);
        }
        // The receiver is registered again by registerPlayerReceiver during the next loadPlayer.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlayerReceiver);
        // Tells the service whether the app stays in the foreground: true only if this stop
        // happened because this activity opened another one. Goes through
        // addOnServiceConnectedAction, so it is posted at once while the bound flag is set, or
        // else waits for the next connection.
        addOnServiceConnectedAction(new OnServiceConnectedAction() {
            @Override
            public void run() {
                mMusicService.setIsAppInForeground(mStartingNewActivity);
                // Cleared so a later plain stop (home button, screen off) reports the app as in
                // the background.
                mStartingNewActivity = false;
            }
        });
        // Detaching the adapter lets its fragments go while stopped; loadPlayer sets the adapter
        // and visibility back.
        if (mAudioClipsViewPager != null) {
            mAudioClipsViewPager.setVisibility(View.GONE);
            mAudioClipsViewPager.setAdapter(null);
        }
        LogUtils.d(TAG, "<<< onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy >>>");
        // Offline seconds not yet sent are added to the stored total; when the stored total is 0
        // or less it is replaced rather than summed.
        if (mSecondsPlayedOffline > 0) {
            if (SharedPrefs.getInstance().getSecondsPlayedOffline() > 0) {
                SharedPrefs.getInstance().setSecondsPlayedOffline(SharedPrefs.getInstance().getSecondsPlayedOffline()
                        + mSecondsPlayedOffline);
            } else {
                SharedPrefs.getInstance().setSecondsPlayedOffline(mSecondsPlayedOffline);
            }
        }
        if (mHandler != null) {
            mHandler.removeMessages(HandlerMessageCodes.SHOW_PLAYER);
        }
        // Cancels the periodic tick and shows the play image before the executor is shut down.
        stopSeekBarUpdate();
        // After shutdown, scheduleSeekBarUpdate sees isShutdown and schedules nothing, since
        // scheduling on a shut-down executor would be rejected.
        mExecutorService.shutdown();
        super.onDestroy();
        LogUtils.d(TAG, "<<< onDestroy");
    }

    /**
     * Binds the music service, looks up every player view, restores the panel state, attaches the
     * pager and receiver, and queues the UI sync that needs the service. Called on every start, so
     * listeners are removed before being added again.
     */
    private void loadPlayer(PlayerActivity mContext) {
        LogUtils.d(TAG, "loadPlayer >>>");
        // Bind the Music Service
        bindService(new Intent(mContext, MusicService.class), mMusicServiceConnection, Context.BIND_AUTO_CREATE);

        mPlayPause = ((ImageView) findViewById(R.id.play_pause));
        mPlayerLoading = findViewById(R.id.player_loading);
        mMiniPlayerPlayContainer = findViewById(R.id.mini_player_play_container);
        mMiniPlayerLoading = mMiniPlayerPlayContainer.findViewById(R.id.mini_player_loading_animation_container);
        mMiniPlayerPlayPause = (ImageView) mMiniPlayerPlayContainer.findViewById(R.id.mini_player_play_pause);
        mCurrentPlayingAudioClipPosition = ((TextView) findViewById(R.id.current_player_time));
        mCurrentPlayingAudioClipDuration = (TextView) findViewById(R.id.total_player_time);
        mPlayerSeekBar = (SeekBar) findViewById(R.id.player_seek_bar);
        mPlayerSeekBar.setOnSeekBarChangeListener(mContext);
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_pane);
        // Removing first keeps the listener from being registered twice across repeated starts.
        mSlidingUpPanelLayout.removePanelSlideListener(this);
        mSlidingUpPanelLayout.addPanelSlideListener(this);
        // The panel is shown only when the subclass shows a player and the queue has clips; it
        // then opens expanded or collapsed as last saved. The same decision runs again once the
        // service connects.
        if (isPlayerShown() && EvdetecApp.getPlayerQueueSize() > 0) {
            if (mIsPlayerExpanded) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        mAudioClipsViewPager = (PlayerViewPager) findViewById(R.id.audio_clips_view_pager);
        mAudioClipsViewPager.setAdapter(mAudioCLipsViewPagerAdapter);
        mAudioClipsViewPager.setVisibility(View.VISIBLE);
        // Keeps one page on each side alive, enough for the neighbours that transformPage
        // animates.
        mAudioClipsViewPager.setOffscreenPageLimit(1);
        mAudioClipsViewPager.setOnPlayerExpandRequestListener(mContext);
        if (mPageChangeListener != null) {
            mAudioClipsViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mAudioClipsViewPager.addOnPageChangeListener(mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe to a lower index is reported as a skip to previous, to a higher one as a
                // skip to next; the first selection and a reselection of the same page report
                // nothing.
                if (mCurrentPosition >= 0 && mCurrentPosition != position) {
                    EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From",
                            mCurrentPosition > position ? "Skip to Previous" : "Skip to Next");
                }
                mCurrentPosition = position;
                // Selecting a page is what starts playback of that clip, whether the user swiped
                // or setCurrentItem was called.
                startPlayingContent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mAudioCLipsViewPagerAdapter.onPageScrollStateChanged();
                // State 0 is the pager's idle state; while dragging or settling the mini player
                // controls are hidden, and at rest they come back with the loading animation
                // matching the big player's loading view.
                if (state == 0) {
                    changeStateOfMiniPlayerLoadingAnimation(mPlayerLoading.getVisibility() == View.VISIBLE);
                    mMiniPlayerPlayContainer.setVisibility(View.VISIBLE);
                } else {
                    mMiniPlayerPlayContainer.setVisibility(View.GONE);
                }
            }
        });
        mAudioClipsViewPager.setPageTransformer(true, mContext);
        registerPlayerReceiver();

        // With an empty queue the pager keeps the adapter's current count.
        if (EvdetecApp.getPlayerQueueSize() > 0) {
            updateAudioClipsViewPager();
        }
        // Runs on the main thread once the service is available and syncs the UI with the
        // service's prepared and playing state.
        addOnServiceConnectedAction(new OnServiceConnectedAction() {
            @Override
            public void run() {
                mMusicService.setIsAppInForeground(true);
                changeStateOfPlayerLoadingAnimation(!mMusicService.isPrepared());
                // A prepared service has a clip loaded, so the mini play/pause button is shown and
                // the buffer, seek-bar ticks and duration are restored; otherwise both loading
                // animations run until a state broadcast arrives.
                if (mMusicService.isPrepared()) {
                    findViewById(R.id.mini_player_play_pause).setVisibility(View.VISIBLE);
                    mMiniPlayerLoading.setVisibility(View.GONE);
                } else {
                    changeStateOfMiniPlayerLoadingAnimation(true);
                }
                if (mMusicService.isPrepared()) {
                    AudioClip audioClip = getApp().getCurrentPlayerAudioClip();
                    if (audioClip != null) {
                        setBufferView(mMusicService.getBufferPercent());
                        mMusicService.restartBufferingUpdate();
                        scheduleSeekBarUpdate();
                        updateClipDuration(audioClip);
                    }
                } else if (mFirstRun) {
                    LogUtils.d(TAG, "checking previous audioClipsQueue");
                    final LinkedList<AudioClip> audioClipsQueue
                            = SharedPrefs.getInstance().getLastPlayingQueue();
                    // Resuming requires the resume setting and a saved queue; the first time
                    // content is found within the first three app opens (counter below 4) the user
                    // is asked, and later the queue resumes without asking.
                    if (SharedPrefs.getInstance().getResumePreviousSessionContent() && audioClipsQueue != null) {
                        if (SharedPrefs.getInstance().getFirstOpenAppWithContent()
                                && SharedPrefs.getInstance().getOpenAppCounter() < 4) {
                            // Cleared before the dialog is shown, so the prompt appears at most
                            // once whatever the user picks.
                            SharedPrefs.getInstance().setFirstOpenAppWithContent(false);
                            UiUtils.createOverrideSettingPromptDialog(PlayerActivity.this,
                                    UiUtils.SettingOverride.RESUME_CONTENT,
                                    new UiUtils.OnPromptGenericOkClickListener() {
                                        @Override
                                        public void onOkClicked() {
                                            LogUtils.d(TAG, "Resume content");
                                            playPreviousSessionContent(audioClipsQueue);
                                            EvdeTecGoogleAnalytics.reportHomeScreenEvent("Resume Session Content",
                                                    "Yes");
                                            EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From",
                                                    "Resume Previous Content");
                                        }
                                    },
                                    new UiUtils.OnPromptCancelClickListener() {
                                        @Override
                                        public void onCancelClicked() {
                                            LogUtils.d(TAG, "Don't resume");
                                            // Declining also turns off the resume setting, so
                                            // later launches neither resume nor ask.
                                            SharedPrefs.getInstance().setResumePreviousSessionContent(false);
                                            EvdeTecGoogleAnalytics.reportHomeScreenEvent("Resume Session Content",
                                                    "No");
                                        }
                                    },
                                    null);
                        } else {
                            LogUtils.d(TAG, "previous audioClipsQueue: " + audioClipsQueue.size());
                            playPreviousSessionContent(audioClipsQueue);
                            EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From",
                                    "Resume Previous Content");
                        }
                    }
                    // Set even when nothing was resumed, so a later reconnect never offers the old
                    // session again.
                    mFirstRun = false;
                }
                setPlayPauseImage(mMusicService.isPlaying());

                // Repeats the panel decision from loadPlayer because resuming a session may have
                // filled the queue meanwhile.
                if (isPlayerShown() && EvdetecApp.getPlayerQueueSize() > 0) {
                    if (mIsPlayerExpanded) {
                        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    } else {
                        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                } else {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }
        });
        LogUtils.d(TAG, "<<< loadPlayer");
    }

    /**
     * Swaps the expanded player's transport buttons for the loading view and starts or stops its
     * frame animation. Nothing happens if the layout lacks the animation view, and the view's
     * background must be an AnimationDrawable.
     */
    private void changeStateOfPlayerLoadingAnimation(boolean animate) {
        LogUtils.d(TAG, "changeStateOfPlayerLoadingAnimation >>>");
        ImageView mImageViewFilling = (ImageView) findViewById(R.id.player_loading_animation);
        if (mImageViewFilling != null) {
            if (animate) {
                mPlayerLoading.setVisibility(View.VISIBLE);
                findViewById(R.id.fast_backwards).setVisibility(View.GONE);
                findViewById(R.id.play_pause).setVisibility(View.GONE);
                findViewById(R.id.fast_forwards).setVisibility(View.GONE);
                ((AnimationDrawable) mImageViewFilling.getBackground()).start();
            } else {
                mPlayerLoading.setVisibility(View.GONE);
                findViewById(R.id.fast_backwards).setVisibility(View.VISIBLE);
                findViewById(R.id.play_pause).setVisibility(View.VISIBLE);
                findViewById(R.id.fast_forwards).setVisibility(View.VISIBLE);
                ((AnimationDrawable) mImageViewFilling.getBackground()).stop();
            }
        }
        LogUtils.d(TAG, "<<< changeStateOfPlayerLoadingAnimation");
    }

    /**
     * Same swap for the mini player: hides its play/pause button while the loading animation runs,
     * and restores it when animate is false.
     */
    private void changeStateOfMiniPlayerLoadingAnimation(boolean animate) {
        LogUtils.d(TAG, "changeStateOfMiniPlayerLoadingAnimation >>>");

        ImageView mImageViewFilling = (ImageView) findViewById(R.id.mini_player_loading_animation);
        if (mImageViewFilling != null) {
            if (animate) {
                findViewById(R.id.mini_player_play_pause).setVisibility(View.GONE);
                mMiniPlayerLoading.setVisibility(View.VISIBLE);
                ((AnimationDrawable) mImageViewFilling.getBackground()).start();
            } else {
                findViewById(R.id.mini_player_play_pause).setVisibility(View.VISIBLE);
                mMiniPlayerLoading.setVisibility(View.GONE);
                ((AnimationDrawable) mImageViewFilling.getBackground()).stop();
            }
        }
        LogUtils.d(TAG, "<<< changeStateOfMiniPlayerLoadingAnimation");
    }

    /**
     * Delay in milliseconds before the first seek-bar tick.
     */
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    /**
     * Period in milliseconds between seek-bar ticks.
     */
    private static final long PROGRESS_UPDATE_INTERNAL = 1000;

    /**
     * Tick body posted to the UI handler by the scheduler thread.
     */
    private Runnable mUpdateSeekBarProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * One seek-bar tick on the UI thread. A second is counted each time the media position has
     * moved at least 1000 ms past mReportPosition; e.g. from 5000 a tick at 6100 counts and moves
     * the mark to 6100, while a following tick at 7050 (950 ms later) does not. A backward jump
     * resets the mark and the API counter.
     */
    private void updateProgress() {
        if (mMusicService != null) {
            int mediaProgress = mMusicService.getMediaPlayerProgress();
            // Each counted second feeds analytics, the service's seconds check and the total and
            // weekly usage counters.
            if (mediaProgress - mReportPosition >= 1000) {
                mReportPosition = mediaProgress;
                Answers.getInstance().logCustom(new CustomEvent("Seconds Played"));

                mMusicService.checkIfShouldUpdateNielsenSecondsCounter();
                AppUsageSharedPrefs.getInstance().incrementTotalConsumedTimeCounter();
                AppUsageSharedPrefs.getInstance().incrementWeekConsumedTimeCounter();
                // With network, any offline backlog is sent once and cleared; without it the
                // second is added to the backlog instead.
                if (NetworkUtils.isNetworkAvailable()) {
                    Answers.getInstance().logCustom(new CustomEvent("Seconds Played Connected"));
                    if (mSecondsPlayedOffline > 0) {
                        EvdetecApp.sendSecondsPlayedOffline(mSecondsPlayedOffline);
                        EvdeTecGoogleAnalytics.reportPlayerEvent("Seconds Played Offline",
                                DateUtils.getHoursIn24HFormat() + "", mSecondsPlayedOffline);
                        mSecondsPlayedOffline = 0;
                    }
                } else {
                    mSecondsPlayedOffline++;
                }
                // Every REPORTING_SECONDS_PLAYED_TO_API_INTERVAL counted seconds (22) the counter
                // wraps to 0 and the time played is reported to the API and to analytics.
                mReportTimeToAPI++;
                if (mReportTimeToAPI % REPORTING_SECONDS_PLAYED_TO_API_INTERVAL == 0) {
                    mReportTimeToAPI = 0;
                    // The clip id is taken from the current clip only if none was recorded yet and
                    // the clip has a positive id.
                    if (mReportTimeToAPIAudioClipId == 0 && getApp().getCurrentPlayerAudioClip() != null
                            && getApp().getCurrentPlayerAudioClip().getId() > 0) {
                        mReportTimeToAPIAudioClipId = getApp().getCurrentPlayerAudioClip().getId();
                    }
                    HTTPClient.getInstance().reportTimePlayed(mReportTimeToAPIAudioClipId,
                            DateUtils.getUTCDateTime(),
                            DateUtils.getDateTime());
                    EvdeTecGoogleAnalytics.reportPlayerEvent("Seconds Played Online",
                            DateUtils.getHoursIn24HFormat() + "",
                            30L);
                    if (getApp().getCurrentPlayerAudioClip() != null
                            && getApp().getCurrentPlayerAudioClip().getId() > 0) {
                        AudioClip audioClip = getApp().getCurrentPlayerAudioClip();
                        EvdeTecGoogleAnalytics.reportPlayerEvent("Seconds Played Online Content",
                                audioClip.getId() + " | " + audioClip.getCreatorTitle() + " | "
                                        + audioClip.getTitle());
                        EvdeTecGoogleAnalytics.reportPlayerEvent("Seconds Played Online Author",
                                audioClip.getCreatorTitle());
                    }
                }
            } else if (mReportPosition > mediaProgress) {
                mReportPosition = mediaProgress;
                mReportTimeToAPI = 0;
                if (getApp().getCurrentPlayerAudioClip() != null) {
                    mReportTimeToAPIAudioClipId = getApp().getCurrentPlayerAudioClip().getId();
                }
            }
            // The elapsed-time label switches to the hour format at 3600 s; e.g. 3725000 ms uses
            // hh:mm:ss, 125000 ms prints 02:05.
            mAudioClipTimeInSecondsDate.setTime(mMusicService.getMediaPlayerProgress());
            mCurrentPlayingAudioClipPosition.setText((mMusicService.getMediaPlayerProgress() / 1000)
                    >= 3600 ? mAudioClipMoreThanOneHourTimeFormatter.format(mAudioClipTimeInSecondsDate) :
                    mAudioClipTimeFormatter.format(mAudioClipTimeInSecondsDate));
            // setProgress from here is not user-initiated, so onProgressChanged does not seek the
            // service.
            if (mPlayerSeekBar.getProgress() != mediaProgress) {
                mPlayerSeekBar.setProgress(mediaProgress);
            }
            // The last played position is saved whenever the whole-second position is a multiple
            // of 10, including 0.
            int mSecToSec = (mediaProgress / 1000);
            if (mSecToSec % 10 == 0) {
                mMusicService.updateLastPlayedPosition(mSecToSec);
            }
        }
    }

    /**
     * Restarts the periodic tick: cancels any earlier one without touching the image, shows the
     * pause image, and schedules a tick after 100 ms and then every 1000 ms. Each tick only posts
     * to the UI handler, so updateProgress never runs on the scheduler thread.
     */
    private void scheduleSeekBarUpdate() {
        LogUtils.d(TAG, "scheduleSeekBarUpdate >>>");
        stopSeekBarUpdate(false);
        setPlayPauseImage(true);
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    mPlayerSeekBarUpdateHandler.post(mUpdateSeekBarProgressRunnable);
                }
            }, PROGRESS_UPDATE_INITIAL_INTERVAL, PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS);
        }
        LogUtils.d(TAG, "<<< scheduleSeekBarUpdate");
    }

    public MusicService getMusicService() {
        return mMusicService;
    }

    /**
     * Stops ticks and also switches the image to play.
     */
    private void stopSeekBarUpdate() {
        stopSeekBarUpdate(true);
    }

    /**
     * cancel(false) lets a tick already running finish; a runnable it has already posted to the UI
     * handler can still run once after this.
     */
    private void stopSeekBarUpdate(boolean updatePlayPause) {
        LogUtils.d(TAG, "stopSeekBarUpdate >>>");
        if (updatePlayPause) {
            setPlayPauseImage(false);
        }
        if (mScheduleFuture != null) {
            mScheduleFuture.cancel(false);
        }
        LogUtils.d(TAG, "<<< stopSeekBarUpdate");
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return mSlidingUpPanelLayout;
    }

    /**
     * Refreshes the pager from the app queue and starts the current clip. If the pager already
     * sits on that position, onPageSelected will not fire, so playback is started here directly.
     */
    public void updatePlayer(boolean changeStateOfPlayer) {
        LogUtils.d(TAG, "updatePlayer >>>");
        updateAudioClipsViewPager();
        int position = EvdetecApp.getCurrentPlayingPosition();
        if (mAudioClipsViewPager.getCurrentItem() == position) {
            startPlayingContent(position);
        }
        if (changeStateOfPlayer) {
            // The first time the player is ever opened the panel expands and that is remembered;
            // afterwards it only collapses into view.
            if (SharedPrefs.getInstance().hasPlayerOpened()) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                SharedPrefs.getInstance().setPlayerAsOpened();
            }
        }
        LogUtils.d(TAG, "<<< updatePlayer");
    }

    /**
     * Keeps the service reference and bound flag in sync with the connection and runs queued
     * actions when it connects.
     */
    private ServiceConnection mMusicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            LogUtils.d(TAG, "onServiceConnected >>>");
            mMusicService = ((MusicService.MusicServiceBinder) binder).getService();
            mIsMusicServiceConnectionBound = true;
            // Drains the queue in insertion order; each action is posted to the main looper rather
            // than run inline.
            while (!mOnServiceConnectedActions.isEmpty()) {
                final OnServiceConnectedAction action = mOnServiceConnectedActions.remove(0);
                executeOnInAppReadyAction(action);
            }
            LogUtils.d(TAG, "<<< onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogUtils.d(TAG, "onServiceDisconnected >>>");
            mMusicService = null;
            mIsMusicServiceConnectionBound = false;
            LogUtils.d(TAG, "<<< onServiceDisconnected");
        }
    };

    /**
     * Maps a buffered percentage onto the seek bar's millisecond range; e.g. max 200000 and 40
     * percent give 80000. The buffered mark only moves forward, except that 0 resets it.
     */
    private void setBufferView(int percent) {
        int secondaryProgress = (mPlayerSeekBar.getMax() * percent / 100);
        if (secondaryProgress > mPlayerSeekBar.getSecondaryProgress() || secondaryProgress == 0) {
            mPlayerSeekBar.setSecondaryProgress(secondaryProgress);
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    /**
     * Reacts to the service's local state broadcasts; only the actions added in
     * registerPlayerReceiver reach it.
     */
    private BroadcastReceiver mPlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "onReceive >>>");
            // Playing: both loading animations stop and the seek-bar ticks start.
            if (intent.getAction().equals("com.evdetec.music.PlayerIntentInfo.Action.STATE_PLAYING")) {
                changeStateOfMiniPlayerLoadingAnimation(false);
                changeStateOfPlayerLoadingAnimation(false);
                scheduleSeekBarUpdate();
            } else if (intent.getAction().equals("com.evdetec.music.PlayerIntentInfo.Action.OFFLINE_MODE")) {
                Toast.makeText(PlayerActivity.this, "You can't play a post while you are in Offline Mode.",
                        Toast.LENGTH_LONG).show();
            } else if (intent.getAction().equals("com.evdetec.music.PlayerIntentInfo.Action.STATE_PAUSED")) {
                // Paused: ticks stop and the play image is shown.
                stopSeekBarUpdate();
            } else if (intent.getAction().equals("com.evdetec.music.PlayerIntentInfo.Action.STATE_STOPPED")) {
                // Stopped: ticks stop and the whole panel is hidden.
                stopSeekBarUpdate();
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            } else if (intent.getAction().equals(
                    "com.evdetec.music.PlayerIntentInfo.Action.STATE_PREPARING_COMPLETE")) {
                // Preparation done, so the duration and seek-bar range are set, using the
                // service's length when known or the clip's own length.
                updateClipDuration(null);

            } else if (intent.getAction().equals("com.evdetec.music.PlayerIntentInfo.Action.STATE_PREPARING")) {
                // Preparing a new clip: loading animations run, ticks stop, the pager moves to the
                // app's current position and both time labels reset to zero.
                changeStateOfPlayerLoadingAnimation(true);
                changeStateOfMiniPlayerLoadingAnimation(true);
                stopSeekBarUpdate();
                int position = EvdetecApp.getCurrentPlayingPosition();
                mAudioClipsViewPager.setCurrentItem(position);
                mCurrentPlayingAudioClipPosition.setText("00:00");
                mCurrentPlayingAudioClipDuration.setText("00:00");
            } else if (intent.getAction().equals("com.evdetec.music.PlayerIntentInfo.Action.BUFFER")) {
                int percent = intent.getIntExtra("percent", 0);
                setBufferView(percent);
            } else if (intent.getAction().equals("com.evdetec.music.PlayerIntentInfo.Action.SEEK")) {
                int seek = intent.getIntExtra("seek", 0);
                mPlayerSeekBar.setProgress(seek);
            } else if (intent.getAction().equals("com.evdetec.music.PlayerIntentInfo.Action.UPDATE")) {
                // The queue changed elsewhere, so the pager is refreshed, the current clip started
                // and the panel shown.
                updatePlayer(true);
            }
            LogUtils.d(TAG, "<<< onReceive");
        }
    };

    /**
     * Shows the playing state on the big button (pause or play icon), the mini button (selected
     * when playing) and, if present, the YourRadioFragment found by its class-name tag.
     */
    private void setPlayPauseImage(boolean isPlaying) {
        LogUtils.d(TAG, "setPlayPauseImage >>>");
        if (mPlayPause != null) {
            mPlayPause.setImageResource(isPlaying ? R.drawable.ic_pause_circular_black_32dp
                    : R.drawable.ic_play_circle_outline_black_32dp);
        }
        if (mMiniPlayerPlayPause != null) {
            mMiniPlayerPlayPause.setSelected(isPlaying);
        }

        Fragment yourRadioFragment = getSupportFragmentManager()
                .findFragmentByTag(YourRadioFragment.class.getSimpleName());
        if (yourRadioFragment != null) {
            ((YourRadioFragment) yourRadioFragment).setPlayPauseImage(isPlaying);
        }
        LogUtils.d(TAG, "<<< setPlayPauseImage");

    }

    /**
     * Sets the seek-bar range and duration label and zeroes both progress marks. The service's
     * total duration in ms is used when it is above 0; otherwise the given clip, or the app's
     * current clip when null, supplies its duration in seconds, e.g. 3725 s gives max 3725000 and
     * an hh:mm:ss label.
     */
    private void updateClipDuration(AudioClip audioClip) {
        LogUtils.d(TAG, "updateClipDuration >>>");
        if (mMusicService != null && mMusicService.getMediaPlayerContentTotalDuration() > 0) {
            mPlayerSeekBar.setMax(mMusicService.getMediaPlayerContentTotalDuration());
            mPlayerSeekBar.setProgress(0);
            mPlayerSeekBar.setSecondaryProgress(0);
            mAudioClipTimeInSecondsDate.setTime(mMusicService.getMediaPlayerContentTotalDuration());
            mCurrentPlayingAudioClipDuration.setText(
                    (mMusicService.getMediaPlayerContentTotalDuration() / 1000) >= 3600
                            ? mAudioClipMoreThanOneHourTimeFormatter.format(mAudioClipTimeInSecondsDate) :
                            mAudioClipTimeFormatter.format(mAudioClipTimeInSecondsDate));
        } else {
            if (audioClip == null) {
                audioClip = getApp().getCurrentPlayerAudioClip();
            }
            if (audioClip != null) {
                mPlayerSeekBar.setMax((int) (audioClip.getDuration() * 1000));
                mPlayerSeekBar.setProgress(0);
                mPlayerSeekBar.setSecondaryProgress(0);
                mAudioClipTimeInSecondsDate.setTime((long) (audioClip.getDuration() * 1000));
                mCurrentPlayingAudioClipDuration.setText(
                        (audioClip.getDuration() >= 3600) ? mAudioClipMoreThanOneHourTimeFormatter
                                .format(mAudioClipTimeInSecondsDate) :
                                mAudioClipTimeFormatter.format(mAudioClipTimeInSecondsDate));
            }
        }
        LogUtils.d(TAG, "<<< updateClipDuration");
    }

    /**
     * Deferred until the service is connected; a position with no clip in the queue does nothing,
     * otherwise the app's current position is updated before the service starts that clip.
     */
    private void startPlayingContent(final int position) {
        addOnServiceConnectedAction(new OnServiceConnectedAction() {
            @Override
            public void run() {
                AudioClip audioClipAtPosition = EvdetecApp.getAudioClipFromPlayerQueueAtPosition(position);
                if (audioClipAtPosition != null) {
                    getApp().setCurrentPlayingPosition(position);
                    mMusicService.startPlayingContent(audioClipAtPosition, position);
                }
            }
        });
    }

    /**
     * Hands the list to the app queue starting at index 0, points the pager at the current
     * position and shows the panel collapsed.
     */
    public void playDeepLinkAudioClip(ArrayList<AudioClip> audioClipArrayList) {
        getApp().addArrayListQueueAndStartAtPosition(audioClipArrayList, 0);
        updateAudioClipsViewPager();
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * The pager count follows the queue first; moving to the current position is posted to this
     * thread's looper so it runs after the count change has been taken in.
     */
    private void updateAudioClipsViewPager() {
        mAudioCLipsViewPagerAdapter.setCount(EvdetecApp.getPlayerQueueSize());
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mAudioClipsViewPager.setCurrentItem(EvdetecApp.getCurrentPlayingPosition());
            }
        });
    }

    /**
     * Loads the saved queue starting at the saved position; the pager then selects that page and
     * playback starts through onPageSelected. Session first-play date is set to -1.
     */
    private void playPreviousSessionContent(LinkedList<AudioClip> audioClipsQueue) {
        LogUtils.d(TAG, "playPreviousSessionContent >>>");
        getApp().addLinkedListQueueAndStartAtPosition(audioClipsQueue,
                SharedPrefs.getInstance().getLastPlayingPosition());
        AppUsageSharedPrefs.getInstance().setSessionFirstPlayDate(-1L);
        EvdeTecGoogleAnalytics.reportSessionEvent("Time to First Play", "Resumed Last Session");
        LogUtils.d(TAG, "<<< playPreviousSessionContent");
    }

    /**
     * Subclasses can override this to keep the panel hidden even when the queue has clips.
     */
    public boolean isPlayerShown() {
        return true;
    }

    /**
     * Registers for the service's state actions on the local broadcast manager; onStop
     * unregisters, and loadPlayer calls this on each start.
     */
    private void registerPlayerReceiver() {
        LogUtils.d(TAG, "registerPlayerReceiver >>>");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evdetec.music.PlayerIntentInfo.Action.UPDATE");
        intentFilter.addAction("com.evdetec.music.PlayerIntentInfo.Action.BUFFER");
        intentFilter.addAction("com.evdetec.music.PlayerIntentInfo.Action.STATE_PLAYING");
        intentFilter.addAction("com.evdetec.music.PlayerIntentInfo.Action.STATE_PAUSED");
        intentFilter.addAction("com.evdetec.music.PlayerIntentInfo.Action.STATE_STOPPED");
        intentFilter.addAction("com.evdetec.music.PlayerIntentInfo.Action.STATE_PREPARING");
        intentFilter.addAction("com.evdetec.music.PlayerIntentInfo.Action.OFFLINE_MODE");
        intentFilter.addAction("com.evdetec.music.PlayerIntentInfo.Action.STATE_PREPARING_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlayerReceiver, intentFilter);
        LogUtils.d(TAG, "<<< registerPlayerReceiver");
    }

    /**
     * Every launch from this activity marks the next stop as caused by navigation inside the app,
     * so the service keeps its foreground state.
     */
    @Override
    public void startActivity(Intent intent) {
        LogUtils.d(TAG, "startActivity >>>");
        mStartingNewActivity = true;
        super.startActivity(intent);
        LogUtils.d(TAG, "<<< startActivity");
    }

    /**
     * Runs the action on the main thread now if the service is bound, otherwise queues it for
     * onServiceConnected.
     */
    private void addOnServiceConnectedAction(OnServiceConnectedAction onServiceConnectedAction) {
        LogUtils.d(TAG, "addOnServiceConnectedAction >>>");
        if (mIsMusicServiceConnectionBound) {
            executeOnInAppReadyAction(onServiceConnectedAction);
        } else {
            mOnServiceConnectedActions.add(onServiceConnectedAction);
        }
        LogUtils.d(TAG, "<<< addOnServiceConnectedAction");

    }

    /**
     * Posting, even from the main thread, means the action runs after the current call returns.
     */
    private void executeOnInAppReadyAction(final OnServiceConnectedAction action) {
        LogUtils.d(TAG, "executeOnInAppReadyAction >>>");
        mHandlerMainLooper.post(new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        });
        LogUtils.d(TAG, "<<< executeOnInAppReadyAction");

    }

    public boolean isPlayerExpanded() {
        return mIsPlayerExpanded;
    }

    public int getMiniPlayerArtworkContainerWidth() {
        return mMiniPlayerArtworkContainerWidth;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so loadPlayer reopens the panel in the same state.
        outState.putBoolean(IS_PLAYER_EXPANDED, mIsPlayerExpanded);
    }

    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded); the mini player controls slide left by
     * the artwork width times the offset, e.g. 64 px at 0.5 gives -32 px. Any action mode is
     * finished first.
     */
    @Override
    public void onPanelSlide(View panelView, float slideOffset) {
        LogUtils.d(TAG, "onPanelSlide: offset: " + slideOffset);
        if (isInActionMode()) {
            finishActionMode();
        }
        mAudioCLipsViewPagerAdapter.onPanelSlide(slideOffset);
        float translateLeft = mMiniPlayerArtworkContainerWidth * slideOffset;
        mMiniPlayerPlayContainer.setTranslationX((-translateLeft));
        LogUtils.d(TAG, "<<< onPanelSlide");
    }

    /**
     * Only COLLAPSED and EXPANDED change the saved flag and the drawer lock; other states leave
     * both as they were.
     */
    @Override
    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mIsPlayerExpanded = false;
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mIsPlayerExpanded = true;
        }
    }

    /**
     * Does nothing here; subclasses with a navigation drawer can override it to lock the drawer
     * while the player is expanded.
     */
    public void setDrawerLockMode(int lockMode) {
    }

    /**
     * Smallest scale a page shrinks to as it leaves to the right.
     */
    private static final float sMinScale = 0.75f;

    /**
     * Pages at or left of the current one are drawn normally. A page in (0, 1] fades and shrinks,
     * and its translation of minus pageWidth times position holds it in place instead of sliding;
     * e.g. at 0.5 alpha is 0.5, translation is half a width left and scale is 0.75 + 0.25 * 0.5 =
     * 0.875.
     */
    @Override
    public void transformPage(View view, float position) {
        View transformedContainerView = view.findViewById(R.id.transformed_container);
        // The width comes from the inner transformed container, and all changes are applied to
        // that container rather than the page view.
        int pageWidth = transformedContainerView.getWidth();

        if (position < -1) {
            // This page is way off-screen to the left.
            transformedContainerView.setAlpha(0f);
        } else if (position <= 0) {
            // Pages at or left of centre are reset to full size and opacity, undoing any earlier
            // transform.
            transformedContainerView.setAlpha(1);
            transformedContainerView.setTranslationX(0);
            transformedContainerView.setScaleX(1);
            transformedContainerView.setScaleY(1);

        } else if (position <= 1) {
            // (0,1]
            transformedContainerView.setAlpha(1 - position);
            transformedContainerView.setTranslationX(pageWidth * -position);
            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = sMinScale
                    + (1 - sMinScale) * (1 - Math.abs(position));
            transformedContainerView.setScaleX(scaleFactor);
            transformedContainerView.setScaleY(scaleFactor);
        } else {
            // This page is way off-screen to the right.
            transformedContainerView.setAlpha(0f);
        }
    }

    /**
     * Handles the player panel's buttons; most report an analytics event and then act on the
     * current clip or the service.
     */
    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick >>> " + v);
        switch (v.getId()) {
            case R.id.copy_embed_code:
                LogUtils.d(TAG, "onClick copy_embed_code");
                EvdeTecGoogleAnalytics.reportPlayerEvent("Get Embed code", "" + NetworkUtils.isNetworkAvailable());
                if (NetworkUtils.isNetworkAvailable()) {
                    // The embed code arrives later as an EmbedEvent, handled in onEventMainThread.
                    HTTPClient.getInstance().retrieveEmbedCode(getApp().getCurrentPlayerAudioClip().getId());
                } else {
                    showToast(getString(R.string.not_available_while_offline));
                }
                break;
            case R.id.report_content:
                LogUtils.d(TAG, "onClick report_content");
                EvdeTecGoogleAnalytics.reportPlayerEvent("Report Post");
                NetworkUtils.openEmailApp(this, getString(R.string.evdetec_support_email),
                        getString(R.string.report_content) + " " + getApp().getCurrentPlayerAudioClip().getTitle(),
                        getString(R.string.report_content_body_text) + getApp().getCurrentPlayerAudioClip().getId());
                break;
            case R.id.queue:
                LogUtils.d(TAG, "onClick queue");
                EvdeTecGoogleAnalytics.reportPlayerEvent("Tap Queue");
                // Showing the dialog can throw IllegalStateException, for example after state has
                // been saved; the tap is then ignored.
                try {
                    AudioClipsListFragment fragment = AudioClipsListFragment.newInstance(null);
                    fragment.show(getSupportFragmentManager(), AudioClipsListFragment.TAG);
                } catch (IllegalStateException e) {
                    LogUtils.d(TAG, "onClick queue - do nothing");
                }
                break;
            case R.id.fast_backwards:
                LogUtils.d(TAG, "onClick fast_backwards");
                EvdeTecGoogleAnalytics.reportPlayerEvent("Back 10s");
                if (mMusicService != null) {
                    mMusicService.fastBackwards10();
                }
                break;

            // Both play/pause buttons toggle the service; the pause or resume event is reported
            // only while the panel is expanded.
            case R.id.play_pause:
            case R.id.mini_player_play_pause:
                LogUtils.d(TAG, "onClick play_pause | mini_player_play_pause");
                if (mSlidingUpPanelLayout != null
                        && mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                        && mMusicService != null) {
                    EvdeTecGoogleAnalytics.reportPlayerEvent(mMusicService.isPlaying() ?
                            "Pause Content" : "Resume Content");
                }
                if (mMusicService != null) {
                    mMusicService.togglePlayPause();
                }
                break;
            case R.id.fast_forwards:
                LogUtils.d(TAG, "onClick fast_forwards");
                if (mMusicService != null) {
                    // The analytics lookup of the current position may throw
                    // IllegalStateException; it is logged to Crashlytics and the 30-second skip
                    // still happens.
                    try {
                        EvdeTecGoogleAnalytics.reportPlayerEvent("Forward 30s", AppUsageUtils.getForwardTimeBracket
                                (mMusicService.getMediaPlayerProgress()));
                    } catch (IllegalStateException e) {
                        Crashlytics.logException(new IllegalStateException("IllegalStateException on fast_forwards"));
                    }
                    mMusicService.fastForwards30();
                }
                break;
            case R.id.add_to_playlist:
                LogUtils.d(TAG, "onClick add_to_playlist");
                EvdeTecGoogleAnalytics.reportPlaylistEvent("Add To Playlist Option", "From Player");
                EvdeTecGoogleAnalytics.reportEngagementEvent("Add To Playlist Option", "From Player");
                // Passes the current clip to the playlists dialog under the key the playlists
                // fragment reads.
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.evdetec.ui.fragment.AudioClipsFragment.PLAYLIST_AUDIO_CLIP",
                        getApp().getCurrentPlayerAudioClip());
                PlaylistsFragment fragment = PlaylistsFragment.newInstance(bundle);
                fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialog);
                fragment.show(getSupportFragmentManager(), PlaylistsFragment.TAG);
                break;
        }
        LogUtils.d(TAG, "<<< onClick");
    }

    /**
     * Lets subclasses pause playback through the service's record pause; nothing happens if the
     * service is not connected.
     */
    protected void pausePlayer() {
        LogUtils.d(TAG, "pausePlayer >>>");
        if (mMusicService != null) {
            mMusicService.pauseFromRecord();
        }
        LogUtils.d(TAG, "<<< pausePlayer");
    }

    /**
     * Back handling for subclasses: the adapter's pages get the press first, then an expanded
     * panel collapses. Returns true if either one used the press.
     */
    protected final boolean consumeBackPress() {
        LogUtils.d(TAG, "consumeBackPress >>>");
        boolean handled = false;
        if (mAudioCLipsViewPagerAdapter.getCount() > 0 && mAudioCLipsViewPagerAdapter.consumeBackPress()) {
            handled = true;
        } else if (mSlidingUpPanelLayout != null
                && mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            handled = true;
            EvdeTecGoogleAnalytics.reportPlayerEvent("Back to Close Player");
        }
        LogUtils.d(TAG, "<<< consumeBackPress");

        return handled;
    }

    /**
     * Moving the pager to a new position selects it and so starts that clip through
     * onPageSelected.
     */
    public void setPlayerAtPosition(int position) {
        LogUtils.d(TAG, "setPlayerAtPosition >>>");
        if (mAudioClipsViewPager != null && !isFinishing()) {
            mAudioClipsViewPager.setCurrentItem(position);
        }
        LogUtils.d(TAG, "<<< setPlayerAtPosition");

    }

    /**
     * Expands the panel unless it is already expanded, in which case it collapses.
     */
    private void togglePlayerState() {
        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed >>>");
        // Going back from a non-root activity lands on another activity of the app, so it counts
        // as staying in the foreground.
        if (!isTaskRoot()) {
            mStartingNewActivity = true;
        }
        LogUtils.d(TAG, "<<< onBackPressed");
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.d(TAG, "onOptionsItemSelected >>>");
        // The up button is treated like back for the foreground flag.
        if (item.getItemId() == android.R.id.home) {
            if (!isTaskRoot()) {
                mStartingNewActivity = true;
            }
        }
        LogUtils.d(TAG, "<<< onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the service; progress set by the ticks or broadcasts arrives
        // with fromUser false.
        if (mIsMusicServiceConnectionBound && fromUser) {
            mMusicService.setProgress(progress);
            EvdeTecGoogleAnalytics.reportPlayerEvent("Seek");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Ticks stop while dragging, so updateProgress does not move the thumb under the finger.
        // They resume on release while playing.
        stopSeekBarUpdate();
    }

    /**
     * Ticks restart only while the service is playing; when paused the thumb stays where the user
     * left it.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mMusicService != null && mMusicService.isPlaying()) {
            scheduleSeekBarUpdate();
        }
    }

    /**
     * Inner Handler bound to the thread that created the activity, which delivers the delayed
     * SHOW_PLAYER message.
     */
    private class showPlayerDelayHandler extends Handler {
        private final PlayerActivity mContext;

        public showPlayerDelayHandler(PlayerActivity context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMessageCodes.SHOW_PLAYER:
                    loadPlayer(mContext);
                    break;
            }
        }
    }

    /**
     * Message codes for the delayed handler.
     */
    private static class HandlerMessageCodes {
        static final int SHOW_PLAYER = 997;
    }

    /**
     * Delivered by EventBus on the main thread after retrieveEmbedCode; the sticky event is
     * removed so it is not delivered again, and its result, cast to String, goes to the clipboard.
     */
    public void onEventMainThread(EmbedEvent event) {
        LogUtils.d(TAG, "onEventMainThread EmbedEvent>>>");
        EventBus.getDefault().removeStickyEvent(event);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", (String) event.getResult());
        clipboard.setPrimaryClip(clip);
        showToast(getString(R.string.embed_code_copied_to_clipboard));
        LogUtils.d(TAG, "<<< onEventMainThread");
    }

    /**
     * Called by the pager when a page asks to expand or collapse the player.
     */
    @Override
    public void requestExpandOrCollapsePlayer() {
        togglePlayerState();
    }

    /**
     * Shows the rate dialog only with network, more than 5 favourites, more than 5 app opens, the
     * remind-later flag still set, more than 48 hours since the last remind-later, and not yet
     * shown by this instance. The flag is set at once, so the delayed dialog is queued at most
     * once per instance.
     */
    public void checkIfShouldDisplayRateDialog() {
        LogUtils.d(TAG, "checkIfShouldDisplayRateDialog >>>");
        if (NetworkUtils.isNetworkAvailable() && SharedPrefs.getInstance().getFavouriteCounter() > 5
                && SharedPrefs.getInstance().getRemindLater() && SharedPrefs.getInstance()
                .getOpenAppCounter() > 5
                && (System.currentTimeMillis() - SharedPrefs.getInstance()
                .getRemindLaterTime() > RATE_DIALOG_DISPLAY_DELAY)
                && !mDisplayedRateDialog) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The counter is raised before showing, so the first showing already sees 1.
                    SharedPrefs.getInstance().incrementRateUsDialogCounter();
                    try {
                        UiUtils.showRateUsDialog(PlayerActivity.this,
                                new UiUtils.OnPromptGenericOkClickListener() {
                                    @Override
                                    public void onOkClicked() {
                                        LogUtils.d(TAG, "First Option - Rate app");
                                        handleRateAppClick();
                                    }
                                },
                                new UiUtils.OnPromptCancelClickListener() {
                                    @Override
                                    public void onCancelClicked() {
                                        LogUtils.d(TAG, "Second Option");
                                        // On the second and later showings the middle option opens
                                        // feedback; on the first it only records a new
                                        // remind-later time, restarting the 48-hour wait.
                                        if (SharedPrefs.getInstance().getRateUsDialogCounter() > 1) {
                                            handleSendFeedbackClick();
                                        } else {
                                            SharedPrefs.getInstance()
                                                    .setRemindLaterTime(System.currentTimeMillis());
                                            EvdeTecGoogleAnalytics.reportPlayerEvent(
                                                    "Pick Option Rate Dialog",
                                                    "Remind Me Later");
                                        }
                                    }
                                },
                                new UiUtils.OnPromptGenericClickListener() {
                                    @Override
                                    public void onClicked() {
                                        LogUtils.d(TAG, "Third Option - No Thanks");
                                        handleNoThanksClick();
                                    }
                                },
                                null, SharedPrefs.getInstance().getRateUsDialogCounter());
                    } catch (WindowManager.BadTokenException e) {
                        LogUtils.d(TAG, "BadTokenException - Do nothing");
                    }
                }
            }, RATE_DIALOG_DELAY);
            mDisplayedRateDialog = true;
        }
        LogUtils.d(TAG, "<<< checkIfShouldDisplayRateDialog");
    }

    /**
     * Opens the store page chosen for the device manufacturer through the overridden
     * startActivity, so the app stays flagged as in the foreground. Remind-later is turned off
     * even when no app can open the page, but not when offline.
     */
    private void handleRateAppClick() {
        LogUtils.d(TAG, "handleRateAppClick >>>");
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(DeviceUtils.getMarketUrl(Build.MANUFACTURER))));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, R.string.there_was_an_error, Toast.LENGTH_LONG).show();
            }
            SharedPrefs.getInstance().setRemindLaterToFalse();
        } else {
            Toast.makeText(this, R.string.no_internet_default, Toast.LENGTH_LONG).show();
        }
        EvdeTecGoogleAnalytics.reportPlayerEvent("Pick Option Rate Dialog", "Rate App");
        LogUtils.d(TAG, "<<< handleRateAppClick");
    }

    /**
     * Goes through the overridden startActivity, so the stop that follows keeps the service in the
     * foreground.
     */
    private void handleSendFeedbackClick() {
        LogUtils.d(TAG, "handleSendFeedbackClick >>>");
        startActivity(new Intent(getBaseContext(), FeedbackActivity.class));
        EvdeTecGoogleAnalytics.reportPlayerEvent("Pick Option Rate Dialog", "Send Feedback");
        LogUtils.d(TAG, "<<< handleSendFeedbackClick");
    }

    /**
     * Turns off remind-later, so the rate dialog conditions are never met again.
     */
    private void handleNoThanksClick() {
        LogUtils.d(TAG, "handleNoThanksClick >>>");
        SharedPrefs.getInstance().setRemindLaterToFalse();
        EvdeTecGoogleAnalytics.reportPlayerEvent("Pick Option Rate Dialog", "No Thanks");
        LogUtils.d(TAG, "<<< handleNoThanksClick");
    }
}
