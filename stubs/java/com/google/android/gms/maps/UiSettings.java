// Stand-in for Google Maps' UiSettings (play-services-maps): keeps the settings the app makes; draws nothing.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomControls = true, myLocationButton = true, compass = true, mapToolbar = true,
            rotateGestures = true, zoomGestures = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
