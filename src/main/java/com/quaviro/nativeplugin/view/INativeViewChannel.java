package com.quaviro.nativeplugin.view;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.Map;

/**
 * 原生视图所在的调用渠道。
 */
public interface INativeViewChannel extends INativePluginChannel {
    /**
     * 将fragment转为android View
     */
    View fragmentToView(Activity activity, Fragment fragment);

    /**
     * 向页面中的该视图发送事件
     */
    void fireViewEvent(String eventName, Map<String, Object> params);
}
