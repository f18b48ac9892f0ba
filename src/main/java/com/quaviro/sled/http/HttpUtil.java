/*
 * Static HTTP helpers. One reads the charset out of a Content-Type value with a regular
 * expression. The other finds a site's icon URL: it fetches the page synchronously with the global
 * OkHttp client, scans the head's link tags, and falls back to favicon.ico on the host when no
 * match is found or the fetch fails.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import com.quaviro.sled.util.LogPrint;
import com.quaviro.utils.http.OkHttpClientFactory;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HttpUtil {


    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_TYPE = "Content-Type";

    /**
     * 从content-type头部字段的内容中得到charset
     * @param contentType
     * @return
     */
    public static String getcharsetFromContenttype(String contentType){
        // A lazy match runs up to the next semicolon or the end of the text, so "text/html;
        // charset=UTF-8" yields "UTF-8". The match is case-sensitive and returns null when there
        // is no charset parameter; a null contentType throws.
        String patten = "charset=(.*?)(;|$)";
        Pattern pattern = Pattern.compile(patten);
        Matcher matcher = pattern.matcher(contentType);
        if (matcher.find())
            return matcher.group(1).trim();
        return null;
    }

    /**
     * 获取网站图标路径
     * @param url
     * @return
     */
    public static String getImagePath(String url){
        if(TextUtils.isEmpty(url))
            return null;
        // A trailing slash is removed first, unless the URL is just "/".
        if (url.endsWith("/")&&url.length()>1) {
            url=url.substring(0, url.length()-1);
        }
        URI uri=URI.create(url);
        String host=uri.getHost();
        // Without a host, as with a relative path, there is nothing to fetch and null is returned.
        if (host == null)
            return null;
        if (!TextUtils.isEmpty(uri.getScheme())) {
            host=uri.getScheme()+"://"+host;
        }
        if (!host.endsWith("/")) {
            host+="/";
        }
        String icon=null;
        OkHttpClient okHttpClient= OkHttpClientFactory.getInstance().getGlobalOkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            // A blocking call; any failure is only printed and leaves icon null, so the
            // favicon.ico fallback is used.
            Response response = okHttpClient.newCall(request).execute();
            String html = response.body().string();
            Document doc = Jsoup.parse(html);
            Elements links = doc.head().getElementsByTag("link");
            if (links != null && !links.isEmpty()) {
                for (int i = 0; i < links.size(); i++) {
                    Element link = links.get(i);
                    // Only a rel of exactly "shortcut icon", in any case, matches, so a plain
                    // rel="icon" does not; the first match wins.
                    if (link.attr("rel") != null && "shortcut icon".toLowerCase().equals(link.attr("rel").toLowerCase())) {
                        icon = link.attr("href");
                        break;
                    }
                }
            }
            LogPrint.debug("");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(icon)){
            if (!icon.startsWith("https") && !icon.startsWith("http") && !icon.startsWith("//")) {
                icon = host + icon;
                url = icon;
            } else if (icon.startsWith("//")) {
                icon = "https:" + icon;
                url = icon;
            } else {
                url = icon;
            }
        } else {
            url=host+ "favicon.ico";
        }
        return url;
    }
}
