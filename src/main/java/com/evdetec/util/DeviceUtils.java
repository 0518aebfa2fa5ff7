/*
 * Small device helpers: screen size in pixels, a random identifier string, the store link chosen
 * by manufacturer, and the configuration's locale. The methods are independent and keep no state.
 */
package com.evdetec.util;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Width first and height second, in pixels of the default display as filled in by getMetrics.
     */
    public static Pair<Integer, Integer> getScreenDimensions(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Joins the Android- prefix, a random UUID and the current millisecond clock, with no
     * separator between the last two.
     */
    public static String getRandomUUID() {
        return "Android-" + UUID.randomUUID().toString() + String.valueOf(System.currentTimeMillis());
    }

    /**
     * Only the exact, case-sensitive name Amazon gets the Amazon store link; any other value gets
     * the market: scheme link.
     */
    public static String getMarketUrl(String manufacturer) {

        String urlMarket;

        if (manufacturer.equals("Amazon")) {
            urlMarket = "http://www.amazon.com/gp/mas/dl/android?p=com.evdetec";
        } else {
            urlMarket = "market://details?id=com.evdetec";
        }

        return urlMarket;
    }

    public static Locale getUserLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
