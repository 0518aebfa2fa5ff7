/*
 * Persists app usage data in the preferences file named by AppUsageSetting.PREFS_FILE through one
 * shared instance, which create must build from a Context before getInstance returns anything but
 * null. Counters are ints that are read, incremented and written back. Lists of clip ids, author
 * names, channel names and HomeScreenChannel objects are kept as JSON strings that Gson decodes
 * into a fresh list on each read and re-encodes after each change. Every write goes through apply,
 * which updates the in-memory preferences at once and writes to disk later. clearAll wipes the
 * whole file except the two download lists.
 */
package com.evdetec;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdetec.api.datatype.HomeScreenChannel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for SharedPreferences <code>AppUsageSetting.PREFS_FILE</code>.
 * Stores app usage counters
 */
public class AppUsageSharedPrefs {

    /**
     * The shared instance; it stays null until create runs, and a later create call replaces it
     * with a new object.
     */
    private static AppUsageSharedPrefs sAppUsageSharedPrefs;
    private static final String TAG = AppUsageSharedPrefs.class.getSimpleName();
    /**
     * Cap used by addToRecentlyPlayedChannelsList; with 6, adding a seventh distinct channel drops
     * the oldest one from the end.
     */
    private static final int MAX_RECENTLY_PLAYED_CHANNELS_NO = 6;


    /**
     * Backing store for every AppUsageSetting key; all reads and writes in this class go through
     * it.
     */
    private SharedPreferences mPreferences;

