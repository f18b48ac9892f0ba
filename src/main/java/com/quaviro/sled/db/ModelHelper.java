/*
 * Copies loosely typed JSON values into an object's fields by reflection. Both JSON overloads
 * reduce their input to a Map and pass it to the Map overload. For each entry, that overload asks
 * findField for a target field, asks convert for a value of that field's type, and writes the
 * value. Date fields go through toDate, which tries DATE_FORMATS in turn. Apart from that constant
 * list, nothing is shared between calls.
 */
package com.quaviro.sled.db;

import com.google.gson.JsonObject;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.sled.util.LogPrint;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Fills a model's fields from a JSON object or map: each key sets the field of the same name
 * (case ignored when no exact match), converted to the field's type. Keys without a field, and
 * values that do not fit their field, are skipped; a null value clears an object field and
 * leaves a primitive one.
 */
public class ModelHelper {
    private static final String TAG = "ModelHelper";

    /**
     * The longest patterns come first because SimpleDateFormat.parse accepts text whose start
     * matches, so trying "yyyy-MM-dd" first would read a full timestamp and drop its time.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    public static void fill(Object model, JSONObject json) throws JSONException, ClassNotFoundException {
        fill(model, ConvertUtil.jsonObjectToMap(json));
    }

    public static void fill(Object model, JsonObject json) throws JSONException, ClassNotFoundException {
        // The Gson tree is written out as JSON text, parsed again by org.json, and then goes
        // through the JSONObject overload.
        fill(model, new JSONObject(json.toString()));
    }

    public static void fill(Object model, Map<?, ?> map) throws JSONException, ClassNotFoundException {
        if (model == null || map == null)
            return;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Field field = findField(model.getClass(), String.valueOf(entry.getKey()));
            if (field == null)
                continue;
            Object value = entry.getValue();
            try {
                Object converted = convert(value, field.getType());
                // A null result, which only comes from a null value, cannot be stored in a
                // primitive, so a primitive field keeps its current value while an object field is
                // set to null.
                if (converted == null && field.getType().isPrimitive())
                    continue;
                field.setAccessible(true);
                field.set(model, converted);
            } catch (IllegalAccessException | RuntimeException | JSONException e) {
                // a value that does not fit its field leaves the field as it was
                LogPrint.warning(TAG, "field " + field.getName() + ": " + e.getMessage());
            }
        }
    }

    private static Field findField(Class<?> type, String name) {
        Field ignoreCase = null;
        // Walks from the model's class up to, but not including, Object, so inherited fields
        // count. Static and final fields are never targets. An exact match returns at once, while
        // the first case-insensitive match met, nearest class first, is only kept as a fallback.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
                    continue;
                if (field.getName().equals(name))
                    return field;
                if (ignoreCase == null && field.getName().equalsIgnoreCase(name))
                    ignoreCase = field;
            }
        }
        return ignoreCase;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type) throws JSONException {
        if (value == null)
            return null;
        // Map and List values are passed over here and go through the branches below; for a field
        // whose type accepts them, the isInstance check near the end still returns them unchanged.
        if (type.isInstance(value) && !(value instanceof Map) && !(value instanceof java.util.List))
            return value;
        String text = String.valueOf(value);
        if (type == String.class)
            return value instanceof Map ? new JSONObject((Map) value).toString()
                    : value instanceof java.util.List ? new org.json.JSONArray((java.util.List) value).toString() : text;
        // Text is parsed as a double and truncated, so "42.7" gives 42, and "abc" throws
        // NumberFormatException, which fill catches and logs.
        if (type == int.class || type == Integer.class)
            return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(text);
        if (type == long.class || type == Long.class)
            return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(text);
        if (type == double.class || type == Double.class)
            return Double.parseDouble(text);
        if (type == float.class || type == Float.class)
            return Float.parseFloat(text);
        if (type == short.class || type == Short.class)
            return (short) Double.parseDouble(text);
        // A number is true when nonzero, so 2 gives true; text is true only for "true" in any case
        // or "1", so "yes" gives false.
        if (type == boolean.class || type == Boolean.class)
            return value instanceof Number ? ((Number) value).intValue() != 0 : "true".equalsIgnoreCase(text) || "1".equals(text);
        if (type == Date.class)
            return toDate(value);
        if (type.isEnum())
            return Enum.valueOf((Class<Enum>) type, text);
        if (type == JSONObject.class)
            return value instanceof Map ? new JSONObject((Map) value) : new JSONObject(text);
        if (type == org.json.JSONArray.class)
            return value instanceof java.util.List ? new org.json.JSONArray((java.util.List) value) : new org.json.JSONArray(text);
        if (type.isInstance(value))
            return value;
        throw new JSONException("cannot set " + value.getClass().getSimpleName() + " to " + type.getSimpleName());
    }

    private static Date toDate(Object value) throws JSONException {
        if (value instanceof Number)
            return new Date(((Number) value).longValue());
        String text = String.valueOf(value);
        if (text.matches("-?\\d+"))
            return new Date(Long.parseLong(text));
        for (String format : DATE_FORMATS) {
            try {
                // A new formatter for each attempt means no SimpleDateFormat is shared between
                // threads. Locale.US fixes parsing whatever the device language is, and formats
                // without a zone use the device's default zone.
                return new SimpleDateFormat(format, Locale.US).parse(text);
            } catch (ParseException e) {
                // next format
            }
        }
        throw new JSONException("not a date: " + text);
    }
}
