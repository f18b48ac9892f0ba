package com.quaviro.sled.exception;

public class ExceptionUtil {
    /**
     * Walks the cause chain starting at t itself and returns the first throwable that is a
     * paramClass instance, else null.
     */
    public static Throwable getCause(Throwable t, Class paramClass)
    {
        Throwable localThrowable = null;
        while (t != null){
            if (paramClass.isInstance(t)) {
                localThrowable = t;
                break;
            }
            t = t.getCause();
        }
        return localThrowable;
    }

    /**
     * Exceptions pass through unchanged; only non-Exception throwables such as Errors get wrapped.
     */
    public static Exception convertToException(Throwable e) {
        if (e instanceof Exception)
            return (Exception)e;
        else
            return new RuntimeException(e);
    }

}
