package com.quaviro.sled.atcompile;

/**
 * The application base under its build-time name: the same class as com.quaviro.sled.BaseApplication,
 * so Instance, uiHandler and the rest are the one set of fields.
 */
public class BaseApplication extends com.quaviro.sled.BaseApplication {
}
