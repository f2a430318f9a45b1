/*
 * Tests that PathJSONParser decodes the encoded polyline of every step and returns one list of
 * lat/lng string maps per route. Within a route, the steps of all legs are joined in order.
 */
package fendarex.evo.helper;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import fendarex.evo.AppTest;

public class PathJSONParserTest extends AppTest {

    private static String step(String points) {
        // Wraps an encoded polyline string as a step object, the only field the parser reads here.
        return "{\"polyline\":{\"points\":\"" + points + "\"}}";
    }

    /** The format's published example (38.5,-120.2 40.7,-120.95 43.252,-126.453), then a one-point step. */
    @Test
    public void joinsTheDecodedStepsOfEachRoute() throws Exception {
        // Two routes: the first has two legs, with three points and one point, and the second has
        // one leg with one point.
        JSONObject json = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":[" + step("_p~iF~ps|U_ulLnnqC_mqNvxq`@")
                + "]},{\"steps\":[" + step("_p~iF~ps|U") + "]}]},{\"legs\":[{\"steps\":[" + step("~ps|U_p~iF") + "]}]}]}");
        List<List<HashMap<String, String>>> routes = new PathJSONParser().parse(json);
        assertEquals(2, routes.size());
        double[][] first = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}, {38.5, -120.2}};
        // 3 + 1 = 4 points, which shows that the legs of one route are joined rather than kept
        // apart.
        assertEquals(first.length, routes.get(0).size());
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i][0], Double.parseDouble(routes.get(0).get(i).get("lat")), 1e-9);
            assertEquals(first[i][1], Double.parseDouble(routes.get(0).get(i).get("lng")), 1e-9);
        }
        // The second route's string puts the two halves of the first point in the other order, so
        // lat and lng come out swapped.
        assertEquals("-120.2", routes.get(1).get(0).get("lat"));
        assertEquals("38.5", routes.get(1).get(0).get("lng"));
    }
}
