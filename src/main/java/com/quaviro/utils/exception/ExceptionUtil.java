package com.quaviro.utils.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * Error texts for callers outside the app (light apps): the user's message or the stack trace.
 */
public class ExceptionUtil {

    /**
     * The message of a PromptException in the chain; else the message of the error itself
     * (or its class name when it has none).
     */
    public static String getPromptExceptionMessage(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof PromptException)
                return t.getMessage();
        }
        Throwable real = getRealException(e);
        return real.getMessage() != null ? real.getMessage() : real.getClass().getName();
    }

    /** The stack trace as text. */
    public static String getStackMessage(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The stack trace of the error a reflective call wrapped. */
    public static String getRealExceptionStack(Throwable e) {
        return getStackMessage(getRealException(e));
    }

    protected static Throwable getRealException(Throwable e) {
        while ((e instanceof InvocationTargetException || e instanceof UndeclaredThrowableException) && e.getCause() != null)
            e = e.getCause();
        return e;
    }
}
