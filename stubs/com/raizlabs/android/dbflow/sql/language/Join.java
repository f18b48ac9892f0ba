// Stand-in for DBFlow's Join (not served here): a joined table with its alias and ON condition.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.List;

public class Join<T, F> {
    private final From<F> from;
    private final Class<T> table;
    private final String type;
    private String alias;
    private ConditionGroup on;

    Join(From<F> from, Class<T> table, String type) {
        this.from = from;
        this.table = table;
        this.type = type;
    }

    public Join<T, F> as(String alias) {
        this.alias = alias;
        return this;
    }

    public From<F> on(SQLCondition... conditions) {
        on = ConditionGroup.nonGroupingClause();
        on.andAll(conditions);
        return from;
    }

    void appendTo(StringBuilder query, List<Object> args) {
        query.append(' ').append(type).append(" JOIN ").append(FlowManager.getTableName(table));
        if (alias != null) {
            query.append(" AS ").append(QueryBuilder.quote(alias));
        }
        if (on != null) {
            query.append(" ON ");
            on.appendConditionToQuery(query, args);
        }
    }
}
