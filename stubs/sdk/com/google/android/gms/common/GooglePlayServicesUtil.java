// Stand-in for GooglePlayServicesUtil of Google Play services (play-services-base), which no
// registry here serves. The services are the stand-ins beside this one, always present.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS. The library checks the installed services.
        return ConnectionResult.SUCCESS;
    }
}
