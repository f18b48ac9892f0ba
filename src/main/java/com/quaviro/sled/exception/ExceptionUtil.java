package com.quaviro.sled.exception;

public class ExceptionUtil {
    /**
     * Walks the cause chain starting at t itself and returns the first throwable that is a
     * causeClass instance, else null.
     */
    public static Throwable getCause(Throwable t, Class causeClass)
    {
        Throwable cause = null;
        while (t != null){
            if (causeClass.isInstance(t)) {
                cause = t;
                break;
            }
            t = t.getCause();
        }
        return cause;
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
