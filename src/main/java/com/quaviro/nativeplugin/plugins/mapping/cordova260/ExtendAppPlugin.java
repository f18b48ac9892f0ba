/*
 * Bridges general app functions onto native channels: toasts, loading dialogs, package info,
 * installing and launching other apps, opening files, shared variables and device identifiers.
 * Most methods pack positional JSON arguments into a map and call executeChannel with the caller's
 * callback, so the native side replies directly. getInfo renames fields of the reply before it
 * reaches JavaScript. getMeid and getImsi first try TelephonyManager locally and ask the device
 * channel only when that yields nothing.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaviro.cordova260.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;

public class ExtendAppPlugin extends PluginMappingBase {

    /**
     * Channel codes for the native plugins this class calls; exit and getInfo pass their channel
     * codes as literals instead.
     */
    private static final String TOAST_PLUGIN_CODE = "toast";

    private static final String DIALOG_PLUGIN_CODE = "dialog";

    private static final String FILE_PLUGIN_CODE = "file";

    private static final String DEVICE_PLUGIN_CODE = "device";

    private static final String STORAGE_PLUGIN_CODE = "storage";


    /**
     * Public key names for storage maps; the same literals are used in SettingPlugin's maps.
     */
    public static final String STORAGE_KEY = "storage_key";

    public static final String STORAGE_VALUE = "storage_value";

    public static final String STORAGE_DEFAULT_VALUE = "storage_default_value";

    public static final String SHARED_PRE_NAME = "shared_pre_name";

    public void hint(JSONArray args, CallbackContext callbackContext) throws Throwable {
        String message = args.getString(0);
        // Gravity is the optional second argument, with "bottom" passed to JsonUtil as the
        // fallback.
        String gravity = JsonUtil.getString(args,1,"bottom");
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("message",message);
        params.put("gravity",gravity);
        executeChannel(TOAST_PLUGIN_CODE,"show",params,callbackContext);
    }


    public void exit(JSONArray args, CallbackContext callbackContext) {
        executeChannel("app","exit",null,callbackContext);
    }

    public void getInfo(JSONArray args,final CallbackContext callbackContext){
        // The mapping keeps only three fields of the package reply and renames packageName to id,
        // so {packageName:"a.b", versionCode:3, versionName:"1.0"} becomes {id:"a.b",
        // versionCode:3, versionName:"1.0"}.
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

    public void getSize(JSONArray args, final CallbackContext callbackContext) {
        executeChannel(DEVICE_PLUGIN_CODE,"getSize",null,callbackContext);
    }

    public void getAppDirectoryEntry(JSONArray args, final CallbackContext callbackContext) {
        executeChannel(DEVICE_PLUGIN_CODE,"getAppDirectoryEntry",null,callbackContext);
    }

    public void progressStart(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        //打开对话框
        Map<String,Object> maps = new HashMap<String, Object>();
        maps.put("title",args.getString(0));
        maps.put("message",args.getString(1));
        // The dialog is cancelable unless a third argument is given, and that argument must read
        // as a boolean or getBoolean throws.
        boolean isCancelAble = true;
        if(args.length() > 2) {
            isCancelAble = args.getBoolean(2);
        }
        maps.put("isCancelAble",isCancelAble);
        executeChannel(DIALOG_PLUGIN_CODE,"showLoading",maps,callbackContext);
    }

    public void progressStop(JSONArray args, final CallbackContext callbackContext) {

        executeChannel(DIALOG_PLUGIN_CODE,"hideLoading",null,callbackContext);

    }



    public void install(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        Map<String,Object> maps = new HashMap<String, Object>();
        maps.put("fileUrl",args.getString(0));
        executeChannel(DEVICE_PLUGIN_CODE,"install",maps,callbackContext);
    }

    public void isExistApp(JSONArray args, final CallbackContext callbackContext) throws Throwable {

        Map<String,Object> maps = new HashMap<String, Object>();
        maps.put("packageName",args.getString(0));
        executeChannel(DEVICE_PLUGIN_CODE,"isExistApp",maps,callbackContext);

    }

    public void runApp(JSONArray args, final CallbackContext callbackContext) throws Throwable {

        Map<String,Object> maps = new HashMap<String, Object>();
        maps.put("packageName",args.getString(0));
        // The second argument must be a JSON object; a missing or non-object value throws before
        // anything is sent.
        maps.put("params",args.getJSONObject(1));
        executeChannel(DEVICE_PLUGIN_CODE,"runApp",maps,callbackContext);

    }


    /**
     * 设置app内共享变量
     * 参数   name:变量名称 value：变量的值
     * 返回值  null
     */
    public void setVariable(JSONArray args, final CallbackContext callbackContext) throws Throwable {

        // Exactly two arguments are required; any other count fails with an empty error message
        // instead of reaching the native side.
        if (args == null || args.length() != 2) {
            callbackContext.error("");
            return;
        }

        //保存变量的值
        Map<String, Object> maps = new HashMap<String, Object>();
        // The variable name itself becomes the map key, so ["theme","dark"] sends
        // {"theme":"dark"}, whereas getVariable sends the name under storage_key.
        maps.put(args.getString(0), args.get(1));
        executeChannel(STORAGE_PLUGIN_CODE, "setVariable", maps, callbackContext);

    }

    /**
     * 获取app共享变量值
     *
     * @param args
     * @param callbackContext 参数   name：变量名称
     *                        返回值  变量的值
     */


    public void getVariable(JSONArray args, final CallbackContext callbackContext) throws Throwable {

        // Exactly one argument, the variable name, is required; any other count fails with an
        // empty error.
        if (args == null || args.length() != 1) {
            callbackContext.error("");
            return;
        }
        //获取变量的值
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put(ExtendAppPlugin.STORAGE_KEY, args.get(0));
        executeChannel(STORAGE_PLUGIN_CODE, "getVariable", maps, callbackContext);
    }



    /**
     * 用原生程序打开一个文件
     *
     * @param args
     * @param callbackContext
     */
    public void openFile(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        // A missing path fails with an empty error; extra arguments are ignored.
        if (args == null || args.length() < 1) {
            callbackContext.error("");
            return;
        }

        String filePath = args.getString(0);

        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("path", filePath);
        executeChannel(FILE_PLUGIN_CODE, "openFile", maps, callbackContext);
    }


    /**
     * sim卡信息
     *
     * @param args
     * @param callbackContext
     */
    public void getSimInfo(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        executeChannel(DEVICE_PLUGIN_CODE,"getSimInfo",null,callbackContext);
    }

    /**
     * 获取设备id，取不到时交给原生插件获取 IMEI
     * @param args
     * @param callbackContext
     */
    public void getMeid(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        // Any failure reading the device id, such as a missing permission or an absent telephony
        // service, is swallowed and leaves meid null.
        String meid = null;
        try{
            TelephonyManager tm = (TelephonyManager)cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            meid = tm.getDeviceId();
        }catch (Throwable e){}
        // A null or empty id falls through to the device channel's getIMEI action, so the caller
        // may receive an IMEI instead.
        if(!TextUtils.isEmpty(meid)) {
            callbackContext.success(meid);
        }else{
            executeChannel(DEVICE_PLUGIN_CODE,"getIMEI",null,callbackContext);
        }

    }
    /**
     * 获取 androidid 的值
     * @param args
     * @param callbackContext
     */
    public void getAndroidId(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        executeChannel(DEVICE_PLUGIN_CODE,"getAndroidId",null,callbackContext);
    }
    /**
     * 获取 imsi，取不到时交给原生插件获取 IMEI
     *
     * @param args
     * @param callbackContext
     */
    public void getImsi(JSONArray args, final CallbackContext callbackContext)  throws Throwable{
        String imsi = null;
        try{
            TelephonyManager tm = (TelephonyManager)cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        }catch (Throwable e){}
        // As in getMeid, an empty subscriber id falls back to getIMEI, so the result can be an
        // IMEI rather than an IMSI.
        if(!TextUtils.isEmpty(imsi)) {
            callbackContext.success(imsi);
        }else{
            executeChannel(DEVICE_PLUGIN_CODE,"getIMEI",null,callbackContext);
        }

    }
}
