/*
 * Strategy deciding whether a subscription path accepts a received frame; the whole message is
 * passed in, so an implementation can read its headers.
 */
package com.quaviro.weex.wsadapter.stomp.impl.pathmatcher;

import com.quaviro.weex.wsadapter.stomp.impl.dto.StompMessage;

/**
 * 判断订阅路径是否匹配消息的destination。
 */
public interface PathMatcher {
	boolean matches(String path, StompMessage msg);
}
