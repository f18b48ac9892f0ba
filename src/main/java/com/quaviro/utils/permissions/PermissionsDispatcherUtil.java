package com.quaviro.utils.permissions;

/**
 * The app's permission-settings helper, in the package of the permission detector.
 */
public class PermissionsDispatcherUtil extends com.quaviro.sled.util.PermissionsDispatcherUtil {
}
