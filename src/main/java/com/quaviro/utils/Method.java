package com.quaviro.utils;

/**
 * The callback types of the utils package. Unlike the app's own Method types, each invoke may
 * throw: the callers run them inside a try and report the failure.
 */
public class Method {
    public interface Action {
        void invoke() throws Throwable;
    }

    public interface Action1<T0> {
        void invoke(T0 arg1) throws Throwable;
    }

    public interface Func<Tresult> {
        Tresult invoke() throws Throwable;
    }

    public interface Func1<T0, Tresult> {
        Tresult invoke(T0 arg1) throws Throwable;
    }

    public interface Func2<T0, T1, Tresult> {
        Tresult invoke(T0 arg1, T1 arg2) throws Throwable;
    }
}
