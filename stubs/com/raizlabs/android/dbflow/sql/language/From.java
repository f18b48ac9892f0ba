// Stand-in for DBFlow's From (not served here): the table part of a SELECT or DELETE, with its joins.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    final Object statement;
    final Class<T> table;
    private String alias;
    private final List<Join<?, T>> joins = new ArrayList<>();

    From(Object statement, Class<T> table) {
        this.statement = statement;
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    public From<T> as(String alias) {
        this.alias = alias;
        return this;
    }

    public <J> Join<J, T> leftOuterJoin(Class<J> joinTable) {
        return join(joinTable, "LEFT OUTER");
    }

    public <J> Join<J, T> innerJoin(Class<J> joinTable) {
        return join(joinTable, "INNER");
    }

    private <J> Join<J, T> join(Class<J> joinTable, String type) {
        Join<J, T> join = new Join<>(this, joinTable, type);
        joins.add(join);
        return join;
    }

    public Where<T> where(SQLCondition... conditions) {
        return new Where<T>(this).andAll(conditions);
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return where().orderBy(property, ascending);
    }

    public Where<T> orderBy(OrderBy orderBy) {
        return where().orderBy(orderBy);
    }

    public Where<T> groupBy(IProperty... properties) {
        return where().groupBy(properties);
    }

    public Where<T> limit(int limit) {
        return where().limit(limit);
    }

    public Where<T> offset(int offset) {
        return where().offset(offset);
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public T querySingle() {
        return where().querySingle();
    }

    public Cursor query() {
        return where().query();
    }

    public long count() {
        return where().count();
    }

    public long count(DatabaseWrapper wrapper) {
        return where().count(wrapper);
    }

    public void execute() {
        where().execute();
    }

    void appendTo(StringBuilder query, List<Object> args) {
        query.append(((com.raizlabs.android.dbflow.sql.Query) statement).getQuery())
                .append(" FROM ").append(FlowManager.getTableName(table));
        if (alias != null) {
            query.append(" AS ").append(QueryBuilder.quote(alias));
        }
        // Joins are written here whatever the statement is, so a Delete that has joins gets them
        // in its SQL; DBFlow's From writes joins only after a Select.
        for (Join<?, T> join : joins) {
            join.appendTo(query, args);
        }
    }
}
