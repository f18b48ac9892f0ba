package com.quaviro.exceptions;

/**
 * Base type for cancellation exceptions; "cancel" is the default message.
 */
public class CancelException extends Exception {

    public CancelException() {
        this("cancel");
    }

    public CancelException(String detailMessage) {
        super(detailMessage);
    }
}
