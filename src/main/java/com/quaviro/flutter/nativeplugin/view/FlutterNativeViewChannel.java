/*
 * Wraps a native plugin channel for a single native view and adds fireViewEvent. That method emits
 * a named event with parameters through the per-view ServiceTemplate given at construction.
 */
package com.quaviro.flutter.nativeplugin.view;

import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.view.NativeViewChannelWrapper;

import fleamarket.taobao.com.xservicekit.service.ServiceTemplate;

import java.util.Map;

public class FlutterNativeViewChannel extends NativeViewChannelWrapper {

    protected ServiceTemplate viewChannelService;

    public FlutterNativeViewChannel(ServiceTemplate viewChannelService, INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
        this.viewChannelService = viewChannelService;
    }

    public void fireViewEvent(String eventName, Map<String, Object> params) {
        viewChannelService.emitEvent(eventName, params);
    }

}
