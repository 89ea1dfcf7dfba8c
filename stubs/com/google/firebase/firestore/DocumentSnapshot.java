// Stand-in for Firestore's DocumentSnapshot (firebase-firestore is not served here): toObject fills a new bean.
package com.google.firebase.firestore;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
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
     * A new instance made with the class's no-argument constructor, each stored field set into
     * the field of the same name; null when the document does not exist.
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
     * JSON numbers come back as Integer or Long; they are narrowed to an int property. A null
     * gives a primitive its default.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
        }
        if (value instanceof Number && (type == int.class || type == Integer.class)) {
            return ((Number) value).intValue();
        }
        if (type == String.class) {
            return value.toString();
        }
        return value;
    }
}
