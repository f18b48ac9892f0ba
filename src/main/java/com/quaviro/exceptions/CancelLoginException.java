/*
 * Cancellation exception for an aborted login, with "cancel login" as its default message.
 */
package com.quaviro.exceptions;

public class CancelLoginException extends CancelException {

    public CancelLoginException() {
        this("cancel login");
    }

    public CancelLoginException(String detailMessage) {
        super(detailMessage);
    }
}
