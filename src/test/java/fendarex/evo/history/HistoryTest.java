/*
 * Drives the history feature end to end under Robolectric against the test server: home, then
 * search, then point log, then details, route map and statistics. Each test logs in, picks Truck 1
 * and a period, and follows the started intents from screen to screen with next(). Playback on the
 * route map is driven by advancing the main looper's clock, so the asserted progress, labels and
 * summary depend on the idle durations used. The 06-05-2024 day yields six points, and the
 * 07-05-2024 window yields two.
 */
package fendarex.evo.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fendarex.evo.AppTest;
import fendarex.evo.evotrack.HomeActivity;
import fendarex.evo.evotrack.R;
import fendarex.evo.googlemap.HistoryMapActivity;
import fendarex.evo.mofeldto.AllpointDTO;
import utility.SessionManager;

public class HistoryTest extends AppTest {

    @Before
    public void login() {
        // Stores a logged-in session before each test so the screens start as the demo user with
        // four devices.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.storeLoginDetails("demo", "demo123");
        session.createLoginSession("1");
        session.setDeviceCount("4");
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // Takes the intent the activity last started, which also removes it from the queue. It
        // then builds the named class with that intent so its extras arrive, and runs it through
        // setup to resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Home -> history; picks Truck 1 and the period, searches; returns the history screen. */
    private static Activity search(String from, String to) throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.historyBtn).performClick();
        final Activity history = next(home);
        assertEquals(HistoryActivity.class, history.getClass());
        assertEquals("History", ((TextView) history.findViewById(R.id.title)).getText().toString());
        final Spinner spin = (Spinner) history.findViewById(R.id.devicespin);
        // The device list loads asynchronously, so the search waits until all four devices are in
        // the spinner.
        waitFor(() -> spin.getCount() == 4);
        // Rows are rendered through the adapter to find Truck 1 by name, because its position is
        // not fixed; if no row matches, the default selection stays.
        for (int i = 0; i < 4; i++) {
            View row = spin.getAdapter().getView(i, null, spin);
            if (((TextView) row.findViewById(R.id.devicenameTv)).getText().toString().equals("Truck 1")) {
                spin.setSelection(i);
            }
        }
        // Runs the selection callback before the dates are typed and search is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) history.findViewById(R.id.fromdateEt)).setText(from);
        ((EditText) history.findViewById(R.id.todateEt)).setText(to);
        history.findViewById(R.id.searchBtn).performClick();
        return history;
    }

    /** The history log that a search of Truck 1 over the period opens. */
    private static Activity log(String from, String to) throws Exception {
        final Activity history = search(from, to);
        // The log screen is started only after the search answer arrives; peek leaves the intent
        // queued so that next() can take it.
        waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        Activity log = next(history);
        assertEquals(HistorylogActivity.class, log.getClass());
        return log;
    }

    private static GoogleMap map(Activity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsPointsAndRowOpensItsPointOnTheMap() throws Exception {
        Activity log = log("06-05-2024 00:00", "06-05-2024 23:59");
        RecyclerView list = (RecyclerView) log.findViewById(R.id.recyclerView);
        // The six points of 06-05-2024 for Truck 1.
        assertEquals(6, list.getAdapter().getItemCount());
        // Row 1 is the second point; row 0 is labelled as the route's start instead of with a
        // status.
        View row = list.getChildAt(1);
        assertEquals("Running", ((TextView) row.findViewById(R.id.statusTv)).getText().toString());
        assertEquals("Route begin", ((TextView) list.getChildAt(0).findViewById(R.id.statusTv)).getText().toString());
        row.performClick();
        Activity details = next(log);
        assertEquals(ViewDetailspageActivity.class, details.getClass());
        assertEquals("06.05.2024 08:10:00 AM", text(details, R.id.timeTv));
        assertEquals("38.72540", text(details, R.id.latitudeEt));
        assertEquals("46", text(details, R.id.topspeetEt));

        details.findViewById(R.id.viewmap).performClick();
        Activity onMap = next(details);
        assertEquals(HistoryMapActivity.class, onMap.getClass());
        GoogleMap map = map(onMap);
        assertEquals(1, map.getMarkers().size());
        // One marker only, at the chosen row's point, whose details (38.72540) are shown above.
        assertEquals("lat/lng: (38.7254,-9.1503)", map.getMarkers().get(0).getPosition().toString());
        assertEquals(1, map.getPolylines().size());
        // the selected point and the next one joined
        assertEquals("[lat/lng: (38.7139,-9.1394), lat/lng: (38.7254,-9.1503)]", map.getPolylines().get(0).getPoints().toString());
        // The playback controls are hidden when a single point is shown.
        assertEquals(View.GONE, onMap.findViewById(R.id.historyButtons).getVisibility());
    }

    @Test
    public void rowBoundAgainToAPointWithoutDateShowsThatPoint() throws Exception {
        RecyclerView list = (RecyclerView) log("06-05-2024 00:00", "06-05-2024 23:59").findViewById(R.id.recyclerView);
        HistrorylogAdapter adapter = (HistrorylogAdapter) list.getAdapter();
        // A fresh holder is bound to row 0 and then bound again to the replaced row 1. The test
        // requires that a point with an empty date still shows its own status.
        HistrorylogAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.contact_list.set(1, new AllpointDTO("", "Truck 1", "Stopped", "38.7", "-9.1", "1", "0", ""));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Stopped", holder.statusTv.getText().toString());
    }

    @Test
    public void searchWithoutPointsSaysNoDataFound() throws Exception {
        final Activity history = search("01-01-2024 00:00", "01-01-2024 23:59");
        // An empty period shows the no-data text and a toast, and opens no log screen.
        waitFor(() -> history.findViewById(R.id.nodataTv).getVisibility() == View.VISIBLE);
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void fullRoutePlaysToItsSummary() throws Exception {
        Activity log = log("06-05-2024 00:00", "06-05-2024 23:59");
        log.findViewById(R.id.mapBtn).performClick();
        Activity route = next(log);
        assertEquals(HistoryMapActivity.class, route.getClass());
        GoogleMap map = map(route);
        // start, end, the one stop between them, and the moving marker
        assertEquals(4, map.getMarkers().size());
        // The route line passes through all six points.
        assertEquals(6, map.getPolylines().get(0).getPoints().size());
        assertEquals("Truck 1", text(route, R.id.title));

        // Three seconds of clock move playback from point 0 to point 1, whose time and speed
        // appear in the date label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, ((SeekBar) route.findViewById(R.id.seekBar)).getProgress());
        assertEquals("06.05.2024 08:10:00 AM 46 km/h", text(route, R.id.date));
        assertEquals("1.44 KM", text(route, R.id.distance));
        // Index 3 is the moving marker, added after the start, end and stop markers.
        Marker moving = map.getMarkers().get(3);
        map.performMarkerClick(moving);
        View window = map.getInfoWindow();
        assertEquals("46 KPH", ((TextView) window.findViewById(R.id.speedTv)).getText().toString());
        assertEquals("Stay duration : 15 minutes, 00 seconds", ((TextView) window.findViewById(R.id.durationTv)).getText().toString());
        // Clicking the info window closes it.
        map.performInfoWindowClick();
        assertFalse(moving.isInfoWindowShown());

        // Fifteen more seconds bring playback to the last point, which opens the summary with the
        // mileage and the first and last times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, route.findViewById(R.id.layDialog).getVisibility());
        assertEquals("Mileage: 11.00 km\nFrom : 06.05.2024 07:55:00 AM\nTo  : 06.05.2024 02:45:00 PM", text(route, R.id.toastText));
        assertEquals("play", route.findViewById(R.id.play_pause).getTag());
        SeekBar seekBar = (SeekBar) route.findViewById(R.id.seekBar);
        // Six points give seek positions 0 to 5, and the summary shows at the last one.
        assertEquals("5 of 5", seekBar.getProgress() + " of " + seekBar.getMax());
        route.findViewById(R.id.btnOk).performClick();
        assertEquals(View.GONE, route.findViewById(R.id.layDialog).getVisibility());

        // Dragged back after the end, play walks the route again to its summary.
        seekBar.setProgress(1);
        route.findViewById(R.id.play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertEquals(View.VISIBLE, route.findViewById(R.id.layDialog).getVisibility());
    }

    @Test
    public void seekToTheLastPointWithTheWindowOpenEndsTheRoute() throws Exception {
        Activity log = log("06-05-2024 00:00", "06-05-2024 23:59");
        log.findViewById(R.id.mapBtn).performClick();
        Activity route = next(log);
        GoogleMap map = map(route);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        map.performMarkerClick(map.getMarkers().get(3));
        SeekBar seekBar = (SeekBar) route.findViewById(R.id.seekBar);
        // Seeking to the end while the window is open refreshes the window to the last point's
        // time, and the summary follows within three seconds.
        seekBar.setProgress(seekBar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("From : 06.05.2024 02:45:00 PM", ((TextView) map.getInfoWindow().findViewById(R.id.fdateTv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, route.findViewById(R.id.layDialog).getVisibility());
    }

    @Test
    public void pausedPlaybackResumesWhereTheMarkerStopped() throws Exception {
        Activity log = log("06-05-2024 00:00", "06-05-2024 23:59");
        log.findViewById(R.id.mapBtn).performClick();
        Activity route = next(log);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Marker moving = map(route).getMarkers().get(3);
        View play = route.findViewById(R.id.play_pause);
        // Pauses at point 1; twenty seconds later, resuming must continue from the same spot,
        // within 0.001 degrees, and the seek bar must still be at 1.
        play.performClick();
        LatLng stopped = moving.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(stopped.latitude, moving.getPosition().latitude, 0.001);
        assertEquals(stopped.longitude, moving.getPosition().longitude, 0.001);
        assertEquals(1, ((SeekBar) route.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void statisticsShowOneSpeedBarPerPoint() throws Exception {
        Activity log = log("06-05-2024 00:00", "06-05-2024 23:59");
        log.findViewById(R.id.mapBtn).performClick();
        Activity route = next(log);
        route.findViewById(R.id.staticlogBtn).performClick();
        Activity stats = next(route);
        assertEquals(StatisticsActivity.class, stats.getClass());
        assertEquals("Speed(kph) Vs. Time  Truck 1", text(stats, R.id.heading));
        BarChart chart = (BarChart) stats.findViewById(R.id.chart1);
        List<BarEntry> bars = chart.getData().getDataSetByIndex(0).getValues();
        // One bar per point, with x as the point's index and y as its speed.
        float[] speeds = {0, 46, 38, 0, 64, 0};
        assertEquals(speeds.length, bars.size());
        for (int i = 0; i < speeds.length; i++) {
            assertEquals(i, bars.get(i).getX(), 0);
            assertEquals(speeds[i], bars.get(i).getY(), 0);
        }
        AxisValueFormatter labels = chart.getXAxis().getValueFormatter();
        assertEquals("06.05 08:10:00", labels.getFormattedValue(1f, chart.getXAxis()));
        // The axis value is cut to its whole part, so 5.6 gives point 5, the 14:45 point. Rounding
        // would give 6, which is past the last point and would give an empty label.
        assertEquals("06.05 14:45:00", labels.getFormattedValue(5.6f, chart.getXAxis()));
    }

    @Test
    public void labelOutsideThePointsIsEmpty() throws Exception {
        // Statistics are built from the JSON stored in the session, so one point placed there is
        // enough to test the labels without a search.
        new SessionManager(RuntimeEnvironment.getApplication()).setjsonresponse("{\"all_points\":[{\"date\":\"06.05.2024 08:10:00 AM\",\"speed\":\"46\",\"assets_id\":\"Truck 1\"}]}");
        BarChart chart = (BarChart) Robolectric.buildActivity(StatisticsActivity.class).setup().get().findViewById(R.id.chart1);
        AxisBase axis = chart.getXAxis();
        assertEquals("06.05 08:10:00", chart.getXAxis().getValueFormatter().getFormattedValue(0f, axis));
        // Index 1 is past the only point and -1 is before it, so both give an empty label instead
        // of failing.
        assertEquals("", chart.getXAxis().getValueFormatter().getFormattedValue(1f, axis));
        assertEquals("", chart.getXAxis().getValueFormatter().getFormattedValue(-1f, axis));
    }

    @Test
    public void routeOfTwoPointsDoesNotPlay() throws Exception {
        // This twenty-minute window holds only two points.
        Activity log = log("07-05-2024 08:20", "07-05-2024 08:40");
        log.findViewById(R.id.mapBtn).performClick();
        Activity route = next(log);
        GoogleMap map = map(route);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // start and end only: no moving marker, no summary
        assertEquals(2, map.getMarkers().size());
        assertEquals(View.GONE, route.findViewById(R.id.layDialog).getVisibility());
        View play = route.findViewById(R.id.play_pause);
        // Pressing play and then pause on a two-point route adds no moving marker and never
        // reaches a summary.
        play.performClick();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, map.getMarkers().size());
        assertEquals(View.GONE, route.findViewById(R.id.layDialog).getVisibility());
    }
}
