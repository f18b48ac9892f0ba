package okhttp3.extension;

import okhttp3.HttpUrl;

/**
 * Builds a request URL from a base URL string and query parameters added one by one.
 */
public class HttpUrlBuilder {
    private final HttpUrl.Builder builder;

    public HttpUrlBuilder(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null)
            throw new IllegalArgumentException("unexpected url: " + url);
        builder = httpUrl.newBuilder();
    }

    public HttpUrlBuilder addQueryParameter(String name, String value) {
        builder.addQueryParameter(name, value);
        return this;
    }

    public HttpUrl build() {
        return builder.build();
    }

    @Override
    public String toString() {
        return build().toString();
    }
}
