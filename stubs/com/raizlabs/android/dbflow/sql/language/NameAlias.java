// Stand-in for DBFlow's NameAlias (not served here): a column or table name with an optional table prefix and alias.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

public class NameAlias {
    private final String name;
    private final String aliasName;
    private final String tableName;

    public NameAlias(String name) {
        this(name, null, null);
    }

    public NameAlias(String name, String aliasName) {
        this(name, aliasName, null);
    }

    NameAlias(String name, String aliasName, String tableName) {
        this.name = QueryBuilder.stripQuotes(name);
        this.aliasName = aliasName;
        this.tableName = tableName;
    }

    public String name() {
        return name;
    }

    /** The alias when set, else the bare name: used as a table prefix by withTable. */
    public String getAliasName() {
        return aliasName != null ? aliasName : name;
    }

    public String tableName() {
        return tableName;
    }

    public NameAlias withTable(String table) {
        return new NameAlias(name, aliasName, table);
    }

    /** The column as used in a condition: `table`.`name`, or `name`. */
    public String getQuery() {
        String column = QueryBuilder.quoteIfNeeded(name);
        return tableName != null ? QueryBuilder.quote(tableName) + "." + column : column;
    }

    /** The column as used in a select list, with its alias when set. */
    public String getFullQuery() {
        return aliasName != null ? getQuery() + " AS " + QueryBuilder.quote(aliasName) : getQuery();
    }

    @Override
    public String toString() {
        return getFullQuery();
    }
}
