// Stand-in for Google Play services' availability check, written for this app: the stand-in
// map in this folder is always there, so the answer is SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
