// Stand-in for Crashlytics (not served by any registry): writes logs and caught exceptions to the
// device log instead of a crash-reporting backend.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.getInstance()");
        }
        return crashlytics;
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
