/*
 * Turns app events into Google Analytics event hits. Each public report method first logs its
 * arguments at debug level. It then builds a fresh HitBuilders.EventBuilder with a fixed category,
 * the caller's action and, where the overload takes them, a label and a numeric value, and hands
 * the unbuilt builder to one static EvdetecApp sender. The nested Action, Label and Category
 * holders are plain constants, and nothing here checks that an action belongs to the category it
 * is sent under. The only state read or written is the visited-channels list in
 * AppUsageSharedPrefs, which the three-argument reportChannelEvent updates and which can make it
 * emit a Session hit before its Channel hit.
 */
package com.evdetec.instrumentation;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.EvdetecApp;
import com.evdetec.util.LogUtils;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Static entry points for analytics events. Each report method fixes the category and picks which
 * EvdetecApp sender the built hit goes to. Categories with their own sender build the hit
 * inline. The rest go through the private reportGAEvent overloads and share
 * sendGoogleAnalyticsEvent. When adding a method, copy the sender of the family it belongs to, not
 * just the category, because the category alone does not decide the route.
 */
public class EvdeTecGoogleAnalytics {

    /**
     * Log tag for every debug line written here. getSimpleName yields the bare class name, so each
     * method's entry and exit messages appear under "EvdeTecGoogleAnalytics" without the package
     * prefix.
     */
    private static final String TAG = EvdeTecGoogleAnalytics.class.getSimpleName();

