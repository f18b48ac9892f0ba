package com.quaviro.weex.imageadapter;

/**
 * 交给Weex SDK的drawable加载器。
 */
public class DrawableLoader {
}
