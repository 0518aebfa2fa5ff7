/*
 * Persists the app's settings, counters, flags and cached lists in one private Android
 * SharedPreferences store, with every key taken from an AppSetting value. A single instance is
 * built by create and handed out by getInstance, and every accessor goes through the shared
 * mPreferences field. Scalar values are read with a default and written through a fresh editor
 * with apply, so each write is visible to later reads at once. Lists and user or content objects
 * are stored as JSON strings through Gson. The recent-item lists move the newest entry to the
 * front and save only a capped prefix. clearAll wipes the store but first snapshots a chosen set
 * of values and then writes them back.
 */
package com.evdetec;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Channel;
import com.evdetec.api.datatype.HomeScreenChannel;
import com.evdetec.api.datatype.HomeScreenPost;
import com.evdetec.api.datatype.Region;
import com.evdetec.api.datatype.User;
import com.evdetec.api.datatype.UserMembershipChannel;
import com.evdetec.api.datatype.gson.Exclude;
import com.evdetec.util.LogUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SharedPrefs {

    /**
     * Upper bound on stored pinned channels; both pin methods save only the first this-many
     * entries of the list. It is public, so other code can read the same limit.
     */
    public static final int MAX_PINNED_CHANNELS_NO = 50;
    /**
     * Cap on the recent search term list saved by addSearchTerm.
     */
    private static final int MAX_SEARCH_TERMS_NO = 10;
    /**
     * Cap on the recent username list saved by addUsernameToList.
     */
    private static final int MAX_USERNAMES_NO = 10;
    /**
     * Log tag, the class's simple name, used by the debug message in getSourceSecret.
     */
    private static final String TAG = SharedPrefs.class.getSimpleName();
    /**
     * The single shared instance. It stays null until create runs, and each later create call
     * replaces it.
     */
    private static SharedPrefs sSharedPrefs;
    /**
     * Backing store for every getter and setter here; it is opened once in the constructor.
     */
    private SharedPreferences mPreferences;

    /**
     * Private, so instances come only from create.
     */
    private SharedPrefs(Context context) {
        // MODE_PRIVATE limits the preferences file to this app. The same file name must be kept,
        // or values stored earlier would no longer be found.
        mPreferences = context.getSharedPreferences("com.evdetec.shareprefs2351", Context.MODE_PRIVATE);
    }

    /**
     * Must run before any getInstance call. The context is used only to open the store in the
     * constructor and is not kept.
     */
    public static void create(Context applicationContext) {
        sSharedPrefs = new SharedPrefs(applicationContext);
    }

    /**
     * Returns null if create has not run yet, so every caller depends on create having been called
     * first.
     */
    public static SharedPrefs getInstance() {
        return sSharedPrefs;
    }

    /**
     * Order matters: all preserved values are read before the clear, because after it every key
     * falls back to its getter's default.
     */
    public void clearAll() {
        //keep some settings across the clear
        boolean isNewGuest = isNewGuest();
        int apiEnvPosition = getApiEnvironmentSelectedPosition();
        long dateOfInstall = getAppInstallDate();
        long dateOfLastOpen = getLastOpenAppDate();
        int openAppCounter = getOpenAppCounter();
        int openAppDailyCounter = getOpenAppDailyCounter();
        String lastLoggedUser = getLastLoggedUserName();
        String fbT = getFBT();

        //clear settings
        mPreferences.edit().clear().apply();

        //set those settings again
        if (!isNewGuest) {
            // The flag is written back as false only for a guest who had already passed the
            // welcome launch. For a new guest nothing is written, so isNewGuest keeps returning
            // its default true.
            setFirstWelcomeLaunch();
        }
        setApiEnvironmentSelectedPosition(apiEnvPosition);
        setAppInstallDate(dateOfInstall);
        setLastOpenAppDate(dateOfLastOpen);
        setOpenAppCounter(openAppCounter);
        setOpenAppDailyCounter(openAppDailyCounter);
        // Writes false to the first-session flag whatever it held before the clear, so
        // isFirstSession returns false after any clearAll.
        setFirstSession();
        // An unset name was read as the empty string, so after a clear the key holds "" rather
        // than being absent.
        setLastLoggedUserName(lastLoggedUser);
        // fbT is null when it was never set, and putString with null acts as remove under the
        // SharedPreferences editor contract, so a missing value stays missing.
        setFBT(fbT);
    }

    /**
     * The only writer of the new-guest flag shown here, and it only ever stores false.
     */
    public void setFirstWelcomeLaunch() {
        mPreferences.edit().putBoolean(AppSetting.NEW_GUEST.getSetting(), false).apply();
    }

    /**
     * Defaults to true, so a fresh install, or a store cleared while the guest was still new,
     * counts as a new guest.
     */
    public boolean isNewGuest() {
        return mPreferences.getBoolean(AppSetting.NEW_GUEST.getSetting(), true);
    }

    /**
     * Null when no key was stored.
     */
    public String getSourceKey() {
        return mPreferences.getString(AppSetting.SOURCE_KEY.getSetting(), null);
    }

    public void setSourceKey(String sourceKey) {
        mPreferences.edit().putString(AppSetting.SOURCE_KEY.getSetting(), sourceKey).apply();
    }

    /**
     * The debug log records only that the secret was read, never its value. Returns null when
     * unset.
     */
    public String getSourceSecret() {
        String secret = mPreferences.getString(AppSetting.SOURCE_SECRET.getSetting(), null);
        LogUtils.d(TAG, "API Secret loaded");
        return secret;
    }

    public void setSourceSecret(String sourceSecret) {
        mPreferences.edit().putString(AppSetting.SOURCE_SECRET.getSetting(), sourceSecret).apply();
    }

    /**
     * Defaults to false, so an empty store reads as logged out.
     */
    public boolean isLoggedIn() {
        return mPreferences.getBoolean(AppSetting.IS_LOGGED_IN.getSetting(), false);
    }

    public void setLoggedIn(boolean isLoggedIn) {
        mPreferences.edit().putBoolean(AppSetting.IS_LOGGED_IN.getSetting(), isLoggedIn).apply();
    }

    /**
     * Returns 0 when no offset has been stored.
     */
    public long getAPITimestampOffset() {
        return mPreferences.getLong(AppSetting.API_TIMESTAMP_OFFSET.getSetting(), 0);
    }

    public void setAPITimestampOffset(long timestampOffset) {
        mPreferences.edit().putLong(AppSetting.API_TIMESTAMP_OFFSET.getSetting(), timestampOffset).apply();
    }

    // username list
    public void addUsernameToList(String username) {
        // Gson builds a new ArrayList from the stored JSON, so the edits below reach the store
        // only through the write at the end.
        List<String> usernames = getUsernameList();
        // moving this username to top
        usernames.remove(username);
        // remove first drops an equal entry if there is one, so a repeated name moves to the front
        // instead of appearing twice. Example: with [b, a] stored, adding a gives [a, b], and
        // adding c gives [c, a, b].
        usernames.add(0, username);

        // Saves only the first MAX_USERNAMES_NO names. With ten already stored, adding an eleventh
        // distinct name drops the oldest one at the end.
        mPreferences.edit().putString(AppSetting.USERNAME_LIST.getSetting(),
                new Gson().toJson(usernames.subList(0, Math.min(usernames.size(), MAX_USERNAMES_NO)))).apply();
    }

    /**
     * The "[]" default makes an unset key parse to an empty list rather than null.
     */
    public List<String> getUsernameList() {
        return new Gson().fromJson(mPreferences.getString(AppSetting.USERNAME_LIST.getSetting(), "[]"),
                new TypeToken<List<String>>() {}.getType());
    }

    /**
     * Defaults to position 0 when nothing was chosen; clearAll carries this value across a clear.
     */
    public int getApiEnvironmentSelectedPosition() {
        return mPreferences.getInt(AppSetting.API_ENVIRONMENT_SELECTED_POSITION.getSetting(), 0);
    }

    public void setApiEnvironmentSelectedPosition(int position) {
        mPreferences.edit().putInt(AppSetting.API_ENVIRONMENT_SELECTED_POSITION.getSetting(), position).apply();
    }

    /**
     * A null user is logged to Crashlytics as a non-fatal IllegalStateException. The key is then
     * removed, since putString with null acts as remove, and getUser returns null afterwards.
     */
    public void setUser(User user) {
        if (user == null) {
            Crashlytics.logException(new IllegalStateException("SetUser with null user"));
            mPreferences.edit().putString(AppSetting.USER.getSetting(), null).apply();
        } else {
            // The same Exclude strategy filters fields in both directions, and getUser builds an
            // identical Gson, so fields skipped on write are also skipped on read.
            Exclude exclude = new Exclude();
            Gson gson = new GsonBuilder()
                    .addDeserializationExclusionStrategy(exclude)
                    .addSerializationExclusionStrategy(exclude)
                    .create();
            String userJsonString = gson.toJson(user);
            mPreferences.edit().putString(AppSetting.USER.getSetting(), userJsonString).apply();
        }
    }

    /**
     * Returns null when no user JSON is stored; otherwise it parses the JSON with the same
     * exclusion strategy that setUser used.
     */
    public User getUser() {
        User user = null;
        String userJsonString = mPreferences.getString(AppSetting.USER.getSetting(), null);
        if (userJsonString != null) {
            Exclude exclude = new Exclude();
            Gson gson = new GsonBuilder()
                    .addDeserializationExclusionStrategy(exclude)
                    .addSerializationExclusionStrategy(exclude)
                    .create();
            user = gson.fromJson(userJsonString, User.class);
        }
        return user;
    }

    // push notifications
    public void setReceivePushNotifications(boolean newState) {
        mPreferences.edit().putBoolean(AppSetting.RECEIVE_PUSH_NOTIFICATIONS.getSetting(), newState).apply();
    }

    /**
     * Defaults to true, so notifications count as on until set to false. The two mobile network
     * settings below also default to true.
     */
    public boolean getReceivePushNotifications() {
        return mPreferences.getBoolean(AppSetting.RECEIVE_PUSH_NOTIFICATIONS.getSetting(), true);
    }

    // play via mobile network
    public void setPlayViaMobileNetwork(boolean newState) {
        mPreferences.edit().putBoolean(AppSetting.PLAY_VIA_MOBILE_NETWORK.getSetting(), newState).apply();
    }

    public boolean getPlayViaMobileNetwork() {
        return mPreferences.getBoolean(AppSetting.PLAY_VIA_MOBILE_NETWORK.getSetting(), true);
    }

    // download via mobile network
    public void setDownloadViaMobileNetwork(boolean newState) {
        mPreferences.edit().putBoolean(AppSetting.DOWNLOAD_VIA_MOBILE_NETWORK.getSetting(), newState).apply();
    }

    public boolean getDownloadViaMobileNetwork() {
        return mPreferences.getBoolean(AppSetting.DOWNLOAD_VIA_MOBILE_NETWORK.getSetting(), true);
    }

    // offline mode
    public void setOfflineMode(boolean offlineMode) {
        mPreferences.edit().putBoolean(AppSetting.OFFLINE_MODE.getSetting(), offlineMode).apply();
    }

    /**
     * Defaults to false, so an empty store is not in offline mode.
     */
    public boolean getOfflineMode() {
        return mPreferences.getBoolean(AppSetting.OFFLINE_MODE.getSetting(), false);
    }

    // last playing queue
    public void setLastPlayingQueue(LinkedList<AudioClip> audioClips) {
        // Serialized with a plain Gson, without the Exclude strategy that the user object uses.
        mPreferences.edit().putString(AppSetting.LAST_PLAYING_QUEUE.getSetting(),
                new Gson().toJson(audioClips)).apply();
    }

    /**
     * Returns null when no queue was saved, because Gson returns null for a null JSON string, so
     * callers must check the result.
     */
    public LinkedList<AudioClip> getLastPlayingQueue() {
        Type type = new TypeToken<LinkedList<AudioClip>>() {
        }.getType();
        return new Gson().fromJson(mPreferences.getString(AppSetting.LAST_PLAYING_QUEUE.getSetting(), null), type);
    }

    // last playing position
    public void setLastPlayingPosition(int position) {
        mPreferences.edit().putInt(AppSetting.LAST_PLAYING_POSITION.getSetting(), position).apply();
    }

    /**
     * Returns 0 when no position was saved.
     */
    public int getLastPlayingPosition() {
        return mPreferences.getInt(AppSetting.LAST_PLAYING_POSITION.getSetting(), 0);
    }

    // open app counter
    public void setOpenAppCounter(int numberTimes) {
        mPreferences.edit().putInt(AppSetting.OPEN_APP_COUNTER.getSetting(), numberTimes).apply();
    }

    /**
     * Reads the current value through the getter (0 when absent) and writes it plus one, so the
     * first call on an empty store saves 1. apply updates the in-memory map at once, so
     * back-to-back increments each see the previous result.
     */
    public void incrementOpenAppCounter() {
        mPreferences.edit().putInt(AppSetting.OPEN_APP_COUNTER.getSetting(), getOpenAppCounter() + 1).apply();
    }

    public int getOpenAppCounter() {
        return mPreferences.getInt(AppSetting.OPEN_APP_COUNTER.getSetting(), 0);
    }

    // daily counter
    public void setOpenAppDailyCounter(int numberTimes) {
        mPreferences.edit().putInt(AppSetting.OPEN_APP_DAILY_COUNTER.getSetting(), numberTimes).apply();
    }

    /**
     * Uses the same read-plus-one step. There is no reset method; setOpenAppDailyCounter writes
     * any value the caller passes.
     */
    public void incrementOpenAppDailyCounter() {
        mPreferences.edit().putInt(AppSetting.OPEN_APP_DAILY_COUNTER.getSetting(), getOpenAppDailyCounter() + 1).apply();
    }

    public int getOpenAppDailyCounter() {
        return mPreferences.getInt(AppSetting.OPEN_APP_DAILY_COUNTER.getSetting(), 0);
    }

    // last app date
    public void setLastOpenAppDate(long date) {
        // Stores the long exactly as given. The getter returns 0 when unset, and clearAll keeps
        // this value.
        mPreferences.edit().putLong(AppSetting.DATE_LAST_OPEN.getSetting(), date).apply();
    }

    public long getLastOpenAppDate() {
        return mPreferences.getLong(AppSetting.DATE_LAST_OPEN.getSetting(), 0);
    }

    public void setAppInstallDate(long date) {
        mPreferences.edit().putLong(AppSetting.DATE_OF_INSTALL.getSetting(), date).apply();
    }

    /**
     * Returns 0 when no install date was stored.
     */
    public long getAppInstallDate() {
        return mPreferences.getLong(AppSetting.DATE_OF_INSTALL.getSetting(), 0);
    }

    // session related
    public void setFirstSession() {
        mPreferences.edit().putBoolean(AppSetting.IS_FIRST_SESSION.getSetting(), false).apply();
    }

    public boolean isFirstSession() {
        return mPreferences.getBoolean(AppSetting.IS_FIRST_SESSION.getSetting(), true);
    }

    // welcome screen
    public void incrementOpenWelcomeScreenCounter() {
        // Read plus one, starting from 0 on an empty store.
        mPreferences.edit().putInt(AppSetting.OPEN_WELCOME_SCREEN_COUNTER.getSetting(), getOpenWelcomeScreenCounter() + 1).apply();
    }

    public int getOpenWelcomeScreenCounter() {
        return mPreferences.getInt(AppSetting.OPEN_WELCOME_SCREEN_COUNTER.getSetting(), 0);
    }

    // categories screen
    public void setEnteredCategoriesScreenTime(long currentTime) {
        // Stores whatever long the caller passes, and the getter returns 0 before the first call.
        // The two screen-time pairs below work the same way.
        mPreferences.edit().putLong(AppSetting.ENTERED_CATEGORIES_SCREEN_TIME.getSetting(), currentTime).apply();
    }

    public long getEnteredCategoriesScreenTime() {
        return mPreferences.getLong(AppSetting.ENTERED_CATEGORIES_SCREEN_TIME.getSetting(), 0);
    }

    // more categories screen
    public void setEnteredMoreCategoriesScreenTime(long currentTime) {
        mPreferences.edit().putLong(AppSetting.ENTERED_MORE_CATEGORIES_SCREEN_TIME.getSetting(), currentTime).apply();
    }

    public long getEnteredMoreCategoriesScreenTime() {
        return mPreferences.getLong(AppSetting.ENTERED_MORE_CATEGORIES_SCREEN_TIME.getSetting(), 0);
    }

    // follows screen
    public void setEnteredFollowsScreenTime(long currentTime) {
        mPreferences.edit().putLong(AppSetting.ENTERED_FOLLOWS_SCREEN_TIME.getSetting(), currentTime).apply();
    }

    public long getEnteredFollowsScreenTime() {
        return mPreferences.getLong(AppSetting.ENTERED_FOLLOWS_SCREEN_TIME.getSetting(), 0);
    }

    // last play date
    public void setLastPlayDate(long date) {
        mPreferences.edit().putLong(AppSetting.DATE_LAST_PLAY.getSetting(), date).apply();
    }

    /**
     * Returns 0 until a date has been set.
     */
    public long getLastPlayDate() {
        return mPreferences.getLong(AppSetting.DATE_LAST_PLAY.getSetting(), 0);
    }

    // play counter
    public void incrementPlayCounter() {
        mPreferences.edit().putInt(AppSetting.PLAY_COUNTER.getSetting(), getPlayCounter() + 1).apply();
    }

    public int getPlayCounter() {
        return mPreferences.getInt(AppSetting.PLAY_COUNTER.getSetting(), 0);
    }

    // session play counter
    public void resetSessionPlayCounter() {
        // The session play counter is reset by writing 0. Its increment and getter follow the
        // read-plus-one pattern, and the daily and weekly counters below work the same way.
        mPreferences.edit().putInt(AppSetting.SESSION_PLAY_COUNTER.getSetting(), 0).apply();
    }

    public void incrementSessionPlayCounter() {
        mPreferences.edit().putInt(AppSetting.SESSION_PLAY_COUNTER.getSetting(), getSessionPlayCounter() + 1).apply();
    }

    public int getSessionPlayCounter() {
        return mPreferences.getInt(AppSetting.SESSION_PLAY_COUNTER.getSetting(), 0);
    }

    // daily play counter
    public void resetDailyPlayCounter() {
        mPreferences.edit().putInt(AppSetting.DAILY_PLAY_COUNTER.getSetting(), 0).apply();
    }

    public void incrementDailyPlayCounter() {
        mPreferences.edit().putInt(AppSetting.DAILY_PLAY_COUNTER.getSetting(), getDailyPlayCounter() + 1).apply();
    }

    public int getDailyPlayCounter() {
        return mPreferences.getInt(AppSetting.DAILY_PLAY_COUNTER.getSetting(), 0);
    }

    // weekly play counter
    public void resetWeeklyPlayCounter() {
        mPreferences.edit().putInt(AppSetting.WEEKLY_PLAY_COUNTER.getSetting(), 0).apply();
    }

    public void incrementWeeklyPlayCounter() {
        mPreferences.edit().putInt(AppSetting.WEEKLY_PLAY_COUNTER.getSetting(), getWeeklyPlayCounter() + 1).apply();
    }

    public int getWeeklyPlayCounter() {
        return mPreferences.getInt(AppSetting.WEEKLY_PLAY_COUNTER.getSetting(), 0);
    }

    // favourite clicks counter
    public void incrementFavouriteCounter() {
        mPreferences.edit().putInt(AppSetting.FAVOURITE_COUNTER.getSetting(), getFavouriteCounter() + 1).apply();
    }

    public int getFavouriteCounter() {
        return mPreferences.getInt(AppSetting.FAVOURITE_COUNTER.getSetting(), 0);
    }

    // remind later
    public void setRemindLaterToFalse() {
        // A one-way switch: the flag defaults to true, and this method can only set it to false.
        mPreferences.edit().putBoolean(AppSetting.REMIND_LATER.getSetting(), false).apply();
    }

    public boolean getRemindLater() {
        return mPreferences.getBoolean(AppSetting.REMIND_LATER.getSetting(), true);
    }

    public void setRemindLaterTime(long time) {
        mPreferences.edit().putLong(AppSetting.REMIND_LATER_TIME.getSetting(), time).apply();
    }

    /**
     * Returns 0 when no time was stored.
     */
    public long getRemindLaterTime() {
        return mPreferences.getLong(AppSetting.REMIND_LATER_TIME.getSetting(), 0);
    }

    // save user channels
    public void setUserMembershipChannels(ArrayList<UserMembershipChannel> userMembershipChannels) {
        // A null list is written as the JSON string "null", which parses back to null.
        mPreferences.edit().putString(AppSetting.USER_MEMBERSHIP_CHANNEL_INFO.getSetting(),
                new Gson().toJson(userMembershipChannels)).apply();
    }

    /**
     * Returns null when nothing was stored.
     */
    public ArrayList<UserMembershipChannel> getUserMembershipChannels() {
        Type type = new TypeToken<ArrayList<UserMembershipChannel>>() {
        }.getType();
        return new Gson().fromJson(mPreferences.getString(AppSetting.USER_MEMBERSHIP_CHANNEL_INFO.getSetting(), null), type);
    }

    // search clicks counter
    public void incrementSearchCounter() {
        mPreferences.edit().putInt(AppSetting.SEARCH_COUNTER.getSetting(), getSearchCounter() + 1).apply();
    }

    public int getSearchCounter() {
        return mPreferences.getInt(AppSetting.SEARCH_COUNTER.getSetting(), 0);
    }

    // search list
    public void addSearchTerm(String username) {
        // Uses the same move-to-front and cap as addUsernameToList, with MAX_SEARCH_TERMS_NO as
        // the limit; the argument is the search term.
        List<String> searchTerms = getSearchTermList();
        // moving this search term to top
        searchTerms.remove(username);
        searchTerms.add(0, username);

        mPreferences.edit().putString(AppSetting.SEARCH_TERMS.getSetting(),
                new Gson().toJson(searchTerms.subList(0, Math.min(searchTerms.size(), MAX_SEARCH_TERMS_NO)))).apply();
    }

    /**
     * Returns an empty list when unset, because of the "[]" default.
     */
    public List<String> getSearchTermList() {
        return new Gson().fromJson(mPreferences.getString(AppSetting.SEARCH_TERMS.getSetting(), "[]"),
                new TypeToken<List<String>>() {}.getType());
    }

    public void clearSearchTermList() {
        // Writes an empty JSON array instead of removing the key, so getSearchTermList parses an
        // empty list either way.
        mPreferences.edit().putString(AppSetting.SEARCH_TERMS.getSetting(), "[]").apply();
    }

    // on boarding finished
    public void setOnBoardingFinished(boolean onBoardingFinished) {
        mPreferences.edit().putBoolean(AppSetting.ON_BOARDING_FINISHED.getSetting(), onBoardingFinished).apply();
    }

    public boolean getOnBoardingFinished() {
        // Defaults to false.
        return mPreferences.getBoolean(AppSetting.ON_BOARDING_FINISHED.getSetting(), false);
    }


    //resume Previous Session content
    public void setResumePreviousSessionContent(boolean resumeContent) {
        mPreferences.edit().putBoolean(AppSetting.RESUME_PREVIOUS_SESSION_CONTENT.getSetting(), resumeContent).apply();
    }

    public boolean getResumePreviousSessionContent() {
        // Defaults to true.
        return mPreferences.getBoolean(AppSetting.RESUME_PREVIOUS_SESSION_CONTENT.getSetting(), true);
    }

    // last logged username
    public void setLastLoggedUserName(String username) {
        mPreferences.edit().putString(AppSetting.LAST_LOGGED_USERNAME.getSetting(), username).apply();
    }

    public String getLastLoggedUserName() {
        // Returns the empty string, not null, when unset.
        return mPreferences.getString(AppSetting.LAST_LOGGED_USERNAME.getSetting(), "");
    }

    //  Follow channel counter
    public void incrementFollowChannelCounter() {
        // The follow and unfollow counters below all use the read-plus-one increment and have no
        // reset.
        mPreferences.edit().putInt(AppSetting.FOLLOW_CHANNEL_COUNTER.getSetting(), getFollowChannelCounter() + 1).apply();
    }

    public int getFollowChannelCounter() {
        return mPreferences.getInt(AppSetting.FOLLOW_CHANNEL_COUNTER.getSetting(), 0);
    }


    // UnFollow channel counter
    public void incrementUnFollowChannelCounter() {
        mPreferences.edit().putInt(AppSetting.UNFOLLOW_CHANNEL_COUNTER.getSetting(), getUnFollowChannelCounter() + 1).apply();
    }

    public int getUnFollowChannelCounter() {
        return mPreferences.getInt(AppSetting.UNFOLLOW_CHANNEL_COUNTER.getSetting(), 0);
    }

    //  Follow user counter
    public void incrementFollowUserCounter() {
        mPreferences.edit().putInt(AppSetting.FOLLOW_USER_COUNTER.getSetting(), getFollowUserCounter() + 1).apply();
    }

    public int getFollowUserCounter() {
        return mPreferences.getInt(AppSetting.FOLLOW_USER_COUNTER.getSetting(), 0);
    }

    // UnFollow user counter
    public void incrementUnFollowUserCounter() {
        mPreferences.edit().putInt(AppSetting.UNFOLLOW_USER_COUNTER.getSetting(), getUnFollowUserCounter() + 1).apply();
    }

    public int getUnFollowUserCounter() {
        return mPreferences.getInt(AppSetting.UNFOLLOW_USER_COUNTER.getSetting(), 0);
    }

    //  Download counter
    public void incrementDownloadCounter() {
        mPreferences.edit().putInt(AppSetting.DOWNLOAD_COUNTER.getSetting(), getDownloadCounter() + 1).apply();
    }

    public int getDownloadCounter() {
        return mPreferences.getInt(AppSetting.DOWNLOAD_COUNTER.getSetting(), 0);
    }

    //  Share counter count
    public void incrementShareContentCounter() {
        mPreferences.edit().putInt(AppSetting.SHARE_CONTENT_COUNTER.getSetting(), getShareContentCounter() + 1).apply();
    }

    public int getShareContentCounter() {
        return mPreferences.getInt(AppSetting.SHARE_CONTENT_COUNTER.getSetting(), 0);
    }

    //  Share channel counter count
    public void incrementShareChannelCounter() {
        mPreferences.edit().putInt(AppSetting.SHARE_CHANNEL_COUNTER.getSetting(), getShareChannelCounter() + 1).apply();
    }

    public int getShareChannelCounter() {
        return mPreferences.getInt(AppSetting.SHARE_CHANNEL_COUNTER.getSetting(), 0);
    }

    //  Share user counter count
    public void incrementShareUserCounter() {
        mPreferences.edit().putInt(AppSetting.SHARE_USER_COUNTER.getSetting(), getShareUserCounter() + 1).apply();
    }

    public int getShareUserCounter() {
        return mPreferences.getInt(AppSetting.SHARE_USER_COUNTER.getSetting(), 0);
    }

    // quick preferences for promos
    public void setPromos(ArrayList<HomeScreenPost> homeScreenPosts) {
        // Stored with a plain Gson, and getPromos returns null until this has run. Recommendations
        // and promo channels below behave the same way.
        mPreferences.edit().putString(AppSetting.PROMOS.getSetting(), new Gson().toJson(homeScreenPosts)).apply();
    }

    public ArrayList<HomeScreenPost> getPromos() {
        Type type = new TypeToken<ArrayList<HomeScreenPost>>() {
        }.getType();
        return new Gson().fromJson(mPreferences.getString(AppSetting.PROMOS.getSetting(), null), type);
    }

    // quick preferences for recommendations
    public void setRecommendations(ArrayList<HomeScreenPost> homeScreenPosts) {
        mPreferences.edit().putString(AppSetting.RECOMMENDATIONS.getSetting(), new Gson().toJson(homeScreenPosts)).apply();
    }

    public ArrayList<HomeScreenPost> getRecommendations() {
        Type type = new TypeToken<ArrayList<HomeScreenPost>>() {
        }.getType();
        return new Gson().fromJson(mPreferences.getString(AppSetting.RECOMMENDATIONS.getSetting(), null), type);
    }

    // quick preferences for promo channels
    public void setPromosChannels(ArrayList<Channel> promoChannels) {
        mPreferences.edit().putString(AppSetting.PROMO_CHANNELS.getSetting(), new Gson().toJson(promoChannels)).apply();
    }

    public ArrayList<Channel> getPromosChannels() {
        Type type = new TypeToken<ArrayList<Channel>>() {
        }.getType();
        return new Gson().fromJson(mPreferences.getString(AppSetting.PROMO_CHANNELS.getSetting(), null), type);
    }

    // deep link request counter
    public void incrementDeepLinkRequestCounter() {
        // Each deep link counter below has its own key and uses the same read-plus-one increment.
        mPreferences.edit().putInt(AppSetting.DEEP_LINK_REQUEST_COUNTER.getSetting(), getDeepLinkRequestCounter() + 1).apply();
    }

    public int getDeepLinkRequestCounter() {
        return mPreferences.getInt(AppSetting.DEEP_LINK_REQUEST_COUNTER.getSetting(), 0);
    }

    // deep link post request counter
    public void incrementDeepLinkPostRequestCounter() {
        mPreferences.edit().putInt(AppSetting.DEEP_LINK_POST_REQUEST.getSetting(), getDeepLinkPostRequestCounter() + 1).apply();
    }

    public int getDeepLinkPostRequestCounter() {
        return mPreferences.getInt(AppSetting.DEEP_LINK_POST_REQUEST.getSetting(), 0);
    }

    // deep link channel request counter
    public void incrementDeepLinkChannelRequestrCounter() {
        mPreferences.edit().putInt(AppSetting.DEEP_LINK_CHANNEL_REQUEST.getSetting(), getDeepLinkChannelRequestCounter() + 1).apply();
    }

    public int getDeepLinkChannelRequestCounter() {
        return mPreferences.getInt(AppSetting.DEEP_LINK_CHANNEL_REQUEST.getSetting(), 0);
    }


    // deep link user request counter
    public void incrementDeepLinkUserRequestCounter() {
        mPreferences.edit().putInt(AppSetting.DEEP_LINK_USER_REQUEST.getSetting(), getDeepLinkUserRequestCounter() + 1).apply();
    }

    public int getDeepLinkUserRequestCounter() {
        return mPreferences.getInt(AppSetting.DEEP_LINK_USER_REQUEST.getSetting(), 0);
    }

    // deep link playlist request counter
    public void incrementDeepLinkPlaylistRequestrCounter() {
        mPreferences.edit().putInt(AppSetting.DEEP_LINK_PLAYLIST_REQUEST.getSetting(), getDeepLinkPlaylistRequestCounter() + 1).apply();
    }

    public int getDeepLinkPlaylistRequestCounter() {
        return mPreferences.getInt(AppSetting.DEEP_LINK_PLAYLIST_REQUEST.getSetting(), 0);
    }

    // Version code
    public void setVersionCode(int versionCode) {
        mPreferences.edit().putInt(AppSetting.VERSION_CODE.getSetting(), versionCode).apply();
    }

    public int getVersionCode() {
        // Falls back to 44 when no version code has been stored.
        return mPreferences.getInt(AppSetting.VERSION_CODE.getSetting(), 44);
    }

    // Update counter
    public void incrementUpdateCounter() {
        // Read plus one, starting from 0.
        mPreferences.edit().putInt(AppSetting.UPDATE_COUNTER.getSetting(), getUpdateCounter() + 1).apply();
    }

    public int getUpdateCounter() {
        return mPreferences.getInt(AppSetting.UPDATE_COUNTER.getSetting(), 0);
    }

    // session search counter
    public void resetSessionSearchCounter() {
        // The session search counter is reset by writing 0. The session home play and
        // go-to-channel counters below follow the same reset and increment pattern.
        mPreferences.edit().putInt(AppSetting.SESSION_SEARCH_COUNTER.getSetting(), 0).apply();
    }

    public void incrementSessionSearchCounter() {
        mPreferences.edit().putInt(AppSetting.SESSION_SEARCH_COUNTER.getSetting(), getSessionSearchCounter() + 1).apply();
    }

    public int getSessionSearchCounter() {
        return mPreferences.getInt(AppSetting.SESSION_SEARCH_COUNTER.getSetting(), 0);
    }

    // session home play counter
    public void resetSessionHomePlayCounter() {
        mPreferences.edit().putInt(AppSetting.SESSION_HOME_PLAY_COUNTER.getSetting(), 0).apply();
    }

    public void incrementSessionHomePlayCounter() {
        mPreferences.edit().putInt(AppSetting.SESSION_HOME_PLAY_COUNTER.getSetting(), getSessionHomePlayCounter() + 1).apply();
    }

    public int getSessionHomePlayCounter() {
        return mPreferences.getInt(AppSetting.SESSION_HOME_PLAY_COUNTER.getSetting(), 0);
    }

    // session go to channel counter
    public void resetSessionHomeGoToChannelCounter() {
        mPreferences.edit().putInt(AppSetting.SESSION_HOME_GO_TO_CHANNEL_COUNTER.getSetting(), 0).apply();
    }

    public void incrementSessionHomeGoToChannelCounter() {
        mPreferences.edit().putInt(AppSetting.SESSION_HOME_GO_TO_CHANNEL_COUNTER.getSetting(), getSessionHomeGoToChannelCounter() + 1).apply();
    }

    public int getSessionHomeGoToChannelCounter() {
        return mPreferences.getInt(AppSetting.SESSION_HOME_GO_TO_CHANNEL_COUNTER.getSetting(), 0);
    }

    // Player opened?
    public void setPlayerAsOpened() {
        // A one-way flag: this sets it to true, and nothing here sets it back to false. It
        // defaults to false.
        mPreferences.edit().putBoolean(AppSetting.HAS_PLAYER_OPENED.getSetting(), true).apply();
    }

    public boolean hasPlayerOpened() {
        return mPreferences.getBoolean(AppSetting.HAS_PLAYER_OPENED.getSetting(), false);
    }

    // regions
    public void setRegions(ArrayList<Region> regions) {
        // A null list is ignored, so the regions stored earlier stay in place.
        if (regions != null) {
            mPreferences.edit().putString(AppSetting.REGIONS.getSetting(),
                    new Gson().toJson(regions)).apply();
        }
    }

    public ArrayList<Region> getRegions() {
        Type type = new TypeToken<ArrayList<Region>>() {
        }.getType();
        // Returns null until setRegions has stored a list.
        return new Gson().fromJson(mPreferences.getString(AppSetting.REGIONS.getSetting(), null), type);
    }

    // seconds of offline play
    public void setSecondsPlayedOffline(int setSecondsPlayedOffline) {
        // Overwrites the stored total; there is no increment, so the caller passes the full count.
        mPreferences.edit().putInt(AppSetting.SECONDS_PLAYED_OFFLINE.getSetting(), setSecondsPlayedOffline).apply();
    }

    public int getSecondsPlayedOffline() {
        return mPreferences.getInt(AppSetting.SECONDS_PLAYED_OFFLINE.getSetting(), 0);
    }

    // comment counter
    public void incrementCommentContentCounter() {
        mPreferences.edit().putInt(AppSetting.COMMENT_CONTENT_COUNTER.getSetting(), getCommentContentCounter() + 1).apply();
    }

    public int getCommentContentCounter() {
        return mPreferences.getInt(AppSetting.COMMENT_CONTENT_COUNTER.getSetting(), 0);
    }


    // request play while offline counter
    public void incrementPlayRequestsWhileOfflineCounter() {
        // Unlike most counters here, this one has a reset method below.
        mPreferences.edit().putInt(AppSetting.REQUEST_PLAY_WHILE_OFFLINE_COUNTER.getSetting(), getPlayRequestsWhileOfflineCounter() + 1).apply();
    }

    public int getPlayRequestsWhileOfflineCounter() {
        return mPreferences.getInt(AppSetting.REQUEST_PLAY_WHILE_OFFLINE_COUNTER.getSetting(), 0);
    }

    public void resetPlayRequestsWhileOfflineCounter() {
        mPreferences.edit().putInt(AppSetting.REQUEST_PLAY_WHILE_OFFLINE_COUNTER.getSetting(), 0).apply();
    }

    //first open app with content controls
    public void setFirstOpenAppWithContent(boolean resumeContent) {
        mPreferences.edit().putBoolean(AppSetting.FIRST_OPEN_APP_WITH_CONTENT.getSetting(), resumeContent).apply();
    }

    public boolean getFirstOpenAppWithContent() {
        // Defaults to true.
        return mPreferences.getBoolean(AppSetting.FIRST_OPEN_APP_WITH_CONTENT.getSetting(), true);
    }

    // rate us dialog counter times presented
    public void incrementRateUsDialogCounter() {
        // Read plus one, starting from 0.
        mPreferences.edit().putInt(AppSetting.RATE_US_DIALOG_COUNTER.getSetting(), getRateUsDialogCounter() + 1).apply();
    }

    public int getRateUsDialogCounter() {
        return mPreferences.getInt(AppSetting.RATE_US_DIALOG_COUNTER.getSetting(), 0);
    }

    // pinned channel list
    public void addChannelToPinList(HomeScreenChannel pinnedChannel) {
        // getChannelPinnedList returns a new list, so the edits below reach the store only through
        // the write.
        List<HomeScreenChannel> pinnedChannels = getChannelPinnedList();
        // moving this channel to top
        pinnedChannels.remove(pinnedChannel);
        // List.remove finds an existing pin with HomeScreenChannel's equals, so what counts as the
        // same channel depends on that type. A match is moved to the front.
        pinnedChannels.add(0, pinnedChannel);

        // Keeps at most MAX_PINNED_CHANNELS_NO entries. With 50 stored, pinning a new channel
        // drops the last one.
        mPreferences.edit().putString(AppSetting.PINNED_CHANNELS_LIST.getSetting(),
                new Gson().toJson(pinnedChannels.subList(0, Math.min(pinnedChannels.size(), MAX_PINNED_CHANNELS_NO))))
                .apply();
    }

    /**
     * Removes the first equal entry if there is one; with no match the list is rewritten
     * unchanged. The cap only trims a stored list that is already longer than the limit.
     */
    public void removeChannelFromPinList(HomeScreenChannel pinnedChannel) {
        List<HomeScreenChannel> pinnedChannels = getChannelPinnedList();
        // removing this channel
        pinnedChannels.remove(pinnedChannel);

        mPreferences.edit().putString(AppSetting.PINNED_CHANNELS_LIST.getSetting(),
                new Gson().toJson(pinnedChannels.subList(0, Math.min(pinnedChannels.size(), MAX_PINNED_CHANNELS_NO))))
                .apply();
    }


    public ArrayList<HomeScreenChannel> getChannelPinnedList() {
        // Returns an empty list when unset, because of the "[]" default.
        return new Gson().fromJson(mPreferences.getString(AppSetting.PINNED_CHANNELS_LIST.getSetting(), "[]"),
                new TypeToken<ArrayList<HomeScreenChannel>>() {}.getType()
        );
    }

    // home play counter
    public void incrementHomePlayCounter() {
        // Read plus one. The promo and recommendation play counters below work the same way.
        mPreferences.edit().putInt(AppSetting.HOME_PLAY_COUNTER.getSetting(), getHomePlayCounter() + 1).apply();
    }

    public int getHomePlayCounter() {
        return mPreferences.getInt(AppSetting.HOME_PLAY_COUNTER.getSetting(), 0);
    }

    //  promo play
    public void incrementHomePlayPromosCounter() {
        mPreferences.edit().putInt(AppSetting.HOME_PLAY_PROMOS_COUNTER.getSetting(), getHomePlayPromosCounter() + 1).apply();
    }

    public int getHomePlayPromosCounter() {
        return mPreferences.getInt(AppSetting.HOME_PLAY_PROMOS_COUNTER.getSetting(), 0);
    }

    //  recommendations play
    public void incrementHomePlayRecommendationsCounter() {
        mPreferences.edit().putInt(AppSetting.HOME_PLAY_RECOMMENDATIONS_COUNTER.getSetting(), getHomePlayRecommendationsCounter() + 1).apply();
    }

    public int getHomePlayRecommendationsCounter() {
        return mPreferences.getInt(AppSetting.HOME_PLAY_RECOMMENDATIONS_COUNTER.getSetting(), 0);
    }

    // stop playback on unplug jack
    public void setStopPlaybackOnUnplugJack(boolean stopPlaybackOnUnplugJack) {
        mPreferences.edit().putBoolean(AppSetting.STOP_PLAYBACK_ON_UNPLUG_HEADSET.getSetting(), stopPlaybackOnUnplugJack).apply();
    }

    public boolean getStopPlaybackOnUnplugJack() {
        // Defaults to true, so playback stops when the headset is unplugged unless this is set to
        // false.
        return mPreferences.getBoolean(AppSetting.STOP_PLAYBACK_ON_UNPLUG_HEADSET.getSetting(), true);
    }


    // show tips
    public void setShowTips(boolean showTips) {
        mPreferences.edit().putBoolean(AppSetting.SHOW_TIPS.getSetting(), showTips).apply();
    }

    public boolean getShowTips() {
        // Defaults to true.
        return mPreferences.getBoolean(AppSetting.SHOW_TIPS.getSetting(), true);
    }

    // FBT id
    public String getFBT() {
        // Returns null when unset. clearAll preserves this value across a clear.
        return mPreferences.getString(AppSetting.FBT.getSetting(), null);
    }

    public void setFBT(String fbt) {
        mPreferences.edit().putString(AppSetting.FBT.getSetting(), fbt).apply();
    }

}
