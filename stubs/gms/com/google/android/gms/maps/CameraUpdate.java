// Stand-in for the Maps SDK's CameraUpdate, written for this app: a change to the camera that
// GoogleMap applies to its current position. A null target or NaN zoom keeps the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition posicion;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition posicion, LatLng target, float zoom) {
        this.posicion = posicion;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition aplicar(CameraPosition actual) {
        if (posicion != null) {
            return posicion;
        }
        return new CameraPosition(target != null ? target : actual.target,
                Float.isNaN(zoom) ? actual.zoom : zoom, actual.tilt, actual.bearing);
    }
}
