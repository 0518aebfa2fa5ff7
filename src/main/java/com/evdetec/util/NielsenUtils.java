/*
 * Builds metadata and play payloads for Nielsen measurement from an AudioClip and hands them to
 * static reporting methods on EvdetecApp. EvdetecApp also holds the opt-out and opt-in/out state,
 * and the getters and setter here only delegate to it. Load and play reports are independent: each
 * checks for a null clip, builds its JSONObject and forwards it, and nothing here makes a load
 * report come before a play report.
 */
package com.evdetec.util;

import com.evdetec.EvdetecApp;
import com.evdetec.api.datatype.AudioClip;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenUtils {
    private static final String TAG = NielsenUtils.class.getSimpleName();
    public static final String APP_ID = "YOUR_NIELSEN_APP_ID";
    public static final String APP_NAME = "PodcastApp";
    public static final String SF_CODE = "dcr";
    public static final String DEBUG_VERSION = "DEBUG";
    public static final String LIVE_VERSION = "ERROR";

    public enum NielsenEvents {
        LOAD_EVENT,
        PLAY_EVENT,
        STOP_EVENT,
        END_OF_PLAY_EVENT
    }

    private static final String DATE_FORMAT_NIELSEN = "yyyyMMdd HH:mm:ss";

    // Date format should be "yyyyMMdd HH:mm:ss"
    public static String getAirDate(long recordedAtTs) {
        // A new formatter is made on each call so the non-thread-safe SimpleDateFormat is never
        // shared; it formats in the device's default time zone and locale.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_NIELSEN);
        // The timestamp is taken as seconds and scaled to milliseconds, so an input of 90 is
        // formatted as 90000 ms after the epoch.
        return simpleDateFormat.format(recordedAtTs*1000);
    }

    public static boolean getOptOutNielsenStatus() {
        return EvdetecApp.getApp().getOptOutNielsenStatus();
    }

    public static String getOptInOutNielsen() {
        return EvdetecApp.getApp().getOptInOutNielsen();
    }

    public static void setOptInOutNielsenState(String newState) {
        EvdetecApp.getApp().setOptInOutNielsenState(newState);
    }

    public static void reportLoadEventToNielsen(final AudioClip audioClip) {
        LogUtils.d(TAG, "reportLoadEventToNielsen >>> ");
        // A null clip sends nothing, but the entry and exit lines are still logged.
        if(audioClip != null) {
            try {
                // Numeric fields are sent as strings; the duration is cast to int before being
                // turned into a string, which truncates toward zero.
                JSONObject metaData = new JSONObject()
                        .put("type", "content")
                        .put("assetid", ""+audioClip.getId())
                        .put("isfullepisode", "y")
                        .put("program", audioClip.getCreatorTitle())
                        .put("title", audioClip.getTitle())
                        .put("length", ""+(int)audioClip.getDuration())
                        .put("segB", audioClip.getStationCallLetters())
                        .put("airdate", getAirDate(audioClip.getRecordedAtTs()))
                        .put("adloadtype", "2");

                EvdetecApp.reportLoadMetadataEventToNielsen(metaData);
            } catch (JSONException e) {
                // On a JSON failure the load event is logged and not reported.
                LogUtils.e(TAG, "JSONException while sending loading Metadata event to Nielsen");
            }
        }
        LogUtils.d(TAG, "<<< reportLoadEventToNielsen");
    }

    public static void reportPlayEventToNielsen(final AudioClip audioClip) {
        LogUtils.d(TAG, "reportPlayEventToNielsen >>>");
        if(audioClip != null) {
            JSONObject playObject;
            try {
                // The clip title is sent as channelName, next to the MP3 URL.
                playObject = new JSONObject()
                        .put("channelName", audioClip.getTitle())
                        .put("mediaURL", audioClip.getMp3URL());
                EvdetecApp.reportPlayEventToNielsen(playObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "<<< reportPlayEventToNielsen");
    }
}
