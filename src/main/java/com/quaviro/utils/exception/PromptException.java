package com.quaviro.utils.exception;

/**
 * An error whose message is shown to the user as it is.
 */
public class PromptException extends RuntimeException {

    public PromptException(String message) {
        super(message);
    }
}
