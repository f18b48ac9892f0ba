/*
 * Sends a plugin call's success or error back to the page.
 */
package com.quaviro.nativeplugin.channel;

/**
 * 插件调用结果的回调，由各引擎渠道实现，把结果送回调用页面。
 */
public interface ICallbackContext {
    void success();

    void success(Object message);

    void error();

    void error(Object message);
}
