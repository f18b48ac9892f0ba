package com.quaviro.weex.httpadapter;

/**
 * 交给Weex SDK的http适配器。
 */
public class OkHttpAdapter {
}
