// Stand-in for Google Play services' maps API: a change of the camera, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;   // null: keep the target
    private final Float zoom;      // null: keep the zoom
    private final Float tilt;      // null: keep the tilt

    CameraUpdate(LatLng target, Float zoom, Float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    CameraPosition applyTo(CameraPosition p) {
        return new CameraPosition(target != null ? target : p.target,
                zoom != null ? zoom : p.zoom,
                tilt != null ? tilt : p.tilt);
    }
}
