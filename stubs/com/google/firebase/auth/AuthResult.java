// Stand-in for Firebase Auth's AuthResult (firebase-auth is not served here): the outcome of a sign-in.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
