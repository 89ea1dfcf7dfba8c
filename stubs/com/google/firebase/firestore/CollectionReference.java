// Stand-in for Firestore's CollectionReference (firebase-firestore is not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }

    /**
     * Every document of the collection, in id order; the local store is the only source.
     */
    public Task<QuerySnapshot> get(Source source) {
        try {
            List<DocumentSnapshot> documents = new ArrayList<>();
            for (String id : firestore.list(path)) {
                documents.add(new DocumentSnapshot(id, firestore.read(path + "/" + id)));
            }
            return Tasks.forResult(new QuerySnapshot(documents));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
