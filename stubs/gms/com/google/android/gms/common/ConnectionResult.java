// Stand-in for Google Play services' ConnectionResult (not on Maven Central), written for this
// app: only the status the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
