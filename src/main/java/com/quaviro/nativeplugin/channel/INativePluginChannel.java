/*
 * Defines what a plugin can reach from its host: the host Activity and Context, the plugin
 * manager, the engine type, the host fragment and pass-through data. It also offers hooks to
 * register activity-result interceptors and lifecycle observers, and to broadcast an event to
 * every webview. BarcodeScannerPlugin relies on addActivityResultIntercept to receive its scan
 * result, and AuthHttpRequestPlugin passes the channel itself to the auth service when fetching
 * tokens.
 */
package com.quaviro.nativeplugin.channel;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginManager;

import java.util.Map;

/**
 * Native插件调用渠道，即h5·小程序·native等相互调用交互方式。例如，h5要调用native提供的插件，需要通过此渠道进行。
 */
public interface INativePluginChannel {
    /**
     * 获取宿主模块穿透数据，用于插件代理活动传递调用者的一些数据过去。
     *
     * @return
     */
    IDataProvider getDataProvider();

    /**
     * H5调用插件时，插件引擎选择插件实例来处理调用的并行任务，包装实例对象，以便实现某些引擎具有的功能拓展。
     *
     * @param target
     * @return
     */
    IMethodObj wrapperMethodObj(Object target);

    /**
     * 获取插件管理器
     * @return
     */
    NativePluginManager getNativePluginManager();

    /**
     * 获取加入实例的活动。用于插件对活动实现实例化从而实现一些能力。
     *
     * @return
     */
    Activity getActivity();

    /**
     * Used where any Context will do, as AppPlugin does when it builds an Intent.
     */
    Context getContext();

    /**
     * 增加活动跳转结果拦截器，当从当前活动或者代理活动启动新的活动并返回结果时，拦截器会被触发，以便实现插件功能
     *
     * @param interceptor
     */
    void addActivityResultIntercept(IActivityResultIntercept interceptor);

    /**
     * 添加生命周期监听者
     *
     * @param lifecycleObserver
     */
    void addLifecycleObserver(LifecycleObserver lifecycleObserver);

    /**
     * 获取插件所在引擎
     *
     * @return
     */
    EntryInfo.Engine getEngine();

    IHostFragment getHostFragment();

    /**
     * 触发H5全局事件，当h5中具有多个webview时，一个webview触发事件，其余webview也能接收到对应的事件。
     * 通用于native与多个webview的自定义事件交互
     *
     * @param event      事件类型
     * @param data       事件数据
     */
    void fireGlobalEvent(String event, Map<String, Object> data);
}
