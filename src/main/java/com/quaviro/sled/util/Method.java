package com.quaviro.sled.util;

/**
 * Callback types. ActionN returns nothing and FuncN returns Tresult, where N is the argument
 * count; T0 maps to arg1, and so on. The T suffix lets invoke throw any Throwable, the E suffix a
 * checked Exception, and no suffix only unchecked ones.
 */
public class Method {
    public interface Action5<T0, T1, T2, T3, T4> {
        void invoke(T0 arg1, T1 arg2, T2 arg3, T3 arg4, T4 arg5);
    }

    public interface Action4<T0, T1, T2, T3> {
        void invoke(T0 arg1, T1 arg2, T2 arg3, T3 arg4);
    }

    public interface Action3<T0, T1, T2> {
        void invoke(T0 arg1, T1 arg2, T2 arg3);
    }

    public interface Action2<T0, T1> {
        void invoke(T0 arg1, T1 arg2);
    }

    public interface Action1<T0> {
        void invoke(T0 arg1);
    }

    /**
     * The only one-argument action that may throw; there is no Action1T.
     */
    public interface Action1E<T0> {
        void invoke(T0 arg1) throws Exception;
    }

    public interface Action {
        void invoke();
    }

    public interface ActionT {
        void invoke() throws Throwable;
    }

    public interface ActionE {
        void invoke() throws Exception;
    }

    public interface Func4<T0, T1, T2, T3, Tresult> {
        Tresult invoke(T0 arg1, T1 arg2, T2 arg3, T3 arg4);
    }

    public interface Func4T<T0, T1, T2, T3, Tresult> {
        Tresult invoke(T0 arg1, T1 arg2, T2 arg3, T3 arg4) throws Throwable;
    }

    public interface Func4E<T0, T1, T2, T3, Tresult> {
        Tresult invoke(T0 arg1, T1 arg2, T2 arg3, T3 arg4) throws Exception;
    }

    public interface Func3<T0, T1, T2, Tresult> {
        Tresult invoke(T0 arg1, T1 arg2, T2 arg3);
    }

    public interface Func3T<T0, T1, T2, Tresult> {
        Tresult invoke(T0 arg1, T1 arg2, T2 arg3) throws Throwable;
    }

    public interface Func3E<T0, T1, T2, Tresult> {
        Tresult invoke(T0 arg1, T1 arg2, T2 arg3) throws Exception;
    }

    public interface Func2<T0, T1, Tresult> {
        Tresult invoke(T0 arg1, T1 arg2);
    }

    public interface Func2T<T0, T1, Tresult> {
        Tresult invoke(T0 arg1, T1 arg2) throws Throwable;
    }

    public interface Func2E<T0, T1, Tresult> {
        Tresult invoke(T0 arg1, T1 arg2) throws Exception;
    }

    public interface Func1<T0, Tresult> {
        Tresult invoke(T0 arg1);
    }

    public interface Func1T<T0, Tresult> {
        Tresult invoke(T0 arg1) throws Throwable;
    }

    public interface Func1E<T0, Tresult> {
        Tresult invoke(T0 arg1) throws Exception;
    }

    public interface Func<Tresult> {
        Tresult invoke();
    }

    public interface FuncT<Tresult> {
        Tresult invoke() throws Throwable;
    }

    public interface FuncE<Tresult> {
        Tresult invoke() throws Exception;
    }
}
