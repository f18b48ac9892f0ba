/*
 * Registers the "clipboard" plugin, whose only method places a plain-text clip on the system
 * clipboard and reports success.
 */
package com.quaviro.nativeplugin.plugins;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.MapUtil;

import java.util.Map;

@NativePluginHandlerRegister(pluginName = "clipboard")
public class ClipboardPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "clipboard";

    /**
     * 设置剪贴板文本
     */
    @NativeMethod(uiThread = true)
    protected void setText(Map<String, Object> params, ICallbackContext callbackContext) {
        // A missing "text" key leaves text null, and that null is still written to the clipboard
        // as the clip's content.
        String text = (String) MapUtil.getOrDefault(params, "text", null);

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label. setPrimaryClip replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));

        callbackContext.success();
    }
}
