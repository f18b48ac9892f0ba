package com.quaviro.sled.httpclient;

import android.text.TextUtils;

import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.ServerConfigManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A server address of the server config may list several servers. When one cannot be reached,
 * the request is sent once more to the next server of the same list.
 */
public class SwitchServerInterceptor implements Interceptor {
	private static final String TAG = "SwitchServerInterceptor";

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		try {
			return chain.proceed(request);
		} catch (IOException e) {
			if(!isTrySwitchThrowable(e))
				throw e;
			String url = request.url().toString();
			String current = findServerUri(url);
			String other = current == null ? null : trySwitchServer(current);
			if(TextUtils.isEmpty(other))
				throw e;
			HttpUrl newUrl = HttpUrl.parse(other + url.substring(current.length()));
			if(newUrl == null)
				throw e;
			LogPrint.warning(TAG, "switch server " + current + " -> " + other);
			return chain.proceed(request.newBuilder().url(newUrl).build());
		}
	}

	/**
	 * Whether the error is the network's (no connection, no such host, time-out), not the
	 * server's answer.
	 */
	public static boolean isNetworkThrowable(Throwable e) {
		while(e != null) {
			if(e instanceof ConnectException || e instanceof UnknownHostException
					|| e instanceof SocketTimeoutException || e instanceof NoRouteToHostException
					|| e instanceof InterruptedIOException)
				return true;
			e = e.getCause();
		}
		return false;
	}

	/** Another server is tried for network errors only. */
	public static boolean isTrySwitchThrowable(Throwable e) {
		return isNetworkThrowable(e);
	}

	/**
	 * The server after currentUri in the server-config list that holds it (wrapping around), or
	 * null when it is in no list of more than one server.
	 */
	public static String trySwitchServer(String currentUri) {
		if(TextUtils.isEmpty(currentUri))
			return null;
		String[] list = findList(currentUri);
		if(list == null || list.length < 2)
			return null;
		for(int i = 0; i < list.length; i++) {
			if(sameServer(list[i], currentUri))
				return list[(i + 1) % list.length];
		}
		return null;
	}

	protected static boolean sameServer(String a, String b) {
		return trimSlash(a).equalsIgnoreCase(trimSlash(b));
	}

	protected static String trimSlash(String uri) {
		return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
	}

	protected static String findServerUri(String url) {
		String best = null;
		for(String[] list : allLists()) {
			for(String uri : list) {
				String server = TextUtils.isEmpty(uri) ? null : trimSlash(uri);
				if(server != null && url.toLowerCase().startsWith(server.toLowerCase())
						&& (best == null || server.length() > best.length()))
					best = server;
			}
		}
		return best;
	}

	protected static String[] findList(String uri) {
		for(String[] list : allLists()) {
			for(String item : list) {
				if(!TextUtils.isEmpty(item) && sameServer(item, uri))
					return list;
			}
		}
		return null;
	}

	/** Every address list of the server config (its get...UriList methods). */
	protected static java.util.List<String[]> allLists() {
		java.util.List<String[]> lists = new java.util.ArrayList<String[]>();
		ServerConfigModel model = ServerConfigManager.getServerConfigModel();
		if(model == null)
			return lists;
		for(Method method : ServerConfigModel.class.getMethods()) {
			if(method.getParameterTypes().length == 0 && method.getName().endsWith("UriList")
					&& method.getReturnType() == String[].class) {
				try {
					String[] list = (String[]) method.invoke(model);
					if(list != null)
						lists.add(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return lists;
	}
}
