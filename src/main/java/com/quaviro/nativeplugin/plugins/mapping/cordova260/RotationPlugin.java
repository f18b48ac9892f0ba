/*
 * Sets the screen orientation by forwarding the requested type to the native "screenRotation"
 * channel's "setOrientation" action.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;

/**
 * 屏幕方向控制接口
 */
public class RotationPlugin extends PluginMappingBase {

	/**
	 * 设置屏幕方向
	 * @param args 参数
	 *             [type]
	 * @param callbackContext
	 * @throws Throwable 
	 */
	public void setRotation(JSONArray args, CallbackContext callbackContext) throws Throwable {
		HashMap<String, Object> maps = new HashMap<String,Object>();
		// args[0] is required and is passed on as "type" without any check here.
		maps.put("type",args.getString(0));
		
		this.executeChannel("screenRotation", "setOrientation", maps, callbackContext);
	}
}