    /**
     * Action strings become the event action of a hit. They are String constants, not an enum, so
     * every report method accepts any String and this list is a shared vocabulary rather than a
     * checked set. Several constants hold identical text, and in those cases the category chosen
     * by the report method is the only thing that separates them in the sent data. Editing a value
     * starts a new action name in reports, while renaming a constant changes nothing that is sent.
     */
    public static class Action {
        public static final String REQUEST_PAGE = "Request Page";
        /**
         * The page-request actions differ only by the section word inside the text, so each
         * section gets its own action name rather than a shared action with a label.
         */
        public static final String REQUEST_FEATURED_PAGE = "Request Featured Page";
        public static final String REQUEST_FOLLOWS_PAGE = "Request Follows Page";
        public static final String REQUEST_FOLLOWS_POST_PAGE = "Request Follows Post Page";
        public static final String REQUEST_FOLLOWINGS_PAGE = "Request Followings Page";
        public static final String REQUEST_TRENDING_PAGE = "Request Trending Page";
        public static final String REQUEST_TO_PLAY_CONTENT = "Request Play Content";
        public static final String REQUEST_PLAY_AUDIO_CLIP = "Play Audio Clip";
        public static final String PLAY_CONTENT = "Play Content";
        public static final String PLAY_DEEP_LINK_CONTENT = "Play Deep Link Content";
        public static final String PLAY_FROM = "Play From";
        public static final String PLAY_FEATURED_CONTENT = "Play Featured Content";
        /**
         * The Local and Remote play families each pair a base string with "Hour" and "Hour UTC"
         * variants made by appending a suffix to the same text. All six values begin with "Request
         * Play", so the sent text, not the constant name, is what reports group on.
         */
        public static final String PLAY_LOCAL_CONTENT = "Request Play Local Content";
        public static final String PLAY_LOCAL_CONTENT_HOUR = "Request Play Local Content Hour";
        public static final String PLAY_LOCAL_CONTENT_HOUR_UTC = "Request Play Local Content Hour UTC";
        public static final String PLAY_REMOTE_CONTENT = "Request Play Remote Content";
        public static final String PLAY_REMOTE_CONTENT_HOUR = "Request Play Remote Content Hour";
        public static final String PLAY_REMOTE_CONTENT_HOUR_UTC = "Request Play Remote Content Hour UTC";
        /**
         * Its own action, separate from PLAY_CONTENT, so offline attempts are counted apart from
         * plays that went ahead rather than as a label on the same action.
         */
        public static final String PLAY_REQUEST_WHILE_OFFLINE = "Play Request While Offline";
        public static final String PLAYED_CONTENT = "Played Content";
        public static final String PLAY_CONTENT_EDITED = "Play Content Edited";
        public static final String PLAYED_CONTENT_EDITED = "Played Content Edited";
        public static final String AUTO_PLAY = "Auto Play";
        public static final String PLAY_FROM_QUEUE = "Play From Queue";
        public static final String PICKED_IN_MORE_INFO_SCREEN = "Picked In More Info Screen";
        public static final String START_AT_POSITION = "Start at Position";
        /**
         * Holds "Pause", the same text as YOUR_RADIO_PAUSE, while PAUSE_CLICK below is a distinct
         * string. A pause logged with the neighbouring constant therefore lands under a different
         * action name.
         */
        public static final String PAUSE = "Pause";
        public static final String PAUSE_CLICK = "Pause Click";
        public static final String RESUME = "Resume";
        public static final String RESUME_CLICK = "Resume Click";
        public static final String PAUSE_AUDIO = "Pause Audio";
        public static final String PLAY_AUDIO = "Play Audio";
        /**
         * The 30 and the 10 are literal text in these actions, not values computed from anything,
         * and FORWARD below is a separate action with no duration in its text.
         */
        public static final String FORWARD_30 = "Forward 30s";
        public static final String BACK_10 = "Back 10s";
        public static final String FORWARD = "Forward";
        public static final String SEEK = "Seek";
        public static final String SKIP = "Skip";
        public static final String SKIP_PERCENTAGE = "Skip Percentage";
        public static final String PREVIOUS = "Previous";
        public static final String DOUBLE_CLICK = "Double Click";
        /**
         * Same text as MINI_PLAYER_CLOSE_PLAYER. The five PLAYER_ constants that follow likewise
         * equal the MINI_PLAYER_ ones further down, so only the category a report method sets
         * tells the two controls apart.
         */
        public static final String CLOSE_PLAYER = "Close Player";
        public static final String PLAYER_START_PLAYING_CONTENT = "Start Playing Content";
        public static final String PLAYER_PAUSE_CONTENT = "Pause Content";
        public static final String PLAYER_RESUME_CONTENT = "Resume Content";
        public static final String PLAYER_GO_TO_NEXT = "Go To Next";
        public static final String PLAYER_GO_TO_PREVIOUS = "Go To Previous";
        /**
         * SECONDS_PLAYED and its Online, Offline, Online Content and Online Author variants are
         * all distinct strings, and each one is a separate action even when they describe the same
         * playback.
         */
        public static final String SECONDS_PLAYED = "Seconds Played";
        public static final String PLAY_PREVIOUS_SESSION_CONTENT = "Play Previous Session Content";
        public static final String RESUME_PREVIOUS_SESSION_CONTENT = "Resume Previous Session Content";
        public static final String END_OF_PLAY_EVENT = "End of Play Event";
        public static final String ERROR_LOADING_CONTENT = "Error Loading Content";
        public static final String SECONDS_PLAYED_ONLINE = "Seconds Played Online";
        public static final String SECONDS_PLAYED_OFFLINE = "Seconds Played Offline";
        public static final String REQUEST_GO_TO_PODCAST = "Go to Podcast";
        public static final String REQUEST_GO_TO_PLAYLIST = "Go to Playlist";
        public static final String PLAY_CATEGORY = "Play Category";
        public static final String LOAD_EVENT = "Load Event";
        public static final String STOP_EVENT = "Stop Event";
        public static final String SECONDS_PLAYED_ONLINE_CONTENT = "Seconds Played Online Content";
        public static final String SECONDS_PLAYED_ONLINE_AUTHOR = "Seconds Played Online Author";
        /**
         * These three hold bare words. "Play" matches the text of Category.PLAY, "Pause" matches
         * PAUSE and "Open" matches EXPLORE_INTERESTED_OPEN, so only the category on the hit
         * separates them from those other actions.
         */
        public static final String YOUR_RADIO_PLAY = "Play";
        public static final String YOUR_RADIO_PAUSE = "Pause";
        public static final String YOUR_RADIO_OPEN = "Open";
        public static final String PLAY_YOUR_RADIO = "Play Your Radio";
        public static final String PLAY_TRENDING_NO_MATCH = "Play Trending No Match";
        /**
         * Reports see only the string value, which reads "Play Trending From Something else".
         * Renaming the constant alone changes nothing that is sent, while editing the text creates
         * a new action name.
         */
        public static final String PLAY_TRENDING_FROM_VOICE_REQUEST = "Play Trending From Something else";
        /**
         * The weekly, session and daily counters are three separate action names, so one count
         * cannot be read back from another in reports.
         */
        public static final String WEEKLY_PLAY_COUNT = "Weekly Play Count";
        public static final String SESSION_PLAY_COUNT = "Session Play Count";
        public static final String DAILY_PLAY_COUNT = "Daily Play Count";
        public static final String END_OF_QUEUE = "End of queue";
        /**
         * The six MINI_PLAYER_ values are textually equal to CLOSE_PLAYER and the PLAYER_
         * constants above. They stay distinct in data only because they are reported under a
         * different category.
         */
        public static final String MINI_PLAYER_OPEN_PLAYER = "Open Player";
        public static final String MINI_PLAYER_CLOSE_PLAYER = "Close Player";
        public static final String MINI_PLAYER_PAUSE_CONTENT = "Pause Content";
        public static final String MINI_PLAYER_RESUME_CONTENT = "Resume Content";
        public static final String MINI_PLAYER_GO_TO_PREVIOUS = "Go To Previous";
        public static final String MINI_PLAYER_GO_TO_NEXT = "Go To Next";
        public static final String PLAY_CONTENT_AUTHOR = "Play Content Author";
        public static final String PLAY_CONTENT_AUTHOR_WITH_HOUR = "Play Content Author With Hour";
        public static final String PLAY_CONTENT_CATEGORY = "Play Content Category";
        public static final String PLAY_CONTENT_CATEGORY_WITH_HOUR = "Play Content Category With Hour";
        public static final String PERFORM_SEARCH = "Perform Search";
        public static final String PERFORM_SEARCH_EDITED = "Perform Search Edited";
        public static final String PERFORM_SEARCH_WITH_OPEN_COUNT = "Perform Search With Open Count";
        public static final String SEARCH_TAP_ON_TRENDING_POST = "Tap on Trending Post";
        public static final String PLAY_FROM_SEARCH = "Play from Search";
        public static final String DOWNLOAD_CONTENT = "Download Content";
        public static final String SHARE_CONTENT = "Share Content";
        /**
         * The _COUNT companions of the share, download and comment actions are separate strings,
         * so a count and the event it counts are two different actions on the wire.
         */
        public static final String SHARE_CONTENT_COUNT = "Share Content Count";
        public static final String CHECK_AUDIO_CLIP_DETAILS = "Check Audio Clip Details";
        public static final String SHARE_PLAYLIST = "Share Playlist";
        public static final String SHARE_PLAYLIST_COUNT = "Share Playlist Count";
        public static final String SHARE_PLAYLIST_HOUR = "Share Playlist Hour";
        public static final String SHARE_CHANNEL = "Share Channel";
        public static final String SHARE_CHANNEL_COUNT = "Share Channel Count";
        public static final String SHARE_APP = "Share App";
        public static final String PLAY_COUNT = "Play Count";
        public static final String DAY_COUNT = "Day Count";
        public static final String OPEN_COUNT = "Open Count";
        public static final String SEARCH_COUNT = "Search Count";
        public static final String DOWNLOAD_CONTENT_COUNT = "Download Content Count";
        public static final String UPDATE_COUNT = "Update Count";
        public static final String ON_BOARDING_COMPLETE = "On Boarding Complete";
        public static final String MORE_INFO_PRESSED = "More Info Pressed";
        public static final String TOTAL_ON_BOARDING_TIME_EDITED = "Total On Boarding Time Edited";
        public static final String MORE_INFO_CHANNEL = "More Info Channel";
        public static final String GO_TO_AUTHOR = "Go To Author";
        public static final String FOLLOW_CHANNEL = "Follow Channel";
        public static final String FAVOURITE_CONTENT = "Favourite Content";
        public static final String FAVOURITE_CONTENT_AUTHOR = "Favourite Content Author";
        public static final String UNFAVOURITE_CONTENT = "unFavourite Content";
        public static final String UNFAVOURITE_CONTENT_AUTHOR = "unFavourite Content Author";
        public static final String UNFAVOURITE_CONTENT_HOUR = "unFavourite Content Hour";
        /**
         * Milestone actions for the 2nd, 5th and 10th favourite. The ordinals are literal text, so
         * a further milestone needs its own constant.
         */
        public static final String FAVOURITED_2ND_ITEM_AFTER = "Favourited 2nd Item After";
        public static final String FAVOURITED_5TH_ITEM_AFTER = "Favourited 5th Item After";
        public static final String FAVOURITED_10TH_ITEM_AFTER = "Favourited 10th Item After";
        public static final String SENDING_OFFLINE_FAVS = "Sending Offline Favourites";
        public static final String SENDING_OFFLINE_UNFAVS = "Sending Offline Unfavourites";
        public static final String ADD_TO_PLAYLIST = "Add To Playlist";
        public static final String CREATE_PLAYLIST = "Create Playlist";
        public static final String REORDER_PLAYLIST = "Reorder Playlist";
        public static final String DOWNLOAD_VIA_MOBILE_NETWORK = "DownLoad Via Mobile Network";
        public static final String NO_DOWNLOAD_VIA_MOBILE = "No Download Via Mobile";
        public static final String OK_DOWNLOAD_VIA_MOBILE = "Ok Download Via Mobile";
        public static final String DISMISS_PLAY_VIA_MOBILE = "Dismiss Via Mobile";
        public static final String PLAY_VIA_MOBILE_NETWORK = "Play Via Mobile Network";
        public static final String NO_PLAY_VIA_MOBILE = "No Play Via Mobile";
        public static final String OK_PLAY_VIA_MOBILE = "Ok Play Via Mobile";
        public static final String INDEX_OF_LIST = "Index of List";
        public static final String PLAY_EVENT = "Play Event";
        public static final String ADD_TO_PLAYLIST_OPTION = "Add To Playlist Option";
        public static final String CREATE_PLAYLIST_OPTION = "Create Playlist Option";
        public static final String REMOVE_FROM_PLAYLIST_OPTION = "Remove From Playlist Option";
        public static final String CLEAR_DOWNLOAD_CONTENT_OPTION = "Clear Download Content Option";
        public static final String CLEAR_SEARCH_HISTORY_OPTION = "Clear Search History Option";
        public static final String CLEAR_SEARCH_HISTORY = "Clear Search History";
        public static final String CONTACT_SUPPORT = "Contact Support";
        public static final String WISHING_MERRY_CHRISTMAS = "Wishing Merry Christmas";
        public static final String TERMS_AND_CONDITIONS = "Terms and Conditions";
        public static final String RATE_US = "Rate Us";
        public static final String PICK_RATE_DIALOG_OPTION = "Pick Rate Dialog Option";
        public static final String SEND_NIELSEN_EVENTS_PICK = "Send Nielsen Events Pick";
        public static final String SEND_NIELSEN_EVENTS_OPTION = "Send Nielsen Events Option";
        public static final String STOP_PLAYBACK_ON_UNPLUG_HEADSET = "Stop Playback on Unplug Headset";
        /**
         * The strings "Back Pressed" and "Up Pressed" carry no Settings prefix, so they read as
         * settings events only through the category the report method attaches.
         */
        public static final String SETTINGS_BACK_PRESSED = "Back Pressed";
        public static final String SETTINGS_UP_PRESSED = "Up Pressed";
        public static final String DOWNLOAD_CONTENT_TYPE_OF_CONNECTION = "Download Content Type of Connection";
        public static final String SHARE_CHANNEL_TYPE_OF_CONNECTION = "Share Channel Type of Connection";
        public static final String SHARE_CONTENT_TYPE_OF_CONNECTION = "Share Content Type of Connection";
        public static final String SHARE_PLAYLIST_TYPE_OF_CONNECTION = "Share Playlist Type of Connection";
        /**
         * PLAY_TYPE_OF_CONNECTION, SEARCH_TYPE_OF_CONNECTION and OPEN_TYPE_OF_CONNECTION all hold
         * "Type of Connection", while the other TYPE_OF_CONNECTION constants prefix a feature
         * name. For the three bare ones, the category alone tells which feature the hit belongs
         * to.
         */
        public static final String PLAY_TYPE_OF_CONNECTION = "Type of Connection";
        public static final String FAVOURITE_CONTENT_TYPE_OF_CONNECTION = "Favourite Content Type of Connection";
        public static final String UNFAVOURITE_CONTENT_TYPE_OF_CONNECTION = "unFavourite Content Type of Connection";
        public static final String SEARCH_TYPE_OF_CONNECTION = "Type of Connection";
        public static final String UPDATE_TYPE_OF_CONNECTION = "Update Type of Connection";
        public static final String HOME_PLAY_RECOMMENDED_TYPE_OF_CONNECTION = "Type of Connection Recommended";
        public static final String HOME_PLAY_PROMOS_TYPE_OF_CONNECTION = "Type of Connection Promos";
        public static final String BACK_TO_CLOSE_PLAYER = "Back to Close Player";
        public static final String NAVIGATION_DRAWER_LANDING_PAGE = "Navigation Drawer Landing Page";
        public static final String NAVIGATION_DRAWER_USER_PROFILE = "Navigation Drawer User Profile";
        public static final String NAVIGATION_DRAWER_TRENDING = "Navigation Drawer Trending";
        public static final String NAVIGATION_DRAWER_FOLLOWS = "Navigation Drawer Follows";
        public static final String NAVIGATION_DRAWER_EXPLORE = "Navigation Drawer Explore";
        public static final String NAVIGATION_DRAWER_YOUR_RADIO = "Navigation Drawer Your Radio";
        public static final String NAVIGATION_DRAWER_DOWNLOADS = "Navigation Drawer Downloads";
        public static final String NAVIGATION_DRAWER_PLAYLISTS = "Navigation Drawer Playlists";
        public static final String NAVIGATION_DRAWER_RECENTLY_PLAYED = "Navigation Drawer Recently Played";
        public static final String NAVIGATION_DRAWER_ACCOUNT = "Navigation Drawer Account";
        public static final String NAVIGATION_DRAWER_SETTINGS = "Navigation Drawer Settings";
        public static final String NAVIGATION_DRAWER_REPORT_PROBLEM = "Navigation Drawer Report Problem";
        public static final String NAVIGATION_DRAWER_ABOUT = "Navigation Drawer About";
        public static final String ENTER_EDIT_MODE = "Enter Edit Mode";
        public static final String EXIT_EDIT_MODE = "Exit Edit Mode";
        public static final String DELETE_COMMENT = "Delete Comment";
        public static final String COMMENT_CONTENT_BUTTON = "Comment Content Button";
        public static final String COMMENT_CONTENT = "Comment Content";
        public static final String COMMENT_CONTENT_HOUR = "Comment Content Hour";
        public static final String COMMENT_CONTENT_COUNT = "Comment Content Count";
        /**
         * The Over 3s and Over 6s thresholds are fixed text, with separate Author and Hour
         * variants. Adding a new threshold means adding new strings rather than passing a number.
         */
        public static final String LOAD_COMPLETE_OVER_3S = "Load Complete Over 3s";
        public static final String LOAD_COMPLETE_OVER_6S = "Load Complete Over 6s";
        /**
         * The "!" in "!WiFi" is literal text of the action, and it pairs with the WiFi bracket
         * below. SEARCH_COMPLETE_NON_WIFI uses the same convention.
         */
        public static final String LOAD_COMPLETE_BRACKET_NON_WIFI = "Load Complete Bracket !WiFi";
        public static final String LOAD_COMPLETE_BRACKET_WIFI = "Load Complete Bracket WiFi";
        public static final String LOAD_COMPLETE_OVER_3S_AUTHOR = "Load Complete Over 3s Author";
        public static final String LOAD_COMPLETE_OVER_6S_AUTHOR = "Load Complete Over 6s Author";
        public static final String LOAD_COMPLETE_OVER_3S_HOUR = "Load Complete Over 3s Hour";
        public static final String LOAD_COMPLETE_OVER_6S_HOUR = "Load Complete Over 6s Hour";
        public static final String VOICE_REQUEST = "Voice Request";
        public static final String PLAY_HOUR = "Play Hour";
        public static final String PLAY_HOUR_UTC = "Play Hour UTC";
        public static final String USER_INTERESTS = "User Interests";
        public static final String RETENTION = "Retention";
        public static final String TIME_TO_FIRST_PLAY = "Time to First Play";
        public static final String DAYS_SINCE_INSTALL = "Days Since Install";
        public static final String DAYS_SINCE_LAST_OPEN = "Days Since Last Open";
        public static final String DAYS_SINCE_LAST_PLAY = "Days Since Last Play";
        public static final String BACK_TO_CLOSE_INFO = "Back to Close Info";
        public static final String SAVE_DRAFT = "Save Draft";
        public static final String OPEN_DRAFT = "Open Draft";
        public static final String RECEIVE_PUSH_NOTIFICATIONS = "Receive Push Notifications";
        public static final String SESSION_HOME_PLAY_COUNTER = "Session Home Play Counter";
        /**
         * The home screen actions come in Recommended and Promos pairs (play content, index of
         * play, play counter, play hour, tap channel, tap user), each pair differing only in that
         * word.
         */
        public static final String HOME_RECOMMENDED_PLAY_CONTENT = "Recommended Play Content";
        public static final String HOME_PROMOS_PLAY_CONTENT = "Promos Play Content";
        public static final String HOME_RECOMMENDED_INDEX_OF_PLAY = "Recommended Index Of Play";
        public static final String HOME_PROMOS_INDEX_OF_PLAY = "Promos Index Of Play";
        public static final String TAP_CHANNEL_FROM_RECOMMENDED = "Tap Channel From Recommended";
        public static final String TAP_CHANNEL_FROM_PROMOS = "Tap Channel From Promos";
        public static final String TAP_USER_FROM_RECOMMENDED = "Tap User From Recommended";
        public static final String TAP_USER_FROM_PROMOS = "Tap User From Promos";
        public static final String WEEK_TIME_CONSUMING_CONTENT = "Week Time Consuming Content";
        public static final String TOTAL_TIME_CONSUMING_CONTENT = "Total Time Consuming Content";
        public static final String HOME_RECOMMENDED_PLAY_COUNTER = "Recommended Play Counter";
        public static final String HOME_PROMOS_PLAY_COUNTER = "Promos Play Counter";
        public static final String SESSION_SEARCH_COUNTER = "Session Search Counter";
        public static final String PLAY_DOWNLOADED_CONTENT = "Play Downloaded Content";
        public static final String OPEN_DOWNLOADS_FROM_SHORTCUT = "Open Downloads From Shortcut";
        public static final String OPEN_PLAYLISTS_FROM_SHORTCUT = "Open Playlists From Shortcut";
        public static final String OPEN_RECORD_FROM_SHORTCUT = "Open Record From Shortcut";
        public static final String OPEN_SEARCH_FROM_SHORTCUT = "Open Search From Shortcut";
        public static final String HOME_RECOMMENDED_PLAY_HOUR = "Recommended Play Hour";
        public static final String HOME_PROMOS_PLAY_HOUR = "Promos Play Hour";
        /**
         * Sent as "Go Completely Offline"; the constant name and the text differ, and reports use
         * the text.
         */
        public static final String OFFLINE_MODE = "Go Completely Offline";
        public static final String REPORT = "Report Post";
        public static final String HOME_GO_TO_CHANNEL_INDEX = "Go To Channel Index";
        public static final String EXPLORE_INTERESTED_PICKED = "Interest Picked";
        public static final String EXPLORE_INTERESTED_PICKED_HOUR = "Interest Picked Hour";
        public static final String EXPLORE_INTERESTED_PLAYED = "Interest Played";
        public static final String EXPLORE_INTERESTED_PLAYED_INDEX = "Interest Played Index";
        public static final String CATEGORIES_PICKED = "Categories Picked";
        public static final String HOW_MANY_CATEGORIES_PICKED = "How Many Categories Picked";
        public static final String MORE_CATEGORIES_PICKED = "More Categories Picked";
        public static final String FOLLOWS_PICKED = "Follows Picked";
        public static final String HOW_MANY_FOLLOWS_PICKED = "How Many Follows Picked";
        public static final String DELTA_FOLLOWS_SUGGESTED_AND_FOLLOWED = "Delta Follows suggested";
        public static final String UPDATE_TO_FROM = "Update To From";
        public static final String SEARCH_HOUR = "Search Hour";
        public static final String SEARCH_HOUR_UTC = "Search Hour UTC";
        public static final String OPEN_HOUR = "Open Hour";
        public static final String SHARE_CHANNEL_HOUR = "Share Channel Hour";
        public static final String FAVOURITE_CONTENT_HOUR = "Favourite Content Hour";
        public static final String UPDATE_HOUR = "Update Hour";
        public static final String INSTALL = "Install";
        public static final String INSTALL_HOUR = "Install Hour";
        /**
         * The upload start actions read "Start Upload Content", followed by Hour and Hour UTC
         * variants that append suffixes to that same base string.
         */
        public static final String START_POST_UPLOAD = "Start Upload Content";
        public static final String UPLOAD_COMPLETE = "Upload Complete";
        /**
         * The text starts with the digits "30", so it sorts and matches as "30 Seconds Played" and
         * is unrelated to the SECONDS_PLAYED family.
         */
        public static final String THIRTY_SECONDS_PLAYED = "30 Seconds Played";
        public static final String START_POST_UPLOAD_HOUR = "Start Upload Content Hour";
        public static final String START_POST_UPLOAD_HOUR_UTC = "Start Upload Content Hour UTC";
        public static final String SEARCH_COMPLETE_NON_WIFI = "Search Complete !WiFi";
        public static final String SEARCH_COMPLETE_WIFI = "Search Complete WiFi";
        public static final String SEARCH_COMPLETE_TIME = "Complete Time";
        public static final String DOWNLOAD_CONTENT_HOUR = "Download Content Hour";
        public static final String SHARE_CONTENT_HOUR = "Share Content Hour";
        public static final String PIN_CHANNEL = "Pin Channel";
        public static final String UNPIN_CHANNEL = "unpin Channel";
        public static final String FOLLOW_USER = "Follow User";
        public static final String UNFOLLOW_USER = "unFollow User";
        public static final String UNFOLLOW_USER_DIALOG = "unFollow User Dialog";
        public static final String SHOW_TIPS = "Show Tips";
        public static final String SHOW_TIP = "Show Tip";
        public static final String SHOW_SAMSUNG_TIP = "Show Samsung Tip";
        public static final String CLOSE_TIP = "Close Tip";
        public static final String NUMBER_OF_AUTHORS_PLAYED = "Number of Authors Played";
        public static final String NUMBER_OF_AUTHORS_DOWNLOADED = "Number of Authors Downloaded";
        public static final String TAP_QUEUE = "Tap Queue";
        public static final String REVERSE_QUEUE = "Reverse Queue";
        public static final String NUMBER_OF_POSTS_FAVOURITED = "Number of Posts Favourited";
        public static final String NUMBER_OF_POSTS_DOWNLOADED = "Number of Posts Downloaded";
        public static final String REQUEST_ROOT = "Request Root";
        public static final String FOLLOW_COUNT = "Follow Count";
        public static final String FAVOURITE_COUNT = "Favourite Count";
        public static final String SESSION_TAP_ON_USER_SUGGESTION = "Tap On User Suggestion";
        /**
         * Sent by the three-argument reportChannelEvent under Category.SESSION, with the
         * cumulative number of visited channels as the label, for example "4".
         */
        public static final String NUMBER_OF_CHANNELS_VISITED = "Number of Channels Visited";
        public static final String OPEN_APP_VERSION = "Open App Version";
        public static final String INSTALL_VERSION = "Install Version";
        public static final String OPEN_TYPE_OF_CONNECTION = "Type of Connection";
        public static final String INSTALL_TYPE_OF_CONNECTION = "Install Type of Connection";
        public static final String START_RECORD = "Start Record";
        public static final String STOP_RECORD = "Stop Record";
        public static final String PERFORM_TRIM = "Perform Trim";
        public static final String INSTALL_HOUR_UTC = "Install Hour UTC";
        public static final String UPDATE_MORE_3_TIMES = "Update More than 3 times";
        public static final String MONTHS_SINCE_INSTALL = "Months Since Install";
        public static final String SESSION_TAP_ON_CHANNEL_SUGGESTION = "Tap On Channel Suggestion";
        public static final String SESSION_TAP_ON_SUGGESTION_INDEX = "Tap On Suggestion Index";
        public static final String SEARCH_INDEX = "Search Index";
        /**
         * Holds "Open", the same text as YOUR_RADIO_OPEN.
         */
        public static final String EXPLORE_INTERESTED_OPEN = "Open";
        public static final String NUMBER_OF_PINNED_CHANNELS = "Number of Pinned Channels";
        public static final String SEARCH_TAP_ON_CHANNEL = "Tap on Channel";
        public static final String SEARCH_TAP_ON_POST = "Tap on Post";
        public static final String SEARCH_TAP_ON_USER = "Tap on User";
        public static final String DISPLAY_RATE_DIALOG = "Display Rate Dialog";
        public static final String PICK_OPTION_RATE_DIALOG = "Pick Option Rate Dialog";
        /**
         * The open-count milestones are declared out of numeric order, but only their text
         * matters. OPEN_50_TIMES and OPEN_50_PLUS_TIMES are distinct strings.
         */
        public static final String OPEN_0_TIMES = "Open 0 Times";
        public static final String OPEN_20_TIMES = "Open 20 Times";
        public static final String OPEN_25_TIMES = "Open 25 Times";
        public static final String OPEN_50_TIMES = "Open 50 Times";
        public static final String OPEN_30_TIMES = "Open 30 Times";
        public static final String OPEN_15_TIMES = "Open 15 Times";
        public static final String OPEN_40_TIMES = "Open 40 Times";
        public static final String OPEN_50_PLUS_TIMES = "Open 50 Plus Times";
        public static final String TAP_RECENTLY_PLAYED_CHANNEL = "Tap Recently Played Channel";
        public static final String TAP_RECENTLY_PLAYED_CHANNEL_POSITION = "Tap Recently Played Channel Position";
        public static final String WEEKS_SINCE_INSTALL = "Weeks Since Install";
        public static final String WRONG_CREDENTIALS = "Wrong credentials";
        /**
         * The question mark is part of the sent text "Logged In?".
         */
        public static final String OPEN_LOGGED_IN = "Logged In?";
        public static final String TRY_USERNAME_FIRST_PART_OF_EMAIL = "Try Username is first part of email";
        public static final String USERNAME_FIRST_PART_OF_EMAIL = "Username is first part of email";
        public static final String FORGOT_PASSWORD = "Forgot Password";
        public static final String SIGN_IN_TWITTER = "Sign In Twitter Button";
        public static final String TAP_PINNED_CHANNEL = "Tap Pinned Channel";
        public static final String TAP_PINNED_CHANNEL_HOUR = "Tap Pinned Channel Hour";
        public static final String TAP_PINNED_CHANNEL_POSITION = "Tap Pinned Channel position";
        public static final String TAP_PINNED_CHANNEL_TYPE_OF_CONNECTION = "Tap Pinned Channel Type of Connection";
        public static final String TAP_RECENTLY_PLAYED_CHANNEL_HOUR = "Tap Recently Played Channel Hour";
        public static final String TAP_RECENTLY_PLAYED_CHANNEL_TYPE_OF_CONNECTION = "Tap Recently Played Channel Type of Connection";
        /**
         * Holds "Go To Channel", the same text as TO_CHANNEL, while TO_CHANNEL_FROM differs by the
         * trailing "From".
         */
        public static final String HOME_GO_TO_CHANNEL = "Go To Channel";
        public static final String UPDATE_HOUR_UTC = "Update Hour UTC";
        public static final String DOWNLOAD_CONTENT_TYPE = "Download Content Type";
        public static final String DOWNLOAD_CONTENT_AUTHOR = "Download Content Author";
        public static final String ACQUISITION = "Acquisition";
        public static final String DOWNLOAD_CONTENT_REQUEST = "Download Content Request";
        public static final String DOWNLOAD_CONTENT_FROM = "Download Content From";
        public static final String TO_PLAYLIST = "To Playlist";
        public static final String TO_USER = "To User";
        public static final String TO_USER_FOLLOWERS = "To User Followers";
        public static final String TO_USER_FOLLOWS = "To User Follows";
        public static final String TO_USER_PLAYLISTS = "To User Playlist";
        public static final String TO_USER_PROFILE = "To User Profile";
        public static final String CANCEL_DOWNLOAD = "Cancel Download";
        public static final String OK_DOWNLOAD = "Ok Download";
        public static final String UNFOLLOW_CHANNEL = "unFollow Channel";
        public static final String UNFOLLOW_CHANNEL_DIALOG = "unFollow Channel Dialog";
        public static final String ACTIONBAR_ADD_TO_PLAYLIST = "ActionBar Add To Playlist";
        public static final String UPDATE = "Update";
        public static final String RESUME_SESSION_CONTENT = "Resume Session Content";
        public static final String RESUME_RECORD = "Resume Record";
        public static final String CLEAR_PRESSED = "Clear Pressed";
        public static final String OK_PRESSED = "OK Pressed";
        /**
         * Each deep link target (channel, playlist, user, post) has a base request action plus
         * Hour, Type of Connection and Count variants built by appending those words to the base
         * text.
         */
        public static final String DEEP_LINK_REQUEST = "Deep Link Request";
        public static final String DEEP_LINK_REQUEST_HOUR = "Deep Link Request Hour";
        public static final String DEEP_LINK_BAD_REQUEST = "Deep Link Bad Request";
        public static final String DEEP_LINK_CHANNEL_REQUEST = "Deep Link Channel Request";
        public static final String DEEP_LINK_CHANNEL_REQUEST_HOUR = "Deep Link Channel Request Hour";
        public static final String DEEP_LINK_CHANNEL_REQUEST_TYPE_OF_CONNECTION = "Deep Link Channel Request Type of Connection";
        public static final String DEEP_LINK_CHANNEL_REQUEST_COUNT = "Deep Link Channel Request Count";
        public static final String DEEP_LINK_PLAYLIST_REQUEST = "Deep Link Playlist Request";
        public static final String DEEP_LINK_PLAYLIST_REQUEST_HOUR = "Deep Link Playlist Request Hour";
        public static final String DEEP_LINK_PLAYLIST_REQUEST_TYPE_OF_CONNECTION = "Deep Link Playlist Request Type of Connection";
        public static final String DEEP_LINK_PLAYLIST_REQUEST_COUNT = "Deep Link Playlist Request Count";
        public static final String DEEP_LINK_USER_REQUEST = "Deep Link User Request";
        public static final String DEEP_LINK_USER_REQUEST_HOUR = "Deep Link User Request Hour";
        public static final String DEEP_LINK_USER_REQUEST_TYPE_OF_CONNECTION = "Deep Link User Request Type of Connection";
        public static final String DEEP_LINK_USER_REQUEST_COUNT = "Deep Link User Request Count";
        public static final String DEEP_LINK_POST_REQUEST = "Deep Link Post Request";
        public static final String DEEP_LINK_POST_REQUEST_HOUR = "Deep Link Post Request Hour";
        public static final String DEEP_LINK_POST_REQUEST_TYPE_OF_CONNECTION = "Deep Link Post Request Type of Connection";
        public static final String DEEP_LINK_POST_REQUEST_COUNT = "Deep Link Post Request Count";
        public static final String DEEP_LINK_RECORD_NEW_AUDIO_REQUEST = "Deep Link Record New Audio Content Request";
        /**
         * The Web App variants append " - Web App" (space, hyphen, space) to the base text, so
         * matching them needs that exact separator.
         */
        public static final String DEEP_LINK_RECORD_NEW_AUDIO_REQUEST_WEB_APP = "Deep Link Record New Audio Content Request - Web App";
        public static final String DEEP_LINK_CONTRIBUTE_NEW_AUDIO_REQUEST = "Deep Link Contribute New Audio Request";
        public static final String DEEP_LINK_CONTRIBUTE_NEW_AUDIO_REQUEST_WEB_APP = "Deep Link Contribute New Audio Request - Web App";
        public static final String SHARE_USER = "Share User";
        public static final String SHARE_USER_TYPE_OF_CONNECTION = "Share User Type of Connection";
        public static final String SHARE_USER_HOUR = "Share User Hour";
        public static final String SHARE_USER_COUNT = "Share User Count";
        public static final String CONNECT = "Connect";
        public static final String DO_SIGN_OUT = "Do Sign Out";
        public static final String CANCEL_SIGN_OUT = "Cancel Sign Out";
        public static final String ACTIONBAR_DOWNLOAD = "ActionBar Download";
        public static final String ACTIONBAR_DELETE = "ActionBar Delete";
        /**
         * UPLOAD_BUTTON ("Upload Button") and UPLOAD_OPTION ("Upload button") differ only in
         * letter case. String matching is case-sensitive, so they count as two separate actions.
         */
        public static final String UPLOAD_BUTTON = "Upload Button";
        public static final String UPLOAD_OPTION = "Upload button";
        public static final String CLEAR_DOWNLOAD_CONTENT = "Clear Download Content";
        public static final String SIGN_OUT_OPTION = "Sign Out Option";
        public static final String GET_EMBED = "Get Embed code";
        public static final String HIDE_MORE_INFO = "Hide More Info";
        public static final String SHOW_MORE_INFO = "Show More Info";
        public static final String DEEP_LINK_TO_COMMENT = "Deep Link to Comment";
        public static final String CAROUSEL_ON_HOME = "See Carousel On Home";
        public static final String OPEN_RECORD = "Open Record";
        public static final String OPEN_SEARCH = "Open Search";
        public static final String FAVOURITED_CATEGORY = "Favourited Category";
        public static final String UNFAVOURITED_CATEGORY = "UnFavourited Category";
        public static final String USER_FOLLOWERS = "User Followers";
        /**
         * The account change actions carry no "Option" word in their text even though the constant
         * names end in OPTION.
         */
        public static final String CHANGE_EMAIL_OPTION = "Change Email";
        public static final String CHANGE_PASSWORD_OPTION = "Change Password";
        public static final String CHANGE_WEBSITE_OPTION = "Change Website";
        public static final String CHANGE_LOCATION_OPTION = "Change Location";
        public static final String CHANGE_NAME_OPTION = "Change Name";
        public static final String CHANGE_DESCRIPTION_OPTION = "Change Description";
        public static final String CHANGE_USERNAME_OPTION = "Change Username";
        public static final String CHANGE_PICTURE_OPTION = "Change Picture";
        public static final String CLOSE_RECORDER = "Close Recorder";
        public static final String TO_CHANNEL_FROM = "Go To Channel From";
        public static final String TO_CHANNEL = "Go To Channel";
        public static final String OPEN_DRAWER = "Open Drawer";
        public static final String OVERFLOW_PLAY = "Overflow Play";
        public static final String OVERFLOW_PLAY_NEXT = "Overflow Play Next";
        public static final String OVERFLOW_ADD_TO_QUEUE = "Overflow Add to Queue";
        /**
         * Unlike its Overflow neighbours, this text is just "Delete Draft", with no "Overflow"
         * prefix.
         */
        public static final String OVERFLOW_DELETE_DRAFT = "Delete Draft";
        public static final String OVERFLOW_ADD_TO_PLAYLIST = "Overflow Add to Playlist";
        public static final String OVERFLOW_DELETE_DOWNLOAD = "Overflow Delete Download";
        public static final String OVERFLOW_DOWNLOAD = "Overflow Download";
    }

