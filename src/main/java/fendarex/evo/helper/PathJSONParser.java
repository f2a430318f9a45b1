/*
 * parse walks routes, legs and steps with getJSONArray and getJSONObject, so any missing key
 * throws JSONException and no partial result is returned. decodePoly decodes one step's string on
 * its own: its running lat and lng totals start from zero for every step.
 */
package fendarex.evo.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a directions answer into one list of points per route: the decoded polylines of all its
 * legs' steps in order, each point a map with "lat" and "lng".
 */
public class PathJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    // addAll keeps order, so a route's points run across all its legs and steps in
                    // sequence.
                    path.addAll(decodePoly(polyline));
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Encoded polyline: each value is the delta from the previous point in 1e-5 degrees, zigzag
     * signed, sent in 5-bit chunks (plus 63), low chunk first, 0x20 marking that more follow.
     */
    private List<HashMap<String, String>> decodePoly(String encoded) {
        List<HashMap<String, String>> poly = new ArrayList<HashMap<String, String>>();
        int index = 0, lat = 0, lng = 0;
        // Values are read in lat, lng pairs. A string that ends partway through a pair runs charAt
        // past the end and throws.
        while (index < encoded.length()) {
            int[] values = new int[2];
            for (int v = 0; v < 2; v++) {
                int b, shift = 0, result = 0;
                do {
                    // Subtracting 63 turns the printable character back into a chunk. For example,
                    // '?' gives 0, a final chunk with value 0.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zigzag undo: an odd result is negative. Result 3 gives ~1, which is -2; result 4
                // gives 2.
                values[v] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += values[0];
            lng += values[1];
            HashMap<String, String> point = new HashMap<String, String>();
            // Totals are in 1e-5 degrees, so a running lat of 3850000 becomes "38.5".
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            poly.add(point);
        }
        return poly;
    }
}
