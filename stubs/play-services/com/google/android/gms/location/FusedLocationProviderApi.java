// Stand-in for Google Play services' fused location provider: takes its locations from Android's LocationManager.
// requestLocationUpdates hands the freshest last known fix to the listener (on the main thread), then listens on
// every provider that exists (gps, network, ...) and passes each new fix on, until removeLocationUpdates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, List<android.location.LocationListener>> relays = new HashMap<>();

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final Location last = lastKnown(lm);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(last);
                }
            });
        }
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        List<android.location.LocationListener> mine = relays.get(listener);
        if (mine == null) {
            relays.put(listener, mine = new ArrayList<>());
        }
        mine.add(relay);
        long interval = request == null ? 1000 : request.getInterval();
        for (String provider : lm.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                lm.requestLocationUpdates(provider, interval, 0f, relay, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // an error code: no permission, or no such provider
                return new PendingResult<>(new Status(13));
            }
        }
        return new PendingResult<>(new Status(ConnectionResult.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        List<android.location.LocationListener> mine = relays.remove(listener);
        if (mine != null) {
            for (android.location.LocationListener relay : mine) {
                lm.removeUpdates(relay);
            }
        }
        return new PendingResult<>(new Status(ConnectionResult.SUCCESS));
    }

    /** The most recent last known fix over all providers, or null. Also used by the map's getMyLocation. */
    public static Location lastKnown(LocationManager lm) {
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission, or no such provider: skip it
            }
        }
        return best;
    }
}
