// Stand-in for DBFlow's Condition (not served here): column, operator and value, the value always bound as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Condition implements SQLCondition {
    private final NameAlias column;
    private String operation;
    private Object value;
    private boolean hasValue;
    private String separator = "AND";

    public static Condition column(NameAlias column) {
        return new Condition(column);
    }

    Condition(NameAlias column) {
        this.column = column;
    }

    private Condition op(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        this.hasValue = true;
        return this;
    }

    public Condition eq(Object value) {
        // "= NULL" never matches in SQL, so a null value becomes IS NULL as the caller means it.
        return value == null ? isNull() : op("=", value);
    }

    public Condition is(Object value) {
        return eq(value);
    }

    public Condition notEq(Object value) {
        return value == null ? isNotNull() : op("!=", value);
    }

    public Condition isNot(Object value) {
        return notEq(value);
    }

    public Condition like(String value) {
        return op("LIKE", value);
    }

    public Condition notLike(String value) {
        return op("NOT LIKE", value);
    }

    public Condition glob(String value) {
        return op("GLOB", value);
    }

    public Condition greaterThan(Object value) {
        return op(">", value);
    }

    public Condition greaterThanOrEq(Object value) {
        return op(">=", value);
    }

    public Condition lessThan(Object value) {
        return op("<", value);
    }

    public Condition lessThanOrEq(Object value) {
        return op("<=", value);
    }

    public Condition in(Collection<?> values) {
        return op("IN", new ArrayList<Object>(values));
    }

    public Condition notIn(Collection<?> values) {
        return op("NOT IN", new ArrayList<Object>(values));
    }

    public Condition in(Object first, Object... rest) {
        List<Object> values = new ArrayList<>();
        values.add(first);
        values.addAll(Arrays.asList(rest));
        return op("IN", values);
    }

    public Condition notIn(Object first, Object... rest) {
        List<Object> values = new ArrayList<>();
        values.add(first);
        values.addAll(Arrays.asList(rest));
        return op("NOT IN", values);
    }

    public Condition isNull() {
        operation = "IS NULL";
        hasValue = false;
        return this;
    }

    public Condition isNotNull() {
        operation = "IS NOT NULL";
        hasValue = false;
        return this;
    }

    public NameAlias columnName() {
        return column;
    }

    public Object value() {
        return value;
    }

    @Override
    public String separator() {
        return separator;
    }

    @Override
    public Condition separator(String separator) {
        this.separator = separator;
        return this;
    }

    /**
     * Each value becomes a ? mark and its converted form goes into args, where DBFlow's own
     * Condition writes the value into the SQL text as an escaped literal and takes no args list.
     */
    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column.getQuery()).append(' ').append(operation);
        if (!hasValue) {
            return;
        }
        query.append(' ');
        if (value instanceof Collection) {
            query.append('(');
            int i = 0;
            for (Object item : (Collection<?>) value) {
                query.append(i++ > 0 ? ",?" : "?");
                args.add(convertValue(item));
            }
            query.append(')');
        } else if (value instanceof IProperty) {
            query.append(((IProperty) value).getNameAlias().getQuery());
        } else {
            query.append('?');
            args.add(convertValue(value));
        }
    }

    /** Stored forms of the model types: dates as epoch millis and booleans as 1/0, as the adapters write them. */
    public static Object convertValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value != null && !(value instanceof Number) && !(value instanceof String) && !(value instanceof byte[])) {
            return value.toString();
        }
        return value;
    }
}
