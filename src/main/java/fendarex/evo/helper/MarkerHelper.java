/*
 * Plain holder for one asset's map position, status text, photo and map markers.
 */
package fendarex.evo.helper;

import com.google.android.gms.maps.model.Marker;

public class MarkerHelper {
    public double lat,lng;
    public String speed,status,address,title,panic,deviceId,photo;
    public Marker marker;
    public Marker m;
    public String lastTime;
}
