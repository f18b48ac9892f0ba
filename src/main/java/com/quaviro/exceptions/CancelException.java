package com.quaviro.exceptions;

/**
 * Base type for cancellation exceptions; "cancel" is the default message. Unchecked, as the
 * transfers throw it from progress callbacks that declare nothing.
 */
public class CancelException extends RuntimeException {

    public CancelException() {
        this("cancel");
    }

    public CancelException(String detailMessage) {
        super(detailMessage);
    }
}
