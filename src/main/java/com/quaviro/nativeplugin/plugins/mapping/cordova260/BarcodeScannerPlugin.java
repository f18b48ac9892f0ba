package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;

/**
 * Forwards barcode scan requests to the native "barcodeScanner" plugin.
 */
public class BarcodeScannerPlugin extends PluginMappingBase {

    private final String BARCODE_SCANNER_PLUGIN_CODE = "barcodeScanner";

    /**
     * Asks the native plugin to scan a barcode.
     */
    public void scan(JSONArray args, CallbackContext callbackContext) {
        // Arguments are ignored; no parameters are sent and the native result goes straight to the
        // callback.
        executeChannel(BARCODE_SCANNER_PLUGIN_CODE, "scan", null, callbackContext);

    }

}
