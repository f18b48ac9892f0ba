/*
 * Supplies the login cookies for web views. loadCookieModels reads every stored DLoginCookieModel
 * and keeps those that have no expiry or one still in the future. If none are left, or any stored
 * cookie has expired, it deletes them all and saves a fresh list fetched from SsoService.
 * syncWebviewCookies writes each cookie into the WebView CookieManager as a string built by
 * toCookieString. blockingFirst blocks the calling thread until the service emits.
 */
package com.quaviro.sled.webview;

import android.webkit.CookieManager;

import com.quaviro.sled.http.SsoService;
import com.quaviro.sled.model.DLoginCookieModel;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 登录用户的网页cookie：本地保存的cookie过期或没有时向单点登录服务取，然后写入web view。
 */
public class LoginCookiesManager {

    /**
     * 有效的登录cookie（必要时从服务端重新获取并保存）
     */
    public static List<DLoginCookieModel> loadCookieModels() {
        List<DLoginCookieModel> cookies = new Select().from(DLoginCookieModel.class).queryList();
        List<DLoginCookieModel> valid = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (DLoginCookieModel cookie : cookies) {
            if (cookie.getExpires() == null || cookie.getExpires().getTime() > now) {
                valid.add(cookie);
            }
        }
        // With 3 stored cookies of which 1 has expired, valid has 2, so 2 < 3 and all are fetched
        // again. An empty store also leaves valid empty, so it fetches too.
        if (valid.isEmpty() || valid.size() < cookies.size()) {
            // Deleting first makes the fetched list replace the old rows instead of adding to
            // them.
            DLoginCookieModel.deleteAll();
            valid = SsoService.getLoginCookies().blockingFirst();
            for (DLoginCookieModel cookie : valid) {
                cookie.save();
            }
        }
        return valid;
    }

    /**
     * 把登录cookie写入web view
     */
    public void syncWebviewCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (DLoginCookieModel cookie : loadCookieModels()) {
            cookieManager.setCookie(cookie.getDomain(), toCookieString(cookie));
        }
        // flush writes the cookies to storage now instead of waiting for the next automatic sync.
        cookieManager.flush();
    }

    protected static String toCookieString(DLoginCookieModel cookie) {
        StringBuilder sb = new StringBuilder();
        sb.append(cookie.getName()).append('=').append(cookie.getValue());
        if (cookie.getDomain() != null) sb.append("; domain=").append(cookie.getDomain());
        // Without a stored path the cookie gets "/", so it applies to the whole site.
        sb.append("; path=").append(cookie.getPath() == null ? "/" : cookie.getPath());
        Date expires = cookie.getExpires();
        if (expires != null) {
            // The expires attribute needs English day and month names in GMT, hence Locale.US and
            // the GMT zone whatever the device settings.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            sb.append("; expires=").append(format.format(expires));
        }
        return sb.toString();
    }
}
