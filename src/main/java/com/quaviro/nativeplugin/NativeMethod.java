package com.quaviro.nativeplugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记插件中可被页面调用的方法，方法名即action名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NativeMethod {
    /**
     * 是否需要在主线程执行
     */
    boolean uiThread() default false;
}
