// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex.bridge;

import com.taobao.weex.common.WXModule;

public interface ModuleFactory<T extends WXModule> {
    T buildInstance() throws IllegalAccessException, InstantiationException;

    String[] getMethods();

    Invoker getMethodInvoker(String name);
}
