// Stand-in for DBFlow's BaseContentProvider (not served here): only the column-name lookup the generated tables expose.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public abstract class BaseContentProvider extends android.content.ContentProvider {

    public interface PropertyConverter {
        IProperty fromName(String columnName);
    }
}
