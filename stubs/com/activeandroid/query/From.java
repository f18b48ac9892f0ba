// Stand-in for ActiveAndroid's From (not served here): table, WHERE with ? values, ORDER BY, LIMIT; runs the select or delete.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class From {
    private final Class<?> table;
    private final Object statement;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String groupBy;
    private String orderBy;
    private String limit;
    private String offset;

    From(Class<?> table, Object statement) {
        this.table = table;
        this.statement = statement;
    }

    public From where(String clause, Object... args) {
        where.setLength(0);
        this.args.clear();
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        return append("AND", clause, args);
    }

    public From or(String clause, Object... args) {
        return append("OR", clause, args);
    }

    private From append(String separator, String clause, Object... args) {
        if (where.length() > 0) {
            where.append(' ').append(separator).append(' ');
        }
        where.append('(').append(clause).append(')');
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        return limit(String.valueOf(limit));
    }

    public From limit(String limit) {
        this.limit = limit;
        return this;
    }

    public From offset(int offset) {
        return offset(String.valueOf(offset));
    }

    public From offset(String offset) {
        this.offset = offset;
        return this;
    }

    public String toSql() {
        StringBuilder sql = new StringBuilder(statement instanceof Select ? ((Select) statement).toSql() : "DELETE ");
        sql.append("FROM `").append(Cache.getTableName(table)).append('`');
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        if (offset != null) {
            sql.append(limit != null ? "" : " LIMIT -1").append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    static Object[] toDatabase(List<Object> args) {
        Object[] result = new Object[args.size()];
        for (int i = 0; i < result.length; i++) {
            Object arg = args.get(i);
            result[i] = arg instanceof Boolean ? (((Boolean) arg) ? 1 : 0)
                    : arg instanceof Date ? ((Date) arg).getTime()
                    : arg instanceof Model ? ((Model) arg).getId()
                    : arg;
        }
        return result;
    }

    private Cursor query(String sql) {
        return AndroidDatabase.from(Cache.openDatabase().getDatabase()).rawQueryWithArgs(sql, toDatabase(args));
    }

    /** For a select, the matching models; for a delete, removes the rows and gives null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (statement instanceof Delete) {
            Cache.openDatabase().execSQL(toSql(), toDatabase(args));
            Model.notifyDChange(table);
            return null;
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = query(toSql());
        try {
            while (cursor.moveToNext()) {
                // ActiveAndroid checks its entity cache by id before building a model, so repeated
                // queries share one instance per row; this stub builds a new instance for every
                // row.
                T model = (T) table.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + table.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        if (statement instanceof Select) {
            limit(1);
        }
        List<T> result = execute();
        return result == null || result.isEmpty() ? null : result.get(0);
    }

    /** The first value of the first row as text, or null when there is no row. */
    public String executeScalar() {
        Cursor cursor = query(toSql());
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public int count() {
        Cursor cursor = query("SELECT COUNT(*) FROM (" + toSql() + ")");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean exists() {
        return count() > 0;
    }
}
