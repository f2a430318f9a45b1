/*
 * Location lookup without live updates: no listener is registered, so the values change only when
 * the providers' caches are updated elsewhere. getLatitude and getLongitude each run their own
 * provider scan, so two calls can read different fixes.
 */
package fendarex.evo.googlemap;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the newest last known location of the enabled providers. Latitude and longitude are 0
 * when there is none or the location permission is not granted.
 */
public class GPSTracker {

    private LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location getLocation() {
        Location best = null;
        try {
            // Only enabled providers are asked. With none enabled, or no cached fix, best stays
            // null.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newest fix wins by timestamp: a gps fix at time 1000 loses to a network fix
                // at time 2000.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    public double getLatitude() {
        Location location = getLocation();
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        Location location = getLocation();
        return location != null ? location.getLongitude() : 0;
    }
}
