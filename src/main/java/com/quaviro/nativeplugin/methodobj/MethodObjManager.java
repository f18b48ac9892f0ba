/*
 * Process-wide registry of method objects, keyed by each object's own id. Entries stay until
 * remove is called with their id, and putting the same id again replaces the earlier object.
 */
package com.quaviro.nativeplugin.methodobj;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按methodId保存原生方法对象，页面通过invokeMethodObj回调它们。
 */
public class MethodObjManager {
    private static final MethodObjManager instance = new MethodObjManager();

    public static MethodObjManager getInstance() {
        return instance;
    }

    private final Map<String, IMethodObj> methodObjMap = new ConcurrentHashMap<>();

    public void put(IMethodObj methodObj) {
        methodObjMap.put(methodObj.getMethodId(), methodObj);
    }

    public IMethodObj get(String methodId) {
        // The concurrent map rejects null keys, so a null id is answered with null instead of
        // reaching it.
        if (methodId == null) return null;
        return methodObjMap.get(methodId);
    }

    public void remove(String methodId) {
        methodObjMap.remove(methodId);
    }
}
