/*
 * Maps the Cordova "HttpRequest" ajax call onto the native "httpRequest" channel. It reads
 * positional arguments and defaults the content type. An Authorization bearer header is added from
 * the global environment's access token, but only for URLs that WebviewUtil treats as the server
 * host. Both success and failure are reshaped into the same {code, returnValue} form before
 * reaching JavaScript.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import android.text.TextUtils;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.dagger.GlobalComponent;
import com.quaviro.json.JsonUtil;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.sled.webview.WebviewUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

@CordovaPluginRegister(pluginName = "HttpRequest")
public class HttpRequestPlugin extends PluginMappingBase {

    /**
     * Positional arguments: 0 url, 1 body of any JSON type, 2 method, 4 content type, 5 header
     * object, 6 timeout. Index 3 is not read here. A missing url, method or timeout makes the
     * JSONArray getters throw out of the method.
     */
    public void ajax(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        String url = args.getString(0);
        Object data = args.get(1);
        String method = args.getString(2);
        JSONObject header = JsonUtil.getJSONObject(args,5,new JSONObject());
        String contentType = JsonUtil.getString(args,4);
        if(TextUtils.isEmpty(contentType)){
            contentType = "application/json; charset=UTF-8";
        }
        int timeout = args.getInt(6);
        EntryInfoData.get(getNativePluginChannel());
        String accessToken = (String) GlobalComponent.Holder.getInstance().getGlobalEnvironment().get("accessToken");
        // The token is added only when it is non-empty and the URL is for the server host, so
        // requests to other hosts carry no Authorization header. An Authorization value already
        // supplied in the header object is overwritten.
        if(!TextUtils.isEmpty(accessToken) && WebviewUtil.isServerHost(url)){
            header.put("Authorization","Bearer "+accessToken);
        }
        HashMap<String,Object> params = new HashMap<>();

        params.put("url",url);
        params.put("data",data);
        // The method is lower-cased for the native side, so "POST" is sent as "post".
        params.put("method",method.toLowerCase());
        params.put("header",header);
        params.put("contentType",contentType);
        params.put("timeout",timeout);

        // The success and error mappings share this one map. Each writes the native "code", and
        // copies "body" into "returnValue".
        final Map<String, Object> result = new HashMap<>();
        executeChannel("httpRequest","ajax",params, new CallbackMappingBase<Map<String, Object>, Map<String, Object>>(callbackContext) {
            @Override
            public Object successMapping(Map<String, Object> data) {
                result.put("code",data.get("code"));
                result.put("returnValue",data.get("body"));
                return result;
            }

            @Override
            public Object errorMapping(Map<String, Object> error) {
                result.put("code",error.get("code"));
                result.put("returnValue",error.get("body"));

                return result;
            }
        });
    }

}
