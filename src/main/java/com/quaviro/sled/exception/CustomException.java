package com.quaviro.sled.exception;

import com.quaviro.sled.util.UITools;

/**
 * An error whose message is meant for the user.
 */
public class CustomException extends RuntimeException {

	public CustomException(String message) {
		super(message);
	}

	public CustomException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The message is the string resource, in the app's current language. */
	public CustomException(int messageResId) {
		super(UITools.getLocaleTextResource(messageResId));
	}

	/**
	 * The message of a CustomException in the chain, or the given default for any other error.
	 */
	public static String formatMessage(Throwable e, String defaultMessage) {
		Throwable custom = ExceptionUtil.getCause(e, CustomException.class);
		if(custom != null && custom.getMessage() != null && custom.getMessage().length() > 0)
			return custom.getMessage();
		return defaultMessage;
	}
}
