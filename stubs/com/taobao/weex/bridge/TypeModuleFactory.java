// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex.bridge;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** The factory for a module class: its @JSMethod (or @WXModuleAnno) methods, by name or alias. */
public class TypeModuleFactory<T extends WXModule> implements ModuleFactory<T> {
    private final Class<T> clazz;
    private Map<String, Invoker> methodMap;

    public TypeModuleFactory(Class<T> clazz) {
        this.clazz = clazz;
    }

    private Map<String, Invoker> methodMap() {
        if (methodMap == null) {
            Map<String, Invoker> map = new HashMap<>();
            for (Method method : clazz.getMethods()) {
                for (Annotation anno : method.getDeclaredAnnotations()) {
                    if (anno instanceof JSMethod) {
                        JSMethod jsMethod = (JSMethod) anno;
                        String name = "_".equals(jsMethod.alias()) ? method.getName() : jsMethod.alias();
                        map.put(name, new MethodInvoker(method, jsMethod.uiThread()));
                        break;
                    } else if (anno instanceof WXModuleAnno) {
                        map.put(method.getName(), new MethodInvoker(method, ((WXModuleAnno) anno).runOnUIThread()));
                        break;
                    }
                }
            }
            methodMap = map;
        }
        return methodMap;
    }

    @Override
    public T buildInstance() throws IllegalAccessException, InstantiationException {
        return clazz.newInstance();
    }

    @Override
    public String[] getMethods() {
        return methodMap().keySet().toArray(new String[0]);
    }

    @Override
    public Invoker getMethodInvoker(String name) {
        return methodMap().get(name);
    }
}
