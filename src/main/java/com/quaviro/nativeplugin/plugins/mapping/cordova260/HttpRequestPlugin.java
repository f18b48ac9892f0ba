/*
 * Turns a positional JavaScript ajax call into a parameter map for the native "httpRequest"
 * channel. Before forwarding, it fills in a JSON content type when none is given. When the global
 * environment holds an accessToken and WebviewUtil recognizes the URL as a server host, it adds a
 * bearer Authorization header. The channel's reply, success or error, is reshaped into code and
 * returnValue.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import android.text.TextUtils;

import com.quaviro.cordova260.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.dagger.GlobalComponent;
import com.quaviro.json.JsonUtil;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.sled.webview.WebviewUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova260.CordovaWebView;
import org.apache.cordova260.api.CallbackContext;
import org.apache.cordova260.api.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestPlugin extends PluginMappingBase {

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	/**
	 * ajax 请求
	 *
	 * @param args
	 * args[0] url : 请求的链接
	 * args[1] 请求的body数据，是一个String或者json object
	 * args[2] method : 请求的方式，可能为put、post、get、delete
	 * args[4] contentType
	 * args[5] header
	 * args[6] timeout : 超时时长
	 *
	 * @param callbackContext
	 */
	public void ajax(JSONArray args, CallbackContext callbackContext) throws Throwable {
		// 获取url请求地址之类的数据
		String url = args.getString(0);
		// The body is passed on as is, whether it is a string or a JSON object.
		Object data = args.get(1);
		String method = args.getString(2);
		// A missing header object at args[5] becomes an empty object, so the Authorization entry
		// can still be added.
		JSONObject header = JsonUtil.getJSONObject(args, 5, new JSONObject());
		String contentType = JsonUtil.getString(args,4);
		if (TextUtils.isEmpty(contentType)) {
			contentType = "application/json; charset=UTF-8";
		}
		// timeout is required; getInt throws JSONException when args[6] is missing or not numeric.
		int timeout = args.getInt(6);

		// region 取得accessToken并加入到发往应用服务器的请求的header中
		EntryInfoData.get(this.getNativePluginChannel());

		Map<String, Object> environment = GlobalComponent.Holder.getInstance().getGlobalEnvironment();
		String accessToken = (String) environment.get("accessToken");
		// The token is added only for hosts that WebviewUtil treats as the server, so it is not
		// sent to other URLs.
		if (!TextUtils.isEmpty(accessToken) && WebviewUtil.isServerHost(url)) {
			String authorizationStr = "Bearer " + accessToken;
			header.put("Authorization", authorizationStr);
		}
		// endregion

		Map<String, Object> params = new HashMap<>();
		params.put("url", url);
		params.put("data", data);
		// The method is lowercased, so "POST" and "post" reach the channel in the same form.
		params.put("method", method.toLowerCase());
		params.put("header", header);
		params.put("contentType", contentType);
		params.put("timeout", timeout);


		// http 请求
		Map<String, Object> result = new HashMap<>();
		// Both the success and error mappings return the same shape, moving "body" to
		// "returnValue", so JavaScript reads either outcome the same way.
		this.executeChannel("httpRequest", "ajax", params, new CallbackMappingBase<Map<String,Object>, Map<String,Object>>(callbackContext) {
			@Override
			public Object successMapping(Map<String, Object> data) {
				result.put("code",data.get("code"));
				result.put("returnValue",data.get("body"));
				return result;
			}
			@Override
			public Object errorMapping(Map<String, Object> data) {
				result.put("code",data.get("code"));
				result.put("returnValue",data.get("body"));
				return result;
			}
		});
	}
}
