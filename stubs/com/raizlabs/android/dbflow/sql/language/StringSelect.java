// Stand-in for DBFlow's StringSelect (not served here): a SELECT whose column list is given as SQL text.
package com.raizlabs.android.dbflow.sql.language;

public class StringSelect extends Select {

    public StringSelect(String columns) {
        super(columns);
    }
}
