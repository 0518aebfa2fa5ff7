/*
 * Holds request-type constants, each an enum value carrying a fixed lowercase string that
 * getRequest returns.
 */
package com.evdetec.firebase;

public class Constants {
    /**
     * Enum class used to specify request types.
     */
    public enum Request {
        AUDIO_CLIP_REQUEST("audio_clip_request"),
        PODCAST_REQUEST("podcast_request"),
        PLAYLIST_REQUEST("playlist_request");

        private String request;

        Request(String path) {
            request = path;
        }

        public String getRequest() {
            return request;
        }
    }
}
