// Stand-in for Play services' instant-app PackageManagerCompat: asks the platform's PackageManager.
package com.google.android.gms.instantapps;

import android.content.Context;
import android.os.Build;

public class PackageManagerCompat {

    private final Context context;

    PackageManagerCompat(Context context) {
        this.context = context;
    }

    public boolean isInstantApp() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }
}
