// Stand-in for DBFlow's ModelContainer (not served here): a model held as column name to value pairs.
package com.raizlabs.android.dbflow.structure.container;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A concrete class over a HashMap here; in DBFlow, ModelContainer is an interface, and map-backed
 * storage comes from classes that implement it.
 */
public class ModelContainer<T, DataClass> {
    protected final Class<T> table;
    protected final Map<String, Object> data = new HashMap<>();

    public ModelContainer(Class<T> table) {
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    public Object getValue(String key) {
        return data.get(key);
    }

    public String getStringValue(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    public int getIntValue(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).intValue()
                : value instanceof Boolean ? (((Boolean) value) ? 1 : 0)
                : value != null ? Integer.parseInt(value.toString()) : 0;
    }

    public long getLongValue(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).longValue()
                : value instanceof java.util.Date ? ((java.util.Date) value).getTime()
                : value != null ? Long.parseLong(value.toString()) : 0L;
    }

    public double getDoubleValue(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).doubleValue()
                : value != null ? Double.parseDouble(value.toString()) : 0d;
    }

    public boolean getBoolValue(String key) {
        Object value = data.get(key);
        return value instanceof Boolean ? (Boolean) value
                : value instanceof Number ? ((Number) value).intValue() != 0
                : value != null && (Boolean.parseBoolean(value.toString()) || "1".equals(value.toString()));
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    /** Puts the default of the column's type: 0 or false for primitives, null for the rest. */
    public void putDefault(String key) {
        ModelContainerAdapter<T> adapter = FlowManager.getContainerAdapter(table);
        Class<?> type = adapter != null ? adapter.getColumnType(key) : null;
        Object value = null;
        if (type == Boolean.TYPE) {
            value = false;
        } else if (type == Long.TYPE) {
            value = 0L;
        } else if (type == Double.TYPE || type == Float.TYPE) {
            value = 0d;
        } else if (type != null && type.isPrimitive()) {
            value = 0;
        }
        data.put(key, value);
    }

    public Map<String, Object> getData() {
        return data;
    }
}
