// Stand-in for Fabric's entry point (Fabric's SDK is not served by any registry): keeps the kits
// the app starts; there is no crash-reporting backend here.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Kit> mKits = new ArrayList<>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        for (Kit kit : kits) {
            kit.onStart(context);
            sInstance.mKits.add(kit);
        }
        return sInstance;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (sInstance != null) {
            for (Kit kit : sInstance.mKits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }
}
