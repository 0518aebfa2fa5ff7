/*
 * Defines the keys for the application's stored settings. Each constant carries the exact string
 * under which its value is saved, and getSetting hands that string to whatever reads or writes the
 * preferences file named by PREFS_FILE. The stored key, not the constant's name, is what
 * identifies saved data. A constant can therefore be renamed freely, but editing its key string
 * leaves previously saved values under the old key, where lookups through the new one no longer
 * find them.
 */
package com.evdetec;

public enum AppSetting {
    NEW_GUEST("new_guess"),
    USERNAME_LIST("username_list"),
    SOURCE_KEY("api.key"),
    SOURCE_SECRET("api.secret"),
    API_TIMESTAMP_OFFSET("api_timestamp_offset"),
    API_ENVIRONMENT_SELECTED_POSITION("api_environment_selection_position"),
    IS_LOGGED_IN("is_logged_in"),
    USER("user"),
    RECEIVE_PUSH_NOTIFICATIONS("receive_push_notifications"),
    PLAY_VIA_MOBILE_NETWORK("play_via_mobile_network"),
    DOWNLOAD_VIA_MOBILE_NETWORK("download_via_mobile_network"),
    OFFLINE_MODE("offline_mode"),

    LAST_PLAYING_QUEUE("last_playing_queue"),
    LAST_PLAYING_POSITION("last_playing_position"),
    DATE_OF_INSTALL("date_of_install"),
    DATE_LAST_OPEN("date_late_open"),
    OPEN_APP_COUNTER("open_app_counter"),
    OPEN_APP_DAILY_COUNTER("open_app_daily_counter"),
    IS_FIRST_SESSION("is_first_session"),
    OPEN_WELCOME_SCREEN_COUNTER("open_welcome_screen_counter"),
    ENTERED_CATEGORIES_SCREEN_TIME("entered_categories_screen_time"),
    ENTERED_MORE_CATEGORIES_SCREEN_TIME("entered_more_categories_screen_time"),
    ENTERED_FOLLOWS_SCREEN_TIME("entered_follows_screen_time"),
    DATE_LAST_PLAY("date_late_play"),
    PLAY_COUNTER("play_counter"),
    DAILY_PLAY_COUNTER("daily_play_counter"),
    WEEKLY_PLAY_COUNTER("weekly_play_counter"),
    FAVOURITE_COUNTER("favourite_counter"),
    REMIND_LATER("remind_later"),
    REMIND_LATER_TIME("remind_later_time"),
    ON_BOARDING_FINISHED("on_boarding_finished"),
    USER_MEMBERSHIP_CHANNEL_INFO("user_membership_channel_info"),
    PROMOS("promos"),
    PROMO_CHANNELS("promo_channels"),
    REGIONS("regions"),
    SEARCH_COUNTER("search_counter"),
    SEARCH_TERMS("search_terms"),
    RESUME_PREVIOUS_SESSION_CONTENT("resume_previous_session_content"),
    CAROUSEL_ON_HOME("carousel_on_home"),
    LAST_LOGGED_USERNAME("last_logged_username"),
    FOLLOW_CHANNEL_COUNTER("follow_channel_counter"),
    UNFOLLOW_CHANNEL_COUNTER("unfollow_channel_counter"),
    FOLLOW_USER_COUNTER("follow_user_counter"),
    UNFOLLOW_USER_COUNTER("unfollow_user_counter"),
    DOWNLOAD_COUNTER("download_counter"),
    SHARE_CONTENT_COUNTER("share_content_counter"),
    SHARE_CHANNEL_COUNTER("share_channel_counter"),
    SHARE_USER_COUNTER("share_user_counter"),
    SESSION_PLAY_COUNTER("session_play_counter"),
    DEEP_LINK_REQUEST_COUNTER("deep_link_request_counter"),
    DEEP_LINK_POST_REQUEST("deep_link_post_counter"),
    DEEP_LINK_CHANNEL_REQUEST("deep_link_channel_counter"),
    DEEP_LINK_USER_REQUEST("deep_link_user_counter"),
    DEEP_LINK_PLAYLIST_REQUEST("deep_link_playlist_counter"),
    VERSION_CODE("version_code"),
    UPDATE_COUNTER("update_counter"),
    SESSION_SEARCH_COUNTER("session_search_counter"),
    SESSION_HOME_PLAY_COUNTER("session_home_play_counter"),
    SESSION_HOME_GO_TO_CHANNEL_COUNTER("session_home_go_to_channel_counter"),
    /**
     * Key strings need not mirror the constant name; here the key is longer than the name, so code
     * must obtain it through getSetting rather than derive it from the constant.
     */
    HAS_PLAYER_OPENED("has_player_opened_after_first_time_play"),
    SECONDS_PLAYED_OFFLINE("seconds_played_offline"),
    COMMENT_CONTENT_COUNTER("comment_content_counter"),
    REQUEST_PLAY_WHILE_OFFLINE_COUNTER("request_play_while_offline_counter"),
    RECOMMENDATIONS("recommendations"),
    FIRST_OPEN_APP_WITH_CONTENT("first_open_app_with_content"),
    RATE_US_DIALOG_COUNTER("rate_us_dialog_counter"),
    PINNED_CHANNELS_LIST("pinned_channels_list"),
    HOME_PLAY_COUNTER("home_play_counter"),
    HOME_PLAY_PROMOS_COUNTER("home_play_promos_counter"),
    HOME_PLAY_RECOMMENDATIONS_COUNTER("home_play_recommendations_counter"),
    STOP_PLAYBACK_ON_UNPLUG_HEADSET("stop_playback_on_unplug_headset"),
    SHOW_TIPS("show_tips"),
    FBT("fbt");


    //The SharedPreferences all application settings are stored in.
    public static final String PREFS_FILE = "com.evdetec.shareprefs2351";

    /**
     * Holds the preferences key passed to the constructor; it is assigned only there and read back
     * only through getSetting.
     */
    private String setting;

    /**
     * Enum constructors run once per constant when the class loads, so every constant's key is set
     * before any code can call getSetting.
     */
    AppSetting(String key) {
        setting = key;
    }

    /**
     * Returns the string to pass to SharedPreferences get and put calls, for example is_logged_in
     * for IS_LOGGED_IN.
     */
    public String getSetting() {
        return setting;
    }


}
