/*
 * A Weex SDK instance that remembers the WeexFragment it was created for, so code that holds the
 * instance can reach that fragment.
 */
package com.quaviro.weex.nativeplugin;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;

/**
 * 记住承载它的WeexFragment的Weex实例，调用渠道经它找到宿主页面。
 */
public class WeexInstance extends WXSDKInstance {
    protected WeexFragment weexFragment;

    public WeexInstance(Context context, WeexFragment weexFragment) {
        super(context);
        this.weexFragment = weexFragment;
    }

    public WeexFragment getWeexFragment() {
        return weexFragment;
    }
}
