/*
 * Converts SMS, dialing and MAC address requests into calls on the native channel. The "phone"
 * plugin receives named maps for sending messages and calling, and the "device" plugin answers the
 * MAC address query.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;

/**
 * 手机操作
 */
public class PhonePlugin extends PluginMappingBase {
	private static final String PLUGIN_CODE = "phone";

	/***
	 * 发送短信
	 * 
	 * @param dataArray  参数
	 *                   [phoneNum(接收方的手机号),content(短信内容)]
	 * @param callbackContext
	 */
	public void sms(JSONArray dataArray, CallbackContext callbackContext) throws Throwable {
		Map<String, Object> maps = new HashMap<String, Object>();
		// args[0] is the recipient number and args[1] the message text; both are required, and the
		// request goes to the channel action "sendMessage".
		maps.put("phoneNum",dataArray.getString(0));
		maps.put("content",dataArray.getString(1));

		this.executeChannel(PLUGIN_CODE, "sendMessage", maps, callbackContext);
	}
	
	/**
	 * 拨打电话
	 * @param args 参数
	 *             [phoneNum:String]
	 * @param callbackContext
	 */
    public void dial(JSONArray args, CallbackContext callbackContext) throws Throwable {
    	Map<String, Object> maps = new HashMap<String, Object>();
		// The number is required and goes to the channel's "call" action.
		maps.put("phoneNum",args.getString(0));

        //拨打电话
        this.executeChannel(PLUGIN_CODE, "call", maps, callbackContext);
    }
    
    /**
     * 获取Mac地址
     */
    public void getMacAddress(JSONArray args, CallbackContext callbackContext) throws Throwable {
    	// The argument array is passed unchanged to the "device" plugin rather than "phone".
    	this.executeChannel("device", "getMacAddress", args, callbackContext);
    }
}
