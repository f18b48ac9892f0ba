// Stand-in for ActiveAndroid's Select (not served here): SELECT with an optional column list; from() starts the query.
package com.activeandroid.query;

public final class Select {
    private final String[] columns;

    public Select(String... columns) {
        this.columns = columns;
    }

    public From from(Class<?> table) {
        return new From(table, this);
    }

    String toSql() {
        if (columns == null || columns.length == 0) {
            // The row id is read as Id even on tables made by DBFlow, which have no Id column.
            return "SELECT *, rowid AS Id ";
        }
        return "SELECT " + android.text.TextUtils.join(", ", columns) + " ";
    }
}
