/*
 * Contract for a pluggable safe-client module. It covers home page lookup, client start-up and
 * enable checks, receiver registration, logout, VPN connection, login configuration and per-user
 * login marks. Asynchronous results come back through Method callbacks carrying a JSONObject. The
 * string constants give action names and module jar names for implementations to compare against.
 */
package com.quaviro.sled.module.safeClient;

import android.app.Activity;
import android.content.Context;

import com.quaviro.sled.util.Method;

import org.json.JSONObject;

public interface ISafeClientApi {

    String TURN_TO_NEW_ACTIVITY = "turn_to_new_activity";

    String TURN_TO_LOGIN_ACTIVITY = "turn_to_login_activity";

    String FINISH_ALL_ACTIVITY = "finish_all_activity";

    /**
     * Name of the default client-free module; EmptySafeClientApi starts with this value as its
     * name.
     */
    String NO_SAFE_CLIENT = "no_safe_client.jar";

    String SANG_FOR_VPN = "sang_for_vpn.jar";

    String getHomePage();

    void startSafeClient(int type, String oldHomePage);

    void checkEnable(int fromType, String homePage, ISafeClientListener safeClientListener);

    void registerReceiver();

    void unregisterReceiver();

    void Logout(Method.Action1<JSONObject> callback);

    void setSafeClientName(String safeClientName);

    String getSafeClientName();

    boolean isBackLoginActiviy();

    boolean isUsedRePlugin();

    Method.Action2<Activity, Method.Action1<JSONObject>> getWelComeAction();

    Method.Action2<Activity, Method.Action1<JSONObject>> getWelComeAction(Activity activity);

    void connectVpn(Boolean reconnect, Context context, Method.Action1<JSONObject> finished);

    String getLoginConfig();

    void saveLoginConfig(String config);

    void startFingerprintLoginActivity(Context context);

    void addLoginMark(String oldUserId);

    boolean haveLoggedIn(String oldUserId);

    void onNotHaveLoggedIn(Context context, String oldUserId);
}
