/*
 * Page-level operations for a Cordova WebView. Starting a page, reading page arguments and setting
 * results go through the native "mainEntry" channel. Going back finishes the current Activity, and
 * reading the URL or reloading acts directly on the WebView on the main thread.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.MainThreadUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI相关的插件接口
 */
public class PagePlugin extends PluginMappingBase {

    public PagePlugin() {
        super();
    }

    /**
     * 加载URL
     *
     * @param args            参数
     * @param callbackContext
     * @throws Throwable
     */
    public void loadUrl(JSONArray args, CallbackContext callbackContext) throws Throwable {
        JSONObject pageArgs = args.getJSONObject(0);

        String pageUrl = pageArgs.getString("url");
        // Keys of the optional "params" object are copied one by one into a map; when "params" is
        // absent, arguments stays null and is forwarded as null.
        JSONObject pageParams = JsonUtil.getJSONObject(pageArgs, "params");
        Map<String, Object> arguments = null;
        if(pageParams != null){
            arguments = new HashMap<>();

            Iterator<String> keys = pageParams.keys();
            while(keys.hasNext()){
                String key = keys.next();
                arguments.put(key,pageParams.get(key));
            }
        }

        Map<String, Object> params = new HashMap<>();
        // Marks the started page as a cordova260 page and uses the URL as its entry point.
        params.put("engine", "cordova260");
        params.put("entryPoint", pageUrl);
        params.put("arguments", arguments);

        this.executeChannel("mainEntry", "start", params, callbackContext);
    }

    public void getPageParams(JSONArray args, CallbackContext callbackContext){
        // Asks the channel for the arguments the current page was started with.
        this.executeChannel("mainEntry", "getArguments",null, callbackContext);
    }

    /**
     * 返回
     * @param args 参数
     *             [callBackFun]
     * @param callbackContext
     */
    public void back(JSONArray args, CallbackContext callbackContext){
        Activity activity = this.getNativePluginChannel().getActivity();

        String callbackJs = JsonUtil.getString(args, 0);
        // The callback script is attached as the Activity result only when it is non-empty. The
        // Activity finishes either way, and callbackContext is never answered.
        if(!TextUtils.isEmpty(callbackJs)){
            Intent intent = new Intent();
            intent.putExtra("callbackJs", callbackJs);
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }

    /**
     * 获取当前URL
     * @param args 参数
     * @param callbackContext
     */
    public void getCurrentUri(JSONArray args, CallbackContext callbackContext) {
        // WebView methods must be called on the main thread, so the URL is read and reported from
        // there.
        MainThreadUtil.runOnMainThread(()->{
            callbackContext.success(webView.getUrl());
        });
    }

    /**
     * 刷新
     * @param args 参数
     * @param callbackContext
     */
    public void refresh(JSONArray args, CallbackContext callbackContext) {
        MainThreadUtil.runOnMainThread(()->{
            // The reload runs on the main thread for the same reason; no result is sent to
            // callbackContext.
            webView.reload();
        });
    }

    /**
     * 设置回调的结果
     * @param args 参数
     * @param callbackContext
     * @throws JSONException
     */
    public void setResult(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // args[0] is forwarded unchanged as the result for the channel's "setResult" action.
        JSONObject params = args.getJSONObject(0);
        this.executeChannel("mainEntry", "setResult", params, callbackContext);
    }
}
