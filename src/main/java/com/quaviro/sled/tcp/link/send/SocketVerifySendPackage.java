/*
 * Builds the socket verification request as a single JSON data content sent without awaiting a
 * callback. The JSON holds device identity, app version, the access token, force and first-login
 * flags, OS details, language, eCode, package name and the offline batch flag. Construction throws
 * when no device unique id can be produced. When logging is enabled, a copy of the JSON is logged
 * with AccessToken masked.
 */
package com.quaviro.sled.tcp.link.send;

import android.text.TextUtils;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.tcp.DataContent;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.LogPrint;

import org.json.JSONObject;

/**
 * 验证是否有socket权限
 * */
public class SocketVerifySendPackage extends SendPackage {
    public SocketVerifySendPackage(String userId, String accessToken, String DeviceToken, String deviceOs, String deviceOsVersion, boolean isForce, boolean isFirstLogin, String acceptLanguage, String eCode) throws Exception {
        super((byte)11, (byte)0);
        String devId = DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance);
        if(TextUtils.isEmpty(devId))
            throw new Exception("imeiId empty!");
        JSONObject json = new JSONObject();
        json.put("DeviceName", "android");
        // An empty device token falls back to the device unique id, so DeviceToken is never left
        // blank by this code.
        json.put("DeviceToken", TextUtils.isEmpty(DeviceToken) ? devId : DeviceToken);
        json.put("DeviceUID",devId);
        json.put("Version",  ATCompileUtil.TAG);
        json.put("displayVersion", AppGlobal.versionName);
        json.put("deviceType",DeviceUniqueIdFactory.getPhoneModel());
        json.put("AccessToken",accessToken);
        json.put("Force",isForce);
        json.put("isFirstLogin", isFirstLogin);
        json.put("protocolVersion", Double.parseDouble("2.2")); //value是当前协议的版本号
        json.put("deviceOs",deviceOs);
        json.put("deviceOsVersion",deviceOsVersion);
        json.put("acceptLanguage",acceptLanguage);
        json.put("eCode",eCode);
        json.put("appPackageName", BaseApplication.Instance.getPackageName());
        json.put("protocolVersion", "2.2");    //新版本协议
        json.put("batchPushOfflineMessage", true); //支持批量拉取离线消息
        if(ATCompileUtil.LOG_PRINT_ENABLED) {
            // 日志中不输出访问令牌
            JSONObject logJson = new JSONObject(json.toString());
            logJson.put("AccessToken", "***");
            LogPrint.debug("TCP", "SocketVerifyPackage -> "+ logJson.toString());
        }
        // The JSON text is encoded with getBytes() in the platform default charset. It becomes the
        // package's only data content.
        DataContent dataContent   = new DataContent(json.toString().getBytes());
        dataContents = new DataContent[]{
                dataContent
        };
    }
    @Override
    public boolean waitCallback() {
        return false;
    }
}
