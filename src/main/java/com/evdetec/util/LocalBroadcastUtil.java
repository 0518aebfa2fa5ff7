/*
 * Holds the string names for intent actions, categories and extras, grouped in three nested
 * classes. Each group builds its names from its own prefix, so an action, a category and an extra
 * never share a name. All are compile-time constants and can serve as switch case labels.
 */
package com.evdetec.util;

public class LocalBroadcastUtil {

    /**
     * Action names for player control events and audio focus events.
     */
    public static final class Action {

        public static final String PREFIX = "com.evdetec.intent.action.";
        public static final String PLAYER_CONTROL_EVENT = PREFIX + "PLAYER_CONTROL_EVENT";
        public static final String AUDIO_FOCUS_EVENT = PREFIX + "AUDIO_FOCUS_EVENT";
    }

    /**
     * Category names for control state, play and pause icons, content and loading state, and audio
     * focus gain or loss.
     */
    public static final class Category {

        public static final String PREFIX = "com.evdetec.intent.category.";
        public static final String ENABLE_CONTROLS = PREFIX + "ENABLE_CONTROLS";
        public static final String DISABLE_CONTROLS = PREFIX + "DISABLE_CONTROLS";
        public static final String SET_PLAY_ICON = PREFIX + "SET_PLAY_ICON";
        public static final String SET_PAUSE_ICON = PREFIX + "SET_PAUSE_ICON";
        public static final String NO_MORE_POST = PREFIX + "NO_MORE_POST";
        public static final String CONTENT_UPDATE = PREFIX + "CONTENT_UPDATE";
        public static final String ERROR_LOADING_DATA = PREFIX + "ERROR_LOADING_DATA";
        public static final String AUDIO_FOCUS_GAIN = PREFIX + "AUDIO_FOCUS_GAIN";
        public static final String AUDIO_FOCUS_LOST = PREFIX + "AUDIO_FOCUS_LOST";
    }

    /**
     * Extra keys for post author and title, image URL, state, and next and previous availability.
     */
    public static final class Extra {

        public static final String PREFIX = "com.evdetec.intent.extra.";
        public static final String POST_AUTHOR = PREFIX + "POST_AUTHOR";
        public static final String POST_TITLE = PREFIX + "POST_TITLE";
        public static final String IMAGE_URL = PREFIX + "IMAGE_URL";
        public static final String STATE = PREFIX + "STATE";
        public static final String HAS_NEXT = PREFIX + "HAS_NEXT";
        public static final String HAS_PREVIOUS = PREFIX + "HAS_PREVIOUS";
    }
}
