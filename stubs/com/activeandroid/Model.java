// Stand-in for ActiveAndroid's Model (not served here): a row object mapped by @Table/@Column, with its row id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Model {
    private Long mId = null;

    public Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or updates the row with this model's id. A model without an id whose @Key
     * columns match a stored row takes that row's id, so it replaces the row instead of adding one.
     */
    public Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabaseCompat db = Cache.openDatabase();
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : info.getColumns().entrySet()) {
                putValue(values, entry.getKey(), TableInfo.toDatabase(entry.getValue().get(this)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null && !info.getKeyColumns().isEmpty()) {
            mId = findIdByKey(info, db, values);
        }
        // ActiveAndroid inserts only when the id is null and otherwise just updates; here an
        // update that changes no row falls through to an insert that keeps the same id.
        if (mId == null || db.update("`" + info.getTableName() + "`", values, "rowid=?", new String[]{String.valueOf(mId)}) == 0) {
            if (mId != null) {
                values.put("rowid", mId);
            }
            mId = db.insert("`" + info.getTableName() + "`", values);
        }
        notifyDChange(getClass());
        return mId;
    }

    private static Long findIdByKey(TableInfo info, SQLiteDatabaseCompat db, ContentValues values) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String key : info.getKeyColumns()) {
            Object value = values.get(key);
            where.append(where.length() > 0 ? " AND " : "").append('`').append(key).append('`');
            if (value == null) {
                where.append(" IS NULL");
            } else {
                where.append("=?");
                args.add(value.toString());
            }
        }
        Cursor cursor = db.rawQuery("SELECT rowid FROM `" + info.getTableName() + "` WHERE " + where + " LIMIT 1",
                args.toArray(new String[0]));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }

    public void delete() {
        if (mId == null) {
            return;
        }
        Cache.openDatabase().delete("`" + Cache.getTableName(getClass()) + "`", "rowid=?", new String[]{String.valueOf(mId)});
        notifyDChange(getClass());
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("rowid=?", id).executeSingle();
    }

    public static void delete(Class<? extends Model> type, long id) {
        Cache.openDatabase().delete("`" + Cache.getTableName(type) + "`", "rowid=?", new String[]{String.valueOf(id)});
        notifyDChange(type);
    }

    /** Fills the fields from the cursor's columns of the same names; the row id comes from the Id column. */
    public void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        int idIndex = cursor.getColumnIndex(TableInfo.ID_NAME);
        if (idIndex != -1 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        try {
            for (Map.Entry<String, Field> entry : info.getColumns().entrySet()) {
                int index = cursor.getColumnIndex(entry.getKey());
                if (index != -1) {
                    entry.getValue().set(this, TableInfo.fromCursor(cursor, index, entry.getValue().getType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tells the observers of the table's uri (contact lists, group cards) that its rows changed. */
    public static void notifyDChange(Class<?> type) {
        if (Cache.getContext() != null) {
            Cache.getContext().getContentResolver().notifyChange(ContentProvider.createDUri(type, null), null);
        }
    }
}
