// Stand-in for Firestore's DocumentReference (firebase-firestore is not served here): set(bean) stores the bean's getters.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reads and writes go straight to local JSON files, unlike Firestore's cache-and-server sync;
 * returned tasks are already complete.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(firestore, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        try {
            return Tasks.forResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), firestore.read(path)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Replaces the document with the bean's properties: each public getX() or isX() gives field x.
     */
    public Task<Void> set(Object bean) {
        try {
            JSONObject fields = new JSONObject();
            // Only getters are read; Firestore also maps public fields and honors @Exclude.
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                Object value = method.invoke(bean);
                fields.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1),
                        value == null ? JSONObject.NULL : value);
            }
            firestore.write(path, fields);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
