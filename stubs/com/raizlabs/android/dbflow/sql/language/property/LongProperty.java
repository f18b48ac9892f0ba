// Stand-in for DBFlow's LongProperty (not served here): a long column and the conditions on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

/**
 * DBFlow's LongProperty also offers in, notIn and between on long values; this stub has only the
 * single-value comparisons.
 */
public class LongProperty extends BaseProperty<LongProperty> {

    public LongProperty(Class<?> table, String columnName) {
        super(table, new NameAlias(columnName));
    }

    public LongProperty(Class<?> table, NameAlias nameAlias) {
        super(table, nameAlias);
    }

    @Override
    public LongProperty withTable(NameAlias tableAlias) {
        return new LongProperty(table, nameAlias.withTable(tableAlias.getAliasName()));
    }

    public Condition eq(long value) {
        return condition().eq(value);
    }

    public Condition is(long value) {
        return condition().eq(value);
    }

    public Condition notEq(long value) {
        return condition().notEq(value);
    }

    public Condition greaterThan(long value) {
        return condition().greaterThan(value);
    }

    public Condition greaterThanOrEq(long value) {
        return condition().greaterThanOrEq(value);
    }

    public Condition lessThan(long value) {
        return condition().lessThan(value);
    }

    public Condition lessThanOrEq(long value) {
        return condition().lessThanOrEq(value);
    }
}
