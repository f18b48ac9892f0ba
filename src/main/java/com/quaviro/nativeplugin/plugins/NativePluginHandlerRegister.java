/*
 * Type-level annotation kept at run time, so the pluginName on a plugin class can be read by
 * reflection.
 */
package com.quaviro.nativeplugin.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 插件注册注解，pluginName为页面require/exec时使用的插件编码。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NativePluginHandlerRegister {
    String pluginName();
}
