// Stand-in for DBFlow's QueryBuilder (not served here): identifier quoting used by the generated tables.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    public static String quote(String name) {
        return "`" + name.replace(".", "`.`") + "`";
    }

    /** Quotes a plain identifier; names already quoted, qualified or holding an expression stay as they are. */
    public static String quoteIfNeeded(String name) {
        if (name == null || name.startsWith("`") || name.equals("*") || name.contains("(") || name.contains(" ")) {
            return name;
        }
        return quote(name);
    }

    public static String stripQuotes(String name) {
        return name == null ? null : name.replace("`", "");
    }
}
