// Stand-in for ActiveAndroid's Delete (not served here): DELETE FROM a model table.
package com.activeandroid.query;

public final class Delete {

    public From from(Class<?> table) {
        return new From(table, this);
    }
}
