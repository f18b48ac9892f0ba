/*
 * Handles page navigation for Cordova pages. Opening a page, reading its arguments and setting a
 * result all go to the native "mainEntry" channel. back acts directly on the host Activity, and
 * getCurrentUri reads the WebView's URL on the main thread.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.MainThreadUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:  页面跳转，设置信息等相关
 */
@CordovaPluginRegister(pluginName = "Page")
public class PagePlugin extends PluginMappingBase {


    /**
     * args[0] needs "url", which becomes the entry point for a new cordova-engine page. Each
     * top-level key of the optional "params" object is copied into arguments. Without params,
     * arguments is sent as null.
     */
    public void loadUrl(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        JSONObject data = args.getJSONObject(0);
        String url = data.getString("url");
        JSONObject clickParams = JsonUtil.getJSONObject(data,"params");
        Map<String,Object> arguments = null;
        if(clickParams != null){
            arguments = new HashMap<>();
            Iterator<String> keys = clickParams.keys();
            while (keys.hasNext()){
                String key = keys.next();
                arguments.put(key,clickParams.get(key));
            }
        }

        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("engine","cordova");
        params.put("entryPoint",url);
        params.put("arguments",arguments);
        executeChannel("mainEntry","start",params,callbackContext);
    }

    /**
     * Asks "mainEntry" for the arguments the current page was started with. There is no input, so
     * args is ignored.
     */
    public void getPageParams(JSONArray args, final CallbackContext callbackContext){
        executeChannel("mainEntry","getArguments",null,callbackContext);
    }

    /**
     * An optional callbackJs string in args[0] is returned to the caller Activity as an extra on
     * RESULT_OK. The Activity is then finished. callbackContext is never answered.
     */
    public void back(JSONArray args, final CallbackContext callbackContext){
        Activity mainActivity = getNativePluginChannel().getActivity();
        String callbackJs = JsonUtil.getString(args, 0);
        if(!TextUtils.isEmpty(callbackJs)){
            Intent data = new Intent();
            data.putExtra("callbackJs",callbackJs);
            mainActivity.setResult(Activity.RESULT_OK,data);
        }
        mainActivity.finish();
    }

    public void getCurrentUri(JSONArray args, final CallbackContext callbackContext){
        // WebView methods must run on the UI thread, so the URL is read and returned from within
        // the main-thread task.
        MainThreadUtil.runOnMainThread(() -> {
            callbackContext.success(webView.getUrl());
        });
    }

    public void refresh(JSONArray args, final CallbackContext callbackContext){
        MainThreadUtil.runOnMainThread(() -> {
        });
    }

    /**
     * Passes args[0] as-is to "mainEntry" "setResult". It must be a JSON object, or getJSONObject
     * throws JSONException.
     */
    public void setResult(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject params =  args.getJSONObject(0);
        executeChannel("mainEntry","setResult",params,callbackContext);
    }

}
