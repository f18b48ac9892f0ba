// Stand-in for DBFlow's Update (not served here): UPDATE of a model table; set() gives the new values.
package com.raizlabs.android.dbflow.sql.language;

public class Update<T> {
    final Class<T> table;

    public Update(Class<T> table) {
        this.table = table;
    }

    public Set<T> set(SQLCondition... conditions) {
        return new Set<>(this).and(conditions);
    }
}
