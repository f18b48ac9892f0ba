package com.google.gson.extension;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

/**
 * Reads JSON into an object that already exists, instead of a new one: the fields named in the
 * JSON are set on the target, the others keep their values.
 */
public class GsonFill {

    public static <T> T fill(GsonBuilder builder, String json, final T target) {
        if (json == null || json.length() == 0)
            return target;
        builder.registerTypeAdapter(target.getClass(), new InstanceCreator<T>() {
            @Override
            public T createInstance(Type type) {
                return target;
            }
        });
        builder.create().fromJson(json, target.getClass());
        return target;
    }
}
