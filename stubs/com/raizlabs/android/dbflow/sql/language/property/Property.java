// Stand-in for DBFlow's Property (not served here): a typed column and the conditions on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

import java.util.Collection;

/**
 * DBFlow's Property also has between, glob and concatenate; this stub stops at the comparisons and
 * in/notIn.
 */
public class Property<T> extends BaseProperty<Property<T>> {

    public Property(Class<?> table, String columnName) {
        super(table, new NameAlias(columnName));
    }

    public Property(Class<?> table, NameAlias nameAlias) {
        super(table, nameAlias);
    }

    @Override
    public Property<T> withTable(NameAlias tableAlias) {
        return new Property<T>(table, nameAlias.withTable(tableAlias.getAliasName()));
    }

    public Condition eq(T value) {
        return condition().eq(value);
    }

    public Condition is(T value) {
        return condition().eq(value);
    }

    public Condition notEq(T value) {
        return condition().notEq(value);
    }

    public Condition greaterThan(T value) {
        return condition().greaterThan(value);
    }

    public Condition greaterThanOrEq(T value) {
        return condition().greaterThanOrEq(value);
    }

    public Condition lessThan(T value) {
        return condition().lessThan(value);
    }

    public Condition lessThanOrEq(T value) {
        return condition().lessThanOrEq(value);
    }

    @SafeVarargs
    public final Condition in(T first, T... rest) {
        return condition().in(first, (Object[]) rest);
    }

    public Condition in(Collection<T> values) {
        return condition().in(values);
    }

    @SafeVarargs
    public final Condition notIn(T first, T... rest) {
        return condition().notIn(first, (Object[]) rest);
    }

    public Condition notIn(Collection<T> values) {
        return condition().notIn(values);
    }
}
