package com.quaviro.utils;

/**
 * The app's device id, under the utils package name.
 */
public class DeviceUniqueIdFactory extends com.quaviro.sled.util.DeviceUniqueIdFactory {
}
