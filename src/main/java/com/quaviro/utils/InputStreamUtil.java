package com.quaviro.utils;

/**
 * The app's stream helpers, under the utils package name.
 */
public class InputStreamUtil extends com.quaviro.sled.io.InputStreamUtil {
}
