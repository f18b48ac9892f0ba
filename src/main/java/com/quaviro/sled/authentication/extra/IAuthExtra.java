package com.quaviro.sled.authentication.extra;

/**
 * What an app variant changes in sign-in (named by the manifest meta-data "auth_extra_class").
 */
public interface IAuthExtra {
    /** The variant's sign-in screen. */
    Class<?> getLoginActivityClass();
}
