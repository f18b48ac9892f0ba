// Stand-in for DBFlow's Set (not served here): the SET list of an UPDATE, each value bound as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

public class Set<T> {
    final Update<T> update;
    private final List<Condition> values = new ArrayList<>();

    Set(Update<T> update) {
        this.update = update;
    }

    public Set<T> and(SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            values.add((Condition) condition);
        }
        return this;
    }

    public Where<T> where(SQLCondition... conditions) {
        return new Where<T>(this).andAll(conditions);
    }

    public void execute() {
        where().execute();
    }

    void appendTo(StringBuilder query, List<Object> args) {
        query.append("UPDATE ").append(FlowManager.getTableName(update.table)).append(" SET ");
        int i = 0;
        for (Condition condition : values) {
            // Here eq(null) means "set to NULL", so the value is bound whatever it is.
            query.append(i++ > 0 ? "," : "").append(condition.columnName().getQuery()).append("=?");
            args.add(Condition.convertValue(condition.value()));
        }
    }
}
