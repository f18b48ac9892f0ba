// Stand-in for DBFlow's Where (not served here): the WHERE/GROUP BY/ORDER BY/LIMIT part, and running the query on SQLite.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class Where<T> implements Query {
    private final From<T> from;
    private final Set<T> set;
    private final ConditionGroup conditions = ConditionGroup.nonGroupingClause();
    private final List<String> orderBys = new ArrayList<>();
    private final List<String> groupBys = new ArrayList<>();
    private int limit = -1;
    private int offset = -1;

    Where(From<T> from) {
        this.from = from;
        this.set = null;
    }

    Where(Set<T> set) {
        this.from = null;
        this.set = set;
    }

    public Class<T> getTable() {
        return from != null ? from.table : set.update.table;
    }

    public Where<T> and(SQLCondition condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> or(SQLCondition condition) {
        conditions.or(condition);
        return this;
    }

    public Where<T> andAll(SQLCondition... conditions) {
        this.conditions.andAll(conditions);
        return this;
    }

    public Where<T> orAll(SQLCondition... conditions) {
        this.conditions.orAll(conditions);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBys.add(OrderBy.fromProperty(property, ascending).getQuery());
        return this;
    }

    public Where<T> orderBy(OrderBy orderBy) {
        orderBys.add(orderBy.getQuery());
        return this;
    }

    public Where<T> groupBy(IProperty... properties) {
        for (IProperty property : properties) {
            groupBys.add(property.getQuery());
        }
        return this;
    }

    public Where<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Where<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    private String build(List<Object> args) {
        StringBuilder query = new StringBuilder();
        if (from != null) {
            from.appendTo(query, args);
        } else {
            set.appendTo(query, args);
        }
        if (conditions.size() > 0) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        if (!groupBys.isEmpty()) {
            query.append(" GROUP BY ").append(join(groupBys));
        }
        if (!orderBys.isEmpty()) {
            query.append(" ORDER BY ").append(join(orderBys));
        }
        if (limit >= 0) {
            query.append(" LIMIT ").append(limit);
        }
        if (offset >= 0) {
            // SQLite needs a LIMIT before OFFSET; -1 means no limit.
            query.append(limit >= 0 ? "" : " LIMIT -1").append(" OFFSET ").append(offset);
        }
        return query.toString();
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(sb.length() > 0 ? "," : "").append(part);
        }
        return sb.toString();
    }

    /** The SQL with ? marks where values are bound. */
    @Override
    public String getQuery() {
        return build(new ArrayList<>());
    }

    private DatabaseWrapper database() {
        return FlowManager.getDatabaseForTable(getTable()).getWritableDatabase();
    }

    public Cursor query() {
        return query(database());
    }

    public Cursor query(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        // Values reach SQLite as bound args here, while DBFlow's own Where runs SQL with the
        // values already written into the text.
        String sql = build(args);
        return wrapper.rawQueryWithArgs(sql, args.toArray());
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(getTable());
        List<T> result = new ArrayList<>();
        Cursor cursor = query();
        try {
            while (cursor.moveToNext()) {
                result.add(adapter.loadFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public T querySingle() {
        if (limit < 0) {
            limit = 1;
        }
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(getTable());
        Cursor cursor = query();
        try {
            return cursor.moveToFirst() ? adapter.loadFromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean hasData() {
        return count() > 0;
    }

    public long count() {
        return count(database());
    }

    /** A select naming its columns (COUNT(*)) gives its first value; SELECT * counts the rows it would return. */
    public long count(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        String sql = build(args);
        if (from != null && from.statement instanceof Select && !((Select) from.statement).hasColumns()) {
            sql = "SELECT COUNT(*) FROM (" + sql + ")";
        }
        Cursor cursor = wrapper.rawQueryWithArgs(sql, args.toArray());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Runs a DELETE or UPDATE; a SELECT is run and its rows dropped. */
    public void execute() {
        execute(database());
    }

    public void execute(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        String sql = build(args);
        if (from != null && from.statement instanceof Select) {
            wrapper.rawQueryWithArgs(sql, args.toArray()).close();
            return;
        }
        wrapper.execSQL(sql, args.toArray());
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
