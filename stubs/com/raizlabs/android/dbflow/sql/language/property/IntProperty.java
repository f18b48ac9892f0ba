// Stand-in for DBFlow's IntProperty (not served here): a int column and the conditions on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

/**
 * DBFlow's IntProperty also offers in, notIn and between on int values; this stub has only the
 * single-value comparisons.
 */
public class IntProperty extends BaseProperty<IntProperty> {

    public IntProperty(Class<?> table, String columnName) {
        super(table, new NameAlias(columnName));
    }

    public IntProperty(Class<?> table, NameAlias nameAlias) {
        super(table, nameAlias);
    }

    @Override
    public IntProperty withTable(NameAlias tableAlias) {
        return new IntProperty(table, nameAlias.withTable(tableAlias.getAliasName()));
    }

    public Condition eq(int value) {
        return condition().eq(value);
    }

    public Condition is(int value) {
        return condition().eq(value);
    }

    public Condition notEq(int value) {
        return condition().notEq(value);
    }

    public Condition greaterThan(int value) {
        return condition().greaterThan(value);
    }

    public Condition greaterThanOrEq(int value) {
        return condition().greaterThanOrEq(value);
    }

    public Condition lessThan(int value) {
        return condition().lessThan(value);
    }

    public Condition lessThanOrEq(int value) {
        return condition().lessThanOrEq(value);
    }
}
