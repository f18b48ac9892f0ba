// Stand-in for ActiveAndroid's Update (not served here): UPDATE of a model table; set() takes SQL with ? values.
package com.activeandroid.query;

public final class Update {
    final Class<?> table;

    public Update(Class<?> table) {
        this.table = table;
    }

    public Set set(String set, Object... args) {
        return new Set(this, set, args);
    }
}
