package com.quaviro.weex.wsadapter.stomp;

import com.taobao.weex.common.WXModule;

/**
 * 页面中的"StompWs"模块名。
 */
public class StompWsModule extends WXModule {
}
