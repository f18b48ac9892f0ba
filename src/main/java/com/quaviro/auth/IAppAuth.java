package com.quaviro.auth;

import com.quaviro.nativeplugin.channel.INativePluginChannel;

/**
 * The host app's access token for a light app's channel; found through ServiceLoader
 * (META-INF/services/com.quaviro.auth.IAppAuth).
 */
public interface IAppAuth {

    String getAccessToken(INativePluginChannel nativePluginChannel) throws Throwable;

    /** Refreshes the token and returns the new one. */
    String refreshToken(INativePluginChannel nativePluginChannel) throws Throwable;
}
