/*
 * Unchecked carrier for the code, message and details of an error reply from Flutter, so blocking
 * callers can rethrow it.
 */
package com.quaviro.flutter.nativeplugin.channel;

public class FlutterChannelResultException extends RuntimeException{
    public final String code;
    public final Object details;
    public FlutterChannelResultException(String code,String message,Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

}
