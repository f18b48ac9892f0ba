/*
 * Adapts the plugin callback interface to two Weex JS callbacks, one for success and one for
 * error. The no-argument forms send null as the message. A null callback turns the matching call
 * into a no-op rather than a failure.
 */
package com.quaviro.weex.nativeplugin.channel;

import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.taobao.weex.bridge.JSCallback;

/**
 * 把插件结果交给页面的成功/失败回调；未传的回调忽略。
 */
public class WeexCallbackContext implements ICallbackContext {
    protected JSCallback success;
    protected JSCallback error;

    public WeexCallbackContext(JSCallback success, JSCallback error) {
        this.success = success;
        this.error = error;
    }

    @Override
    public void success() {
        success(null);
    }

    @Override
    public void success(Object message) {
        if (success != null) success.invoke(message);
    }

    @Override
    public void error() {
        error(null);
    }

    @Override
    public void error(Object message) {
        if (error != null) error.invoke(message);
    }
}
