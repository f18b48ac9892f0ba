/*
 * Wraps a function over a string map as a method object. Each instance takes a random UUID as its
 * id and registers itself in the shared manager during construction, so the page can call it by
 * that id until it is removed there.
 */
package com.quaviro.nativeplugin.methodobj;

import com.quaviro.utils.Method;

import java.util.Map;
import java.util.UUID;

/**
 * 原生方法对象：把原生函数交给页面，页面凭methodId回调（参数为一个字符串值的Map）。
 */
public class NativeMethodObj<R> extends IMethodObj<Map<String, String>, R> {
    protected String methodId;
    protected Method.Func1<Map<String, String>, R> func;

    public NativeMethodObj(Method.Func1<Map<String, String>, R> func) {
        this.func = func;
        this.methodId = UUID.randomUUID().toString();
        MethodObjManager.getInstance().put(this);
    }

    @Override
    public R invokeMethod(Map<String, String> arg) throws Throwable {
        return func.invoke(arg);
    }

    @Override
    public String getMethodId() {
        return methodId;
    }
}
