package com.quaviro.sled.download;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the query of a url.
 */
public class CRequest {

    /**
     * The url's query parameters by name, decoded ("a?x=1&y=b%20c" gives x=1, y="b c"); an empty
     * map when there is no query. A name without "=" maps to "".
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null)
            return params;
        int start = url.indexOf('?');
        if (start < 0)
            return params;
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0)
            query = query.substring(0, hash);
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                params.put(name, value);
            }
        }
        return params;
    }
}
