// Stand-in for Firestore (firebase-firestore is not served here): documents kept as JSON files under the app's files dir.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseFirestore {

    private static final String SUFFIX = ".json";
    private static FirebaseFirestore instance;

    /**
     * A document "a/b/c/d" is the file root/a/b/c/d.json; its collection "a/b/c" is the folder.
     */
    private final File root;

    private FirebaseFirestore(File root) {
        this.root = root;
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firestore"));
        }
        return instance;
    }

    /**
     * @param path a collection's path, its segments separated by slashes
     */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /**
     * The stored fields of a document, or null when it was never written.
     */
    JSONObject read(String path) throws IOException, JSONException {
        File file = new File(root, path + SUFFIX);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
        }
    }

    /**
     * Replaces a document.
     */
    void write(String path, JSONObject fields) throws IOException {
        File file = new File(root, path + SUFFIX);
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(fields.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The ids of a collection's documents, in id order.
     */
    List<String> list(String collectionPath) {
        List<String> ids = new ArrayList<>();
        String[] names = new File(root, collectionPath).list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(SUFFIX)) {
                    ids.add(name.substring(0, name.length() - SUFFIX.length()));
                }
            }
        }
        Collections.sort(ids);
        return ids;
    }
}
