// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

/** Base of the modules pages call; mWXSDKInstance is the page's instance. */
public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Lifecycle hooks of the page's activity; the base does nothing. */
    public void onActivityCreate() {
    }

    public void onActivityDestroy() {
    }
}
