package com.quaviro.sled.imagepicker;

/**
 * The answer channel of the image picker, shaped like a platform method channel.
 */
public class MethodChannel {

    /**
     * Receives one answer of a call: success with its value, or error with a code, a message and
     * details.
     */
    public static abstract class Result {

        protected abstract void success(Object result);

        protected abstract void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
