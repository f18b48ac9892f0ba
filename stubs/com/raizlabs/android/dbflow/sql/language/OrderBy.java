// Stand-in for DBFlow's OrderBy (not served here): one ORDER BY term.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class OrderBy implements Query {
    private final String query;

    private OrderBy(String query) {
        this.query = query;
    }

    public static OrderBy fromProperty(IProperty property, boolean ascending) {
        return new OrderBy(property.getQuery() + (ascending ? " ASC" : " DESC"));
    }

    /** Given SQL text, used as written. */
    public static OrderBy fromString(String orderBy) {
        return new OrderBy(orderBy);
    }

    @Override
    public String getQuery() {
        return query;
    }
}
