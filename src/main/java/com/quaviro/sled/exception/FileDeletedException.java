package com.quaviro.sled.exception;

/**
 * The file asked for no longer exists on the server.
 */
public class FileDeletedException extends CustomException {

	public FileDeletedException(String message) {
		super(message);
	}
}
