// Stand-in for Google Play services location: hands on to android.location.LocationManager's GPS
// provider. Each LocationListener gets one real listener registered with LocationManager; asking again
// with the same listener replaces its request. Once the client is disconnected no more updates reach
// the listener (its real listener takes itself off LocationManager at the next fix).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        // Reads only the GPS provider's last fix, where the real API gives a fused fix from its
        // sources; either can be null.
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        checkConnected(client);
        final LocationManager locationManager = locationManager(client);
        synchronized (registered) {
            android.location.LocationListener previous = registered.remove(listener);
            if (previous != null) {
                locationManager.removeUpdates(previous);
            }
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (client.isConnected()) {
                        listener.onLocationChanged(location);
                    } else {
                        locationManager.removeUpdates(this);
                        synchronized (registered) {
                            registered.remove(listener, this);
                        }
                    }
                }
            };
            registered.put(listener, forwarder);
            // Only the interval is used: the request's priority and fastest interval are ignored
            // in this stub, and the minimum distance is fixed at zero.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, forwarder);
        }
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        synchronized (registered) {
            android.location.LocationListener forwarder = registered.remove(listener);
            if (forwarder != null) {
                locationManager(client).removeUpdates(forwarder);
            }
        }
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
