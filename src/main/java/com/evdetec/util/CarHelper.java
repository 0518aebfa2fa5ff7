package com.evdetec.util;

import android.os.Bundle;

/**
 * Android Auto specifics: which package is the car host, and the media session extras the host
 * reads to lay out its playback controls.
 */
public class CarHelper {

    /**
     * The Android Auto host app, which connects to the media browser service.
     */
    private static final String ANDROID_AUTO_PACKAGE_NAME = "com.google.android.projection.gearhead";

    /**
     * Session extras that make the host keep a control slot for the queue and the skip buttons
     * even while the matching action is not available, so the controls don't move around.
     */
    private static final String SLOT_RESERVATION_QUEUE =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String SLOT_RESERVATION_SKIP_TO_PREVIOUS =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";
    private static final String SLOT_RESERVATION_SKIP_TO_NEXT =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";

    public static boolean isValidCarPackage(String packageName) {
        return ANDROID_AUTO_PACKAGE_NAME.equals(packageName);
    }

    public static void setSlotReservationFlags(Bundle extras, boolean reserveQueueSlot,
                                               boolean reserveSkipToPreviousSlot, boolean reserveSkipToNextSlot) {
        extras.putBoolean(SLOT_RESERVATION_QUEUE, reserveQueueSlot);
        extras.putBoolean(SLOT_RESERVATION_SKIP_TO_PREVIOUS, reserveSkipToPreviousSlot);
        extras.putBoolean(SLOT_RESERVATION_SKIP_TO_NEXT, reserveSkipToNextSlot);
    }
}
