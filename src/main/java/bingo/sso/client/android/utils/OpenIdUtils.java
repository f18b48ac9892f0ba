package bingo.sso.client.android.utils;

import com.quaviro.sled.io.InputStreamUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OpenIdUtils {
    /**
     * The top-level fields of a JSON object answer; values stay as text. A body that is no JSON
     * object gives an empty map.
     */
    public static Map parseResponse(InputStream in) throws IOException {
        String body = InputStreamUtil.readToEnd(in);
        Map<String, String> result = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, json.isNull(key) ? null : json.get(key).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
