package com.quaviro.weex.nativeplugin.mapping;

import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 把Weex模块的调用转给原生插件（经本页面的WeexNativePluginChannel）。
 */
public class ModuleMappingBase extends WXModule {

    /**
     * Packs the call into a map holding the plugin name under "code", plus the action and params.
     * It is then sent as an "exec" call on this page's channel, so the plugin sees the same shape
     * as a direct channel call.
     */
    public void executeChannel(String pluginName, String action, Object params, JSCallback success, JSCallback error) {
        Map<String, Object> pluginObj = new HashMap<>();
        pluginObj.put("code", pluginName);
        pluginObj.put("action", action);
        pluginObj.put("params", params);
        getNativePluginChannel().execute("exec", pluginObj, success, error);
    }

    /**
     * 本页面的调用渠道；页面尚未初始化渠道时在此建立
     */
    public WeexNativePluginChannel getNativePluginChannel() {
        // Channels are matched by Weex instance id, so each module always talks to the channel of
        // the page it runs in.
        String instanceId = mWXSDKInstance.getInstanceId();
        for (WeexNativePluginChannel channel : WeexNativePluginChannel.weexNativePluginChannels) {
            if (instanceId.equals(channel.mWXSDKInstance.getInstanceId())) {
                return channel;
            }
        }
        // A new channel is bound to this module's Weex instance before init, so the next lookup by
        // instance id can match it.
        WeexNativePluginChannel channel = new WeexNativePluginChannel();
        channel.mWXSDKInstance = mWXSDKInstance;
        channel.init();
        return channel;
    }
}
