/*
 * Connects the app's audio player to a car media browser through a media session. onGetRoot and
 * onLoadChildren serve a fixed browse tree: four root entries, nine categories, and sports and
 * music subcategory lists under the first two categories. The nested MediaSessionCallback turns a
 * chosen entry or a voice query into one of three things: a content-provider load, an HTTP request
 * whose EventBus result starts playback, or a local broadcast to the player. The player reports
 * back through local broadcasts on two actions, and this service turns those into session metadata
 * and playback states. The session, the mIsPLaying and ignorePlay flags, and the static name
 * arrays are shared across these paths, so onCreate must run before any of them.
 */
package com.evdetec.auto;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.evdetec.EvdetecApp;
import com.evdetec.R;
import com.evdetec.SharedPrefs;
import com.evdetec.api.HTTPClient;
import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.event.RetrieveAudioClipsEvent;
import com.evdetec.api.event.RetrievePromosEventForAA;
import com.evdetec.database.provider.AudioClipsProvider;
import com.evdetec.database.table.AudioClipsTable;
import com.evdetec.instrumentation.EvdeTecGoogleAnalytics;
import com.evdetec.util.AudioClipUtils;
import com.evdetec.util.BuildUtils;
import com.evdetec.util.CarHelper;
import com.evdetec.util.LogUtils;
import com.evdetec.util.PackageValidator;
import com.evdetec.util.ReceiverRegistration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * All setup in onCreate is gated on API 21 or higher. On older builds mSession stays null and
 * neither receiver nor the session callback is created.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class EvdetecAndroidAutoService extends MediaBrowserServiceCompat {

    private static final String TAG = EvdetecAndroidAutoService.class.getSimpleName();
    /**
     * Boolean extra set to true on the play and pause broadcasts sent from this service, so the
     * receiving player can tell the request came from the car session.
     */
    public static final String FROM_AA = "com.evdetec.auto.EvdetecAndroidAutoService.FROM_AA";
    /**
     * Root id returned to logged-in callers that pass the package check; loadChildrenImpl answers
     * it with the four top-level entries.
     */
    public final static String MEDIA_ID_ROOT = "__ROOT__";
    /**
     * Root id returned when no user is logged in. Its only child is a single playable log-in
     * prompt, so the browser still connects and has something to show.
     */
    public final static String MEDIA_ID_SHOW_NO_CONTENT = "__NO_CONTENT__";
    /**
     * Playable root entry. Selecting it asks the HTTP client for five promo items, and playback
     * starts when RetrievePromosEventForAA arrives rather than from the cursor loader.
     */
    private final static String MEDIA_ID_FEATURED_CONTENT = "__FEATURED_CONTENT__";
    /**
     * The only browsable root entry. loadChildrenImpl matches it with startsWith, so any id that
     * begins with this string lists the categories.
     */
    private final static String MEDIA_ID_CATEGORIES = "__CATEGORIES__";
    /**
     * Playable root entry backed only by the provider's downloaded path; no network request is
     * made for it.
     */
    private final static String MEDIA_ID_DOWNLOADED_CONTENT = "__DOWNLOADED_CONTENT__";
    /**
     * Playable root entry. It both requests followed posts over HTTP and loads the provider's
     * followed path, limited to 50 rows.
     */
    private final static String MEDIA_ID_YOUR_RADIO = "__YOUR_RADIO__";

    // Categories
    private static final String [] CATEGORIES_ID = {
            "60",   // Sports
            "73",   // Music
            "59",   // News
            "63",   // Business
            "66",   // Comedy
            "67",   // Culture
            "64",   // Entertainment
            "76",   // Knowledge
            "72",   // Mind Body Soul
    };
    /**
     * Display names kept parallel to CATEGORIES_ID by index and filled by fillLists. The array is
     * static, so every instance shares it, and it stays null until the first onCreate on API 21 or
     * higher.
     */
    private static String [] mCategoriesNames;
    /**
     * Loop bound used when browsing, matching search terms and looking up titles; it must not
     * exceed the length of CATEGORIES_ID or mCategoriesNames, or those loops throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int NUMBER_OF_CATEGORIES = 9;

    // Sports subcategories
    private static final String [] SPORT_SUBCATEGORIES_ID = {
            "116",  // Football
            "123",  // NFL
            "125",  // MLB
            "121",  // Tennis
            "119",  // Cricket
            "118",  // Rugby Union
            "128",  // AFL
            "136"   // Horse Racing
    };
    /**
     * Names parallel to SPORT_SUBCATEGORIES_ID by index; they are listed when the first category
     * id is opened.
     */
    private static String [] mSportsSubCategoriesNames;
    /**
     * Bounds every loop over the sports id and name arrays, which both hold eight entries.
     */
    private static final int NUMBER_OF_SPORTS_SUBCATEGORIES = 8;

    // Music subcategories
    private static final String [] MUSIC_SUBCATEGORIES_ID = {
            "104",  // Pop
            "103",  // Alternative
            "99",   // Talk
            "101",  // Electric
            "102",  // Urban
            "105",  // Culture
            "100",  // Rock
            "106",  // Classical
    };
    /**
     * Names parallel to MUSIC_SUBCATEGORIES_ID by index for the first
     * NUMBER_OF_MUSIC_SUBCATEGORIES entries; they are listed when the second category id is
     * opened.
     */
    private static String [] mMusicSubCategoriesNames;
    /**
     * Bounds every loop over the music arrays, so only indexes 0 to 7 are read for browsing,
     * search matching and titles.
     */
    private static final int NUMBER_OF_MUSIC_SUBCATEGORIES = 8;

    /**
     * Custom action id added to each playing and paused state that this service builds.
     * onCustomAction maps it to an action_forward broadcast.
     */
    private static final String CUSTOM_ACTION_FORWARD_30S = "com.evdetec.FORWARD_30s";

    /**
     * Request id passed with every category clip request made here. Only RetrieveAudioClipsEvent
     * instances carrying this id are played, so clip results requested elsewhere in the app with
     * other ids are left alone.
     */
    private static final int AUDIO_CLIPS_REQUEST_ID = 123;
    /**
     * Set by setNoContentText and cleared when CONTENT_UPDATE reports STATE_CONTENT_LOADED. While
     * it is set, onPlay does nothing, so a play press on an empty result cannot start the player.
     */
    private boolean ignorePlay;

    /**
     * Album art bounds for the Picasso request. With onlyScaleDown, an image smaller than 800x480
     * keeps its size, while a larger one is scaled down and center-cropped to fit.
     */
    private static final int MAX_ART_WIDTH = 800;
    private static final int MAX_ART_HEIGHT = 480;

    /**
     * Values of the integer STATE extra on CONTENT_UPDATE broadcasts. mMediaPlayerEvents ignores
     * any other value.
     */
    public static final int STATE_LOADING_CONTENT = 2;
    public static final int STATE_CONTENT_LOADED = 3;

    /**
     * Last play state set by this service. handleGainAudioFocus reads it to choose between the
     * playing and paused states and to decide whether to ask the player to resume.
     */
    private boolean mIsPLaying;
    /**
     * Created in setUpMediaSession. Every state and metadata helper writes to it, so each one
     * relies on onCreate having run on API 21 or higher.
     */
    private MediaSessionCompat mSession;
    /**
     * Consulted in onGetRoot to accept or refuse a browsing client by package name and uid.
     */
    private PackageValidator mPackageValidator;
    /**
     * Kept so onDestroy can unregister the same instance from EventBus.
     */
    private MediaSessionCallback mMediaSessionCallback;
    /**
     * Holds the latest Picasso target in a field. Picasso keeps targets only weakly, so without
     * this reference the anonymous target could be collected before the art arrives and its
     * callback would never run.
     */
    private Target mImagePicassoTarget;

    /**
     * Shows the loading string with an empty subtitle and media id, in a buffering state whose
     * only action is pause. Each play-from-id, skip and voice-driven skip calls it, so the display
     * reflects the pending request until the player reports back.
     */
    private void setLoadingText(){
        LogUtils.d(TAG, "setLoadingText >>>");
        MediaMetadataCompat.Builder theTrack = new MediaMetadataCompat.Builder();
        theTrack.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, getString(R.string.loading_content));
        theTrack.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "");
        theTrack.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "");
        mSession.setMetadata(theTrack.build());
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE);
        // Position 0 at speed 1, stamped with the current elapsed realtime as the update time;
        // every state built in this class uses the same pattern.
        stateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, 0, 1, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(stateBuilder.build());
        LogUtils.d(TAG, "<<< setLoadingText");
    }

    /**
     * Called when the provider query returns zero rows. It shows the no-content string with
     * STATE_NONE and sets ignorePlay, so play presses do nothing until a later CONTENT_LOADED
     * broadcast clears the flag.
     */
    private void setNoContentText(){
        LogUtils.d(TAG, "setNoContentText >>>");
        MediaMetadataCompat.Builder theTrack = new MediaMetadataCompat.Builder();
        theTrack.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, getString(R.string.no_content));
        theTrack.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "");
        theTrack.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "");
        mSession.setMetadata(theTrack.build());
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        // The matching callback, onSkipToQueueItem, only logs.
        stateBuilder.setActions(PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM);
        stateBuilder.setState(PlaybackStateCompat.STATE_NONE, 0, 1, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(stateBuilder.build());
        ignorePlay = true;
        LogUtils.d(TAG, "<<< setNoContentText");
    }

    /**
     * Unlike setLoadingText, this replaces only the playback state and declares no actions, so the
     * title, author and art just published by updateCastPanelInfo stay on screen.
     */
    private void setLoadingState(){
        LogUtils.d(TAG, "setLoadingState >>>");
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, 0L, 1, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(stateBuilder.build());
        LogUtils.d(TAG, "<<< setLoadingState");
    }

    /**
     * Publishes the post's title, author and art from the intent extras. Metadata is set twice: at
     * once with text only, then again from the Picasso callback with the art added. Each
     * setMetadata call replaces the whole set, so the callback has to repeat the title, subtitle
     * and id. A null intent or null extras leaves the session unchanged.
     */
    private void updateCastPanelInfo(Intent intent) {
        LogUtils.d(TAG, "updateCastPanelInfo >>>");
        if (intent != null && intent.getExtras() != null) {
            final Bundle bundle = intent.getExtras();
            final String postAuthor = bundle.getString("com.evdetec.intent.extra.POST_AUTHOR");
            final String postTitle = bundle.getString("com.evdetec.intent.extra.POST_TITLE");
            final String postImageURL = bundle.getString("com.evdetec.intent.extra.IMAGE_URL");
            LogUtils.d(TAG, "updateCastPanelInfo postTitle: " + postTitle);
            LogUtils.d(TAG, "updateCastPanelInfo postAuthor " + postAuthor);
            LogUtils.d(TAG, "updateCastPanelInfo postImageURL "+ postImageURL);

            MediaMetadataCompat.Builder theTrack = new MediaMetadataCompat.Builder();
            theTrack.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, postTitle);
            theTrack.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, postAuthor);
            // A fixed media id; the Picasso callback repeats the same value so the second metadata
            // set matches the first.
            theTrack.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "My id");
            mSession.setMetadata(theTrack.build());

            Target imagePicassoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    LogUtils.d(TAG, "updateCastPanelInfo onFetched");
                    MediaMetadataCompat.Builder theTrack = new MediaMetadataCompat.Builder();
                    // The art is copied only if the bitmap has not been recycled; otherwise the
                    // metadata is republished with text only. Copying gives the session its own
                    // bitmap instead of the one Picasso holds in its cache.
                    if (!bitmap.isRecycled()) {
                        Bitmap destBitmap = bitmap.copy(bitmap.getConfig(), false);
                        theTrack.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, destBitmap);
                    }
                    theTrack.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, postTitle);
                    theTrack.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, postAuthor);
                    theTrack.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "My id");
                    mSession.setMetadata(theTrack.build());
                }

                // On failure nothing changes, so the text-only metadata set earlier stays in
                // place.
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            mImagePicassoTarget = imagePicassoTarget;
            // Reads the image URL from the bundle again; it is the same value logged as
            // postImageURL.
            Picasso.with(this)
                    .load(bundle.getString("com.evdetec.intent.extra.IMAGE_URL"))
                    .centerCrop()
                    .resize(MAX_ART_WIDTH, MAX_ART_HEIGHT)
                    .onlyScaleDown()
                    .into(imagePicassoTarget);
        }
        LogUtils.d(TAG, "<<< updateCastPanelInfo");
    }

    /**
     * Used for ERROR_LOADING_DATA. The state is buffering but the title is the error-loading
     * string. The actions are play and play-from-search, plus a skip in each direction the extras
     * allow, so the user can still move to a neighbouring item. Example: with hasPrevious false
     * and hasNext true, the actions are PLAY_FROM_SEARCH, PLAY and SKIP_TO_NEXT.
     */
    private void disablePlayButton(boolean hasPrevious, boolean hasNext){
        LogUtils.d(TAG, "disablePlayButton >>>");
        long playbackActions = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY;
        if (hasPrevious) {
            playbackActions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (hasNext) {
            playbackActions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(playbackActions);
        stateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, 0, 1, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(stateBuilder.build());

        MediaMetadataCompat.Builder theTrack = new MediaMetadataCompat.Builder();
        theTrack.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, getString(R.string.error_loading_content));
        theTrack.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "");
        theTrack.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "");
        mSession.setMetadata(theTrack.build());
        LogUtils.d(TAG, "<<< disablePlayButton");
    }

    /**
     * Used for ENABLE_CONTROLS. It sets the playing state with pause and play-from-search, plus
     * the skips the extras allow, and adds the forward custom action. This is the only place that
     * uses the black 32dp icon; the other states use the white 75dp one.
     */
    private void enableButtons(boolean hasPrevious, boolean hasNext){
        LogUtils.d(TAG, "enableButtons >>> hasPrevious: " + hasPrevious + " - hasNext: " + hasNext);
        long playbackActions = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PAUSE;
        if (hasPrevious) {
            playbackActions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (hasNext) {
            playbackActions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(playbackActions);
        stateBuilder.addCustomAction(CUSTOM_ACTION_FORWARD_30S, getString(R.string.accessibility_forward_30s), R.drawable.ic_forward_30_black_32dp);
        stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 0, 1, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(stateBuilder.build());
        LogUtils.d(TAG, "<<< enableButtons");
    }

    /**
     * Only logs. The loading path and DISABLE_CONTROLS call it, and it leaves the session state as
     * it is.
     */
    private void disableButtons(){
        LogUtils.d(TAG, "disableButtons >>>");
        LogUtils.d(TAG, "<<< disableButtons");
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed while started; the
     * start intent is not read.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand >>>");
        return START_STICKY;
    }

    /**
     * Order matters. The session must exist before the receivers can deliver state to it, and
     * fillLists must finish before any category browsing or voice matching, since both read the
     * static name arrays.
     */
    @Override
    public void onCreate() {
        LogUtils.d(TAG, "onCreate >>>");
        super.onCreate();

        if (BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.LOLLIPOP)) {
            setUpMediaSession();
            mPackageValidator = new PackageValidator(this);
            registerMediaPlayerEvents();
            registerAudioFocusEvents();
            fillLists();
        }

        LogUtils.d(TAG, " <<< onCreate ");
    }

    /**
     * Unregisters both receivers and the EventBus subscriber before the session is released, so no
     * later broadcast or event can write to a released session. The null checks cover builds where
     * onCreate skipped setup.
     */
    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy >>>");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMediaPlayerEvents);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAudioFocusEvents);
        if (mMediaSessionCallback != null) {
            EventBus.getDefault().unregister(mMediaSessionCallback);
        }
        if (mSession != null) {
            mSession.release();
        }
        super.onDestroy();
        LogUtils.d(TAG, "<<< onDestroy");
    }

    /**
     * Fills the three static name arrays in the same index order as the matching id arrays, so
     * index i of each names pair refers to id i.
     */
    private void fillLists() {
        LogUtils.d(TAG, "fillLists >>>");
        mCategoriesNames = new String[NUMBER_OF_CATEGORIES];
        mCategoriesNames[0] = getString(R.string.aa_sports);
        mCategoriesNames[1] = getString(R.string.aa_music);
        mCategoriesNames[2] = getString(R.string.aa_news);
        mCategoriesNames[3] = getString(R.string.aa_business);
        mCategoriesNames[4] = getString(R.string.aa_comedy);
        mCategoriesNames[5] = getString(R.string.aa_culture);
        mCategoriesNames[6] = getString(R.string.aa_entertainment);
        mCategoriesNames[7] = getString(R.string.aa_knowledge);
        mCategoriesNames[8] = getString(R.string.aa_mind_body_soul);

        mSportsSubCategoriesNames = new String[NUMBER_OF_SPORTS_SUBCATEGORIES];
        mSportsSubCategoriesNames[0] = getString(R.string.aa_football);
        mSportsSubCategoriesNames[1] = getString(R.string.aa_nfl);
        mSportsSubCategoriesNames[2] = getString(R.string.aa_mlb);
        mSportsSubCategoriesNames[3] = getString(R.string.aa_tennis);
        mSportsSubCategoriesNames[4] = getString(R.string.aa_cricket);
        mSportsSubCategoriesNames[5] = getString(R.string.aa_rugby_union);
        mSportsSubCategoriesNames[6] = getString(R.string.aa_afl);
        mSportsSubCategoriesNames[7] = getString(R.string.aa_horse_racing);

        mMusicSubCategoriesNames = new String[9];
        mMusicSubCategoriesNames[0] = getString(R.string.aa_pop);
        mMusicSubCategoriesNames[1] = getString(R.string.aa_alternative);
        mMusicSubCategoriesNames[2] = getString(R.string.aa_talk);
        mMusicSubCategoriesNames[3] = getString(R.string.aa_electric);
        mMusicSubCategoriesNames[4] = getString(R.string.aa_urban);
        mMusicSubCategoriesNames[5] = getString(R.string.aa_culture);
        mMusicSubCategoriesNames[6] = getString(R.string.aa_rock);
        mMusicSubCategoriesNames[7] = getString(R.string.aa_classical);
        mMusicSubCategoriesNames[8] = getString(R.string.aa_jazz);

        LogUtils.d(TAG, " <<< fillLists ");
    }

    /**
     * Creates the session and hands its token to the browser service so clients can connect to it.
     * It also builds the session callback, enables media button and transport control handling,
     * activates the session, and passes three true flags to CarHelper.setSlotReservationFlags
     * before storing the bundle as the session extras.
     */
    private void setUpMediaSession() {
        LogUtils.d(TAG, "setUpMediaSession >>>");
        MediaSessionCallback mediaSessionCallback;
        mSession = new MediaSessionCompat(this, "EvdetecAndroidAutoService");
        setSessionToken(mSession.getSessionToken());
        // The callback's constructor registers it with EventBus, so from this point sticky clip or
        // promo events can reach it.
        mediaSessionCallback = new MediaSessionCallback(this);
        mMediaSessionCallback = mediaSessionCallback;
        mSession.setCallback(mediaSessionCallback);
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setActive(true);
        Bundle extraBundle = new Bundle();
        CarHelper.setSlotReservationFlags(extraBundle, true, true, true);
        mSession.setExtras(extraBundle);
        LogUtils.d(TAG, "<<< setUpMediaSession");
    }

    /**
     * Subscribes mMediaPlayerEvents on the local broadcast manager to one action and seven
     * categories. Under Android intent matching, a broadcast is delivered only if each of its
     * categories appears in this list.
     */
    private void registerMediaPlayerEvents() {
        LogUtils.d(TAG, "registerRemoteControlsPanelReceiverRegistration >>>");
        ReceiverRegistration r = new ReceiverRegistration(this, mMediaPlayerEvents)
                .action("com.evdetec.intent.action.PLAYER_CONTROL_EVENT");
        r.categories(new String[]{
                "com.evdetec.intent.category.CONTENT_UPDATE",
                "com.evdetec.intent.category.NO_MORE_POST",
                "com.evdetec.intent.category.DISABLE_CONTROLS",
                "com.evdetec.intent.category.ENABLE_CONTROLS",
                "com.evdetec.intent.category.ERROR_LOADING_DATA",
                "com.evdetec.intent.category.SET_PAUSE_ICON",
                "com.evdetec.intent.category.SET_PLAY_ICON"
        });
        r.local().registerQuietly();
        LogUtils.d(TAG, "<<< registerRemoteControlsPanelReceiverRegistration");
    }

    /**
     * Subscribes mAudioFocusEvents locally to the audio focus action with the gain and loss
     * categories.
     */
    private void registerAudioFocusEvents() {
        LogUtils.d(TAG, "registerRemoteControlsPanelReceiverRegistration >>>");
        ReceiverRegistration r = new ReceiverRegistration(this, mAudioFocusEvents)
                .action("com.evdetec.intent.action.AUDIO_FOCUS_EVENT");
        r.categories(new String[]{
                "com.evdetec.intent.category.AUDIO_FOCUS_GAIN",
                "com.evdetec.intent.category.AUDIO_FOCUS_LOST",
        });
        r.local().registerQuietly();
        LogUtils.d(TAG, "<<< registerRemoteControlsPanelReceiverRegistration");
    }

    /**
     * Maps player broadcasts to session state. The categories are tested in order and only the
     * first match acts. NO_MORE_POST, SET_PLAY_ICON and SET_PAUSE_ICON only log. The
     * CONTENT_UPDATE, ENABLE_CONTROLS and ERROR_LOADING_DATA branches read the extras without a
     * null check.
     */
    private final BroadcastReceiver mMediaPlayerEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "mMediaPlayerEvents onReceive >>>");
            if (intent.hasCategory("com.evdetec.intent.category.CONTENT_UPDATE")) {
                LogUtils.d(TAG, "onReceive CONTENT_UPDATE " + intent.getExtras().getInt("com.evdetec.intent.extra.STATE"));
                if (intent.getExtras().getInt("com.evdetec.intent.extra.STATE") == STATE_LOADING_CONTENT) {
                    disableButtons();
                    // The metadata is replaced first, then the state becomes buffering with no
                    // actions, and mIsPLaying drops to false so a focus gain during loading does
                    // not resume.
                    updateCastPanelInfo(intent);
                    setLoadingState();
                    mIsPLaying = false;
                } else if (intent.getExtras().getInt("com.evdetec.intent.extra.STATE") == STATE_CONTENT_LOADED){
                    // Clearing ignorePlay lets onPlay work again after an earlier no-content
                    // result.
                    ignorePlay = false;
                    updateState(PlaybackStateCompat.STATE_PLAYING, true);
                    mIsPLaying = true;
                    mSession.setActive(true);
                    // Once content is loaded, the player is told to start through action_play with
                    // FROM_AA set, the same broadcast handlePlay sends.
                    Intent playIntent = new Intent("action_play");
                    playIntent.putExtra(FROM_AA, true);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(playIntent);
                }
            } else if (intent.hasCategory("com.evdetec.intent.category.NO_MORE_POST")){
                LogUtils.d(TAG, "onReceive NO_MORE_POST");
            } else if (intent.hasCategory("com.evdetec.intent.category.SET_PLAY_ICON")){
                LogUtils.d(TAG, "onReceive SET_PLAY_ICON");
            } else if (intent.hasCategory("com.evdetec.intent.category.SET_PAUSE_ICON")){
                LogUtils.d(TAG, "onReceive SET_PAUSE_ICON");
            } else if (intent.hasCategory("com.evdetec.intent.category.ENABLE_CONTROLS")){
                LogUtils.d(TAG, "onReceive ENABLE_CONTROLS");
                // A missing boolean extra reads as false, so no skip action is offered in that
                // direction.
                enableButtons(intent.getExtras().getBoolean("com.evdetec.intent.extra.HAS_PREVIOUS"), intent.getExtras().getBoolean("com.evdetec.intent.extra.HAS_NEXT"));
            } else if (intent.hasCategory("com.evdetec.intent.category.DISABLE_CONTROLS")){
                LogUtils.d(TAG, "onReceive DISABLE_CONTROLS");
                disableButtons();
            } else if (intent.hasCategory("com.evdetec.intent.category.ERROR_LOADING_DATA")){
                LogUtils.d(TAG, "onReceive ERROR_LOADING_DATA");
                // Shows the error-loading text while keeping play and any allowed skips available.
                disablePlayButton(intent.getExtras().getBoolean("com.evdetec.intent.extra.HAS_PREVIOUS"), intent.getExtras().getBoolean("com.evdetec.intent.extra.HAS_NEXT"));
            }
            LogUtils.d(TAG, "<<< mMediaPlayerEvents onReceive");
        }
    };

    /**
     * Turns focus loss into a paused state and focus gain into a restored state; any other
     * category is ignored.
     */
    private final BroadcastReceiver mAudioFocusEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "mAudioFocusEvents onReceive >>>");
            if (intent.hasCategory("com.evdetec.intent.category.AUDIO_FOCUS_GAIN")){
                LogUtils.d(TAG, "onReceive AUDIO_FOCUS_GAIN");
                handleGainAudioFocus();
            } else if (intent.hasCategory("com.evdetec.intent.category.AUDIO_FOCUS_LOST")){
                LogUtils.d(TAG, "onReceive AUDIO_FOCUS_LOST");
                handleLossAudioFocus();
            }
            LogUtils.d(TAG, "<<< mAudioFocusEvents onReceive");
        }
    };

    /**
     * Logged-out users get MEDIA_ID_SHOW_NO_CONTENT rather than null, so the car still connects
     * and shows the log-in prompt. A logged-in caller that fails the package check gets null.
     * isValidCarPackage only logs, so every other allowed caller gets MEDIA_ID_ROOT.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        LogUtils.d(TAG, "onGetRoot >>> clientPackageName: " + clientPackageName);
        BrowserRoot root = null;
        if(SharedPrefs.getInstance().isLoggedIn()) {
            LogUtils.d(TAG, "OnGetRoot: clientPackageName=" + clientPackageName +
                    "; clientUid=" + clientUid + " ; rootHints=" + rootHints);
            // To ensure you are not allowing any arbitrary app to browse your app's contents, you
            // need to check the origin:
            if (!mPackageValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
                // If the request comes from an untrusted package, return null. No further calls will
                // be made to other media browsing methods.
                LogUtils.w(TAG, "OnGetRoot: IGNORING request from untrusted package "
                        + clientPackageName);
                root = null;
            } else {
                if (CarHelper.isValidCarPackage(clientPackageName)) {
                    LogUtils.d(TAG, "onGetRoot isValidCarPackage");
                }
                root = new BrowserRoot(MEDIA_ID_ROOT, null);
            }
        } else {
            // Reports the refused request together with the stored user's id, or the text "No
            // User" when no user object is stored.
            EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Request Root", "Request Root Not Ok : " + (SharedPrefs.getInstance().getUser() != null? SharedPrefs.getInstance().getUser().getId() : "No User"));
            root = new BrowserRoot(MEDIA_ID_SHOW_NO_CONTENT, null);
        }
        return root;
    }

    /**
     * The result is detached and then filled by loadChildrenImpl. On every path through that
     * method, sendResult is called exactly once before this method returns, including for
     * unmatched ids, which receive an empty list.
     */
    @Override
    public void onLoadChildren(@NonNull final String parentMediaId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        LogUtils.d(TAG, "onLoadChildren >>> ");
        result.detach();
        loadChildrenImpl(parentMediaId, result);
        LogUtils.d(TAG, "<<< onLoadChildren");
    }

    /**
     * Builds the child list for one parent id. The branches are tested in order: the root, any id
     * starting with the categories id, the first category, the second category, and the no-content
     * root. Each category and subcategory item uses its numeric id string as its media id, which
     * onPlayFromMediaId later parses as a long.
     */
    private void loadChildrenImpl(final String parentMediaId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        LogUtils.d(TAG, "OnLoadChildren: parentMediaId=" + parentMediaId);
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        if (MEDIA_ID_ROOT.equals(parentMediaId)) {
            LogUtils.d(TAG, "OnLoadChildren.ROOT");
            // Each root icon is decoded from resources again on every request for the root.
            mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(MEDIA_ID_FEATURED_CONTENT)
                    .setTitle(getString(R.string.trending))
                    .setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_auto_featured))
                    .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(MEDIA_ID_YOUR_RADIO)
                    .setTitle(getString(R.string.your_radio))
                    .setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_auto_your_radio))
                    .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(MEDIA_ID_DOWNLOADED_CONTENT)
                    .setTitle(getString(R.string.downloads))
                    .setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_auto_downloads))
                    .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(MEDIA_ID_CATEGORIES)
                    .setTitle(getString(R.string.categories))
                    .setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_auto_categories))
                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        } else if (parentMediaId.startsWith(MEDIA_ID_CATEGORIES)) {
            // The first two categories (indexes 0 and 1) are browsable and open the sports and
            // music lists below; the other seven play directly. Example: index 2 yields an item
            // with id CATEGORIES_ID[2] and FLAG_PLAYABLE.
            for(int i=0; i<NUMBER_OF_CATEGORIES; i++){
                if (i < 2){
                    mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                            .setMediaId(CATEGORIES_ID[i])
                            .setTitle(mCategoriesNames[i])
                            .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                } else {
                    mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                            .setMediaId(CATEGORIES_ID[i])
                            .setTitle(mCategoriesNames[i])
                            .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
            }
        } else if (parentMediaId.equals(CATEGORIES_ID[0])){
            // Opening CATEGORIES_ID[0] lists the eight sports subcategories, all of them playable.
            for(int i=0; i<NUMBER_OF_SPORTS_SUBCATEGORIES; i++){
                mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId(SPORT_SUBCATEGORIES_ID[i])
                        .setTitle(mSportsSubCategoriesNames[i])
                        .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        } else if (parentMediaId.equals(CATEGORIES_ID[1])){
            // Opening CATEGORIES_ID[1] lists the eight music subcategories, all of them playable.
            for(int i=0; i<NUMBER_OF_MUSIC_SUBCATEGORIES; i++){
                mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId(MUSIC_SUBCATEGORIES_ID[i])
                        .setTitle(mMusicSubCategoriesNames[i])
                        .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        } else if (parentMediaId.equals(MEDIA_ID_SHOW_NO_CONTENT)){
            // Its id, -1, matches none of the named cases in onPlayFromMediaId, so selecting it
            // goes to that method's default branch, where it is parsed as a long.
            mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId("-1")
                    .setTitle("Please log in")
                    .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }else {
            // Unmatched ids are logged, and the empty list is still sent below.
            LogUtils.w(TAG, "Skipping unmatched parentMediaId: " + parentMediaId);
        }
        LogUtils.d(TAG, "OnLoadChildren sending " + mediaItems.size() + " results for " + parentMediaId);
        result.sendResult(mediaItems);
    }



    // Public so that EventBus may call its onEventMainThread methods by reflection on a JVM host,
    // which, unlike Android's runtime, also checks the access of the method's class.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * The service instance that created this callback; it is used only to build the cursor
         * loader.
         */
        private Context mContext;
        /**
         * A single loader reused for every provider-backed request. Each request resets it before
         * setting a new URI, so a load started for an earlier request cannot deliver after a later
         * one.
         */
        CursorLoader mCursorLoader;

        /**
         * Registers the load-complete listener with id 0 on a loader built with no URI yet; the
         * URI is set later, per request.
         */
        public MediaSessionCallback(Context context) {
            mContext = context;
            mCursorLoader = new CursorLoader(mContext);
            mCursorLoader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
                @Override
                public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
                    // Zero rows shows the no-content text and sets ignorePlay. Otherwise every row
                    // becomes an AudioClip in cursor order, and playback starts at index 0.
                    if (cursor.getCount() == 0) {
                        setNoContentText();
                    } else {
                        ArrayList<AudioClip> audioClips = new ArrayList<>(cursor.getCount());
                        // A fresh cursor starts before its first row, so the first moveToNext
                        // visits row 0 and the loop reads every row exactly once.
                        while (cursor.moveToNext()) {
                            AudioClip audioClip = AudioClipsTable.fromCursor(cursor);
                            audioClips.add(audioClip);
                        }
                        EvdetecApp.playAudioClipsForAuto(audioClips, 0);
                        // After a non-empty result, loading stops so that later changes to the
                        // data deliver no second result and do not restart playback from the top.
                        // onPlayFromMediaId and a radio search reset the loader before the next
                        // request.
                        if (cursor.getCount() > 0) {
                            loader.stopLoading();
                        }
                    }
                }
            });
            // Sticky registration delivers any sticky RetrievePromosEventForAA or
            // RetrieveAudioClipsEvent that was posted earlier right away, on the main thread,
            // through the onEventMainThread methods.
            EventBus.getDefault().registerSticky(this);
        }

        /**
         * Ignored while ignorePlay is set. Otherwise it activates the session if needed,
         * broadcasts action_play, and shows the playing state.
         */
        @Override
        public void onPlay() {
            LogUtils.d(TAG, "onPlay >>>");
            if (!ignorePlay) {
                handlePlay();
                EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Resume");
            }
            LogUtils.d(TAG, "<<< onPlay");
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            LogUtils.d(TAG, "onSkipToQueueItem >>>");
            LogUtils.d(TAG, "<<< onSkipToQueueItem");
        }

        @Override
        public void onSeekTo(long position) {
            LogUtils.d(TAG, "onSeekTo >>>");
        }

        /**
         * Four routes. Your radio requests followed posts over HTTP (page 1, 50 items) and loads
         * the provider's followed URI with amount 50. Featured requests five promos, which play
         * when RetrievePromosEventForAA arrives. Downloads loads only the provider's downloaded
         * URI. Any other id must be a numeric category id: it is parsed with Long.parseLong (which
         * throws NumberFormatException on anything else) and 20 clips from page 1 are requested
         * under AUDIO_CLIPS_REQUEST_ID.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            LogUtils.d(TAG, "onPlayFromMediaId >>>");
            // Reset stops and discards any earlier load, which also undoes the stopLoading from a
            // previous result, so the loader can start cleanly for this request.
            mCursorLoader.reset();
            Uri uri = null;
            switch(mediaId){
                case MEDIA_ID_YOUR_RADIO:
                    LogUtils.d(TAG, "MEDIA_ID_YOUR_RADIO");
                    HTTPClient.getInstance().retrieveFollowedPosts(1, 50);
                    uri = AudioClipsProvider.CONTENT_URI.buildUpon().appendPath("followed").appendQueryParameter("amount", String.valueOf(50)).build();
                    EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Play Your Radio");
                    EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Android Auto - Your Radio");
                    break;
                case MEDIA_ID_FEATURED_CONTENT:
                    LogUtils.d(TAG, "MEDIA_ID_FEATURED_CONTENT");
                    HTTPClient.getInstance().retrievePromoItems(5, true);
                    EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Play Featured Content");
                    EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Android Auto - Featured Content");
                    break;
                case MEDIA_ID_DOWNLOADED_CONTENT:
                    LogUtils.d(TAG, "MEDIA_ID_DOWNLOADED_CONTENT");
                    uri = AudioClipsProvider.CONTENT_URI.buildUpon().appendPath("downloaded").build();
                    EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Play Downloaded Content");
                    EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Android Auto - Downloaded Content");
                    break;
                default:
                    HTTPClient.getInstance().retrieveTrendingCategoryAudioClips(Long.parseLong(mediaId), 1, 20, AUDIO_CLIPS_REQUEST_ID);
                    EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Play Category", getTitle(mediaId));
                    EvdeTecGoogleAnalytics.reportRequestPlayEvent("Play From", "Android Auto - Category");
                    break;
            }
            // Only your radio and downloads set a URI; the HTTP-only routes leave the loader idle
            // after the reset.
            if (uri != null) {
                mCursorLoader.setUri(uri);
                mCursorLoader.startLoading();
            }
            // The loading text is shown on every route, replacing whatever metadata is current.
            setLoadingText();
            LogUtils.d(TAG, "<<< onPlayFromMediaId");
        }

        /**
         * Plays the promos that SharedPrefs holds, not data carried by the event, so the promos
         * must be stored before the event is posted. Each event received starts them from index 0.
         */
        public void onEventMainThread(RetrievePromosEventForAA retrievePromosEventForAA){
            LogUtils.d(TAG, "onEventMainThread RetrievePromosEvent>>>");
            EvdetecApp.playAudioClipsForAuto(AudioClipUtils.getAudioClipsFromPromos(SharedPrefs.getInstance().getPromos()), 0);
            LogUtils.d(TAG, "<<< onEventMainThread RetrievePromosEvent");
        }

        /**
         * Acts only on results for AUDIO_CLIPS_REQUEST_ID. Removing the sticky event means a
         * callback that registers later does not replay the same result. The result is cast
         * unchecked to ArrayList<AudioClip>.
         */
        public void onEventMainThread(RetrieveAudioClipsEvent retrieveAudioClipsEvent){
            LogUtils.d(TAG, "onEventMainThread >>> UpdateChannelFollowingEvent");
            if (AUDIO_CLIPS_REQUEST_ID == retrieveAudioClipsEvent.getId()){
                EventBus.getDefault().removeStickyEvent(retrieveAudioClipsEvent);
                EvdetecApp.playAudioClipsForAuto((ArrayList<AudioClip>) retrieveAudioClipsEvent.getResult(), 0);
                LogUtils.d(TAG, "<<< onEventMainThread UpdateChannelFollowingEvent");
            }
        }

        /**
         * Always shows the paused state and broadcasts action_pause with FROM_AA set; ignorePlay
         * is not consulted here.
         */
        @Override
        public void onPause() {
            LogUtils.d(TAG, "onPause >>>");
            handlePause();
            EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Pause");
            LogUtils.d(TAG, "<<< onPause");
        }

        /**
         * Broadcasts action_stop and sets STATE_STOPPED with no actions; mIsPLaying keeps its
         * previous value.
         */
        @Override
        public void onStop() {
            LogUtils.d(TAG, "onStop >>>");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("action_stop"));
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setState(PlaybackStateCompat.STATE_STOPPED, 0, 1, SystemClock.elapsedRealtime());
            mSession.setPlaybackState(builder.build());
            LogUtils.d(TAG, "<<< onStop");
        }

        /**
         * Asks the player for the next item and shows the loading text until the player reports
         * back through CONTENT_UPDATE.
         */
        @Override
        public void onSkipToNext() {
            LogUtils.d(TAG, "onSkipToNext >>> ");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("action_next"));
            setLoadingText();
            EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Skip");
            LogUtils.d(TAG, "<<< onSkipToNext");
        }

        /**
         * Asks the player for the previous item and shows the loading text in the same way as skip
         * to next.
         */
        @Override
        public void onSkipToPrevious() {
            LogUtils.d(TAG, "onSkipToPrevious >>> ");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("action_previous"));
            setLoadingText();
            EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Previous");
            LogUtils.d(TAG, "<<< onSkipToPrevious");
        }

        /**
         * Only the forward-30s id is handled; any other action is logged as an error and nothing
         * is sent.
         */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            LogUtils.d(TAG, "onCustomAction >>> " + action);
            if (CUSTOM_ACTION_FORWARD_30S.equals(action)) {
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("action_forward"));
                EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Forward");
            } else {
                LogUtils.e(TAG, "Unsupported action: " + action);
            }
            LogUtils.d(TAG, "<<< onCustomAction");
        }

        /**
         * Tries the intents in order, and the first match wins. The literal comparisons on the
         * first test use the query as given, so they are case-sensitive, while each helper
         * lower-cases it first. Example: "Skip" fails the radio, featured and category tests, then
         * userWantsNext matches it through contains("skip"). Queries that only match the
         * something-else test, or match nothing, both fall back to featured content.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            LogUtils.d(TAG, "onPlayFromSearch >>> " + query);
            EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Play from Search", query.toLowerCase());
            if (userWantsRadio(query) || TextUtils.isEmpty(query) || query.equals("evdetec") || query.equals("audio boom") || query.equals("play evdetec") || query.equals("play audio boom")){
                LogUtils.d(TAG, "onPlayFromSearch userWantsRadio");
                // The same load as the your-radio route in onPlayFromMediaId, except that no
                // loading text is shown.
                mCursorLoader.reset();
                HTTPClient.getInstance().retrieveFollowedPosts(1, 50);
                Uri uri = AudioClipsProvider.CONTENT_URI.buildUpon().appendPath("followed").appendQueryParameter("amount", String.valueOf(50)).build();
                mCursorLoader.setUri(uri);
                mCursorLoader.startLoading();
                EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Voice Request", "Play Your Radio");
            } else if (userWantsFeaturedContent(query)) {
                LogUtils.d(TAG, "onPlayFromSearch userWantsFeaturedContent");
                // Unlike the featured route in onPlayFromMediaId, this neither resets the loader
                // nor shows the loading text.
                HTTPClient.getInstance().retrievePromoItems(5, true);
                EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Voice Request", "Play Featured Content");
            } else if (!userWantsCategory(query).equals("Not Found")){
                LogUtils.d(TAG, "onPlayFromSearch userWantsCategory");
                HTTPClient.getInstance().retrieveTrendingCategoryAudioClips(Long.parseLong(userWantsCategory(query)), 1, 20, AUDIO_CLIPS_REQUEST_ID);
                EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Voice Request", "Play Category - " +  getTitle(userWantsCategory(query)));
            } else if (userWantsNext(query)){
                LogUtils.d(TAG, "onPlayFromSearch userWantsNext");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("action_next"));
                setLoadingText();
                EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Voice Request", "Skip");
            } else if (userWantsPrevious(query)){
                LogUtils.d(TAG, "onPlayFromSearch userWantsPrevious");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("action_previous"));
                setLoadingText();
                EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Voice Request", "Previous");
            } else if (userWantsSomethingElse(query)){
                LogUtils.d(TAG, "onPlayFromSearch userWantsSomethingElse");
                // Going through onPlayFromMediaId resets the loader, shows the loading text and
                // sends that method's own analytics events in addition to the one below.
                onPlayFromMediaId(MEDIA_ID_FEATURED_CONTENT, null);
                EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Voice Request", "Play Trending From Something else");
            } else {
                LogUtils.d(TAG, "onPlayFromSearch no match");
                onPlayFromMediaId(MEDIA_ID_FEATURED_CONTENT, null);
                EvdeTecGoogleAnalytics.reportAndroidAutoEvent("Voice Request", "Play Trending No Match");
            }
            LogUtils.d(TAG, "<<< onPlayFromSearch");
        }
    }

    /**
     * Accepts the exact phrases next, next track, next post and next podcast, or any query
     * containing "play next" or "skip". Example: "please skip this" matches through contains.
     */
    private boolean userWantsNext(String searchQuery) {
        LogUtils.d(TAG, "userWantsNext >>> ");
        String lowerCaseQuery = searchQuery.toLowerCase();
        return (!TextUtils.isEmpty(lowerCaseQuery)) && (lowerCaseQuery.equals("next") ||
                lowerCaseQuery.equals("next track") || lowerCaseQuery.equals("next post") ||
                lowerCaseQuery.equals("next podcast") || lowerCaseQuery.contains("play next") ||
                lowerCaseQuery.contains("skip") );
    }

    /**
     * Accepts exactly "previous" or any query containing "play previous"; "go back" does not
     * match.
     */
    private boolean userWantsPrevious(String searchQuery) {
        LogUtils.d(TAG, "userWantsPrevious >>> ");
        String lowerCaseQuery = searchQuery.toLowerCase();
        return (!TextUtils.isEmpty(lowerCaseQuery)) && (lowerCaseQuery.equals("previous") || lowerCaseQuery.contains("play previous"));
    }

    /**
     * Accepts exactly "something else" or any query mentioning the app's name after "on"; in
     * onPlayFromSearch both this case and the no-match case play featured content.
     */
    private boolean userWantsSomethingElse(String searchQuery) {
        LogUtils.d(TAG, "userWantsSomethingElse >>> ");
        String lowerCaseQuery = searchQuery.toLowerCase();
        return (!TextUtils.isEmpty(lowerCaseQuery)) && (lowerCaseQuery.equals("something else") || lowerCaseQuery.contains("on evdetec") || lowerCaseQuery.contains("on audio boom"));
    }

    /**
     * Top categories are tested first and accept the exact name or any query that contains "play "
     * plus the name. Subcategories need the exact name or exactly "play " plus the name. The first
     * match's id is returned, and the text "Not Found" means no match. Both the top-level and the
     * music culture entries use R.string.aa_culture, so that name always resolves to the top-level
     * category.
     */
    private String userWantsCategory(String searchQuery) {
        LogUtils.d(TAG, "userWantsCategory >>> ");
        String lowerCaseQuery = searchQuery.toLowerCase();
        for(int i = 0; i<NUMBER_OF_CATEGORIES; i++){
            if (lowerCaseQuery.equals(mCategoriesNames[i].toLowerCase()) || lowerCaseQuery.contains("play "+mCategoriesNames[i].toLowerCase()))
                return CATEGORIES_ID[i];
        }
        for(int i = 0; i<NUMBER_OF_SPORTS_SUBCATEGORIES; i++){
            if (lowerCaseQuery.equals(mSportsSubCategoriesNames[i].toLowerCase()) || lowerCaseQuery.equals("play "+mSportsSubCategoriesNames[i].toLowerCase()))
                return SPORT_SUBCATEGORIES_ID[i];
        }
        for(int i = 0; i<NUMBER_OF_MUSIC_SUBCATEGORIES; i++){
            if (lowerCaseQuery.equals(mMusicSubCategoriesNames[i].toLowerCase()) || lowerCaseQuery.equals("play "+mMusicSubCategoriesNames[i].toLowerCase()))
                return MUSIC_SUBCATEGORIES_ID[i];
        }
        return "Not Found";
    }

    /**
     * Only four exact lower-cased phrases count; "play featured podcasts" does not match.
     */
    private boolean userWantsFeaturedContent(String searchQuery) {
        String lowerCaseQuery = searchQuery.toLowerCase();
        return lowerCaseQuery.equals("play featured content") || lowerCaseQuery.equals("play featured") || lowerCaseQuery.equals("featured content") || lowerCaseQuery.equals("featured");
    }

    /**
     * Only five exact lower-cased phrases count. onPlayFromSearch also treats an empty query and
     * the bare app names as radio requests.
     */
    private boolean userWantsRadio(String searchQuery) {
        String lowerCaseQuery = searchQuery.toLowerCase();
        return lowerCaseQuery.equals("play your radio") || lowerCaseQuery.equals("play radio") || lowerCaseQuery.equals("play my radio") || lowerCaseQuery.equals("your radio") || lowerCaseQuery.equals("my radio");
    }

    /**
     * Shows the paused state, with actions computed as not playing, but leaves mIsPLaying
     * unchanged, so a later focus gain can tell whether playback was running before the loss.
     */
    private void handleLossAudioFocus(){
        LogUtils.d(TAG, "handleLossAudioFocus >>> " + mIsPLaying);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions(false));
        stateBuilder.addCustomAction(CUSTOM_ACTION_FORWARD_30S, getString(R.string.accessibility_forward_30s), R.drawable.ic_forward_30_white_75dp);
        stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(stateBuilder.build());
        LogUtils.d(TAG, "<<< handleLossAudioFocus");
    }

    /**
     * Reactivates the session if needed and restores playing or paused from mIsPLaying. Only when
     * it was playing does it ask the player to resume, through action_play_from_android_auto
     * rather than action_play.
     */
    private void handleGainAudioFocus(){
        LogUtils.d(TAG, "handleGainAudioFocus >>> " + mIsPLaying);
        if (!mSession.isActive())
            mSession.setActive(true);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions(true));
        stateBuilder.addCustomAction(CUSTOM_ACTION_FORWARD_30S, getString(R.string.accessibility_forward_30s), R.drawable.ic_forward_30_white_75dp);
        stateBuilder.setState(mIsPLaying? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, 0, 1, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(stateBuilder.build());
        if(mIsPLaying)
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("action_play_from_android_auto"));
        LogUtils.d(TAG, "<<< handleGainAudioFocus");
    }

    /**
     * The session is activated before the play broadcast so that the playing state set just after
     * belongs to an active session.
     */
    private void handlePlay(){
        LogUtils.d(TAG, "handlePlay >>>");
        if (!mSession.isActive())
            mSession.setActive(true);
        Intent playIntent = new Intent("action_play");
        playIntent.putExtra(FROM_AA, true);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(playIntent);
        updateState(PlaybackStateCompat.STATE_PLAYING, true);
        mIsPLaying = true;
        LogUtils.d(TAG, "<<< handlePlay");
    }

    /**
     * Builds a state with actions from getAvailableActions and the forward custom action. The
     * position is always reported as 0.
     */
    private void updateState(int playbackState, boolean isPlaying){
        LogUtils.d(TAG, "updateState >>>");
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions(isPlaying));
        stateBuilder.addCustomAction(CUSTOM_ACTION_FORWARD_30S, getString(R.string.accessibility_forward_30s), R.drawable.ic_forward_30_white_75dp);
        stateBuilder.setState(playbackState, 0, 1, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(stateBuilder.build());
        LogUtils.d(TAG, "<<< updateState");
    }

    /**
     * The session shows paused before the player is told to pause, and mIsPLaying is cleared so a
     * focus gain will not resume.
     */
    private void handlePause(){
        LogUtils.d(TAG, "handlePause >>>");
        updateState(PlaybackStateCompat.STATE_PAUSED, false);
        Intent pauseIntent = new Intent("action_pause");
        pauseIntent.putExtra(FROM_AA, true);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(pauseIntent);
        mIsPLaying = false;
        LogUtils.d(TAG, "<<< handlePause");
    }

    /**
     * Searches the category, sports and music ids in that order and returns the name at the first
     * matching index, or an empty string when the id is not found. Example: "99" misses the first
     * two lists and matches MUSIC_SUBCATEGORIES_ID[2], so the result is
     * mMusicSubCategoriesNames[2].
     */
    private String getTitle(String mediaId) {
        String title = "";
        for (int i=0; i<NUMBER_OF_CATEGORIES; i++){
            if (CATEGORIES_ID[i].equals(mediaId)){
                title = mCategoriesNames[i];
                return title;
            }
        }
        for (int i=0; i<NUMBER_OF_SPORTS_SUBCATEGORIES; i++){
            if (SPORT_SUBCATEGORIES_ID[i].equals(mediaId)){
                title = mSportsSubCategoriesNames[i];
                return title;
            }
        }
        for (int i=0; i<NUMBER_OF_MUSIC_SUBCATEGORIES; i++){
            if (MUSIC_SUBCATEGORIES_ID[i].equals(mediaId)){
                title = mMusicSubCategoriesNames[i];
                return title;
            }
        }
        return title;
    }

    /**
     * Pause and play-from-search are always set. Playing adds pause again, and not playing adds
     * play, so a paused state offers both play and pause. The skip flags follow the app's queue.
     * Example: not playing with only a next item gives PAUSE, PLAY_FROM_SEARCH, PLAY and
     * SKIP_TO_NEXT.
     */
    private long getAvailableActions(boolean isPLaying){
        LogUtils.d(TAG, "getAvailableActions >>>");
        long playbackActions = PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        if(isPLaying) {
            LogUtils.d(TAG, "getAvailableActions >>> isPlaying");
            playbackActions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            LogUtils.d(TAG, "getAvailableActions >>> !isPlaying");
            playbackActions |= PlaybackStateCompat.ACTION_PLAY;
        }
        if (EvdetecApp.queueHasNext()) {
            LogUtils.d(TAG, "queueHasNext");
            playbackActions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        if (EvdetecApp.queueHasPrevious()) {
            LogUtils.d(TAG, "queueHasPrevious");
            playbackActions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        return playbackActions;
    }
}
