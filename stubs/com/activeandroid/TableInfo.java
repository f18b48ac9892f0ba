// Stand-in for ActiveAndroid's TableInfo (not served here): the table, columns and key of a model class, read from its annotations.
package com.activeandroid;

import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tables are made on first use and missing columns are added on the fly, unlike ActiveAndroid,
 * whose helper builds the tables at create and upgrade and leaves new columns to migration
 * scripts.
 */
public final class TableInfo {
    public static final String ID_NAME = "Id";

    private final String tableName;
    private final Map<String, Field> columns = new LinkedHashMap<>();
    private final List<String> keyColumns = new ArrayList<>();

    TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || columns.containsKey(column.name())) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(column.name(), field);
                if (field.getAnnotation(Key.class) != null) {
                    keyColumns.add(column.name());
                }
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, Field> getColumns() {
        return columns;
    }

    public List<String> getKeyColumns() {
        return keyColumns;
    }

    /** Creates the table, or adds the columns an older table lacks. */
    void ensureTable(SQLiteDatabaseCompat db) {
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(`" + tableName + "`)", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(tableName)
                    .append("` (").append(ID_NAME).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                sql.append(", `").append(entry.getKey()).append("` ").append(sqlType(entry.getValue().getType()));
            }
            db.execSQL(sql.append(")").toString());
            return;
        }
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            if (!existing.contains(entry.getKey())) {
                db.execSQL("ALTER TABLE `" + tableName + "` ADD COLUMN `" + entry.getKey() + "` " + sqlType(entry.getValue().getType()));
            }
        }
    }

    static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                || Date.class.isAssignableFrom(type) || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        return "TEXT";
    }

    /** The stored form of a field value: numbers, 1/0, epoch millis, the id of a model, or text. */
    static Object toDatabase(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        return value.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object fromCursor(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            if (type == boolean.class) {
                return false;
            }
            return type.isPrimitive() ? defaultPrimitive(type) : null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        if (Date.class.isAssignableFrom(type)) {
            return new Date(cursor.getLong(index));
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, cursor.getString(index));
        }
        if (Model.class.isAssignableFrom(type)) {
            return Model.load((Class<? extends Model>) type, cursor.getLong(index));
        }
        return cursor.getString(index);
    }

    private static Object defaultPrimitive(Class<?> type) {
        if (type == long.class) {
            return 0L;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == char.class) {
            return '\0';
        }
        return 0;
    }
}
