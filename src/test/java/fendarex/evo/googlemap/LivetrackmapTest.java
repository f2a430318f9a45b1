/*
 * Follows a single asset on the live tracking map, opened from the map icon of the first row in
 * the Objects list, and also covers a device the server does not know. The @Before method stores a
 * logged-in session with four devices before every test. The first test checks the marker and
 * camera after the first load, then the route drawn on the next poll and the marker moving along
 * it to the new place. The second test expects the no-data view with the map hidden.
 */
package fendarex.evo.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static fendarex.evo.googlemap.GooglemapTest.assertAt;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fendarex.evo.AppTest;
import fendarex.evo.evotrack.R;
import fendarex.evo.object.ObjectActivity;
import utility.SessionManager;

public class LivetrackmapTest extends AppTest {
    private SessionManager session;

    @Before
    public void logIn() {
        session = new SessionManager(RuntimeEnvironment.getApplication());
        session.storeLoginDetails("demo", "demo123");
        session.createLoginSession("1");
        session.setDeviceCount("4");
    }

    /**
     * Reads the map from the layout's map fragment so its markers, polylines and camera can be
     * checked.
     */
    private static GoogleMap map(LivetrackmapActivity live) {
        return ((MapFragment) live.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void followsTheAssetAlongTheRouteToEachNewPlace() throws Exception {
        ObjectActivity objects = Robolectric.buildActivity(ObjectActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) objects.findViewById(R.id.expandableListView);
        // The list's adapter is set only once the asset list has loaded.
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Child 0 of group 0 is Truck 1's row. Building it directly gives a view whose map icon
        // can be clicked.
        View truck1 = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        truck1.findViewById(R.id.mapimage).performClick();
        Intent intent = shadowOf(objects).getNextStartedActivity();
        assertEquals(LivetrackmapActivity.class.getName(), intent.getComponent().getClassName());
        // The thread count is taken before the live map starts polling.
        final int threads = volleyThreads();
        ActivityController<LivetrackmapActivity> controller = Robolectric.buildActivity(LivetrackmapActivity.class, intent).setup();
        final GoogleMap map = map(controller.get());

        waitFor(() -> map.getMarkers().size() == 2);
        final Marker marker = map.getMarkers().get(0);
        assertEquals("Truck 1", marker.getTitle());
        assertTrue(marker.isVisible());
        // Two markers are added, but only the first one, Truck 1's, is visible.
        assertFalse(map.getMarkers().get(1).isVisible());
        assertAt(38.728, -9.24, marker.getPosition());
        assertAt(38.728, -9.24, map.getCameraPosition().target);
        // The camera centres on the asset at zoom 11.
        assertEquals(11f, map.getCameraPosition().zoom, 0);

        // The next poll finds Truck 1 about 9 km on: a route from the marker there, walked by the marker.
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // More than two points shows a route with intermediate points, not a straight jump between
        // the two places.
        assertTrue(route.size() > 2);
        assertAt(38.728, -9.24, route.get(0));
        final LatLng end = route.get(route.size() - 1);
        assertAt(38.7369, -9.1427, end);
        // Equality is exact here: the walk must end precisely on the route's last point.
        waitFor(() -> marker.getPosition().latitude == end.latitude && marker.getPosition().longitude == end.longitude);
        controller.destroy();
        // Destroying the activity stops the polling, and the thread count returns to where it
        // started.
        waitFor(() -> volleyThreads() == threads);
    }

    @Test
    public void unknownDeviceShowsNoData() throws Exception {
        // Details of a device that the test data does not contain are stored as the selected
        // device, and the activity is then built without an intent.
        session.setdetails("", "Lorry 9", "0", "0", "353999999999999", "0", "", "Parked");
        LivetrackmapActivity live = Robolectric.buildActivity(LivetrackmapActivity.class).setup().get();
        waitFor(() -> live.findViewById(R.id.nodataTv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, live.getFragmentManager().findFragmentById(R.id.map).getView().getVisibility());
        assertTrue(map(live).getMarkers().isEmpty());
    }
}
