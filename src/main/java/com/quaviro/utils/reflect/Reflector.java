package com.quaviro.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reaches members that are not public, along the class and its superclasses. tryGet takes an
 * expression: "name" reads a field, "name()" calls a method without arguments, and
 * "name({0},{1})" calls one with the given arguments and parameter types.
 */
public class Reflector {

    /**
     * Fields looked up once per class and name.
     */
    public static class Cache {
        private static final Map<String, Field> fields = new ConcurrentHashMap<String, Field>();
        private static final Map<Class<?>, List<Field>> fieldLists = new ConcurrentHashMap<Class<?>, List<Field>>();

        /** The field, made accessible, or null when the class has none of that name. */
        public static Field getField(Class<?> cls, String name) {
            String key = cls.getName() + "#" + name;
            Field field = fields.get(key);
            if (field == null) {
                field = findField(cls, name);
                if (field != null)
                    fields.put(key, field);
            }
            return field;
        }

        /** Every field of the class and its superclasses. */
        public static List<Field> getFieldList(Class<?> cls) {
            List<Field> list = fieldLists.get(cls);
            if (list == null) {
                list = new ArrayList<Field>();
                for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields())
                        list.add(field);
                }
                fieldLists.put(cls, list);
            }
            return list;
        }
    }

    protected static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    protected static Method findMethod(Class<?> cls, String name, Class<?>[] types) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** The value of the field; a missing field is an IllegalArgumentException. */
    public static Object get(Object target, String fieldName) {
        Field field = Cache.getField(target.getClass(), fieldName);
        if (field == null)
            throw new IllegalArgumentException("no field " + fieldName + " in " + target.getClass().getName());
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object target, Object value, String fieldName) {
        Field field = Cache.getField(target.getClass(), fieldName);
        if (field == null)
            throw new IllegalArgumentException("no field " + fieldName + " in " + target.getClass().getName());
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object tryGet(Object target, String expression) throws Exception {
        return tryGet(target, expression, new Object[0], new Class[0]);
    }

    /**
     * Evaluates the expression on the target. A missing method is a NoSuchMethodException, a
     * missing field a NoSuchFieldException; what the called method throws is thrown as it is.
     */
    public static Object tryGet(Object target, String expression, Object[] args, Class<?>[] types) throws Exception {
        int open = expression.indexOf('(');
        if (open < 0) {
            Field field = Cache.getField(target.getClass(), expression);
            if (field == null)
                throw new NoSuchFieldException(expression);
            return field.get(target);
        }
        String name = expression.substring(0, open);
        Method method = findMethod(target.getClass(), name, types);
        if (method == null)
            throw new NoSuchMethodException(target.getClass().getName() + "." + expression);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception)
                throw (Exception) cause;
            throw e;
        }
    }
}
