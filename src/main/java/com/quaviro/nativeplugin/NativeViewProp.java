/*
 * Runtime-kept method annotation that names the page property a method sets.
 */
package com.quaviro.nativeplugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记原生视图的属性设置方法，name为页面传入的属性名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NativeViewProp {
    /**
     * This must match the property name the page sends.
     */
    String name();
}
