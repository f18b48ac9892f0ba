// Stand-in for DBFlow's Method (not served here): SQL functions usable as select columns.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class Method extends Property<Object> {

    /**
     * The string here is the whole SQL expression; DBFlow takes just the function name and builds
     * its arguments from the properties.
     */
    public Method(String expression) {
        super(null, new NameAlias(expression));
    }

    public static Method count(IProperty... properties) {
        return new Method("COUNT(" + join(properties, "*") + ")");
    }

    public static Method max(IProperty... properties) {
        return new Method("MAX(" + join(properties, "*") + ")");
    }

    public static Method min(IProperty... properties) {
        return new Method("MIN(" + join(properties, "*") + ")");
    }

    public static Method sum(IProperty... properties) {
        return new Method("SUM(" + join(properties, "*") + ")");
    }

    private static String join(IProperty[] properties, String empty) {
        if (properties == null || properties.length == 0) {
            return empty;
        }
        StringBuilder sb = new StringBuilder();
        for (IProperty property : properties) {
            sb.append(sb.length() > 0 ? "," : "").append(property.getQuery());
        }
        return sb.toString();
    }
}
