/*
 * Checked exception reporting that the unified authorization client is missing, with a default
 * message.
 */
package com.quaviro.exceptions;

public class NotInstalledException extends Exception {

    public NotInstalledException(){
        this("Unified authorization client not installed!");
    }

    public NotInstalledException(String msg) {
        super(msg);
    }
}
