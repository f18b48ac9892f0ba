/*
 * A do-nothing implementation of ISafeClientApi for when no safe client module is in use. Most
 * calls are empty or return null, and both login checks report success. Logout and connectVpn
 * invoke their callback at once with a null result, so callers go on without waiting. The only
 * state is the client name, which starts as NO_SAFE_CLIENT and decides what isUsedRePlugin
 * reports.
 */
package com.quaviro.sled.module.safeClient;

import android.app.Activity;
import android.content.Context;

import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;

import org.json.JSONObject;

public class EmptySafeClientApi implements ISafeClientApi {

    /**
     * Holds the no-client marker until setSafeClientName replaces it; getSafeClientName and
     * isUsedRePlugin both read it.
     */
    private String safeClientName = ISafeClientApi.NO_SAFE_CLIENT;

    @Override
    public String getHomePage() {
        return null;
    }

    @Override
    public void startSafeClient(int type, String oldHomePage) {

    }

    @Override
    public void checkEnable(int fromType, String homePage, ISafeClientListener safeClientListener) {

    }

    @Override
    public void registerReceiver() {

    }

    @Override
    public void unregisterReceiver() {

    }

    @Override
    public void Logout(Method.Action1<JSONObject> callback) {
        // Logout completes at once: a non-null callback gets a null JSON result, and a null
        // callback is simply skipped.
        if(callback != null){
            callback.invoke(null);
        }
    }

    @Override
    public void setSafeClientName(String safeClientName) {
        this.safeClientName = safeClientName;
        LogPrint.debug("ModuleApiManager", "setSafeClientName:" + safeClientName);
    }

    @Override
    public String getSafeClientName() {
        return safeClientName;
    }

    @Override
    public boolean isBackLoginActiviy() {
        return true;
    }

    @Override
    public boolean isUsedRePlugin() {
        // True only when the stored name equals one of these two jar names exactly; the
        // constant-first comparison makes a null name give false instead of throwing.
        return "xdja_safe_client.jar".equals(safeClientName) || "xdja_safe_client_uaac.jar".equals(safeClientName);
    }

    @Override
    public Method.Action2<Activity, Method.Action1<JSONObject>> getWelComeAction() {
        return null;
    }

    @Override
    public Method.Action2<Activity, Method.Action1<JSONObject>> getWelComeAction(Activity activity) {
        // Ignores the activity and delegates to the no-argument overload, so it also returns null.
        return getWelComeAction();
    }

    @Override
    public void connectVpn(Boolean reconnect, Context context, Method.Action1<JSONObject> finished) {
        // Reports completion at once with a null result; there is no null check here, so finished
        // must not be null.
        finished.invoke(null);
    }

    @Override
    public String getLoginConfig() {
        return null;
    }

    @Override
    public void saveLoginConfig(String config) {

    }

    @Override
    public void startFingerprintLoginActivity(Context context) {

    }

    @Override
    public void addLoginMark(String userId) {

    }

    @Override
    public boolean haveLoggedIn(String userId) {
        // Any user id, null included, is reported as already logged in.
        return true;
    }

    @Override
    public void onNotHaveLoggedIn(Context context, String oldUserId) {

    }
}
