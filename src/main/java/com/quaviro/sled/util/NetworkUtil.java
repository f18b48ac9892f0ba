/*
 * Sorts the active connection into one of three states; the boolean checks are built on that one
 * reading.
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public enum NetworkState {
        UNABLE, WIFI, MOBILE
    }

    /**
     * The text shown when there is no network, in the current language.
     */
    public static final String NOT_AVAILABLE_MESSAGE = UITools.getString("network_unavailable");

    public static NetworkState getNetworkState(Context context) {
        // The application context is used, so any context can be passed.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or one that is not yet connected all give UNABLE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return NetworkState.UNABLE;
        // Ethernet is reported as WIFI; every other connected type counts as MOBILE.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)
            return NetworkState.WIFI;
        return NetworkState.MOBILE;
    }

    /**
     * True when some network is connected.
     */
    public static boolean checkNetwork(Context context) {
        return getNetworkState(context) != NetworkState.UNABLE;
    }

    public static boolean networkIsAvailable(Context context) {
        return checkNetwork(context);
    }
}
