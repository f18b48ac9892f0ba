// Stand-in for DBFlow's ConditionGroup (not served here): conditions joined by AND/OR, wrapped in brackets when nested.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class ConditionGroup implements SQLCondition {
    private final List<SQLCondition> conditions = new ArrayList<>();
    private final boolean useParenthesis;
    private String separator = "AND";

    public static ConditionGroup clause() {
        return new ConditionGroup(true);
    }

    public static ConditionGroup nonGroupingClause() {
        return new ConditionGroup(false);
    }

    protected ConditionGroup(boolean useParenthesis) {
        this.useParenthesis = useParenthesis;
    }

    public ConditionGroup and(SQLCondition condition) {
        return add("AND", condition);
    }

    public ConditionGroup or(SQLCondition condition) {
        return add("OR", condition);
    }

    public ConditionGroup andAll(SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            and(condition);
        }
        return this;
    }

    public ConditionGroup orAll(SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            or(condition);
        }
        return this;
    }

    private ConditionGroup add(String separator, SQLCondition condition) {
        if (condition != null) {
            condition.separator(separator);
            conditions.add(condition);
        }
        return this;
    }

    public int size() {
        return conditions.size();
    }

    @Override
    public String separator() {
        return separator;
    }

    @Override
    public ConditionGroup separator(String separator) {
        this.separator = separator;
        return this;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        boolean bracket = useParenthesis && conditions.size() > 0;
        if (bracket) {
            query.append('(');
        }
        boolean first = true;
        for (SQLCondition condition : conditions) {
            if (condition instanceof ConditionGroup && ((ConditionGroup) condition).size() == 0) {
                continue;
            }
            if (!first) {
                query.append(' ').append(condition.separator()).append(' ');
            }
            condition.appendConditionToQuery(query, args);
            first = false;
        }
        if (bracket) {
            query.append(')');
        }
    }
}
