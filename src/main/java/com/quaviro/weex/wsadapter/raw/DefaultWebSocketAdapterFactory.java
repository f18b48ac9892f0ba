package com.quaviro.weex.wsadapter.raw;

/**
 * 交给Weex SDK的websocket适配器工厂。
 */
public class DefaultWebSocketAdapterFactory {
}
