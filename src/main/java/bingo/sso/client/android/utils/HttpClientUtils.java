/*
 * Sends a form POST with the Apache HTTP client: map keys and values become name-value pairs in
 * the map's iteration order, the form is encoded as UTF-8, and the raw response is returned.
 */
package bingo.sso.client.android.utils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpClientUtils {
    /**
     * Posts the map as a URL-encoded form and gives back the response.
     */
    public static HttpResponse post(String url, Map data) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A null map sends an empty form.
        if (data != null) {
            for (Object key : data.keySet()) {
                Object value = data.get(key);
                // Keys and values go through String.valueOf, but a null value stays null rather
                // than becoming the text "null".
                params.add(new BasicNameValuePair(String.valueOf(key), value == null ? null : String.valueOf(value)));
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        // A new DefaultHttpClient is created for each call.
        return new DefaultHttpClient().execute(post);
    }
}
