/*
 * Weex module registered as "AppModule" whose JS methods each forward to an action on a native
 * channel through the inherited executeChannel, passing a params map, a success callback and a
 * fail callback. Null stands for no params or no callback, so hideKeyboard, showLoading and call
 * give JS no reply, while getIMEI and getAndroidId report both outcomes.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.annotation.WeexModuleRegister;
import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

@WeexModuleRegister(moduleName = "AppModule")
public class AppModule extends ModuleMappingBase {

    @JSMethod
    public void hideKeyboard() throws Throwable {
        executeChannel("keyboardVisibility", "hideKeyboard", null, null, null);
    }

    @JSMethod
    public void showLoading(Map<String, Object> params) throws Throwable {
        executeChannel("dialog", "showLoading", params, null, null);
    }

    @JSMethod
    public void hideLoading(Map<String, Object> params, JSCallback success) throws Throwable {
        executeChannel("dialog", "hideLoading", params, success, null);
    }

    @JSMethod
    public void call(String phoneNum) throws Throwable {
        // The bare phone number string is wrapped into the map under "phoneNum", the key the phone
        // channel's call action receives.
        Map<String, Object> maps = new HashMap<>();
        maps.put("phoneNum", phoneNum);
        executeChannel("phone", "call", maps, null, null);
    }

    @JSMethod
    public void exit(Map<String, Object> params, JSCallback success) throws Throwable {
        executeChannel("app", "exit", params, success, null);
    }

    @JSMethod
    public void getIMEI(JSCallback success, JSCallback fail) throws Throwable {
        executeChannel("device", "getIMEI", null, success, fail);
    }

    @JSMethod
    public void getAndroidId(JSCallback success, JSCallback fail) throws Throwable {
        executeChannel("device", "getAndroidId", null, success, fail);
    }

}
