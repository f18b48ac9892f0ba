package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;

/**
 * 支付
 */
public class PayPlugin extends PluginMappingBase {
	private final static String PLUGIN_CODE = "pay";
	
	/**
	 * 注册支付应用
	 * @param args 参数
	 * @param callbackContext
	 */
	public void register(JSONArray args, CallbackContext callbackContext) throws Throwable {
		this.executeChannel(PLUGIN_CODE, "register", args.getJSONObject(0), callbackContext);
	}

	/**支付
	 * @param args 参数
	 * @param callbackContext
	 * @throws Throwable
	 */
	public void pay(JSONArray args, CallbackContext callbackContext) throws Throwable {
		this.executeChannel(PLUGIN_CODE, "pay", args.getJSONObject(0), callbackContext);
	}
}
