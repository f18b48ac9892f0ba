package com.quaviro.sled.exception;

/**
 * Thrown when the user cancels a running task (sign-in, upload); callers end quietly on it.
 */
public class CancelException extends com.quaviro.exceptions.CancelException {

	public CancelException() {
		super();
	}

	public CancelException(String detailMessage) {
		super(detailMessage);
	}
}
