// Stand-in for Google Maps' Projection (play-services-maps): screen points and map places for one camera,
// in Web Mercator with a 256 px world at zoom 0, the camera's target at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

    private final CameraPosition camera;
    private final int width, height;
    private final double scale;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.scale = Math.pow(2, camera.zoom);
    }

    static double x(double lng) {
        return (lng + 180) / 360 * 256;
    }

    static double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    static double lng(double x) {
        return x / 256 * 360 - 180;
    }

    static double lat(double y) {
        return 90 - 360 * Math.atan(Math.exp((y / 256 - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    /**
     * Bearing is ignored, so points come out as if the map faced north; the real Projection
     * follows the camera's rotation and tilt.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((x(location.longitude) - x(camera.target.longitude)) * scale + width / 2.0),
                (int) Math.round((y(location.latitude) - y(camera.target.latitude)) * scale + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double y = y(camera.target.latitude) + (point.y - height / 2.0) / scale;
        return new LatLng(lat(Math.max(0, Math.min(256, y))),
                lng(x(camera.target.longitude) + (point.x - width / 2.0) / scale));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
