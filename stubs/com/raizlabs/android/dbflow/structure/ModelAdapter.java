// Stand-in for DBFlow's ModelAdapter (not served here): the generated per-table mapping, and the SQL that saves, loads and deletes rows.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ModelAdapter<T> {

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void bindToContentValues(ContentValues values, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToStatement(DatabaseStatement statement, T model);

    public abstract String getInsertStatementQuery();

    public abstract String getCompiledStatementQuery();

    public abstract String getCreationQuery();

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract ConditionGroup getPrimaryConditionClause(T model);

    public abstract T newInstance();

    /**
     * This stub returns an empty array unless a subclass overrides it, while DBFlow's generated
     * adapters return every column property of the table.
     */
    public IProperty[] getAllColumnProperties() {
        return new IProperty[0];
    }

    /**
     * This stub throws for every name unless a subclass overrides it, while DBFlow's generated
     * adapters return the matching property for a known column.
     */
    public BaseProperty getProperty(String columnName) {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }

    public String getInsertOrReplaceStatementQuery() {
        return getInsertStatementQuery().replaceFirst("INSERT INTO", "INSERT OR REPLACE INTO");
    }

    public T loadFromCursor(Cursor cursor) {
        T model = newInstance();
        loadFromCursor(cursor, model);
        return model;
    }

    protected DatabaseWrapper getDatabase() {
        return FlowManager.getDatabaseForTable(getModelClass()).getWritableDatabase();
    }

    public boolean exists(T model) {
        return exists(model, getDatabase());
    }

    /** Updates the row with the model's primary key, or inserts one when there is none. */
    public void save(T model) {
        DatabaseWrapper database = getDatabase();
        if (!exists(model, database) || updateRow(model, database) == 0) {
            insertRow(model, database);
        }
    }

    /**
     * This stub only returns the new row id, so a model's autoincrement field keeps its old value
     * after an insert; DBFlow's insert also writes the new id back into that field.
     */
    public long insert(T model) {
        return insertRow(model, getDatabase());
    }

    public boolean update(T model) {
        return updateRow(model, getDatabase()) > 0;
    }

    public void delete(T model) {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(getTableName()).append(" WHERE ");
        getPrimaryConditionClause(model).appendConditionToQuery(sql, args);
        getDatabase().execSQL(sql.toString(), args.toArray());
    }

    public void load(T model) {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getTableName()).append(" WHERE ");
        getPrimaryConditionClause(model).appendConditionToQuery(sql, args);
        sql.append(" LIMIT 1");
        Cursor cursor = getDatabase().rawQueryWithArgs(sql.toString(), args.toArray());
        try {
            if (cursor.moveToFirst()) {
                loadFromCursor(cursor, model);
            }
        } finally {
            cursor.close();
        }
    }

    private long insertRow(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(getInsertStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    private long updateRow(T model, DatabaseWrapper database) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(getTableName()).append(" SET ");
        int i = 0;
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            sql.append(i++ > 0 ? "," : "").append(entry.getKey()).append("=?");
            args.add(entry.getValue());
        }
        sql.append(" WHERE ");
        getPrimaryConditionClause(model).appendConditionToQuery(sql, args);
        DatabaseStatement statement = database.compileStatement(sql.toString());
        try {
            bind(statement, args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    static void bind(DatabaseStatement statement, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg == null) {
                statement.bindNull(i + 1);
            } else if (arg instanceof Double || arg instanceof Float) {
                statement.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Boolean) {
                statement.bindLong(i + 1, ((Boolean) arg) ? 1 : 0);
            } else if (arg instanceof Number) {
                statement.bindLong(i + 1, ((Number) arg).longValue());
            } else if (arg instanceof byte[]) {
                statement.bindBlob(i + 1, (byte[]) arg);
            } else {
                statement.bindString(i + 1, arg.toString());
            }
        }
    }
}
