/*
 * Caches one TokenManager per company code and client id. Both are taken from the app model
 * attached to a plugin channel, and the cached manager is reused on later calls.
 */
package bingo.link.appcontainer.auth;

import android.text.TextUtils;

import bingo.lightapp.TokenManager;
import bingo.link.appcontainer.db.AppModelImpl;

import com.quaviro.app.AppEntryInfo;
import com.quaviro.app.IAppModel;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.HashMap;

public class TokenManagerProvider {


    /**
     * Keyed as eCode + "_" + clientId. A null eCode becomes the text "null", so such keys begin
     * with "null_".
     */
    static HashMap<String, TokenManager> tokenManagerMap = new HashMap<>();

    public static TokenManager get(INativePluginChannel nativePluginChannel) {
        String clientId = null;
        String eCode = null;
        IAppModel appModel = AppEntryInfo.getAppModelFromChannel(nativePluginChannel);
        // Only AppModelImpl models supply eCode and clientId; for other models eCode stays null
        // and clientId falls back to the default.
        if (appModel instanceof AppModelImpl) {
            AppModelImpl linkApp = (AppModelImpl) appModel;
            eCode = linkApp.getAppModel().geteCode();
            clientId = linkApp.getAppModel().getClientId();
        }
        if (TextUtils.isEmpty(clientId)) {
            clientId = TokenManager.LINK_CLIENT_ID;
        }
        TokenManager tokenManager = tokenManagerMap.get(eCode + "_" + clientId);
        if (tokenManager == null) {
            tokenManager = new TokenManager(clientId, eCode);
            tokenManagerMap.put(eCode + "_" + clientId, tokenManager);
        }
        return tokenManager;
    }

    /**
     * After clearing, the next get builds new managers.
     */
    public static void clear() {
        tokenManagerMap.clear();
    }
}