    /**
     * Fixed strings for the label argument of the report methods. Callers may equally pass any
     * other String as a label, as reportChannelEvent does with a count turned into text.
     */
    public static class Label {
        public static final String NEW_USER = "New User";
        public static final String RETURNING_USER = "Returning User";
        public static final String NEW_GUEST = "New Guest";
        public static final String RETURNING_GUEST = "Returning Guest";
        public static final String NO_THANKS = "No Thanks";
        public static final String REQUEST_ROOT_OK = "Request Root Ok";
        public static final String REQUEST_ROOT_NOT_OK = "Request Root Not Ok";
        public static final String REMIND_LATER = "Remind Me Later";
        /**
         * ON and OFF are plain words with no feature prefix, so only the action on the same hit
         * gives them meaning.
         */
        public static final String ON = "On";
        public static final String OFF = "Off";
        public static final String FIRST_SESSION = "First Session";
        public static final String NATIVE_SIGN_IN = "Native Sign In";
        public static final String TWITTER_SIGN_IN = "Twitter Sign In";
        public static final String NEW_NATIVE_REGISTRATION = "New Native Registration";
        public static final String NEW_TWITTER_REGISTRATION = "New Twitter Registration";
        public static final String DOWNLOAD_GESTURE = "Download Gesture";
        public static final String DOWNLOAD_BUTTON = "Download Button";
        public static final String SEND_FEEDBACK = "Send Feedback";
        public static final String RATE_APP = "Rate App";
        public static final String PREVIOUS_CONTENT = "Previous Content";
        public static final String NEXT_CONTENT = "Next Content";
    }

