/*
 * Marks a plugin class with the service name that pages use to call it. The annotation is retained
 * at run time, so it can be read from the class by reflection.
 */
package com.quaviro.cordova.nativeplugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Cordova插件注册注解，pluginName为页面调用时的服务名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CordovaPluginRegister {
    String pluginName();
}
