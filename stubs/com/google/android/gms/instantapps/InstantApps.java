// Stand-in for Play services' InstantApps (play-services-instantapps is not served here).
package com.google.android.gms.instantapps;

import android.content.Context;

public final class InstantApps {

    public static PackageManagerCompat getPackageManagerCompat(Context context) {
        return new PackageManagerCompat(context);
    }
}
