package com.quaviro.sled.http;

/**
 * The response cache of HttpRequest: the one the OkHttp extension keeps.
 */
public class CacheManager extends okhttp3.extension.cache.CacheManager {
}
