// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps): the camera updates the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, current.zoom + amount, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, current.zoom, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, zoom, current.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    /** Fits bounds in the map view less padding on each side; the view must have been laid out. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                if (width == 0 || height == 0)
                    throw new IllegalStateException("Map size can't be 0. Layout has not yet occurred for the map view.");
                return fit(bounds, width, height, padding);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int w, int h) {
                return fit(bounds, width, height, padding);
            }
        };
    }

    /** Centre of the bounds and the highest zoom at which they fit, in Web Mercator (256 px world at zoom 0). */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double west = Projection.x(bounds.southwest.longitude);
        double dx = Projection.x(bounds.northeast.longitude) - west;
        if (dx < 0)
            dx += 256;
        double south = Projection.y(bounds.southwest.latitude);
        double north = Projection.y(bounds.northeast.latitude);
        double scale = Math.min(Math.max(1, width - 2 * padding) / dx, Math.max(1, height - 2 * padding) / (south - north));
        LatLng centre = new LatLng(Projection.lat((south + north) / 2), Projection.lng(west + dx / 2));
        return new CameraPosition(centre, (float) (Math.log(scale) / Math.log(2)), 0);
    }
}
