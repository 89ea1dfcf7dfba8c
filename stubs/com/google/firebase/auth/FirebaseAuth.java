// Stand-in for Firebase Auth (firebase-auth is not served here): a stable uid per Play Games player, kept across restarts.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final String UID = "uid";
    private static FirebaseAuth instance;

    private final SharedPreferences prefs;

    private FirebaseAuth(Context context) {
        prefs = context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs.getString(UID, null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    /**
     * The server auth code names the player before its colon; the same player always gets the
     * same uid.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String code = credential.serverAuthCode;
        int colon = code == null ? -1 : code.indexOf(':');
        if (colon <= 0) {
            return Tasks.forException(new FirebaseException("The server auth code names no player"));
        }
        String player = "playgames:" + code.substring(0, colon);
        prefs.edit().putString(UID, UUID.nameUUIDFromBytes(player.getBytes(StandardCharsets.UTF_8)).toString()).apply();
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        prefs.edit().remove(UID).apply();
    }
}
