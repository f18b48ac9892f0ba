package com.quaviro.sled.exception;

/**
 * A service call the server refused; the message says why.
 */
public class ServiceSMRException extends CustomException {

	public ServiceSMRException(String message) {
		super(message);
	}
}
