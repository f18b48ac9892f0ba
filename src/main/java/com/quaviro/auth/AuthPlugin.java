package com.quaviro.auth;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.utils.ServiceLoaderHelper;

import java.util.Map;

/**
 * The "auth" plugin of light apps: answers the access token of the app's IAppAuth.
 */
public class AuthPlugin extends PluginHandlerAbstract {

    protected IAppAuth getAppAuth() {
        return ServiceLoaderHelper.load(IAppAuth.class);
    }

    @NativeMethod
    public void getAccessToken(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        callbackContext.success(getAppAuth().getAccessToken(nativePluginChannel));
    }
}
