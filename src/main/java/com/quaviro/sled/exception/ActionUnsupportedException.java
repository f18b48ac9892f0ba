package com.quaviro.sled.exception;

/**
 * The action text names no action this app can run, or cannot be read.
 */
public class ActionUnsupportedException extends CustomException {

	public ActionUnsupportedException(String message) {
		super(message);
	}
}
