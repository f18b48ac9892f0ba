/*
 * Holds one STOMP frame's command, headers and body in final fields, with a lookup of single
 * headers by key.
 */
package com.quaviro.weex.wsadapter.stomp.impl.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一帧STOMP消息：命令、头与正文。
 */
public class StompMessage {
	private final String command;
	private final Map<String, String> headers;
	private final String payload;

	public StompMessage(String command, Map<String, String> headers, String payload) {
		this.command = command;
		// A null map becomes an empty one, so findHeader never dereferences null. A non-null map
		// is kept as given rather than copied, so later changes by the caller show through.
		this.headers = headers == null ? new LinkedHashMap<>() : headers;
		this.payload = payload;
	}

	public String getCommand() {
		return command;
	}

	public String getPayload() {
		return payload;
	}

	/**
	 * 头的值；没有该头时返回null
	 */
	public String findHeader(String key) {
		return headers.get(key);
	}
}
