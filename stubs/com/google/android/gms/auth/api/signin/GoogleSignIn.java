// Stand-in for Google sign-in's GoogleSignIn: one local player per installation, remembered once signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.UUID;

public final class GoogleSignIn {

    private static final String PREFS = "google_sign_in";
    private static final String PLAYER_ID = "player_id";
    private static final String SIGNED_IN = "signed_in";

    /**
     * The application context of the last client, used to remember the account that a sign-in
     * result carries.
     */
    static Context appContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    /**
     * The signed-in account as the device remembers it: no server auth code, which is only handed
     * out by a sign-in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return prefs(context).getBoolean(SIGNED_IN, false) ? localAccount(context, null) : null;
    }

    /**
     * The local player grants every scope it is asked for.
     */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null;
    }

    /**
     * The local player, made once per installation.
     */
    static String playerId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(PLAYER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PLAYER_ID, id).apply();
        }
        return id;
    }

    static GoogleSignInAccount localAccount(Context context, String serverAuthCode) {
        String id = playerId(context);
        return new GoogleSignInAccount(id, "player-" + id.substring(0, 8) + "@localhost", serverAuthCode);
    }

    static void setSignedIn(Context context, boolean signedIn) {
        prefs(context).edit().putBoolean(SIGNED_IN, signedIn).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
