package com.google.gson.extension;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's Gson instances: a plain one shared by all, and one that only sees fields marked
 * with @Expose (message contents serialise only those).
 */
public class GsonFactory {
    private static Gson gson;
    private static Gson exposeGson;

    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder();
    }

    public static GsonBuilder createGsonBuilderWithExpose() {
        return createGsonBuilder().excludeFieldsWithoutExposeAnnotation();
    }

    public static synchronized Gson getGson() {
        if (gson == null)
            gson = createGsonBuilder().create();
        return gson;
    }

    public static synchronized Gson getExposeGson() {
        if (exposeGson == null)
            exposeGson = createGsonBuilderWithExpose().create();
        return exposeGson;
    }
}
