/*
 * Resolves a HostConfig for a key and caches the result. "solitaire" and "signin" load bundled
 * asset files, keys that pass HttpRequest.isStartWithHTTP are fetched over HTTP, and anything else
 * falls back to the default config. The default is read from assets once and then kept in a static
 * field. Both getInstance and getDefaultHostConfig create their object lazily on first use.
 */
package adaptivecards;

import android.util.LruCache;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.io.InputStreamUtil;

import io.adaptivecards.objectmodel.HostConfig;

import okhttp3.Request;
import okhttp3.Response;

public class CardStyleCache {

    private static CardStyleCache instance;

    private static HostConfig defaultHostConfig;

    /**
     * LruCache's default size counts each entry as 1, so at most 16 configs are kept and the least
     * recently used one is evicted first.
     */
    protected LruCache<String, HostConfig> cache = new LruCache<>(16);

    public static CardStyleCache getInstance() {
        if(instance == null)
            instance = new CardStyleCache();

        return instance;
    }

    public static HostConfig getDefaultHostConfig(){
        if(defaultHostConfig == null)
            defaultHostConfig = loadFromAssets("default.json");

        return defaultHostConfig;
    }

    /**
     * Any read or parse failure yields an empty new HostConfig, so this method never returns null.
     */
    private static HostConfig loadFromAssets(String fileName) {
        HostConfig hostConfig;

        try {
            String host_config = InputStreamUtil.readToEnd(BaseApplication.Instance.getAssets().open("adaptive_card_host_config/" + fileName));
            hostConfig = HostConfig.DeserializeFromString(host_config);
        } catch (Throwable e) {
            e.printStackTrace();
            hostConfig = new HostConfig();
        }

        return hostConfig;
    }

    /**
     * A cache hit is returned directly. On a miss, "signin" loads signin.json, an HTTP URL goes
     * through loadStyle, and failures there throw, so nothing is cached. When skipSaveCache is
     * true, the resolved config is returned but not stored.
     */
    public HostConfig getStyle(String hostConfigUrl, boolean skipSaveCache) throws Exception {
        HostConfig hostConfig = cache.get(hostConfigUrl);
        if(hostConfig == null) {
            if ("solitaire".equals(hostConfigUrl))
                hostConfig = loadFromAssets("solitaire.json");
            else if ("signin".equals(hostConfigUrl))
                hostConfig = loadFromAssets("signin.json");
            else if(HttpRequest.isStartWithHTTP(hostConfigUrl)){
                hostConfig = loadStyle(hostConfigUrl);
            }

            // Null here only when the key matched no branch.
            if(hostConfig == null)
                hostConfig = getDefaultHostConfig();

            if(!skipSaveCache)
                cache.put(hostConfigUrl, hostConfig);
        }

        return hostConfig;
    }

    private HostConfig loadStyle(String hostConfigUrl) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(hostConfigUrl);
        Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(requestBuilder.build()).execute();
        String resp = response.body().string();

        if (!response.isSuccessful()) {
            throw new Exception(String.format("code:%s,response:%s", response.code(), resp));
        }

        return HostConfig.DeserializeFromString(resp);
    }
}
