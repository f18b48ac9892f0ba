/*
 * Maps Cordova ExtendApp actions onto several native plugins (toast, dialog, device, file,
 * storage, app and packageInfo) through executeChannel. Most actions copy positional JSON
 * arguments into a named parameter map; getInfo renames keys of the packageInfo result, and
 * getMeid and getImsi first read TelephonyManager directly and fall back to the device plugin's
 * getIMEI. backHistoryOrExit runs on the main thread so it can use the WebView.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.MainThreadUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

@CordovaPluginRegister(pluginName = "ExtendApp") // 由cordova.js直接调用这里, 由java转发到native插件处理
public class ExtendAppPlugin extends PluginMappingBase {

    private final static String TOAST_PLUGIN_CODE = "toast";
    private final static String DIALOG_PLUGIN_CODE = "dialog";
    private final static String DEVICE_PLUGIN_CODE = "device";
    private final static String FILE_PLUGIN_CODE = "file";
    private final static String STORAGE_PLUGIN_CODE = "storage";
    public final static String SHARED_PRE_NAME = "shared_pre_name";
    public final static String STORAGE_KEY = "storage_key";
    public final static String STORAGE_VALUE = "storage_value";
    public final static String STORAGE_DEFAULT_VALUE = "storage_default_value";



    /**
     * message at index 0 is required; gravity at index 1 is optional, with bottom passed as the
     * fallback.
     */
    public void hint(JSONArray args, CallbackContext callbackContext) throws Throwable {
        String message = args.getString(0);
        String gravity = JsonUtil.getString(args, 1, "bottom");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("message", message);
        params.put("gravity", gravity);

        executeChannel(TOAST_PLUGIN_CODE, "show", params, callbackContext);
    }

    public void exit(JSONArray args, CallbackContext callbackContext) {
        executeChannel("app", "exit", null, callbackContext);
    }

    public void getInfo(JSONArray args, CallbackContext callbackContext) {
        // Renames packageName to id and passes versionCode and versionName through; any other key
        // in the native result is dropped.
        executeChannel("packageInfo", "getPackageInfo", null, new CallbackMappingBase<Map<String, Object>, Object>(callbackContext) {
            @Override
            public Object successMapping(Map<String, Object> input) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("id", input.get("packageName"));
                result.put("versionCode", input.get("versionCode"));
                result.put("versionName", input.get("versionName"));

                return result;
            }
        });
    }

    public void getSize(JSONArray args, CallbackContext callbackContext) {
        executeChannel(DEVICE_PLUGIN_CODE, "getSize", null, callbackContext);
    }

    public void getAppDirectoryEntry(JSONArray args, CallbackContext callbackContext) {
        executeChannel(DEVICE_PLUGIN_CODE, "getAppDirectoryEntry", null, callbackContext);
    }

    public void progressStart(JSONArray args, CallbackContext callbackContext) throws Throwable {
        Map<String, Object> maps = new HashMap<>();
        maps.put("title", args.getString(0));
        maps.put("message", args.getString(1));
        // Cancelable stays true unless a third argument is given, which must be a boolean or the
        // string true or false or getBoolean throws JSONException.
        boolean isCancelAble = true;
        if (args.length() > 2) {
            isCancelAble = args.getBoolean(2);
        }
        maps.put("isCancelAble", isCancelAble);
        executeChannel(DIALOG_PLUGIN_CODE, "showLoading", maps, callbackContext);
    }

    public void progressStop(JSONArray args, CallbackContext callbackContext) {
        executeChannel(DIALOG_PLUGIN_CODE, "hideLoading", null, callbackContext);
    }

    public void install(JSONArray args, CallbackContext callbackContext) throws Throwable {
        Map<String, Object> maps = new HashMap<>();
        maps.put("fileUrl", args.getString(0));
        executeChannel(DEVICE_PLUGIN_CODE, "install", maps, callbackContext);
    }

    public void isExistApp(JSONArray args, CallbackContext callbackContext) throws Throwable {
        Map<String, Object> maps = new HashMap<>();
        maps.put("packageName", args.getString(0));
        executeChannel(DEVICE_PLUGIN_CODE, "isExistApp", maps, callbackContext);

    }

    public void runApp(JSONArray args, CallbackContext callbackContext) throws Throwable {
        Map<String, Object> maps = new HashMap<>();
        maps.put("packageName", args.getString(0));
        // params must be a JSON object at index 1, or getJSONObject throws.
        maps.put("params", args.getJSONObject(1));
        executeChannel(DEVICE_PLUGIN_CODE, "runApp", maps, callbackContext);
    }

    public void setVariable(JSONArray args, CallbackContext callbackContext) throws Throwable {
        // Needs exactly two arguments, and the string at index 0 becomes the map key itself, so
        // ["a", 5] sends {a: 5}, unlike getVariable, which sends its key under STORAGE_KEY. Any
        // other count replies with an empty error message.
        if (args != null && args.length() == 2) {
            Map<String, Object> maps = new HashMap<>();
            maps.put(args.getString(0), args.get(1));
            executeChannel(STORAGE_PLUGIN_CODE, "setVariable", maps, callbackContext);

        } else {
            callbackContext.error("");
        }

    }

    public void getVariable(JSONArray args, CallbackContext callbackContext) throws Throwable {
        // Needs exactly one argument, sent under STORAGE_KEY; any other count replies with an
        // empty error message.
        if (args != null && args.length() == 1) {
            Map<String, Object> maps = new HashMap<>();
            maps.put(STORAGE_KEY, args.get(0));
            executeChannel(STORAGE_PLUGIN_CODE, "getVariable", maps, callbackContext);

        } else {
            callbackContext.error("");
        }
    }

    public void openFile(JSONArray args, CallbackContext callbackContext) throws Throwable {
        // Only the first argument is used; any extra ones are ignored.
        if (args != null && args.length() >= 1) {
            String filePath = args.getString(0);
            Map<String, Object> maps = new HashMap<>();
            maps.put("path", filePath);
            executeChannel(FILE_PLUGIN_CODE, "openFile", maps, callbackContext);
        } else {
            callbackContext.error("");
        }
    }

    public void getSimInfo(JSONArray args, CallbackContext callbackContext) throws Throwable {
        executeChannel(DEVICE_PLUGIN_CODE, "getSimInfo", null, callbackContext);

    }

    public void getMeid(JSONArray args, CallbackContext callbackContext) throws Throwable {
        String imeiId = null;
        // Any Throwable from TelephonyManager, such as a SecurityException when the phone-state
        // permission is missing, is swallowed and leaves imeiId null so the fallback runs.
        try {
            TelephonyManager telMgr = (TelephonyManager)this.cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imeiId = telMgr.getDeviceId();
        } catch (Throwable ignored) {
        }
        // A null or empty id goes to the device plugin's getIMEI instead of being returned.
        if (!TextUtils.isEmpty(imeiId)) {
            callbackContext.success(imeiId);
        } else {
            executeChannel(DEVICE_PLUGIN_CODE, "getIMEI", null, callbackContext);
        }
    }

    public void getAndroidId(JSONArray args, CallbackContext callbackContext) throws Throwable {
        executeChannel(DEVICE_PLUGIN_CODE, "getAndroidId", null, callbackContext);

    }

    public void getImsi(JSONArray args, CallbackContext callbackContext) throws Throwable {
        String imsi = null;
        // Same pattern as getMeid: a failure or an empty subscriber id leads to the device
        // plugin's getIMEI call.
        try {
            TelephonyManager telMgr = (TelephonyManager)this.cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telMgr.getSubscriberId();
        } catch (Throwable ignored) {
        }
        if (!TextUtils.isEmpty(imsi)) {
            callbackContext.success(imsi);
        } else {
            executeChannel(DEVICE_PLUGIN_CODE, "getIMEI", null, callbackContext);
        }
    }


    public void backHistoryOrExit(JSONArray args, CallbackContext callbackContext) throws Throwable {
        // WebView history calls have to run on the main thread, so both branches are posted there;
        // with no history left, the app exit action is sent as in exit.
        MainThreadUtil.runOnMainThread(() -> {
            if (webView.canGoBack()) {
                webView.backHistory();
            } else {
                executeChannel("app", "exit", null, callbackContext);
            }
        });
    }
}
