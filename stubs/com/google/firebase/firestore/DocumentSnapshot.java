// Stand-in for Firestore's DocumentSnapshot (firebase-firestore is not served here): toObject fills a new bean.
package com.google.firebase.firestore;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

public class DocumentSnapshot {

    private final String id;
    private final JSONObject fields;

    /**
     * @param fields the stored fields, or null when the document does not exist
     */
    DocumentSnapshot(String id, JSONObject fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    /**
     * A new instance made with the class's no-argument constructor, each stored field set through
     * its setter or else the field of the same name; null when the document does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        if (fields == null) {
            return null;
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = fields.isNull(key) ? null : fields.get(key);
                Method setter = setter(valueType, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    setter.invoke(bean, convert(value, setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = field(valueType, key);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(value, field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new RuntimeException("Could not deserialize object of class " + valueType.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * JSON numbers come back as Integer, Long or Double; they are narrowed or widened to the
     * property's type. A null gives a primitive its default.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? convert(0, type) : null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        if (type == String.class) {
            return value.toString();
        }
        return value;
    }
}
