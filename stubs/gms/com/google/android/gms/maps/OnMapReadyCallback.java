// Stand-in for the Maps SDK's OnMapReadyCallback, written for this app.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
