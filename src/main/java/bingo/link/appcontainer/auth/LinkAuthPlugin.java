/*
 * Native auth plugin exposed to hosted apps. It answers token requests, login state,
 * client-credential authorization and user or permission info, and it relays login and logout
 * broadcasts as global channel events. getAccessToken picks one of three token sources from the
 * request's eCode, grantType and clientId. The two non-default sources make their blocking call on
 * an RxJava io thread and report through the callback context. Broadcast receivers are registered
 * with LocalBroadcastManager only when a page subscribes to the matching event name.
 */
package bingo.link.appcontainer.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bingo.lightapp.TokenManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaviro.auth.AuthPlugin;
import com.quaviro.json.JsonDeparse;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.PermissionInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sso.TokenModel;
import com.quaviro.utils.MapUtil;
import com.quaviro.utils.exception.ExceptionUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LinkAuthPlugin extends AuthPlugin {

    /**
     * The grantType value that selects the tenant-token branch.
     */
    public static String TENANT_CREDENTIALS_TYPE = "tenantCredentials";

    @Override
    @NativeMethod
    public void getAccessToken(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        String clientId = (String) MapUtil.getOrDefault(params, "clientId", null);
        String grantType = (String) MapUtil.getOrDefault(params, "grantType", null);
        String eCode = (String) MapUtil.getOrDefault(params, "eCode", null);
        // The order of checks matters. A tenant request with a non-empty eCode for which
        // isSameCompany is false is handled first. Otherwise an empty clientId goes to the base
        // plugin, and any other clientId gets a client-scoped token. For example, grantType
        // "tenantCredentials" with an eCode that isSameCompany accepts skips the tenant branch and
        // is then routed by clientId.
        if (!DUserModel.isSameCompany(eCode)
                && TENANT_CREDENTIALS_TYPE.equals(grantType)
                && !TextUtils.isEmpty(eCode)) {
            getTenantAccessToken(eCode, clientId, callbackContext);
        } else if (TextUtils.isEmpty(clientId)) {
            super.getAccessToken(params, callbackContext);
        } else {
            getAccessTokenByClientId(callbackContext, clientId);
        }
    }

    public void getAccessTokenByClientId(ICallbackContext callbackContext, String clientId) {
        // The token call blocks, so it is run on Schedulers.io(). Any throwable is turned into
        // onError, so the failure reaches the error callback instead of escaping the emitter.
        Observable.create(emitter -> {
            try {
                String token = ModuleApiManager.getAuthApi().authorizeClientAccessToken(clientId).getAccessToken();
                emitter.onNext(token);
            } catch (Throwable e) {
                emitter.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(token -> {
                    callbackContext.success(token);
                }, e -> {
                    e.printStackTrace();
                    callbackContext.error();
                });
    }

    private void getTenantAccessToken(String eCode, String clientId, ICallbackContext callbackContext) {
        Observable.create(emitter -> {
            try {
                // The token depends only on eCode and the tenant credentials type from
                // TokenManager; the third argument is null.
                String token = ModuleApiManager.getAuthApi().getTenantAccessToken(TokenManager.TENANT_TOKEN_CREDENTIALS, eCode, null).getAccessToken();
                emitter.onNext(token);
            } catch (Throwable e) {
                emitter.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(token -> {
                    callbackContext.success(token);
                }, e -> {
                    e.printStackTrace();
                    callbackContext.error();
                });
    }

    /**
     * Lives as long as the plugin and forwards each local broadcast to pages as a global event
     * with no data.
     */
    BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            nativePluginChannel.fireGlobalEvent("loginSuccess", null);
        }
    };

    BroadcastReceiver loginOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            nativePluginChannel.fireGlobalEvent("onLogout", null);
        }
    };

    @Override
    protected void onEventRegist(String eventName) {
        super.onEventRegist(eventName);
        // Only "loginSuccess" and "onLogout" register broadcast receivers; other event names get
        // just the base class handling.
        if ("loginSuccess".equals(eventName)) {
            IntentFilter intentFilter = new IntentFilter(CommonStatic.ACTION_LOGIN_SUCCESS);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginSuccessReceiver, intentFilter);
        } else if ("onLogout".equals(eventName)) {
            IntentFilter intentFilter = new IntentFilter(CommonStatic.ACTION_LOGOUT);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginOutReceiver, intentFilter);
        }
    }

    @NativeMethod
    public void isLogin(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        boolean isLogin = ModuleApiManager.getAuthApi().isLogin();
        callbackContext.success(isLogin);
    }

    @NativeMethod
    public void authorizeClientToken(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        // Missing keys are passed to the SSO client as null, and any failure is reported through
        // error as a readable message rather than thrown.
        try {
            String clientId = (String) params.get("clientId");
            String clientSecret = (String) params.get("clientSecret");
            TokenModel tokenModel = LinkSsoClient.getInstance().authorizeClientToken(clientId, clientSecret);
            // fastjson turns the token model's bean properties into a JSONObject, which is a Map
            // and can therefore be returned as is.
            Map ret = (JSONObject) JSON.toJSON(tokenModel);
            callbackContext.success(ret);
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(ExceptionUtil.getPromptExceptionMessage(e));
        }
    }

    @NativeMethod
    public void getLoginInfo(Map params, ICallbackContext callbackContext) throws Throwable {
        LogPrint.debug("authPlugin getLoginInfo");
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        // Missing login info is raised as an exception with a localized message rather than
        // returned as an empty result.
        if (loginInfo == null) throw new Exception(UITools.getLocaleTextResource(R.string.user_does_not_exist));
        // An "infoType" key switches to permission info, and "permissionInfo" is the only accepted
        // value. Any other value throws, and a null value throws as well because equals is called
        // on it.
        if (params != null && params.containsKey("infoType")) {
            if (!params.get("infoType").equals("permissionInfo")) throw new Exception("params invalid!");
            Map info = formatUserPermissionInfo(loginInfo.getPermissionInfo());
            LogPrint.debug(new JSONObject(info).toJSONString());
            callbackContext.success(info);
        } else {
            Map info = formatUserInfo(loginInfo.getUserModel());
            // A non-empty login id from the login info replaces the loginId that formatUserInfo
            // took from the user model.
            if (!TextUtils.isEmpty(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId())){
                info.put("loginId", ModuleApiManager.getAuthApi().getLoginInfo().getLoginId());
            }

            LogPrint.debug(new JSONObject(info).toJSONString());
            callbackContext.success(info);
        }
    }

    protected Map formatUserInfo(DUserModel userModel) throws Exception {
        Map ret = new HashMap();
        // This avatar URL serves only as the cache key for a locally stored 150 by 150 file. The
        // "picture" value comes from the user's avatar field instead.
        String pictureUrl = ModuleApiManager.getContactApi().getAvatarUrl(DChatConversationModel.TALK_WITH_TYPE_PRIVATE, userModel.getUserId(), 150, 150);
        ret.put("loginId", userModel.getLoginId());
        ret.put("userId", userModel.getUserId());
        ret.put("userName", userModel.getName());
        ret.put("telephone", userModel.getMobile());
        ret.put("sCode", userModel.getECode());
        // "sCode" and "eCode" carry the same value.
        ret.put("eCode", userModel.getECode());
        ret.put("orgId", userModel.getOrgId());
        ret.put("orgName", userModel.getOrgName());
        ret.put("email", userModel.getEmail());
        ret.put("eName", userModel.getEName());
        ret.put("enterpriseFullName", userModel.getEFullName());
        ret.put("enterpriseShortName", userModel.getEShortName());
        ret.put("picture", HttpRequestClient.getFileUrl(userModel.getAvatar()));
        if (TextUtils.isEmpty(pictureUrl)) {
            // picture_local is null when there is no URL, no cached entry, or the cached file no
            // longer exists.
            ret.put("picture_local", null);
        } else {
            File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(pictureUrl);
            if (file == null || !file.exists()) {
                ret.put("picture_local", null);
            } else {
                ret.put("picture_local", file.getPath());
            }
        }
        ret.put("postDescription", userModel.getPostDescription());
        ret.put("type", userModel.getType());
        ret.put("identityNum", userModel.getIdentityNum());
        ret.put("userNum", userModel.getUserNum());
        ret.put("namePinYin", userModel.getNamePinYin());
        org.json.JSONObject extraData = userModel.getExtraData();
        // Extra data is merged last, so any key it shares with a standard field replaces that
        // field.
        if (extraData != null) {
            Map extraMap = JsonDeparse.processJSONObject(extraData);
            ret.putAll(extraMap);
        }
        return ret;
    }

    protected Map formatUserPermissionInfo(PermissionInfo permissionInfo) throws Exception {
        Map ret = new HashMap();
        ret.put("blogTopicManager", permissionInfo.isBlogTopicManager());
        ret.put("createBlogTopic", permissionInfo.isCreateBlogTopic());
        ret.put("deleteBlog", permissionInfo.isDeleteBlog());
        ret.put("setBlogLabel", permissionInfo.isSetBlogLabel());
        ret.put("canSeeOtherOrg", permissionInfo.isCanSeeOtherOrg());
        return ret;
    }
}
