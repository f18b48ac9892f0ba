package com.quaviro.nativeplugin.methodobj;

import com.quaviro.utils.Method;

import java.util.UUID;

/**
 * 原生方法对象：把原生函数交给页面，页面凭methodId回调。
 */
public class NativeMethodObj<T, R> extends IMethodObj<T, R> {
    protected String methodId;
    protected Method.Func1<T, R> func;

    public NativeMethodObj(Method.Func1<T, R> func) {
        this.func = func;
        this.methodId = UUID.randomUUID().toString();
        MethodObjManager.getInstance().put(this);
    }

    @Override
    public R invokeMethod(T arg) throws Throwable {
        return func.invoke(arg);
    }

    @Override
    public String getMethodId() {
        return methodId;
    }
}
