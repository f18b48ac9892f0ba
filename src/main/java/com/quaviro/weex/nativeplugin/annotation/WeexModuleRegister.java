/*
 * The annotation is kept at runtime and allowed only on types, so module classes can be read by
 * reflection. Leaving forwardPluginName at its empty default means no forwarding.
 */
package com.quaviro.weex.nativeplugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Weex模块注册注解；forwardPluginName非空时模块调用转发给该原生插件。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WeexModuleRegister {
    String moduleName();

    String forwardPluginName() default "";
}
