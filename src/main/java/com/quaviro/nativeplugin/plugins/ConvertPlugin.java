/*
 * Turns a caller-supplied list of integers into bytes and answers with their Base64 text, using
 * optional Base64 flags.
 */
package com.quaviro.nativeplugin.plugins;

import android.util.Base64;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = "convert")
public class ConvertPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "convert";

    @NativeMethod
    public void byteToBase64(Map<String, Object> params, final ICallbackContext callbackContext) {
        List data = (List) params.get("data");
        // Flags default to 0, the value of Base64.DEFAULT, which wraps lines in the output.
        Integer flags = MapUtil.getOrDefault(params, "flags", 0);

        // The raw List is copied into a new ArrayList. Each element must still be an Integer when
        // iterated, or the loop throws ClassCastException.
        byte[] bytes = integerListTobyteArray(new ArrayList<>(data));
        String base64Str = Base64.encodeToString(bytes, flags);

        callbackContext.success(base64Str);
    }

    /**
     * Builds a byte array of the same length as the list, filling it in iteration order.
     */
    public static byte[] integerListTobyteArray(List<Integer> data) {
        byte[] result;

        int length = data.size();
        result = new byte[length];

        int i = 0;
        for (Integer d : data) {
            // byteValue keeps only the low 8 bits: 255 becomes -1 and 256 becomes 0. Base64 then
            // encodes that bit pattern, so 255 still encodes as the byte 0xFF.
            result[i] = d.byteValue();
            i++;
        }

        return result;
    }

}
