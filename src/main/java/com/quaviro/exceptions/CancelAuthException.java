/*
 * Cancellation exception for an aborted authorization, with "cancel auth" as its default message.
 */
package com.quaviro.exceptions;

public class CancelAuthException extends CancelException {

    public CancelAuthException() {
        this("cancel auth");
    }

    public CancelAuthException(String detailMessage) {
        super(detailMessage);
    }
}