    private AppUsageSharedPrefs(Context context) {
        mPreferences = context.getSharedPreferences(AppUsageSetting.PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Must run before getInstance is used; the Context serves only to open the preferences file,
     * and the instance keeps the SharedPreferences, not the Context.
     */
    public static void create(Context context) {
        sAppUsageSharedPrefs = new AppUsageSharedPrefs(context);
    }

    public static AppUsageSharedPrefs getInstance() {
        return sAppUsageSharedPrefs;
    }

    /**
     * Both download lists are read first because clear discards them too. The clear is applied
     * before the two lists are written back, so downloaded and in-progress clip ids survive while
     * every other counter, list and flag returns to its default.
     */
    public void clearAll() {
        List<Long> listOfDownloadedItems = getDownloadedAudioClipsList();
        List<Long> listOfItemsBeingsDownloaded = getAudioClipsBeingDownloadedList();
        mPreferences.edit().clear().apply();
        mPreferences.edit().putString(AppUsageSetting.DOWNLOADED_AUDIO_CLIPS.getSetting(), new Gson().toJson(listOfDownloadedItems)).apply(); //Remember the downloaded list
        mPreferences.edit().putString(AppUsageSetting.AUDIO_CLIPS_BEING_DOWNLOADED.getSetting(), new Gson().toJson(listOfItemsBeingsDownloaded)).apply(); //Remember the list being downloaded
    }

    /**
     * Adds one to the stored week count, starting from 0 when the key is absent;
     * resetWeekConsumedTimeCounter sets it back to 0 while the total count keeps growing.
     */
    public void incrementWeekConsumedTimeCounter() {
        mPreferences.edit().putInt(AppUsageSetting.WEEK_PLAYED_TIME.getSetting(), getWeekConsumedTimeCounter() + 1).apply();
    }

    public int getWeekConsumedTimeCounter() {
        return mPreferences.getInt(AppUsageSetting.WEEK_PLAYED_TIME.getSetting(), 0);
    }

    public void resetWeekConsumedTimeCounter() {
        mPreferences.edit().putInt(AppUsageSetting.WEEK_PLAYED_TIME.getSetting(), 0).apply();
    }

    public void incrementTotalConsumedTimeCounter() {
        mPreferences.edit().putInt(AppUsageSetting.TOTAL_PLAYED_TIME.getSetting(), getTotalConsumedTimeCounter() + 1).apply();
    }

    public int getTotalConsumedTimeCounter() {
        return mPreferences.getInt(AppUsageSetting.TOTAL_PLAYED_TIME.getSetting(), 0);
    }

    /**
     * Decodes the whole stored list on each call; the long id is boxed to Long so it can match the
     * stored entries.
     */
    public boolean onFavouriteList(long audioClipId) {
        List<Long> listOfFavouritedItems = getFavouriteList();
        return listOfFavouritedItems.contains(audioClipId);
    }

    /**
     * Writes only when the id is present, so removing an absent id leaves storage untouched;
     * Long.valueOf makes remove match by value rather than by list position.
     */
    public void removeFromFavouriteList(long audioClipId) {
        List<Long> listOfFavouritedItems = getFavouriteList();
        if (listOfFavouritedItems.contains(audioClipId)) {
            listOfFavouritedItems.remove(Long.valueOf(audioClipId));
            mPreferences.edit().putString(AppUsageSetting.OFFLINE_FAVOURITED_ITEMS.getSetting(), new Gson().toJson(listOfFavouritedItems)).apply();
        }
    }

    /**
     * Appends only ids not already present, so calling this twice with 42 stores 42 once.
     */
    public void addToFavouriteList(long audioClipId) {
        List<Long> listOfFavouritedItems = getFavouriteList();
        if (!listOfFavouritedItems.contains(audioClipId)) {
            listOfFavouritedItems.add(audioClipId);
            mPreferences.edit().putString(AppUsageSetting.OFFLINE_FAVOURITED_ITEMS.getSetting(), new Gson().toJson(listOfFavouritedItems)).apply();
        }
    }

    /**
     * Returns a new list decoded from JSON, or an empty list when nothing is stored; changing it
     * does not change storage until an add or remove method writes it back.
     */
    public List<Long> getFavouriteList() {
        return new Gson().fromJson(mPreferences.getString(AppUsageSetting.OFFLINE_FAVOURITED_ITEMS.getSetting(), "[]"), new TypeToken<List<Long>>() {
        }.getType());
    }

    public boolean onUnFavouriteList(long audioClipId) {
        List<Long> listOfUnFavouritedItems = getUnFavouriteList();
        return listOfUnFavouritedItems.contains(audioClipId);
    }

    public void removeFromUnFavouriteList(long audioClipId) {
        List<Long> listOfUnFavouritedItems = getUnFavouriteList();
        if (listOfUnFavouritedItems.contains(audioClipId)) {
            listOfUnFavouritedItems.remove(Long.valueOf(audioClipId));
            mPreferences.edit().putString(AppUsageSetting.OFFLINE_UNFAVOURITED_ITEMS.getSetting(), new Gson().toJson(listOfUnFavouritedItems)).apply();
        }
    }

    /**
     * Works like addToFavouriteList but under a separate key; adding an id here does not remove it
     * from the favourite list.
     */
    public void addToUnFavouriteList(long audioClipId) {
        List<Long> listOfUnFavouritedItems = getUnFavouriteList();
        if (!listOfUnFavouritedItems.contains(audioClipId)) {
            listOfUnFavouritedItems.add(audioClipId);
            mPreferences.edit().putString(AppUsageSetting.OFFLINE_UNFAVOURITED_ITEMS.getSetting(), new Gson().toJson(listOfUnFavouritedItems)).apply();
        }
    }

    public List<Long> getUnFavouriteList() {
        return new Gson().fromJson(mPreferences.getString(AppUsageSetting.OFFLINE_UNFAVOURITED_ITEMS.getSetting(), "[]"), new TypeToken<List<Long>>() {
        }.getType());
    }

    /**
     * Keeps each author name once, compared with String equality, so names differing only in case
     * become separate entries.
     */
    public void addToPlayedAuthorsList(String authorName) {
        List<String> listOfPlayedAuthors = getPlayedAuthorsList();
        if (!listOfPlayedAuthors.contains(authorName)) {
            listOfPlayedAuthors.add(authorName);
            mPreferences.edit().putString(AppUsageSetting.PLAYED_AUTHORS.getSetting(), new Gson().toJson(listOfPlayedAuthors)).apply();
        }
    }

    public List<String> getPlayedAuthorsList() {
        return new Gson().fromJson(mPreferences.getString(AppUsageSetting.PLAYED_AUTHORS.getSetting(), "[]"), new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Stores the JSON for an empty list rather than removing the key, so getPlayedAuthorsList then
     * returns an empty list.
     */
    public void clearPlayedAuthorsList() {
        mPreferences.edit().putString(AppUsageSetting.PLAYED_AUTHORS.getSetting(), "[]").apply();
    }

    public void incrementNumberOfPostsFavouritedCounter() {
        mPreferences.edit().putInt(AppUsageSetting.NUMBER_OF_POST_FAVOURITED.getSetting(), getNumberOfPostsFavouritedCounter() + 1).apply();
    }

    public int getNumberOfPostsFavouritedCounter() {
        return mPreferences.getInt(AppUsageSetting.NUMBER_OF_POST_FAVOURITED.getSetting(), 0);
    }

    public void resetNumberOfPostsFavouritedCounter() {
        mPreferences.edit().putInt(AppUsageSetting.NUMBER_OF_POST_FAVOURITED.getSetting(), 0).apply();
    }

    /**
     * Along with the being-downloaded list, this is one of the two keys kept by clearAll.
     */
    public List<Long> getDownloadedAudioClipsList() {
        return new Gson().fromJson(mPreferences.getString(AppUsageSetting.DOWNLOADED_AUDIO_CLIPS.getSetting(), "[]"), new TypeToken<List<Long>>() {
        }.getType());
    }

    public void addToDownloadedAudioClipsList(long audioClipId) {
        List<Long> downloadedAudioClipsList = getDownloadedAudioClipsList();
        if (!downloadedAudioClipsList.contains(audioClipId)) {
            downloadedAudioClipsList.add(audioClipId);
            mPreferences.edit().putString(AppUsageSetting.DOWNLOADED_AUDIO_CLIPS.getSetting(), new Gson().toJson(downloadedAudioClipsList)).apply();
        }
    }

    public void removeFromDownloadedAudioClipsList(long audioClipId) {
        List<Long> downloadedAudioClipsList = getDownloadedAudioClipsList();
        if (downloadedAudioClipsList.contains(audioClipId)) {
            downloadedAudioClipsList.remove(Long.valueOf(audioClipId));
            mPreferences.edit().putString(AppUsageSetting.DOWNLOADED_AUDIO_CLIPS.getSetting(), new Gson().toJson(downloadedAudioClipsList)).apply();
        }
    }

    public List<Long> getAudioClipsBeingDownloadedList() {
        return new Gson().fromJson(mPreferences.getString(AppUsageSetting.AUDIO_CLIPS_BEING_DOWNLOADED.getSetting(), "[]"), new TypeToken<List<Long>>() {
        }.getType());
    }

    /**
     * This list and the downloaded list are separate, so moving an id from one to the other takes
     * a remove here and an add there.
     */
    public void addToAudioClipsBeingDownloadedList(long audioClipId) {
        List<Long> audioClipsBeingDownloadedList = getAudioClipsBeingDownloadedList();
        if (!audioClipsBeingDownloadedList.contains(audioClipId)) {
            audioClipsBeingDownloadedList.add(audioClipId);
            mPreferences.edit().putString(AppUsageSetting.AUDIO_CLIPS_BEING_DOWNLOADED.getSetting(), new Gson().toJson(audioClipsBeingDownloadedList)).apply();
        }
    }

    public void removeFromAudioClipsBeingDownloadedList(long audioClipId) {
        List<Long> audioClipsBeingDownloadedList = getAudioClipsBeingDownloadedList();
        if (audioClipsBeingDownloadedList.contains(audioClipId)) {
            audioClipsBeingDownloadedList.remove(Long.valueOf(audioClipId));
            mPreferences.edit().putString(AppUsageSetting.AUDIO_CLIPS_BEING_DOWNLOADED.getSetting(), new Gson().toJson(audioClipsBeingDownloadedList)).apply();
        }
    }

    public void incrementNumberOfAudioClipsDownloadedCounter() {
        mPreferences.edit().putInt(AppUsageSetting.NUMBER_OF_AUDIO_CLIPS_DOWNLOADED.getSetting(), getNumberOfAudioClipsDownloadedCounter() + 1).apply();
    }

    public int getNumberOfAudioClipsDownloadedCounter() {
        return mPreferences.getInt(AppUsageSetting.NUMBER_OF_AUDIO_CLIPS_DOWNLOADED.getSetting(), 0);
    }

    public void resetNumberOfAudioClipsDownloadedCounter() {
        mPreferences.edit().putInt(AppUsageSetting.NUMBER_OF_AUDIO_CLIPS_DOWNLOADED.getSetting(), 0).apply();
    }

    public void addToSessionDownloadedAuthorsList(String authorName) {
        List<String> listOfDownloadedAuthors = getSessionDownloadedAuthorsList();
        if (!listOfDownloadedAuthors.contains(authorName)) {
            listOfDownloadedAuthors.add(authorName);
            mPreferences.edit().putString(AppUsageSetting.SESSION_DOWNLOADED_AUTHORS.getSetting(), new Gson().toJson(listOfDownloadedAuthors)).apply();
        }
    }

    public List<String> getSessionDownloadedAuthorsList() {
        return new Gson().fromJson(mPreferences.getString(AppUsageSetting.SESSION_DOWNLOADED_AUTHORS.getSetting(), "[]"), new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Only the session list has its own clear method; DOWNLOADED_AUTHORS is emptied only by
     * clearAll.
     */
    public void clearSessionDownloadedAuthorsList() {
        mPreferences.edit().putString(AppUsageSetting.SESSION_DOWNLOADED_AUTHORS.getSetting(), "[]").apply();
    }

    public void addToDownloadedAuthorsList(String authorName) {
        List<String> listOfDownloadedAuthors = getDownloadedAuthorsList();
        if (!listOfDownloadedAuthors.contains(authorName)) {
            listOfDownloadedAuthors.add(authorName);
            mPreferences.edit().putString(AppUsageSetting.DOWNLOADED_AUTHORS.getSetting(), new Gson().toJson(listOfDownloadedAuthors)).apply();
        }
    }

    public List<String> getDownloadedAuthorsList() {
        return new Gson().fromJson(mPreferences.getString(AppUsageSetting.DOWNLOADED_AUTHORS.getSetting(), "[]"), new TypeToken<List<String>>() {
        }.getType());
    }

    public void setTipClosed(boolean isClosed) {
        mPreferences.edit().putBoolean(AppUsageSetting.TIP_CLOSED.getSetting(), isClosed).apply();
    }

    public boolean getTipClosed() {
        return mPreferences.getBoolean(AppUsageSetting.TIP_CLOSED.getSetting(), false);
    }

    public void setLastTipShowed(int value) {
        mPreferences.edit().putInt(AppUsageSetting.LAST_TIP_SHOWED.getSetting(), value).apply();
    }

    /**
     * Returns -1 when no tip index has been stored, which keeps that case apart from index 0.
     */
    public int getLastTipShowed() {
        return mPreferences.getInt(AppUsageSetting.LAST_TIP_SHOWED.getSetting(), -1);
    }

    /**
     * Removing the channel first, matched through its equals method, then inserting at index 0
     * moves a repeat to the front instead of duplicating it. With six stored channels A to F,
     * adding C gives C, A, B, D, E, F and all six are saved; adding a new G then gives seven, and
     * subList(0, 6) drops F.
     */
    public void addToRecentlyPlayedChannelsList(HomeScreenChannel homeScreenChannel) {
        List<HomeScreenChannel> listOfRecentlyPlayedChannels = getRecentlyPlayedChannelsList();
        listOfRecentlyPlayedChannels.remove(homeScreenChannel); //avoids duplicates
        listOfRecentlyPlayedChannels.add(0, homeScreenChannel); //add to front
        mPreferences.edit().putString(AppUsageSetting.RECENTLY_PLAYED_CHANNELS.getSetting(), new Gson().toJson(listOfRecentlyPlayedChannels.subList(0, Math.min(listOfRecentlyPlayedChannels.size(), MAX_RECENTLY_PLAYED_CHANNELS_NO)))).apply(); //Save at most MAX_RECENTLY_PLAYED_CHANNELS_NO channels
    }

    /**
     * Gson builds an ArrayList when asked for a List type, which the cast to ArrayList relies on;
     * an absent key decodes from the empty JSON array into an empty list.
     */
    public ArrayList<HomeScreenChannel> getRecentlyPlayedChannelsList() {
        return (ArrayList) new Gson().fromJson(mPreferences.getString(AppUsageSetting.RECENTLY_PLAYED_CHANNELS.getSetting(), "[]"), new TypeToken<List<HomeScreenChannel>>() {
        }.getType());
    }

    /**
     * Unlike the recently played list, the latest channel goes to the end and there is no cap;
     * visiting X, Y, X stores Y, X.
     */
    public void addToListOfChannelsVisited(String channelName) {
        List<String> listOfChannelsVisited = getListOfChannelsVisited();
        listOfChannelsVisited.remove(channelName); //avoids duplicates
        listOfChannelsVisited.add(channelName);
        mPreferences.edit().putString(AppUsageSetting.CHANNELS_VISITED.getSetting(), new Gson().toJson(listOfChannelsVisited)).apply();
    }

    public List<String> getListOfChannelsVisited() {
        return new Gson().fromJson(mPreferences.getString(AppUsageSetting.CHANNELS_VISITED.getSetting(), "[]"), new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Empties the visited-channels list by storing an empty JSON array, so the list's size goes
     * back to 0.
     */
    public void resetNumberOfChannelsVisitedCounter() {
        mPreferences.edit().putString(AppUsageSetting.CHANNELS_VISITED.getSetting(), "[]").apply();
    }

    /**
     * Returns 0 when no year has been stored.
     */
    public int getLastMerryXmasNotificationYear() {
        return mPreferences.getInt(AppUsageSetting.XMAS_NOTIFICATION_YEAR.getSetting(), 0);
    }

    public void setLastMerryXmasNotificationYear(int year) {
        mPreferences.edit().putInt(AppUsageSetting.XMAS_NOTIFICATION_YEAR.getSetting(), year).apply();
    }

    /**
     * Reads the string stored under the X_IG key, or an empty string when none has been set.
     */
    public String getGoogleAdvertisingId() {
        return mPreferences.getString(AppUsageSetting.X_IG.getSetting(), "");
    }

    public void setGoogleAdvertisingId(String googleAdvertisingId) {
        mPreferences.edit().putString(AppUsageSetting.X_IG.getSetting(), googleAdvertisingId).apply();
    }

    /**
     * Stored as a long under TIME_TO_FIRST_PLAY; returns 0 when nothing is stored.
     */
    public long getSessionFirstPlayDate() { return mPreferences.getLong(AppUsageSetting.TIME_TO_FIRST_PLAY.getSetting(), 0L); }

    public void setSessionFirstPlayDate(long date) {
        mPreferences.edit().putLong(AppUsageSetting.TIME_TO_FIRST_PLAY.getSetting(), date).apply();
    }

    /**
     * Only ever sets the flag to true; the only way back to false here is clearAll.
     */
    public void setDisplayedSamsungTipYet() {
        mPreferences.edit().putBoolean(AppUsageSetting.DISPLAYED_SAMSUNG_TIP.getSetting(), true).apply();
    }

    public boolean displayedSamsungTipYet() {
        return mPreferences.getBoolean(AppUsageSetting.DISPLAYED_SAMSUNG_TIP.getSetting(), false);
    }
}
