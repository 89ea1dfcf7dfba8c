// Stand-in for Google sign-in's GoogleSignInStatusCodes: the code of a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    public static final int SIGN_IN_CANCELLED = 12501;
}
