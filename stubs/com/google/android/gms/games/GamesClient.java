// Stand-in for Play Games' GamesClient: Play Games shows no popups here, so the popup view and gravity are only kept.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    private View popupView;
    private int popupGravity;

    GamesClient() {
    }

    public void setViewForPopups(View view) {
        popupView = view;
    }

    public void setGravityForPopups(int gravity) {
        popupGravity = gravity;
    }
}
