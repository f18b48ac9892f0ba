package com.quaviro.sled.exception;

/**
 * An error that must crash the app: the global Rx error handler rethrows it instead of logging it.
 */
public class ForceThrowException extends RuntimeException {

	public ForceThrowException(String message) {
		super(message);
	}

	public ForceThrowException(String message, Throwable cause) {
		super(message, cause);
	}
}
