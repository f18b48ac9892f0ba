package com.quaviro.sled.call.exception;

import com.quaviro.sled.exception.CustomException;

/** The room's participant list no longer holds the current user: they were removed from it. */
public class NotInRoomException extends CustomException {
    public NotInRoomException(String message) {
        super(message);
    }
}
