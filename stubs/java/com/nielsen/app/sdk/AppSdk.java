// Stand-in for the Nielsen App SDK (not served by any registry; no measurement backend here):
// keeps the session state the app reports (metadata, play, playhead, stop, end) and the user's
// opt-out choice, which it keeps in the app's preferences. Its opt-out page is a local page whose
// two links lead to nielsenappsdk://1 (opt out) and nielsenappsdk://0 (opt in).
package com.nielsen.app.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class AppSdk {

    public static final String OPT_OUT_URL = "nielsenappsdk://1";
    public static final String OPT_IN_URL = "nielsenappsdk://0";
    public static final int EVENT_STARTUP = 2000;

    private static final String PREFS = "com.nielsen.app.sdk.stand_in";
    private static final String KEY_OPT_OUT = "opt_out";

    private final SharedPreferences mPrefs;
    private final IAppNotifier mNotifier;
    private final boolean mValid;
    private JSONObject mMetadata;
    private JSONObject mPlaying;
    private long mPlayheadPosition;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mNotifier = notifier;
        mValid = config != null && config.optString("appid").length() > 0;
        notify(EVENT_STARTUP, mValid ? "started" : "invalid configuration");
    }

    public boolean isValid() {
        return mValid;
    }

    public void play(JSONObject channelInfo) {
        mPlaying = channelInfo;
    }

    public void loadMetadata(JSONObject metadata) {
        mMetadata = metadata;
    }

    public void setPlayheadPosition(long position) {
        mPlayheadPosition = position;
    }

    public void stop() {
        mPlaying = null;
    }

    public void end() {
        mPlaying = null;
        mMetadata = null;
        mPlayheadPosition = 0;
    }

    public boolean getOptOutStatus() {
        return mPrefs.getBoolean(KEY_OPT_OUT, false);
    }

    public String userOptOutURLString() {
        return "data:text/html,<html><body><p>Audience measurement</p>"
                + "<p><a href=\"" + OPT_OUT_URL + "\">Opt out</a></p>"
                + "<p><a href=\"" + OPT_IN_URL + "\">Opt in</a></p></body></html>";
    }

    public boolean userOptOut(String url) {
        if (OPT_OUT_URL.equals(url) || OPT_IN_URL.equals(url)) {
            mPrefs.edit().putBoolean(KEY_OPT_OUT, OPT_OUT_URL.equals(url)).apply();
            return true;
        }
        return false;
    }

    private void notify(int code, String description) {
        if (mNotifier != null) {
            mNotifier.onAppSdkEvent(System.currentTimeMillis(), code, description);
        }
    }
}
