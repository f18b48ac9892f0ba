package com.quaviro.utils;

/**
 * The app's out-parameter holder, under the utils package name.
 */
public class OObject<T> extends com.quaviro.sled.util.OObject<T> {
}
