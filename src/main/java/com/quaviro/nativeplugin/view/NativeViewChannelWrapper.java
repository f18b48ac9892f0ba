/*
 * Forwards the INativeViewChannel calls shown here to a wrapped INativePluginChannel, so a
 * subclass only has to supply the view-specific rest of the interface. Each method here except
 * fragmentToView passes its arguments straight to base and returns its result unchanged.
 * fragmentToView instead calls the static FragmentUtil helper and never touches base. Because
 * every delegated call goes through the same base instance, context, activity, lifecycle
 * observers, result intercepts and global events are all shared with the wrapped channel.
 */
package com.quaviro.nativeplugin.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.utils.activity.FragmentUtil;

import java.util.Map;

public abstract class NativeViewChannelWrapper implements INativeViewChannel {
    /**
     * Single delegate for every forwarded call; the constructor stores it without a check, so a
     * null base only fails, with a NullPointerException, on the first delegated call.
     */
    protected INativePluginChannel base;

    /**
     * Subclasses must pass the plugin channel they wrap; base stays protected, so a subclass may
     * reach it directly or replace it.
     */
    public NativeViewChannelWrapper(INativePluginChannel base) {
        this.base = base;
    }

    /**
     * 获取Context
     *
     * @return Context
     */
    @Override
    public Context getContext() {
        return base.getContext();
    }

    /**
     * 获取Activity
     *
     * @return Activity
     */
    @Override
    public Activity getActivity() {
        return base.getActivity();
    }

    /**
     * 获取宿主Fragment
     *
     * @return 宿主Fragment
     */
    @Override
    public IHostFragment getHostFragment() {
        return base.getHostFragment();
    }

    /**
     * 发送全局事件
     *
     * @param event 事件名
     * @param map   参数
     */
    @Override
    public void fireGlobalEvent(String event, Map<String, Object> map) {
        base.fireGlobalEvent(event, map);
    }

    /**
     * 添加Activity返回值监听
     *
     * @param intercept 监听器
     */
    @Override
    public void addActivityResultIntercept(IActivityResultIntercept intercept) {
        base.addActivityResultIntercept(intercept);
    }

    /**
     * 获取数据服务
     *
     * @return 数据服务
     */
    @Override
    public IDataProvider getDataProvider() {
        return base.getDataProvider();
    }

    /**
     * 添加生命周期侦听
     *
     * @param observer 生命周期侦听
     */
    @Override
    public void addLifecycleObserver(LifecycleObserver observer) {
        base.addLifecycleObserver(observer);
    }

    /**
     * 将fragment转为android View
     *
     * @param activity 生成View的Context
     * @param fragment fragment
     * @return 指定Fragment创建的View
     */
    @Override
    public View fragmentToView(Activity activity, Fragment fragment) {
        // The result does not depend on base, so it is the same whichever channel is wrapped; the
        // activity argument, not getActivity(), supplies the context.
        return FragmentUtil.fragmentToView(activity, fragment);
    }

    /**
     * 获取插件管理器
     *
     * @return 插件管理器
     */
    @Override
    public NativePluginManager getNativePluginManager() {
        return base.getNativePluginManager();
    }

    /**
     * 方法对象包装
     *
     * @param methodObj 原始方法对象
     * @return 封装后的方法对象
     */
    @Override
    public IMethodObj wrapperMethodObj(Object methodObj) {
        // Accepts a raw Object and leaves the wrapping entirely to base, so the returned
        // IMethodObj is whatever the wrapped channel builds.
        return base.wrapperMethodObj(methodObj);
    }

    /**
     * 获取引擎类型
     *
     * @return 引擎类型
     */
    @Override
    public EntryInfo.Engine getEngine() {
        return base.getEngine();
    }
}
