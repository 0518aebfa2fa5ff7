/*
 * Groups string constants whose values are the nested class's fully qualified name followed by the
 * constant's own name. This keeps every value distinct within the app and from other packages'
 * strings.
 */
package com.evdetec.music;

public class PlayerIntentInfo {
    /**
     * Senders and receivers match only on exact string equality, so both sides should refer to
     * these constants rather than literal copies.
     */
    public static class Action {
        public static final String STATE_PREPARING = "com.evdetec.music.PlayerIntentInfo.Action.STATE_PREPARING";
        public static final String STATE_PREPARING_COMPLETE = "com.evdetec.music.PlayerIntentInfo.Action.STATE_PREPARING_COMPLETE";
        public static final String STATE_PLAYING = "com.evdetec.music.PlayerIntentInfo.Action.STATE_PLAYING";
        public static final String STATE_PAUSED = "com.evdetec.music.PlayerIntentInfo.Action.STATE_PAUSED";
        public static final String STATE_STOPPED = "com.evdetec.music.PlayerIntentInfo.Action.STATE_STOPPED";
        public static final String BUFFER = "com.evdetec.music.PlayerIntentInfo.Action.BUFFER";
        public static final String SEEK = "com.evdetec.music.PlayerIntentInfo.Action.SEEK";
        public static final String UPDATE = "com.evdetec.music.PlayerIntentInfo.Action.UPDATE";
        public static final String OFFLINE_MODE = "com.evdetec.music.PlayerIntentInfo.Action.OFFLINE_MODE";
    }
}
