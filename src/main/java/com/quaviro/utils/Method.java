package com.quaviro.utils;

/**
 * The callback types of the utils package: the app's own Method types, so callbacks pass freely
 * between both packages.
 */
public class Method extends com.quaviro.sled.util.Method {
}
