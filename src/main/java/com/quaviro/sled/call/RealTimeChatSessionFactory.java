/*
 * Creates the real-time chat session by loading an implementation class by name through
 * reflection. The first class that loads is cached in a static field for every later call. Each
 * instance is built through that class's public constructor that takes a Context. Any failure
 * surfaces as a RuntimeException.
 */
package com.quaviro.sled.call;

import android.content.Context;

import java.lang.reflect.Constructor;

public class RealTimeChatSessionFactory {

	protected static final String AGORA_CHAT_SESSION_CLS = "com.quaviro.sled.call.agora.AgoraChatSession";
	protected static final String ANY_CHAT_SESSION_CLS = "com.quaviro.sled.call.anychat.AnyChatSession";
	protected static final String KEDA_CHAT_SESSION_CLS = "com.quaviro.sled.call.keda.KedaChatSession";
    protected static final String HUAWEI_CHAT_SESSION_CLS = "com.quaviro.sled.call.huawei.HuaweiChatSession";
	protected static Class<?> chatImplCls;
	
	public  static RealTimeChatSessionAbstract createRealTimeChatSession(Context context){
		// Runs only while nothing is cached, so a failed lookup is tried again on the next call.
		if (chatImplCls == null) {
			try {
		        // Each test compares two different constant strings, so only the final else branch
		        // runs and the Agora class is loaded.
		        if ("anychat".equals("agora".toLowerCase())) {
					chatImplCls = Class.forName(ANY_CHAT_SESSION_CLS);
				} else if ("keda".equals("agora".toLowerCase())) {
					chatImplCls = Class.forName(KEDA_CHAT_SESSION_CLS);
				} else if ("huawei".equals("agora".toLowerCase())) {
					chatImplCls = Class.forName(HUAWEI_CHAT_SESSION_CLS);
				} else {
					chatImplCls = Class.forName(AGORA_CHAT_SESSION_CLS);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} 
		// Reached with null only when the lookup above failed with ClassNotFoundException.
		if (chatImplCls == null) {
			throw new RuntimeException("can not find chatImplCls!");
		}
		try {
			Constructor<?> constructor = chatImplCls.getConstructor(Context.class);
			// Passes the application context, so the session never holds the caller's Activity.
			return (RealTimeChatSessionAbstract)constructor.newInstance(context.getApplicationContext());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Reached when the constructor is missing, not public, or throws, or when the result is
		// not a RealTimeChatSessionAbstract.
		throw new RuntimeException("createRealTimeChatSession fail!");
	}
}
