/*
 * Holds request codes that let permission-result callbacks tell which request answered, and wraps
 * the ContextCompat permission check so callers get a single boolean.
 */
package com.evdetec.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsUtils {

    public static final int REQUEST_RECORD_AUDIO = 1;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;


    // Returns true when the permission is NOT yet granted
    public static boolean checkIfMissingPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

}
