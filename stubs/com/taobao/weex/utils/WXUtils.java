// Stand-in for the Weex SDK's WXUtils: value coercion, plus the reflection the page side's calls go through.
package com.taobao.weex.utils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class WXUtils {

    public static Boolean getBoolean(Object value, Boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            // Weex matches value.toString() against exactly "true" or "false"; this stub trims and
            // ignores case, but takes only Boolean or String values.
            if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
                return Boolean.parseBoolean(s);
            }
        }
        return defaultValue;
    }

    /**
     * Numbers and booleans from Number/String/Boolean; String from anything (maps, lists and arrays
     * as JSON); other types (JSONObject, Map, List, arrays) through JSON. null gives a primitive's zero.
     */
    public static Object convert(Object value, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType()
                : type instanceof Class ? type : Object.class);
        if (value == null) {
            return raw == boolean.class ? Boolean.FALSE : raw.isPrimitive() ? convert(0, raw) : null;
        }
        if (raw == String.class) {
            return value instanceof Map || value instanceof Collection || value.getClass().isArray()
                    ? JSON.toJSONString(value) : value.toString();
        }
        Class<?> box = box(raw);
        if (box == Boolean.class) {
            return value instanceof Number ? ((Number) value).doubleValue() != 0
                    : value instanceof Boolean ? value : Boolean.parseBoolean(value.toString().trim());
        }
        if (box == Integer.class || box == Long.class || box == Float.class || box == Double.class
                || box == Short.class || box == Byte.class) {
            Number n = value instanceof Number ? (Number) value
                    : value instanceof Boolean ? (Number) ((Boolean) value ? 1 : 0)
                    : new BigDecimal(value.toString().trim());
            if (box == Integer.class) return n.intValue();
            if (box == Long.class) return n.longValue();
            if (box == Float.class) return n.floatValue();
            if (box == Double.class) return n.doubleValue();
            return box == Short.class ? (Object) n.shortValue() : (Object) n.byteValue();
        }
        if (raw == Object.class || (type instanceof Class && raw.isInstance(value))) {
            return value;
        }
        return JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value), type);
    }

    /** True when value is already of type (boxing allowed). */
    public static boolean isExact(Object value, Class<?> type) {
        return value != null && box(type).isInstance(value);
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return c == char.class ? Character.class : Void.class;
    }

    /** Calls method with args coerced to its parameter types (missing ones null); its own throw passes through. */
    public static Object invoke(Object target, Method method, Object... args) {
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(args != null && i < args.length ? args[i] : null, types[i]);
        }
        try {
            return method.invoke(target, values);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object newInstance(Class<?> clazz, Class<?>[] types, Object... args) {
        try {
            return clazz.getConstructor(types).newInstance(args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }
}
