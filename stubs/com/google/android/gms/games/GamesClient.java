// Stand-in for Play Games' GamesClient (play-services-games is not served here): Play Games shows no popups here.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }

    public void setGravityForPopups(int gravity) {
    }
}
