// Stand-in for Google sign-in's GoogleSignInAccount: the local player's id, e-mail and one-time server auth code.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    final String id;
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String email, String serverAuthCode) {
        this.id = id;
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    /**
     * No ID token is ever requested.
     */
    public String getIdToken() {
        return null;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
