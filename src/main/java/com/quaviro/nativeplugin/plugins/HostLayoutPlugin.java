/*
 * Starts a tab-host activity under the plugin name "hostLayout". It resolves each tab's entry info
 * against the calling channel's own entry info, then passes the tab list to TabHostActivity as an
 * intent extra and reports success.
 */
package com.quaviro.nativeplugin.plugins;

import android.content.Intent;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.hostlayout.TabHostActivity;

import java.util.ArrayList;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = "hostLayout")
public class HostLayoutPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "hostLayout";

    /**
     * 启动tabhost布局
     */
    @NativeMethod
    public void startTabHostLayout(Map<String, Object> params, final ICallbackContext callbackContext) {
        // The current channel's entry info is the base that each tab's entry info is parsed
        // against.
        EntryInfo source = EntryInfoData.get(this.nativePluginChannel);
        ArrayList<Map<String, Object>> tabs = (ArrayList<Map<String, Object>>) params.get("tabs");
        for (Map<String, Object> map : tabs) {
            Map<String, Object> entryInfoMap = (Map<String, Object>) map.get("entryInfo");
            // Each tab map is modified in place: its raw "entryInfo" map is replaced by the parsed
            // EntryInfo object before the list is sent.
            EntryInfo entryInfo = EntryInfo.parseMap(source, entryInfoMap);
            map.put("entryInfo", entryInfo);
        }

        Intent intent = new Intent(getContext(), TabHostActivity.class);
        intent.putExtra("tabs", tabs );
        getContext().startActivity(intent);
        // Success is reported as soon as the activity is started, not when the tab host finishes.
        callbackContext.success();
    }
}
