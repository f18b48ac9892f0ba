/*
 * Supplies access tokens for plugin channels through the per-app TokenManager chosen by
 * TokenManagerProvider.
 */
package bingo.link.appcontainer.auth;

import com.quaviro.auth.IAppAuth;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.SharedPrefManager;

public class LinkAppAuth implements IAppAuth {
    @Override
    public String getAccessToken(INativePluginChannel nativePluginChannel) throws Throwable {
        // Any failure from the token manager falls back to the access token stored in shared
        // preferences.
        try {
            return TokenManagerProvider.get(nativePluginChannel).getAccessToken();
        } catch (Throwable e) {
            return SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
        }
    }

    @Override
    public String refreshToken(INativePluginChannel nativePluginChannel) throws Throwable {
        // There is no fallback here, so a refresh failure is thrown to the caller.
        TokenManagerProvider.get(nativePluginChannel).refreshAccessToken();
        return TokenManagerProvider.get(nativePluginChannel).getAccessToken();
    }
}
