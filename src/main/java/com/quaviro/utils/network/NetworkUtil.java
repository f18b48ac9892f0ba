package com.quaviro.utils.network;

/**
 * The app's network state helpers (and its NetworkState), under the utils package name.
 */
public class NetworkUtil extends com.quaviro.sled.util.NetworkUtil {
}
