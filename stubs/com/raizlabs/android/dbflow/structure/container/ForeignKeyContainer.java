// Stand-in for DBFlow's ForeignKeyContainer (not served here): the key columns that point at a row of another table.
package com.raizlabs.android.dbflow.structure.container;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.Map;

public class ForeignKeyContainer<T> extends ModelContainer<T, Map<String, Object>> {

    public ForeignKeyContainer(Class<T> table) {
        super(table);
    }

    public void put(IProperty property, Object value) {
        put(property.getContainerKey(), value);
    }
}
