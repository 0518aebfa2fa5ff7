package com.evdetec.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evdetec.EvdetecApp;

/**
 * Network state from ConnectivityManager, and the intents that leave the app for a browser or an
 * email app. The methods without a Context read the state through the application.
 */
public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Reported by getNetworktype when no network is connected.
     */
    private static final String NO_NETWORK = "NONE";

    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getActiveNetworkInfo(EvdetecApp.getApp());
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnectedToWifi() {
        NetworkInfo networkInfo = getActiveNetworkInfo(EvdetecApp.getApp());
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "WIFI" or "MOBILE", the platform's type name for any other connected network, or "NONE" when
     * offline.
     */
    public static String getNetworktype(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        if (networkInfo == null || !networkInfo.isConnected()) {
            return NO_NETWORK;
        }

        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return networkInfo.getTypeName();
        }
    }

    /**
     * Never null: an empty string stands for "unknown". From Android 6 on the platform reports
     * "02:00:00:00:00:00" for every device.
     */
    public static String getMACAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        String macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : null;
        return macAddress != null ? macAddress : "";
    }

    public static void openUrl(Context context, String url) {
        LogUtils.d(TAG, "openUrl " + url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The chooser lists only email apps, because of the mailto: data.
     */
    public static void openEmailApp(Context context, String to, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
}
