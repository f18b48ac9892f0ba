package com.quaviro.weex.imageadapter;

/**
 * 交给Weex SDK的图片适配器。
 */
public class ImageAdapter {
}
