package com.evdetec.util;

import android.content.Context;

import com.evdetec.AppUsageSharedPrefs;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Play services refuse to hand out the id on the main thread, so it is read on a worker thread
     * and kept in AppUsageSharedPrefs. Without Play services the stored id stays as it was and
     * the failure is only logged.
     */
    public static void getUsersGoogleAdvertisingId(Context context) {
        final Context applicationContext = context.getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                    AppUsageSharedPrefs.getInstance().setGoogleAdvertisingId(info.getId());
                } catch (Exception e) {
                    LogUtils.e(TAG, "getUsersGoogleAdvertisingId: " + e);
                }
            }
        }).start();
    }

    public static String getVersionName(Context context) {
        return BuildUtils.getVersionName(context);
    }
}
