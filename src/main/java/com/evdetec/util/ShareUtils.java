/*
 * Shares links to channels, users, posts and playlists, or any text, through the Android share
 * chooser. Each typed method builds its text from the localized prefix, a space, the title, " - "
 * and the base URL with the id appended. It then passes that text to the three-argument shareText,
 * which fills an ACTION_SEND intent and starts a chooser.
 */
package com.evdetec.util;

import android.content.Context;
import android.content.Intent;

import com.evdetec.R;

public class ShareUtils {

    private final static String PATH_TO_CHANNEL = "https://podcast-site.example/channels/";
    private final static String PATH_TO_POST    = "https://podcast-site.example/boos/";
    private final static String PATH_TO_PLAYLIST= "https://podcast-site.example/playlists/";
    private final static String PATH_TO_USER    = "https://podcast-site.example/users/";

    public static void shareChannel(final Context activityContext, final long channelId, final String titleOfContent) {
        // For channelId 42 and title "News", the text ends with "News - ", the channel base URL
        // and "42"; a null title is inserted as the string "null".
        shareText(activityContext, activityContext.getString(R.string.share_prefix_text) + " " + titleOfContent + " - " + PATH_TO_CHANNEL + channelId);
    }

    public static void shareUser(final Context activityContext, final long userId, final String titleOfContent) {
        shareText(activityContext, activityContext.getString(R.string.share_prefix_text) + " " + titleOfContent + " - " + PATH_TO_USER + userId);
    }

    public static void sharePost(final Context activityContext, final long postId, final String titleOfContent) {
        shareText(activityContext, activityContext.getString(R.string.share_prefix_text) + " " + titleOfContent + " - " + PATH_TO_POST + postId);
    }

    public static void sharePlaylist(final Context activityContext, final long playlistId, final String titleOfContent) {
        shareText(activityContext, activityContext.getString(R.string.share_prefix_text) + " " + titleOfContent + " - " + PATH_TO_PLAYLIST + playlistId);
    }

    public static void shareText(final Context activityContext, final String text) {
        shareText(activityContext, null, text);
    }

    public static void shareText(final Context activityContext, final String subject, final String text) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Extras are set only for non-null values, so the two-argument overload sends no subject.
        if (subject != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Wrapping the intent in a chooser makes the system ask which app to use, with the title
        // from R.string.share_using.
        activityContext.startActivity(Intent.createChooser(shareIntent, activityContext.getString(R.string.share_using)));
    }
}
