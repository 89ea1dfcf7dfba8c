// Stand-in for Google sign-in's GoogleSignInApi: reads the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /**
     * An intent holding an account signs that account in and remembers it; no data means the
     * player cancelled.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInClient.EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(GoogleSignInClient.EXTRA_ID),
                data.getStringExtra(GoogleSignInClient.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_AUTH_CODE));
        GoogleSignIn.setSignedIn(GoogleSignIn.appContext, true);
        return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
    }
}
