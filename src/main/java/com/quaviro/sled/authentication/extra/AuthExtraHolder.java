package com.quaviro.sled.authentication.extra;

/**
 * Holds the variant's sign-in extra, if the app has one.
 */
public class AuthExtraHolder {
    private static final AuthExtraHolder instance = new AuthExtraHolder();
    protected IAuthExtra authExtra;

    public static AuthExtraHolder getInstance() {
        return instance;
    }

    public IAuthExtra getAuthExtra() {
        return authExtra;
    }

    public void setAuthExtra(IAuthExtra authExtra) {
        this.authExtra = authExtra;
    }
}
