/*
 * Matches a path only when it equals the message's destination header exactly; a message without
 * that header never matches.
 */
package com.quaviro.weex.wsadapter.stomp.impl.pathmatcher;

import com.quaviro.weex.wsadapter.stomp.impl.dto.StompMessage;

/**
 * 简单的 pathMatcher，匹配则返回 true.
 */
public class SimplePathMatcher implements PathMatcher {

	@Override
	public boolean matches(String path, StompMessage msg) {
		String dest = msg.findHeader("destination");
		if(dest == null)
			return false;
		else
			return path.equals(dest);
	}
}
