package com.quaviro.sled.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.Method;

/**
 * Helpers for running script in a web view.
 */
public class WebviewUtil {

    /** Runs the script in the page, ignoring its result; before KitKat it goes through a javascript: url. */
    public static void evaluateJavascript(WebView webView, String script) {
        if (webView == null || script == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    /** Whether both urls are given and have the same host (ignoring case); false when url has no host. */
    public static boolean isSameHost(String url, String otherUrl) {
        if (url == null || otherUrl == null)
            return false;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(otherUrl).getHost());
    }

    /** Whether the url's host (lower-cased) is the domain itself or a sub-domain of it; false for a null url or one without host. */
    public static boolean isHostOfDomain(String url, String domain) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null)
            return false;
        host = host.toLowerCase();
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /** Whether the url has the host of one of the app's server addresses (ATCompileUtil), the only hosts its login token or ticket goes to. */
    public static boolean isServerHost(String url) {
        for (String server : new String[]{ATCompileUtil.SSO_URL, ATCompileUtil.UAM_URL, ATCompileUtil.UAM_API_URL, ATCompileUtil.FILE_STORAGE_URL,
                ATCompileUtil.DISK_URL, ATCompileUtil.BLOG_URL, ATCompileUtil.EMB_HTTP_URI, ATCompileUtil.INSTRUMENT_URI, ATCompileUtil.UNITY_TODO_URL,
                ATCompileUtil.LOCATION_SHARE_URL, ATCompileUtil.INDEX_URI, ATCompileUtil.SPECIAL_URI}) {
            if (isSameHost(url, server))
                return true;
        }
        return false;
    }

    /** Asks the user whether the page's origin may have the location; the answer (allow or not) goes to the callback. */
    public static void askForLocation(Activity activity, String origin, Method.Action1<Boolean> answer) {
        new AlertDialog.Builder(activity).setCancelable(false)
                .setMessage(activity.getString(R.string.___would_like_to_access_the_location, origin))
                .setPositiveButton(R.string.allow, (dialog, which) -> answer.invoke(true))
                .setNegativeButton(R.string.not_allow, (dialog, which) -> answer.invoke(false))
                .show();
    }
}
