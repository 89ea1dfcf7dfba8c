// Stand-in for Firestore's Source (firebase-firestore is not served here): where a read is answered from.
package com.google.firebase.firestore;

public enum Source {
    /**
     * The device's own copy; here every read is answered from it.
     */
    CACHE
}
