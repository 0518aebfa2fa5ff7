/*
 * Static helpers that compare the running SDK level, read this app's version name and code from
 * the package manager, and build a fixed query string for audio requests.
 */
package com.evdetec.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class BuildUtils {

    /**
     * Above and Below are strict comparisons; only AtOrAbove includes the given level.
     */
    public static boolean isAndroidBuildVersionAbove(int versionCode) {
        return Build.VERSION.SDK_INT > versionCode;
    }

    public static boolean isAndroidBuildVersionBelow(int versionCode) {
        return Build.VERSION.SDK_INT < versionCode;
    }

    public static boolean isAndroidBuildVersionAtOrAbove(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "N/A";

        try {
            // Any lookup failure keeps the fallback value: "N/A" for the name here and 0 for the
            // code below.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return versionName;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;

        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return versionCode;
    }

    public static final String SMART_CLIENT = "smartclient=1";
    public static final String APP_PLATFORM_PREFIX = "pl";
    public static final String APP_PLATFORM = "1";
    public static final String APP_VERSION_PREFIX = "pv";
    public static final String APP_VERSION = "1";

    public static String getAudioRequestExtras() {
        // Always yields smartclient=1&pl=1&pv=1, with no leading separator.
        return SMART_CLIENT + "&" + APP_PLATFORM_PREFIX + "=" + APP_PLATFORM + "&" + APP_VERSION_PREFIX + "=" + APP_VERSION;
    }
}
