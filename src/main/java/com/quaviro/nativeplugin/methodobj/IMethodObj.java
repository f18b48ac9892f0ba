/*
 * Callback with an id that takes one argument and returns a result.
 */
package com.quaviro.nativeplugin.methodobj;

/**
 * 页面或原生一侧的可回调方法对象，可被多次调用。
 */
public abstract class IMethodObj<T, R> {
    public abstract R invokeMethod(T arg) throws Throwable;

    public abstract String getMethodId();
}
