package com.quaviro.utils;

/**
 * The app's soft-keyboard helpers, under the utils package name.
 */
public class InputMethodManager extends com.quaviro.sled.util.InputMethodManager {
}