    /**
     * Category strings. No public method takes a category parameter: each one hard-codes a
     * category, and only the private reportGAEvent overloads receive a category as an argument.
     */
    public static class Category {
        public static final String WELCOME_SCREEN = "Welcome screen";
        public static final String HOME_SCREEN = "Home screen";
        public static final String USERS = "Users";
        public static final String SEARCH = "Search";
        public static final String CHANNEL = "Channel";
        /**
         * OPEN_APP, INSTALL_APP and UPDATE_APP all go through sendOpenGoogleAnalyticsEvent, so
         * only this string separates them.
         */
        public static final String OPEN_APP = "Open app";
        public static final String INSTALL_APP = "Install app";
        public static final String UPDATE_APP = "Update app";
        public static final String FAVOURITE = "Favourite";
        public static final String COMMENT = "Comment";
        public static final String NAVIGATION = "Navigation";
        public static final String EXPLORE = "Explore";
        public static final String ON_BOARDING = "On Boarding";
        /**
         * Category.PLAY is set by three method families that hand their hits to three different
         * senders (play, play details and play request). The category therefore says nothing about
         * which sender carried a Play hit.
         */
        public static final String PLAY = "Play";
        public static final String YOUR_RADIO = "Your Radio";
        public static final String SETTINGS = "Settings";
        public static final String MINI_PLAYER = "Mini Player";
        public static final String USER_PROFILE = "User Profile";
        public static final String FOLLOW = "Follow";
        /**
         * FEEDBACK and FIREBASE hits both go through sendFirebaseEvent, from reportFeedbackEvent
         * and reportFirebaseEvent respectively.
         */
        public static final String FEEDBACK = "Feedback";
        public static final String PLAYER = "Player";
        public static final String ABOUT = "About";
        public static final String SHARE = "Share";
        public static final String DOWNLOAD = "Download";
        public static final String LOAD_COMPLETE = "Load Complete";
        public static final String REMOTE_CONTROL_RECEIVER = "Remote Control Receiver";
        public static final String ANDROID_AUTO = "Android Auto";
        public static final String APP_STABILITY = "App Stability";
        public static final String DEEP_LINK = "Deep Link";
        public static final String PLAYLIST = "Playlist";
        public static final String FIREBASE = "Firebase";
        public static final String RECORDER = "Recorder";
        /**
         * Session hits use their own sender, sendSessionEvent. They come either from
         * reportSessionEvent called directly or from reportChannelEvent when the visited-channels
         * list grows.
         */
        public static final String SESSION = "Session";
        public static final String NIELSEN = "Nielsen";
        public static final String ENGAGEMENT = "Engagement";
    }

