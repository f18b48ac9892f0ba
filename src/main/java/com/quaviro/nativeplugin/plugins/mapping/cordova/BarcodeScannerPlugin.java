/*
 * Maps the Cordova BarcodeScanner plugin's scan action onto the native barcodeScanner plugin's
 * scan method, passing no parameters, so the JSON arguments from JavaScript are ignored.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

@CordovaPluginRegister(pluginName = "BarcodeScanner") // 由cordova.js直接调用这里, 由java转发到native插件处理
public class BarcodeScannerPlugin extends PluginMappingBase {

    private final String BARCODE_SCANNER_PLUGIN_CODE = "barcodeScanner";

    public void scan(JSONArray args, CallbackContext callbackContext) {
        executeChannel(BARCODE_SCANNER_PLUGIN_CODE, "scan", null, callbackContext);
    }
}
