// Stand-in for Google sign-in's GoogleSignInClient: silent sign-in succeeds once the local player has signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ID = "signin.id";
    static final String EXTRA_EMAIL = "signin.email";
    static final String EXTRA_SERVER_AUTH_CODE = "signin.serverAuthCode";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The sign-in screen's request. It carries the local player's account; the screen answers
     * RESULT_OK with that intent as its data, or cancels with none.
     */
    public Intent getSignInIntent() {
        GoogleSignInAccount account = signedInAccount();
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_ID, account.id)
                .putExtra(EXTRA_EMAIL, account.getEmail())
                .putExtra(EXTRA_SERVER_AUTH_CODE, account.getServerAuthCode());
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.getLastSignedInAccount(context) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(signedInAccount());
    }

    public Task<Void> signOut() {
        GoogleSignIn.setSignedIn(context, false);
        return Tasks.forResult(null);
    }

    /**
     * The local player with a fresh server auth code when the options asked for one. The code
     * names the player, as a server would when it exchanges it.
     */
    private GoogleSignInAccount signedInAccount() {
        String code = options.serverClientId == null ? null : GoogleSignIn.playerId(context) + ":" + UUID.randomUUID();
        return GoogleSignIn.localAccount(context, code);
    }
}
