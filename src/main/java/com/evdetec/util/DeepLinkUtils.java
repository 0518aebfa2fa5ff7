/*
 * Classifies a deep-link URI into a Path value and pulls numeric ids out of links. A Uri is first
 * percent-decoded, then matched by substring against each Path value's text in a fixed order, so
 * longer texts win over the shorter ones they contain. Id extraction picks a path segment, or the
 * query text, and reduces it to digits, giving -1 when no id is found.
 */
package com.evdetec.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class DeepLinkUtils {

    /**
     * Decoding escapes first lets encoded brackets in a channel-contribution link match. A
     * malformed escape makes decode throw IllegalArgumentException, which gives UNKNOWN.
     */
    public static DeepLinkUtils.Path determinePath(Uri deepLink) {

        String uri;

        try {
            uri = URLDecoder.decode(deepLink.toString(), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return Path.UNKNOWN;
        }

        return determinePath(uri);
    }

    /**
     * The first match wins, so order matters: the contribute texts contain posts/new and boos/new,
     * which in turn contain posts and boos, so the longer ones are tested first. A link like
     * posts/5/comments/9 gives COMMENTS because comments is tested before posts.
     */
    public static DeepLinkUtils.Path determinePath(String uri) {

        if (uri.contains(Path.CONTRIBUTE_TO_CHANNEL_NEW_POST.getPath())) {
            return Path.CONTRIBUTE_TO_CHANNEL_NEW_POST;
        } else if (uri.contains(Path.CONTRIBUTE_TO_CHANNEL_NEW_BOO.getPath())) {
            return Path.CONTRIBUTE_TO_CHANNEL_NEW_BOO;
        } else if (uri.contains(Path.NEW_POST.getPath())) {
            return Path.NEW_POST;
        } else if (uri.contains(Path.NEW_BOO.getPath())) {
            return Path.NEW_BOO;
        } else if (uri.contains(Path.TRENDING.getPath())) {
            return Path.TRENDING;
        } else if (uri.contains(Path.COMMENTS.getPath())) {
            return Path.COMMENTS;
        } else if (uri.contains(Path.BOOS.getPath())) {
            return Path.BOOS;
        } else if (uri.contains(Path.POSTS.getPath())) {
            return Path.POSTS;
        } else if (uri.contains(Path.CHANNEL.getPath())) {
            return Path.CHANNEL;
        } else if (uri.contains(Path.PLAYLISTS.getPath())) {
            return Path.PLAYLISTS;
        } else if (uri.contains(Path.USER.getPath())) {
            return Path.USER;
        } else if (uri.contains(Path.NEW_POST_WEB_APP.getPath())) {
            return Path.NEW_POST_WEB_APP;
        } else {
            return Path.UNKNOWN;
        }
    }

    /**
     * Feeds the segment chosen by getDataIDFromLink into the digit clean-up below.
     */
    public static long extractDataId(Uri deepLink) {
        return extractDataId(getDataIDFromLink(deepLink));
    }

    /**
     * Cuts at the first '-', then at the first '.', then deletes every non-digit. 123-my-title
     * gives 123, 45.json gives 45, and -1 becomes empty and so gives -1. More digits than a long
     * holds makes parseLong throw NumberFormatException.
     */
    public static long extractDataId(String dataID) {

        if (dataID.contains("-")) {
            dataID = dataID.substring(0, dataID.indexOf("-"));
        }

        if (dataID.contains(".")) {
            dataID = dataID.substring(0, dataID.indexOf("."));
        }

        dataID = dataID.replaceAll("[\\D]", "");

        return dataID.isEmpty() ? -1 : Long.parseLong(dataID);
    }

    /**
     * Uses the last segment's part before '-' when it is an integer; otherwise returns the first
     * integer segment from the second on, so /channels/12-news/posts gives 12. With none found,
     * the non-integer last part is returned for extractDataId to clean, and a path with no
     * segments gives -1.
     */
    private static String getDataIDFromLink(Uri dataLink) {

        String dataID;

        dataID = dataLink.getLastPathSegment();
        if (dataID != null) {
            if (dataID.contains("-")) {
                dataID = dataID.split("-")[0];
            }

            if (!isInteger(dataID)) {
                List<String> dataPaths = dataLink.getPathSegments();
                int numberOfPaths = dataPaths.size();
                // Starts at index 1, so a number in the first segment is never picked here.
                for (int i = 1; i < numberOfPaths; i++) {
                    String localPath = dataPaths.get(i);
                    if (localPath.contains("-")) {
                        localPath = localPath.split("-")[0];
                    }
                    if (isInteger(localPath)) {
                        return localPath;
                    }
                }
            }
        } else {
            dataID = "-1";
        }

        return dataID;
    }

    /**
     * With no '=' in the link, start becomes 0 and the whole link is parsed, which fails and
     * leaves -1.
     */
    public static long getDataIDFromLinkToWebApp(Uri dataLink) {

        long result = -1;

        String data = dataLink.toString();

        // Takes the text between the first '=' and the first '&' after it: "?id=42&x=1" gives 42.
        // Unparseable text gives -1.
        int start = data.indexOf("=") + 1;
        // With no '&' after start, end is -1 and the text runs to the end of the link.
        int end = data.indexOf("&", start);
        String aux = data.substring(start, end < 0 ? data.length() : end);

        try {
            result = Long.parseLong(aux);
        } catch (NumberFormatException ex) {
            //do not treat
        }

        return result;
    }

    /**
     * Reads the part before the first '-' of the second path segment, so /comments/77-reply gives
     * 77. A segment with no '-' or no leading number gives -1. The link needs at least two
     * segments, because get(1) sits outside the try.
     */
    public static long getDataIDFromLinkToComment(Uri link) {

        long result = -1;

        String id = link.getPathSegments().get(1);

        try {
            result = Long.parseLong(id.substring(0, id.indexOf("-")));
        } catch (NumberFormatException | StringIndexOutOfBoundsException ex) {
            //do not treat
        }

        return result;
    }

    /**
     * True for an optional leading '-' followed by one or more ASCII digits; null, empty and a
     * lone '-' give false. Length is not limited, so a true result may still overflow a long.
     */
    private static boolean isInteger(String str) {

        boolean result = false;

        if (str != null) {

            int length = str.length();

            if (length != 0) {

                int i = 0;

                if (str.charAt(0) != '-') {
                    i = 0;
                } else if (length == 1) {
                    return result;
                } else {
                    i = 1;
                }
                for (; i < length; i++) {

                    char c = str.charAt(i);

                    // '/' and ':' sit just below '0' and just above '9', so this rejects anything
                    // outside 0-9.
                    if (c <= '/' || c >= ':') {
                        return result;
                    }
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Each value holds the text determinePath looks for with contains; UNKNOWN is only the
     * fallback and is never tested.
     */
    public enum Path {

        BOOS("boos"),
        POSTS("posts"),
        CHANNEL("channels"),
        USER("users"),
        PLAYLISTS("playlists"),
        TRENDING("trending"),
        NEW_POST("posts/new"),
        NEW_BOO("boos/new"),
        NEW_POST_WEB_APP("record_to"),
        CONTRIBUTE_TO_CHANNEL_NEW_POST("posts/new?audio_clip[destination][channel_id]"),
        CONTRIBUTE_TO_CHANNEL_NEW_BOO("boos/new?audio_clip[destination][channel_id]"),
        UNKNOWN(""),
        COMMENTS("comments/");

        private String path;

        Path(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

    }
}
