// Stands in for Google Play services' FusedLocationProviderApi (play-services-location): fixes
// come from every provider of the platform's LocationManager. Like the real API, it needs the
// location permission and throws SecurityException without it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> relays =
            new HashMap<LocationListener, android.location.LocationListener>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @return the newest last known fix of all providers, or null
     */
    public Location getLastLocation(GoogleApiClient client) throws SecurityException {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Fixes come no more often than the request's fastest interval; GPS is used for high accuracy
     * only.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, final LocationRequest request,
                                                        final LocationListener listener) throws SecurityException {
        removeLocationUpdates(client, listener);
        android.location.LocationListener relay = new android.location.LocationListener() {
            private long lastTime = Long.MIN_VALUE;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                if (lastTime == Long.MIN_VALUE || now - lastTime >= request.getFastestInterval()) {
                    lastTime = now;
                    listener.onLocationChanged(location);
                }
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
        LocationManager manager = manager(client);
        for (String provider : manager.getAllProviders()) {
            // The passive provider is skipped, and GPS is used only at PRIORITY_HIGH_ACCURACY.
            // Unlike Play services, this stub passes a distance of 0 and so never applies a
            // smallest displacement.
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && (LocationRequest.PRIORITY_HIGH_ACCURACY
                    == request.getPriority() || !LocationManager.GPS_PROVIDER.equals(provider))) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0.0f, relay, Looper.getMainLooper());
            }
        }
        relays.put(listener, relay);
        return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) {
            manager(client).removeUpdates(relay);
        }
        // Success is returned even when no updates were registered for this listener.
        return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
    }
}
