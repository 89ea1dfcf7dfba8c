// Stand-in for Firebase Auth's PlayGamesAuthProvider (firebase-auth is not served here).
package com.google.firebase.auth;

public final class PlayGamesAuthProvider {

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
