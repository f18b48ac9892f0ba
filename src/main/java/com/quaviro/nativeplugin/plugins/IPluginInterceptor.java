/*
 * Extra source of plugin handlers. One method looks up a known plugin by code, one may also obtain
 * a plugin for a version, and one records a plugin code against an entry URL and engine.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

/**
 * 插件管理器找不到已注册插件时的补充来源（如挂载的插件包）。
 */
public interface IPluginInterceptor {
    IPluginHandler getPluginHandler(INativePluginChannel nativePluginChannel, String pluginCode) throws Throwable;

    IPluginHandler requirePlugin(INativePluginChannel nativePluginChannel, String pluginCode, String versionCode) throws Throwable;

    void snapshotPlugin(INativePluginChannel nativePluginChannel, String pluginCode, EntryInfo.Engine engine, String snapshotUrl, ICallbackContext callbackContext) throws Throwable;
}
