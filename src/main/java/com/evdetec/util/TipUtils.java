/*
 * Decides which tip, if any, to show when the app opens, using the daily open counter and usage
 * values from SharedPrefs, AppUsageSharedPrefs and the current user. A separate check flags
 * Samsung devices for a device-specific tip.
 */
package com.evdetec.util;

import android.os.Build;

import com.evdetec.AppUsageSharedPrefs;
import com.evdetec.EvdetecApp;
import com.evdetec.SharedPrefs;

public class TipUtils {

    public static final int DOWNLOAD_TIP = 0;
    public static final int PIN_CHANNEL_TIP = 1;
    public static final int PLAYLISTS_TIP = 2;
    public static final int CHANGE_PROFILE_PIC = 3;

    // Picks the tip to show based on the daily app-open counter; -1 when none
    public static int anyTip() {
        // With tips turned off, no counter is read and -1 is returned.
        if (SharedPrefs.getInstance().getShowTips()) {

            // Exact counts 3, 4 and 6 return a tip only when its condition holds, otherwise they
            // fall through to the checks below; count 8 returns CHANGE_PROFILE_PIC with no
            // condition.
            switch (SharedPrefs.getInstance().getOpenAppDailyCounter()) {
                case 3:
                    if (SharedPrefs.getInstance().getDownloadCounter() == 0) {
                        return DOWNLOAD_TIP;
                    }
                    break;
                case 4:
                    if (SharedPrefs.getInstance().getChannelPinnedList().size() == 0) {
                        return PIN_CHANNEL_TIP;
                    }
                    break;
                case 6:
                    if (EvdetecApp.getUser_2() != null && EvdetecApp.getUser_2().getNumberPlaylists() == 0) {
                        return PLAYLISTS_TIP;
                    }
                    break;
                case 8:
                    return CHANGE_PROFILE_PIC;
            }

            // For later counts ending in 3, such as 13 or 23, the download tip comes back only
            // when the stored last tip is below DOWNLOAD_TIP (0) and nothing has been downloaded;
            // count 3 itself reaches this point only after failing the same download check.
            if (SharedPrefs.getInstance().getOpenAppDailyCounter() % 10 == 3 && AppUsageSharedPrefs.getInstance().getLastTipShowed() < DOWNLOAD_TIP) {
                if (SharedPrefs.getInstance().getDownloadCounter() == 0) {
                    return DOWNLOAD_TIP;
                }
            }

            // Likewise, count 14 gives the pin tip only if the stored last tip is below 1 and no
            // channel is pinned.
            if (SharedPrefs.getInstance().getOpenAppDailyCounter() % 10 == 4 && AppUsageSharedPrefs.getInstance().getLastTipShowed() < PIN_CHANNEL_TIP) {
                if (SharedPrefs.getInstance().getChannelPinnedList().size() == 0) {
                    return PIN_CHANNEL_TIP;
                }
            }
        }

        return -1;
    }

    public static boolean showSamsungTip() {
        // The manufacturer string must equal "samsung" exactly, letter case included, and both
        // version checks against M and N must pass.
        return Build.MANUFACTURER.equals("samsung") && BuildUtils.isAndroidBuildVersionAtOrAbove(Build.VERSION_CODES.M) && BuildUtils.isAndroidBuildVersionBelow(Build.VERSION_CODES.N);
    }

}
