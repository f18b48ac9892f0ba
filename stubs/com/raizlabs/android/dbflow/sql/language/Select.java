// Stand-in for DBFlow's Select (not served here): SELECT with its column list; from() starts the query.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select implements Query {
    private final String columns;

    public Select(IProperty... properties) {
        StringBuilder sb = new StringBuilder();
        for (IProperty property : properties) {
            sb.append(sb.length() > 0 ? "," : "").append(property.getNameAlias().getFullQuery());
        }
        this.columns = sb.length() > 0 ? sb.toString() : null;
    }

    protected Select(String columns) {
        this.columns = columns;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }

    /** True when the select names its columns, false for SELECT *. */
    boolean hasColumns() {
        return columns != null;
    }

    @Override
    public String getQuery() {
        return "SELECT " + (columns != null ? columns : "*");
    }
}
