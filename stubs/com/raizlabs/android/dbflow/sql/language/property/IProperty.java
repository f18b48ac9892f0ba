// Stand-in for DBFlow's IProperty (not served here): a column of a model table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

public interface IProperty<P extends IProperty> extends Query {
    NameAlias getNameAlias();

    /** The key the column has in ContentValues and cursors. */
    String getCursorKey();

    /** The plain column name, the key of a ModelContainer. */
    String getContainerKey();

    P withTable(NameAlias tableAlias);

    Class<?> getTable();
}
