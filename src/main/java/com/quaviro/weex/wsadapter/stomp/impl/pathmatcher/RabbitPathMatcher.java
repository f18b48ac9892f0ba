/*
 * Turns a RabbitMQ-style pattern into a regular expression and tests the message's destination
 * header against it; a message without that header never matches. Example: "a.*.#" becomes
 * a\.[^.]+\..*, which matches "a.b.c" but not "a.b".
 */
package com.quaviro.weex.wsadapter.stomp.impl.pathmatcher;

import com.quaviro.weex.wsadapter.stomp.impl.dto.StompMessage;

import java.util.ArrayList;

/**
 * RabbitMQ 风格的匹配模式：* 匹配单段，# 匹配任意内容，段内的 * 匹配任意字符。
 */
public class RabbitPathMatcher implements PathMatcher {
	@Override
	public boolean matches(String path, StompMessage msg) {
		String dest = msg.findHeader("destination");
		if(dest == null)
			return false;

		String[] split = path.split("\\.");
		ArrayList<String> transformed = new ArrayList<>();

		for(String s : split) {
			switch (s) {
				case "*":
					transformed.add("[^.]+");
					break;
				case "#":
					transformed.add(".*");
					break;
				default:
					// Inside a segment each * becomes .*, which can also match dots.
					transformed.add(s.replaceAll("\\*", ".*"));
			}
		}

		StringBuilder sb = new StringBuilder();
		for(String s : transformed) {
			if(sb.length() > 0)
				sb.append("\\.");
			sb.append(s);
		}
		String join = sb.toString();

		return dest.matches(join);
	}
}