    /**
     * Sends a Welcome screen hit through the shared reportGAEvent path to
     * sendGoogleAnalyticsEvent. No setLabel call is made, so the builder carries no label at all.
     */
    public static void reportWelcomeEvent(String action) {
        LogUtils.d(TAG, "reportWelcomeEvent >>> " + action);

        reportGAEvent(Category.WELCOME_SCREEN, action);

        LogUtils.d(TAG, "<<< reportWelcomeEvent");
    }

    /**
     * Labelled Welcome screen variant. optLabel is passed through unchanged, so a null value
     * reaches setLabel as null rather than being dropped here.
     */
    public static void reportWelcomeEvent(String action, String optLabel) {
        LogUtils.d(TAG, "reportWelcomeEvent >>> " + action + " : " + optLabel);

        reportGAEvent(Category.WELCOME_SCREEN, action, optLabel);

        LogUtils.d(TAG, "<<< reportWelcomeEvent");
    }

    /**
     * Builds the On Boarding hit inline rather than through reportGAEvent, because on-boarding
     * hits go to sendOnboardingGoogleAnalyticsEvent instead of the shared sender. The builder is
     * handed over unbuilt.
     */
    public static void reportOnboardingEvent(String action, String optLabel) {
        LogUtils.d(TAG, "reportOnboardingEvent >>> " + action + " : " + optLabel);

        EvdetecApp.sendOnboardingGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.ON_BOARDING)
                .setAction(action)
                .setLabel(optLabel));

        LogUtils.d(TAG, "<<< reportOnboardingEvent");
    }

    /**
     * Unlabelled on-boarding variant on the same sender, with setLabel skipped entirely rather
     * than called with null.
     */
    public static void reportOnboardingEvent(String action) {
        LogUtils.d(TAG, "reportOnboardingEvent >>> " + action);

        EvdetecApp.sendOnboardingGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.ON_BOARDING)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportOnboardingEvent");
    }

    /**
     * Users hits exist only in this labelled form and take the shared reportGAEvent path.
     */
    public static void reportUsersEvent(String action, String optLabel) {
        LogUtils.d(TAG, "reportUsersEvent >>> " + action + " : " + optLabel);

        reportGAEvent(Category.USERS, action, optLabel);

        LogUtils.d(TAG, "<<< reportUsersEvent");
    }

    /**
     * Home screen hits go to sendHomeGoogleAnalyticsEvent. A Home overload written through
     * reportGAEvent would reach the shared sender instead, even with the same category.
     */
    public static void reportHomeScreenEvent(String action, String optLabel) {
        LogUtils.d(TAG, "reportHomeScreenEvent >>> " + action + " : " + optLabel);

        EvdetecApp.sendHomeGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.HOME_SCREEN)
                .setAction(action)
                .setLabel(optLabel));

        LogUtils.d(TAG, "<<< reportHomeScreenEvent");
    }

    /**
     * Unlabelled Home screen variant on the same home sender.
     */
    public static void reportHomeScreenEvent(String action) {
        LogUtils.d(TAG, "reportHomeScreenEvent >>> " + action);

        EvdetecApp.sendHomeGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.HOME_SCREEN)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportHomeScreenEvent");
    }

    /**
     * Plain Play hit sent through sendPlayGoogleAnalyticsEvent. reportPlayDetailsEvent and
     * reportRequestPlayEvent build identically shaped Play-category hits but hand them to other
     * senders, so the method must be chosen by destination.
     */
    public static void reportPlayEvent(String action) {
        LogUtils.d(TAG, "reportPlayEvent >>> " + action);

        EvdetecApp.sendPlayGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAY)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportPlayEvent");
    }

    /**
     * Labelled Play hit on the play sender, with category and action set exactly as in the
     * one-argument form.
     */
    public static void reportPlayEvent(String action, String label) {
        LogUtils.d(TAG, "reportPlayEvent >>> " + action + " : " + label);

        EvdetecApp.sendPlayGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAY)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportPlayEvent");
    }

    /**
     * Adds a numeric value with setValue. The long is passed as given, so a call with value 42
     * puts 42 on the hit, with no unit conversion or range check here.
     */
    public static void reportPlayEvent(String action, String label, long value) {
        LogUtils.d(TAG, "reportPlayEvent >>> " + action + " | " + label + " | " + value);

        EvdetecApp.sendPlayGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAY)
                .setAction(action)
                .setLabel(label)
                .setValue(value));

        LogUtils.d(TAG, "<<< reportPlayEvent");
    }

    /**
     * Same category and shape as the one-argument reportPlayEvent, but routed to
     * sendPlayDetailsGoogleAnalyticsEvent.
     */
    public static void reportPlayDetailsEvent(String action) {
        LogUtils.d(TAG, "reportPlayDetailsEvent >>> " + action);

        EvdetecApp.sendPlayDetailsGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAY)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportPlayDetailsEvent");
    }

    /**
     * Labelled play-details hit on the play-details sender.
     */
    public static void reportPlayDetailsEvent(String action, String label) {
        LogUtils.d(TAG, "reportPlayDetailsEvent >>> " + action + " : " + label);

        EvdetecApp.sendPlayDetailsGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAY)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportPlayDetailsEvent");
    }

    /**
     * Play-details hit with both label and value. The value goes to setValue unchanged, so any
     * scaling, such as milliseconds to seconds, has to happen in the caller.
     */
    public static void reportPlayDetailsEvent(String action, String label, long value) {
        LogUtils.d(TAG, "reportPlayDetailsEvent >>> " + action + " | " + label + " | " + value);

        EvdetecApp.sendPlayDetailsGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAY)
                .setAction(action)
                .setLabel(label)
                .setValue(value));

        LogUtils.d(TAG, "<<< reportPlayDetailsEvent");
    }

    /**
     * The only request-play method. It always sets a label and sends under Category.PLAY to
     * sendPlayRequestGoogleAnalyticsEvent.
     */
    public static void reportRequestPlayEvent(String action, String label) {
        LogUtils.d(TAG, "reportRequestPlayEvent >>> " + action + " : " + label);

        EvdetecApp.sendPlayRequestGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.PLAY)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportRequestPlayEvent");
    }

    /**
     * Labelled Search hit sent through sendSearchGoogleAnalyticsEvent rather than the shared
     * sender.
     */
    public static void reportSearchEvent(String action, String label) {
        LogUtils.d(TAG, "reportSearchEvent >>> " + action + " : " + label);

        EvdetecApp.sendSearchGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.SEARCH)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportSearchEvent");
    }

    /**
     * Unlabelled Search hit on the same search sender.
     */
    public static void reportSearchEvent(String action) {
        LogUtils.d(TAG, "reportSearchEvent >>> " + action);

        EvdetecApp.sendSearchGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.SEARCH)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportSearchEvent");
    }

    /**
     * Records channelTitle in the visited-channels list before sending the Channel hit, and may
     * send a Session hit first. channelTitle is used only for that list and the debug log; the
     * Channel hit carries label, not the title.
     */
    public static void reportChannelEvent(String action, String label, String channelTitle) {
        LogUtils.d(TAG, "reportChannelEvent >>> " + action + " : " + label + " : " + channelTitle);

        // The size is read before the add so that a change can be seen afterwards. Read after the
        // add, it would equal the later size and the visit count would never be reported.
        int oldSize = AppUsageSharedPrefs.getInstance().getListOfChannelsVisited().size();

        // Record the channel as visited
        AppUsageSharedPrefs.getInstance().addToListOfChannelsVisited(channelTitle);

        // Report another event if the list size changes. This means the channel added was new and
        // this event logs the CUMULATIVE number of channels visited
        if (oldSize != AppUsageSharedPrefs.getInstance().getListOfChannelsVisited().size()) {
            // Worked example: the list holds 3 titles and the add makes it 4, so a Session hit
            // with action NUMBER_OF_CHANNELS_VISITED and label "4" is sent. If the add leaves the
            // size at 3, this step is skipped. The size is read again here rather than derived
            // from oldSize.
            reportSessionEvent(Action.NUMBER_OF_CHANNELS_VISITED,
                    String.valueOf(AppUsageSharedPrefs.getInstance().getListOfChannelsVisited().size()));
        }

        // The Channel hit is sent after any Session hit from the step above. It goes through
        // sendChannelGoogleAnalyticsEvent, like the other two overloads.
        EvdetecApp.sendChannelGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.CHANNEL)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportChannelEvent");
    }

    /**
     * Channel hit that leaves the visited-channels list untouched, so channels reported this way
     * do not raise the Session visit count.
     */
    public static void reportChannelEvent(String action, String label) {
        LogUtils.d(TAG, "reportChannelEvent >>> " + action + " : " + label);

        EvdetecApp.sendChannelGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.CHANNEL)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportChannelEvent");
    }

    /**
     * Unlabelled Channel hit; it also leaves the visited-channels list untouched.
     */
    public static void reportChannelEvent(String action) {
        LogUtils.d(TAG, "reportChannelEvent >>> " + action);

        EvdetecApp.sendChannelGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.CHANNEL)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportChannelEvent");
    }

    /**
     * Open app hits go to sendOpenGoogleAnalyticsEvent, which install and update hits share; only
     * the category differs between them.
     */
    public static void reportOpenAppEvent(String action) {
        LogUtils.d(TAG, "reportOpenAppEvent >>> " + action);

        EvdetecApp.sendOpenGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.OPEN_APP)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportOpenAppEvent");
    }

    /**
     * Labelled open app variant on the same shared open sender.
     */
    public static void reportOpenAppEvent(String action, String label) {
        LogUtils.d(TAG, "reportOpenAppEvent >>> " + action + " : " + label);

        EvdetecApp.sendOpenGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.OPEN_APP)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportOpenAppEvent");
    }

    /**
     * Install hits also use the open sender, under Category.INSTALL_APP. Switching them to
     * reportGAEvent would change their destination, not just their code path.
     */
    public static void reportInstallEvent(String action) {
        LogUtils.d(TAG, "reportInstallEvent >>> " + action);

        EvdetecApp.sendOpenGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.INSTALL_APP)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportInstallEvent");
    }

    /**
     * Labelled install hit on the open sender.
     */
    public static void reportInstallEvent(String action, String label) {
        LogUtils.d(TAG, "reportInstallEvent >>> " + action + " : " + label);

        EvdetecApp.sendOpenGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.INSTALL_APP)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportInstallEvent");
    }

    /**
     * Update hits, like install hits, are built inline and sent through
     * sendOpenGoogleAnalyticsEvent, with Category.UPDATE_APP.
     */
    public static void reportUpdateEvent(String action) {
        LogUtils.d(TAG, "reportUpdateEvent >>> " + action);

        EvdetecApp.sendOpenGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.UPDATE_APP)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportUpdateEvent");
    }

    /**
     * Labelled update hit on the open sender.
     */
    public static void reportUpdateEvent(String action, String label) {
        LogUtils.d(TAG, "reportUpdateEvent >>> " + action + " : " + label);

        EvdetecApp.sendOpenGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.UPDATE_APP)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportUpdateEvent");
    }

    /**
     * Favourite hits exist only with a label and go to sendFavouriteGoogleAnalyticsEvent, not the
     * shared sender.
     */
    public static void reportFavouriteEvent(String action, String label) {
        LogUtils.d(TAG, "reportFavouriteEvent >>> " + action + " : " + label);

        EvdetecApp.sendFavouriteGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.FAVOURITE)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportFavouriteEvent");
    }

    /**
     * Explore hit through the shared path. The category string is its only difference from the
     * other reportGAEvent callers.
     */
    public static void reportExploreEvent(String action) {
        LogUtils.d(TAG, "reportExploreEvent >>> " + action);

        reportGAEvent(Category.EXPLORE, action);

        LogUtils.d(TAG, "<<< reportExploreEvent");
    }

    /**
     * Labelled Explore hit through the three-argument reportGAEvent.
     */
    public static void reportExploreEvent(String action, String optLabel) {
        LogUtils.d(TAG, "reportExploreEvent >>> " + action + " : " + optLabel);

        reportGAEvent(Category.EXPLORE, action, optLabel);

        LogUtils.d(TAG, "<<< reportExploreEvent");
    }

    /**
     * Labelled Navigation hit. Its unlabelled twin appears further down, after the Your Radio
     * methods, and both use the shared sender.
     */
    public static void reportNavigationEvent(String action, String label) {
        LogUtils.d(TAG, "reportNavigationEvent >>> " + action + " | " + label);

        reportGAEvent(Category.NAVIGATION, action, label);

        LogUtils.d(TAG, "<<< reportNavigationEvent");
    }

    /**
     * Labelled Your Radio hit through the shared path. The bare "Play", "Pause" and "Open" actions
     * meant for this category rely on it to stay distinct.
     */
    public static void reportYourRadioEvent(String action, String label) {
        LogUtils.d(TAG, "reportYourRadioEvent >>> " + action + " : " + label);

        reportGAEvent(Category.YOUR_RADIO, action, label);

        LogUtils.d(TAG, "<<< reportYourRadioEvent");
    }

    /**
     * Unlabelled Your Radio hit through reportGAEvent.
     */
    public static void reportYourRadioEvent(String action) {
        LogUtils.d(TAG, "reportYourRadioEvent >>> " + action);

        reportGAEvent(Category.YOUR_RADIO, action);

        LogUtils.d(TAG, "<<< reportYourRadioEvent");
    }

    /**
     * Unlabelled Navigation hit on the shared sender.
     */
    public static void reportNavigationEvent(String action) {
        LogUtils.d(TAG, "reportNavigationEvent >>> " + action);

        reportGAEvent(Category.NAVIGATION, action);

        LogUtils.d(TAG, "<<< reportNavigationEvent");
    }

    /**
     * Labelled Settings hit through reportGAEvent.
     */
    public static void reportSettingsEvent(String action, String label) {
        LogUtils.d(TAG, "reportSettingsEvent >>> " + action + " | " + label);

        reportGAEvent(Category.SETTINGS, action, label);

        LogUtils.d(TAG, "<<< reportSettingsEvent");
    }

    /**
     * Unlabelled Settings hit through the shared path.
     */
    public static void reportSettingsEvent(String action) {
        LogUtils.d(TAG, "reportSettingsEvent >>> " + action);

        reportGAEvent(Category.SETTINGS, action);

        LogUtils.d(TAG, "<<< reportSettingsEvent");
    }

    /**
     * Labelled hit under Category.ABOUT, whose text is "About", sent through the shared sender.
     */
    public static void reportAboutUsEvent(String action, String label) {
        LogUtils.d(TAG, "reportAboutUsEvent >>> " + action + " | " + label);

        reportGAEvent(Category.ABOUT, action, label);

        LogUtils.d(TAG, "<<< reportAboutUsEvent");
    }

    /**
     * Unlabelled About hit through reportGAEvent.
     */
    public static void reportAboutUsEvent(String action) {
        LogUtils.d(TAG, "reportAboutUsEvent >>> " + action);

        reportGAEvent(Category.ABOUT, action);

        LogUtils.d(TAG, "<<< reportAboutUsEvent");
    }

    /**
     * Labelled User Profile hit through the shared path.
     */
    public static void reportUserProfileEvent(String action, String label) {
        LogUtils.d(TAG, "reportUserProfileEvent >>> " + action + " | " + label);

        reportGAEvent(Category.USER_PROFILE, action, label);

        LogUtils.d(TAG, "<<< reportUserProfileEvent");
    }

    /**
     * Unlabelled User Profile hit through reportGAEvent.
     */
    public static void reportUserProfileEvent(String action) {
        LogUtils.d(TAG, "reportUserProfileEvent >>> " + action);

        reportGAEvent(Category.USER_PROFILE, action);

        LogUtils.d(TAG, "<<< reportUserProfileEvent");
    }

    /**
     * Labelled Engagement hit through the shared sender.
     */
    public static void reportEngagementEvent(String action, String label) {
        LogUtils.d(TAG, "reportEngagementEvent >>> " + action + " | " + label);

        reportGAEvent(Category.ENGAGEMENT, action, label);

        LogUtils.d(TAG, "<<< reportEngagementEvent");
    }


    /**
     * Unlabelled Engagement hit through the shared sender.
     */
    public static void reportEngagementEvent(String action) {
        LogUtils.d(TAG, "reportEngagementEvent >>> " + action);

        reportGAEvent(Category.ENGAGEMENT, action);

        LogUtils.d(TAG, "<<< reportEngagementEvent");
    }

    /**
     * Labelled Player hit. Category.PLAYER goes to the shared sender, unlike Category.PLAY, which
     * has dedicated senders.
     */
    public static void reportPlayerEvent(String action, String label) {
        LogUtils.d(TAG, "reportPlayerEvent >>> " + action + " | " + label);

        reportGAEvent(Category.PLAYER, action, label);

        LogUtils.d(TAG, "<<< reportPlayerEvent");
    }

    /**
     * The only public method that reaches the four-argument reportGAEvent, so it is the one
     * shared-path report that can carry a numeric value.
     */
    public static void reportPlayerEvent(String action, String label, long value) {
        LogUtils.d(TAG, "reportPlayerEvent >>> " + action + " | " + label + " | " + value);

        reportGAEvent(Category.PLAYER, action, label, value);

        LogUtils.d(TAG, "<<< reportPlayerEvent");
    }

    /**
     * Unlabelled Player hit through reportGAEvent.
     */
    public static void reportPlayerEvent(String action) {
        LogUtils.d(TAG, "reportPlayerEvent >>> " + action);

        reportGAEvent(Category.PLAYER, action);

        LogUtils.d(TAG, "<<< reportPlayerEvent");
    }

    /**
     * Labelled Mini Player hit through the shared sender. Its action strings equal the Player
     * ones, so the category set here is what separates them.
     */
    public static void reportMiniPlayerEvent(String action, String label) {
        LogUtils.d(TAG, "reportMiniPlayerEvent >>> " + action + " | " + label);

        reportGAEvent(Category.MINI_PLAYER, action, label);

        LogUtils.d(TAG, "<<< reportMiniPlayerEvent");
    }

    /**
     * Unlabelled Mini Player hit through the shared path.
     */
    public static void reportMiniPlayerEvent(String action) {
        LogUtils.d(TAG, "reportMiniPlayerEvent >>> " + action);

        reportGAEvent(Category.MINI_PLAYER, action);

        LogUtils.d(TAG, "<<< reportMiniPlayerEvent");
    }

    /**
     * Labelled Download hit through reportGAEvent. The unlabelled form is declared after the
     * loading methods.
     */
    public static void reportDownloadEvent(String action, String label) {
        LogUtils.d(TAG, "reportDownloadEvent >>> " + action + " | " + label);

        reportGAEvent(Category.DOWNLOAD, action, label);

        LogUtils.d(TAG, "<<< reportDownloadEvent");
    }

    /**
     * Load Complete hits go to sendLoadingGoogleAnalyticsEvent, not the shared sender.
     */
    public static void reportLoadingCompleteEvent(String action) {
        LogUtils.d(TAG, "reportLoadingCompleteEvent >>> " + action);

        EvdetecApp.sendLoadingGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.LOAD_COMPLETE)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportLoadingCompleteEvent");
    }

    /**
     * Labelled Load Complete hit on the loading sender.
     */
    public static void reportLoadingCompleteEvent(String action, String label) {
        LogUtils.d(TAG, "reportLoadingCompleteEvent >>> " + action + " | " + label);

        EvdetecApp.sendLoadingGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.LOAD_COMPLETE)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportLoadingCompleteEvent");
    }

    /**
     * Unlabelled Download hit on the shared sender.
     */
    public static void reportDownloadEvent(String action) {
        LogUtils.d(TAG, "reportDownloadEvent >>> " + action);

        reportGAEvent(Category.DOWNLOAD, action);

        LogUtils.d(TAG, "<<< reportDownloadEvent");
    }

    /**
     * Labelled Follow hit through the shared path.
     */
    public static void reportFollowEvent(String action, String label) {
        LogUtils.d(TAG, "reportFollowEvent >>> " + action + " | " + label);

        reportGAEvent(Category.FOLLOW, action, label);

        LogUtils.d(TAG, "<<< reportFollowEvent");
    }

    /**
     * Unlabelled Follow hit through reportGAEvent.
     */
    public static void reportFollowEvent(String action) {
        LogUtils.d(TAG, "reportFollowEvent >>> " + action);

        reportGAEvent(Category.FOLLOW, action);

        LogUtils.d(TAG, "<<< reportFollowEvent");
    }

    /**
     * Labelled Share hit through the shared path.
     */
    public static void reportShareEvent(String action, String label) {
        LogUtils.d(TAG, "reportShareEvent >>> " + action + " | " + label);

        reportGAEvent(Category.SHARE, action, label);

        LogUtils.d(TAG, "<<< reportShareEvent");
    }

    /**
     * Unlabelled Share hit through reportGAEvent.
     */
    public static void reportShareEvent(String action) {
        LogUtils.d(TAG, "reportShareEvent >>> " + action);

        reportGAEvent(Category.SHARE, action);

        LogUtils.d(TAG, "<<< reportShareEvent");
    }

    /**
     * Labelled Comment hit through the shared sender.
     */
    public static void reportCommentEvent(String action, String label) {
        LogUtils.d(TAG, "reportCommentEvent >>> " + action + " | " + label);

        reportGAEvent(Category.COMMENT, action, label);

        LogUtils.d(TAG, "<<< reportCommentEvent");
    }

    /**
     * Unlabelled Comment hit through the shared sender.
     */
    public static void reportCommentEvent(String action) {
        LogUtils.d(TAG, "reportCommentEvent >>> " + action);

        reportGAEvent(Category.COMMENT, action);

        LogUtils.d(TAG, "<<< reportCommentEvent");
    }

    /**
     * Labelled Recorder hit through reportGAEvent.
     */
    public static void reportRecorderEvent(String action, String label) {
        LogUtils.d(TAG, "reportRecorderEvent >>> " + action + " | " + label);

        reportGAEvent(Category.RECORDER, action, label);

        LogUtils.d(TAG, "<<< reportRecorderEvent");
    }

    /**
     * Unlabelled Recorder hit through reportGAEvent.
     */
    public static void reportRecorderEvent(String action) {
        LogUtils.d(TAG, "reportRecorderEvent >>> " + action);

        reportGAEvent(Category.RECORDER, action);

        LogUtils.d(TAG, "<<< reportRecorderEvent");
    }

    /**
     * Remote Control Receiver hits exist only without a label and take the shared path.
     */
    public static void reportRemoteControlReceiverEvent(String action) {
        LogUtils.d(TAG, "reportRemoteControlReceiverEvent >>> " + action);

        reportGAEvent(Category.REMOTE_CONTROL_RECEIVER, action);

        LogUtils.d(TAG, "<<< reportRemoteControlReceiverEvent");
    }

    /**
     * Android Auto hits are built inline for their own sender,
     * sendAndroidAutoGoogleAnalyticsEvent.
     */
    public static void reportAndroidAutoEvent(String action) {
        LogUtils.d(TAG, "reportAndroidAutoEvent >>> " + action);

        EvdetecApp.sendAndroidAutoGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.ANDROID_AUTO)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportAndroidAutoEvent");
    }

    /**
     * Labelled Android Auto hit on the Android Auto sender.
     */
    public static void reportAndroidAutoEvent(String action, String label) {
        LogUtils.d(TAG, "reportAndroidAutoEvent >>> " + action + " | " + label);

        EvdetecApp.sendAndroidAutoGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.ANDROID_AUTO)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportAndroidAutoEvent");
    }

    /**
     * App Stability hits have only this unlabelled form and use the shared sender.
     */
    public static void reportAppStabilityEvent(String action) {
        LogUtils.d(TAG, "reportAppStabilityEvent >>> " + action);

        reportGAEvent(Category.APP_STABILITY, action);

        LogUtils.d(TAG, "<<< reportAppStabilityEvent");
    }

    /**
     * Unlabelled Deep Link hit through reportGAEvent.
     */
    public static void reportDeepLinkEvent(String action) {
        LogUtils.d(TAG, "reportDeepLinkEvent >>> " + action);

        reportGAEvent(Category.DEEP_LINK, action);

        LogUtils.d(TAG, "<<< reportDeepLinkEvent");
    }

    /**
     * Labelled Deep Link hit through the shared path.
     */
    public static void reportDeepLinkEvent(String action, String label) {
        LogUtils.d(TAG, "reportDeepLinkEvent >>> " + action + " | " + label);

        reportGAEvent(Category.DEEP_LINK, action, label);

        LogUtils.d(TAG, "<<< reportDeepLinkEvent");
    }

    /**
     * Unlabelled Playlist hit through the shared sender.
     */
    public static void reportPlaylistEvent(String action) {
        LogUtils.d(TAG, "reportPlaylistEvent >>> " + action);

        reportGAEvent(Category.PLAYLIST, action);

        LogUtils.d(TAG, "<<< reportPlaylistEvent");
    }

    /**
     * Labelled Playlist hit through the shared sender.
     */
    public static void reportPlaylistEvent(String action, String label) {
        LogUtils.d(TAG, "reportPlaylistEvent >>> " + action + " | " + label);

        reportGAEvent(Category.PLAYLIST, action, label);

        LogUtils.d(TAG, "<<< reportPlaylistEvent");
    }

    /**
     * Session hits bypass the shared path and go to sendSessionEvent. reportChannelEvent calls
     * this with the visited-channel count, turned into text, as the label.
     */
    public static void reportSessionEvent(String action, String label) {
        LogUtils.d(TAG, "reportSessionEvent >>> " + action + " | " + label);

        EvdetecApp.sendSessionEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.SESSION)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportSessionEvent");
    }

    /**
     * Builds a Feedback-category hit but sends it with sendFirebaseEvent, the same sender
     * reportFirebaseEvent uses. The category is what separates the two kinds of hit.
     */
    public static void reportFeedbackEvent(String action, String label) {
        LogUtils.d(TAG, "reportFeedbackEvent >>> " + action + " | " + label);

        EvdetecApp.sendFirebaseEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.FEEDBACK)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportFeedbackEvent");
    }

    /**
     * Firebase-category hit with a label, sent on sendFirebaseEvent.
     */
    public static void reportFirebaseEvent(String action, String label) {
        LogUtils.d(TAG, "reportFirebaseEvent >>> " + action + " | " + label);

        EvdetecApp.sendFirebaseEvent(new HitBuilders.EventBuilder()
                .setCategory(Category.FIREBASE)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportFirebaseEvent");
    }

    /**
     * Shared builder for categories without a sender of their own. It sets category and action,
     * makes no setLabel call, and hands the unbuilt builder to sendGoogleAnalyticsEvent. Its debug
     * lines appear nested between the caller's entry and exit lines.
     */
    private static void reportGAEvent(String category, String action) {
        LogUtils.d(TAG, "reportGAEvent >>> " + category + ": " + action);

        EvdetecApp.sendGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action));

        LogUtils.d(TAG, "<<< reportGAEvent");
    }

    /**
     * Three-argument form that also sets the label. A fresh builder per call means no field
     * carries over from an earlier hit.
     */
    private static void reportGAEvent(String category, String action, String label) {
        LogUtils.d(TAG, "reportGAEvent >>> " + category + ": " + action + " : " + label);

        EvdetecApp.sendGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label));

        LogUtils.d(TAG, "<<< reportGAEvent");
    }

    /**
     * Four-argument form that adds setValue with the caller's long as given. It is reached only
     * from reportPlayerEvent with a value.
     */
    private static void reportGAEvent(String category, String action, String label, long value) {
        LogUtils.d(TAG, "reportGAEvent >>> " + category + ": " + action + " : " + label + " : " + value);

        EvdetecApp.sendGoogleAnalyticsEvent(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value));

        LogUtils.d(TAG, "<<< reportGAEvent");
    }
}
