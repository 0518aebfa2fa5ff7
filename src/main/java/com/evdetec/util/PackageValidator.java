package com.evdetec.util;

import android.content.Context;
import android.os.Process;

/**
 * Decides which apps may browse the media service. The framework has already checked that the
 * calling uid owns the package name it gives, so the name can be trusted here.
 */
public class PackageValidator {

    private static final String TAG = PackageValidator.class.getSimpleName();

    private final String mPackageName;

    public PackageValidator(Context context) {
        mPackageName = context.getPackageName();
    }

    /**
     * Allowed are this app itself, the system, and the car host.
     */
    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        boolean allowed = mPackageName.equals(callingPackage)
                || callingUid == Process.SYSTEM_UID
                || CarHelper.isValidCarPackage(callingPackage);

        LogUtils.d(TAG, "isCallerAllowed " + callingPackage + " (uid " + callingUid + "): " + allowed);
        return allowed;
    }
}
