/*
 * OkHttp calls saveFromResponse after each response and loadForRequest before each request, and
 * both go through the process-wide CookieManager, so a cookie set by a page is sent by the client
 * and the other way round. Errors from the cookie manager are printed and swallowed: saving then
 * stores nothing, and loading answers an empty list, so the request still goes out.
 */
package com.quaviro.sled.httpclient;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Shares cookies between the HTTP client and the web views: both read and write the web view's
 * cookie store.
 */
public class WebViewCookieJar implements CookieJar {

	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			for(Cookie cookie : cookies)
				cookieManager.setCookie(url.toString(), cookie.toString());
			// flush writes the store to disk now, so cookies set here are kept even if the process
			// ends before the manager syncs by itself.
			cookieManager.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<Cookie> loadForRequest(HttpUrl url) {
		String cookiesString;
		try {
			cookiesString = CookieManager.getInstance().getCookie(url.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
		if(TextUtils.isEmpty(cookiesString))
			return Collections.emptyList();
		List<Cookie> cookies = new ArrayList<Cookie>();
		// getCookie gives only "a=1; b=2" pairs without attributes; each pair is parsed against
		// the request URL, which becomes its host, and pairs that do not parse are dropped.
		for(String part : cookiesString.split(";")) {
			Cookie cookie = Cookie.parse(url, part.trim());
			if(cookie != null)
				cookies.add(cookie);
		}
		return cookies;
	}
}
