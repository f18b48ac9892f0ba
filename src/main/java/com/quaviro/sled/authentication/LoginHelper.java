/*
 * Implements the QR-code login handshake against the SSO endpoints under ATCompileUtil.SSO_URL +
 * "/qrcode/". LoginByQcode checks the scanned key, shows a blocking progress dialog and calls
 * startLogin (the CREATE action) on a background thread with the auth module's login token. When
 * the reply status is "0", it hands the reply map to the caller. doLogin then posts a CONFIRM or
 * CANCEL action with the nonce and cipher token, and doOnLoginSuccess picks the Intent to open
 * once login has finished.
 */
package com.quaviro.sled.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.SyncDataActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class LoginHelper {
    /**
     * A blank key only shows a toast; no dialog or request is started.
     */
    public static void LoginByQcode(Context context, final String key, final Method.Action1<Map<String, String>> action) {
        if (StringUtil.isNullOrWhiteSpace(key)){
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.invalid_qr_code), 0);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.check_login_msg));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Response handling: status "0" shows success and then runs the callback; an "error" entry
        // shows that text; anything else, including a null map, shows the generic failure.
        // Exceptions, including 400/500 errors raised by startLogin, show their message.
        new Thread() {
            @Override
            public void run() {
                try {
                    final Map<String, String> responseData = startLogin(key, ModuleApiManager.getAuthApi().getLoginToken());
                    if (responseData != null) {
                        if ("0".equals(responseData.get("status"))) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.try_verify_id), new Method.Action() {
                                @Override
                                public void invoke() {
                                    // The callback runs only after the success message, and it
                                    // receives the whole reply map.
                                    if (action != null) {
                                        action.invoke(responseData);
                                    }
                                }
                            });
                        } else if (responseData.containsKey("error")) {
                            progressDialog.error(responseData.get("error"), null);
                        } else {
                            progressDialog.error(UITools.getLocaleTextResource(R.string.login_check_fail), null);
                        }
                    } else {
                        progressDialog.error(UITools.getLocaleTextResource(R.string.login_check_fail), null);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    progressDialog.error(e.getMessage(), null);
                }
            }
        }.start();
    }

    /**
     * On HTTP 200 it returns the parsed map. On 400 or 500 it throws with the server's "error"
     * text. Any other code returns null, which LoginByQcode reports as a generic failure.
     */
    protected static Map<String, String> startLogin(String key, String ticket) throws Exception {
        Map data = new HashMap();
        data.put("key", key);
        data.put("loginTicket", ticket);
        HttpResponse response = HttpClientUtils.post(LoginActionType.CREATE.getURL(), data);
        int code = response.getStatusLine().getStatusCode();
        Map responseData = OpenIdUtils.parseResponse(response.getEntity().getContent());
        if (code == 200) {
            LogPrint.debug(responseData);
            return responseData;
        } else if (code == 400 || code == 500) {
            throw new Exception((String) responseData.get("error"));
        }
        return null;
    }

    /**
     * Throws if a 200 reply contains "error" or the code is 400/500. Otherwise the result compares
     * the reply status with the action's code, for example "1" for CONFIRM and "10" for CANCEL.
     * Other HTTP codes return false.
     */
    public static boolean doLogin(LoginActionType actionType, String key, String nonce) throws Exception {
        Map data = new HashMap();
        data.put("key", key);
        data.put("nonce", nonce);
        String cipherToken = SharedPrefManager.getInstance(BaseApplication.Instance).getCipherToken();
        // Because && binds tighter than ||, either face login or a stored token of 50000 or more
        // characters alone sends an empty cipher_token; otherwise the stored token is sent, even
        // when it is null.
        if (ModuleApiManager.getFaceVerifyApi()!=null&&ModuleApiManager.getFaceVerifyApi().isLoginByFace(BaseApplication.Instance) || cipherToken != null&&cipherToken.length()>=50000) {
            data.put("cipher_token", "");
        } else {
            data.put("cipher_token", cipherToken);
        }
        HttpResponse response = HttpClientUtils.post(actionType.getURL(), data);
        int code = response.getStatusLine().getStatusCode();
        Map responseData = OpenIdUtils.parseResponse(response.getEntity().getContent());
        if (code == 200) {
            LogPrint.debug(responseData);
            if (responseData.containsKey("error")) {
                throw new Exception((String) responseData.get("error"));
            }
            return actionType.getStatus().equals(responseData.get("status"));
        } else if (code == 400 || code == 500) {
            throw new Exception((String) responseData.get("error"));
        }
        return false;
    }

    /**
     * When the user has no base data and contingency mode is off, it returns the SyncDataActivity
     * intent and skips everything below. Otherwise it starts a contact sync, loads the UI
     * configuration and returns the launcher's main-activity intent.
     */
    public static Intent doOnLoginSuccess(Activity activity, DUserModel userModel) {

        String userId = userModel.getUserId();
        //强制推送服务重新登录
        SharedPrefManager.getInstance(CMBaseApplication.Instance).setIsApnsForceLogin(true);

        //查找是否有基本数据，没有就去同步
        boolean hasBaseData = AuthManager.hasBaseData(userId);
        if (!hasBaseData && !LoginThread.isContingencyMode) {
            Intent intent = new Intent(activity, SyncDataActivity.class);
            intent.putExtra("userId", userId);
            return intent;
        }
        // The sync runs on its own thread; the caller does not wait, and errors are only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    ModuleApiManager.getContactApi().syncData();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }.start();
        //检查ui变更并处理
        String eCode = SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode();
        DEnterpriseModel enterpriseModel = DEnterpriseModel.getEnterpriseByECode(eCode);
        // The individual config is loaded only when the enterprise exists, has an individual
        // config and is flagged as changed for the current user. The flag is cleared first, so
        // this happens once per change.
        if (enterpriseModel != null && enterpriseModel.getIndiviConfig() != null && SharedPrefManager.getInstance(BaseApplication.Instance).getEnterpriseUIHasChange(activity, ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            SharedPrefManager.getInstance(BaseApplication.Instance).setEnterpriseUIHasChange(activity, false, ModuleApiManager.getAuthApi().getLoginInfo().getUserId());//置为false
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.update_ui_config), Toast.LENGTH_LONG);
            XmlConfig.tryLoadIndiviConfig();
            SharedPrefManager.getInstance(activity).setLastAppVersion(userId, AppGlobal.versionCode);
        } else {
            XmlConfig.tryLoadConfig();
        }

        return ModuleApiManager.getLauncherApi().makeMainActivityIntent(activity);
    }


    /**
     * Each action pairs a numeric status, which doLogin compares as text with the server's
     * "status", with the URL segment for the action.
     */
    public enum LoginActionType {
        CREATE(0, "create"),
        CONFIRM(1, "confirm"),
        CANCEL(10, "cancel");

        LoginActionType(int status, String url) {
            this.status = status;
            this.url = url;
        }

        int status;

        public String getStatus() {
            // Builds the text form of the code, so CANCEL gives "10".
            return "" + status;
        }

        String url;

        public String getURL() {
            // For example, CONFIRM resolves to SSO_URL + "/qrcode/confirm".
            return ATCompileUtil.SSO_URL + "/qrcode/" + url;
        }
    }
}
