// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex.appfram.navigator;

import android.app.Activity;

public interface INavigator {
    boolean push(Activity activity, String param);

    boolean pop(Activity activity, String param);
}
