/*
 * Lists the keys for app usage data, such as play-time counters, favourite and download lists,
 * author and channel lists, and tip and notification flags. Each is paired with the string it is
 * saved under in the separate preferences file named by PREFS_FILE, and AppUsageSharedPrefs reads
 * and writes every one of them through getSetting.
 */
package com.evdetec;

public enum AppUsageSetting {
    TOTAL_PLAYED_TIME("total_played_time"),
    WEEK_PLAYED_TIME("week_played_time"),
    OFFLINE_FAVOURITED_ITEMS("offline_favourited_items"),
    OFFLINE_UNFAVOURITED_ITEMS("offline_unfavourited_items"),
    PLAYED_AUTHORS("played_authors"),
    NUMBER_OF_POST_FAVOURITED("number_of_posts_favourited"),
    AUDIO_CLIPS_BEING_DOWNLOADED("audio_clips_being_downloaded"),
    DOWNLOADED_AUDIO_CLIPS("downloaded_audio_clips"),
    NUMBER_OF_AUDIO_CLIPS_DOWNLOADED("number_of_audio_clips_downloaded"),
    SESSION_DOWNLOADED_AUTHORS("session_downloaded_authors"),
    DOWNLOADED_AUTHORS("downloaded_authors"),
    TIP_CLOSED("tip_closed"),
    LAST_TIP_SHOWED("last_tip_showed"),
    RECENTLY_PLAYED_CHANNELS("recently_played_channels"),
    CHANNELS_VISITED("channels_visited"),
    XMAS_NOTIFICATION_YEAR("xmas_notification_year"),
    X_IG("x_ig"),
    TIME_TO_FIRST_PLAY("time_to_first_play"),
    DISPLAYED_SAMSUNG_TIP("displayed_samsung_tip")
    ;

    /**
     * Key passed to the constructor and returned unchanged by getSetting.
     */
    private String setting;


    //The SharedPreferences the app usage settings are stored in.
    public static final String PREFS_FILE = "com.evdetec.shareprefs23512351";

    AppUsageSetting(String key) {
        setting = key;
    }

    public String getSetting() {
        return setting;
    }

}
