// Stand-in for DBFlow's Query (not served here): anything that renders to SQL text.
package com.raizlabs.android.dbflow.sql;

public interface Query {
    String getQuery();
}
