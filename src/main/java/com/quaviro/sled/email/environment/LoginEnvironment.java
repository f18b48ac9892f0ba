package com.quaviro.sled.email.environment;

import javax.mail.Store;

/**
 * The mail session of the signed-in mailbox: the connected store, null until a login succeeds.
 */
public class LoginEnvironment {
    private static LoginEnvironment instance;

    public Store store;

    public static synchronized LoginEnvironment getInstance() {
        if (instance == null)
            instance = new LoginEnvironment();
        return instance;
    }
}
