// Stand-in for DBFlow's BaseProperty (not served here): column name handling and the comparisons against another column.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

public abstract class BaseProperty<P extends BaseProperty> implements IProperty<P> {
    protected final Class<?> table;
    protected final NameAlias nameAlias;

    protected BaseProperty(Class<?> table, NameAlias nameAlias) {
        this.table = table;
        this.nameAlias = nameAlias;
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    @Override
    public String getQuery() {
        return nameAlias.getQuery();
    }

    @Override
    public String getCursorKey() {
        return nameAlias.getQuery();
    }

    @Override
    public String getContainerKey() {
        return nameAlias.name();
    }

    @Override
    public Class<?> getTable() {
        return table;
    }

    protected Condition condition() {
        return Condition.column(nameAlias);
    }

    public Condition eq(IProperty property) {
        return condition().eq(property);
    }

    public Condition notEq(IProperty property) {
        return condition().notEq(property);
    }

    public Condition greaterThan(IProperty property) {
        return condition().greaterThan(property);
    }

    public Condition lessThan(IProperty property) {
        return condition().lessThan(property);
    }

    public Condition isNull() {
        return condition().isNull();
    }

    public Condition isNotNull() {
        return condition().isNotNull();
    }

    public Condition like(String value) {
        return condition().like(value);
    }

    public Condition notLike(String value) {
        return condition().notLike(value);
    }

    @Override
    public String toString() {
        // Gives the column without its alias, whereas DBFlow's toString goes through
        // NameAlias.toString, which adds AS and the alias when one is set.
        return getQuery();
    }
}
