/*
 * Exercises the fleet map opened from Home's map button: markers and info windows for each asset,
 * the map-type and zoom buttons, the ten-second countdown that reloads positions, auto zoom
 * re-framing on reload, a searchable asset dialog, and the no-data and error paths. open() logs
 * in, builds the activity from Home's intent, and keeps the controller, activity, map and Volley
 * thread count in fields for the test. The user id chooses what the test server answers: the tests
 * use "1" for four assets, "2" for none and "9" for an answer without the asset list.
 */
package fendarex.evo.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fendarex.evo.AppTest;
import fendarex.evo.evotrack.HomeActivity;
import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ApiHelper;
import fendarex.evo.helper.MarkerHelper;
import utility.SessionManager;

public class GooglemapTest extends AppTest {
    /**
     * Set by open(). Destroying through it ends the refresh cycle and its request threads.
     */
    private ActivityController<GooglemapActivity> controller;
    private GooglemapActivity activity;
    private GoogleMap map;
    /**
     * Holds the Volley thread count from before the map was built, for comparison after destroy.
     */
    private int threads;

    /** Logs userId in and opens the fleet map from Home's map button. */
    private void open(String userId) throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.storeLoginDetails("demo", "demo123");
        session.createLoginSession(userId);
        session.setDeviceCount("4");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mapBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GooglemapActivity.class.getName(), intent.getComponent().getClassName());
        // The count is taken before setup, so threads started by the map's own requests are not
        // included.
        threads = volleyThreads();
        controller = Robolectric.buildActivity(GooglemapActivity.class, intent).setup();
        activity = controller.get();
        // The map comes from the layout's map fragment, so its markers and camera can be read
        // directly.
        map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void assertAt(double lat, double lng, LatLng at) {
        // A tolerance of 1e-9 degrees allows for floating-point rounding of parsed coordinates.
        // The method is package-private and static so that LivetrackmapTest can import it.
        assertEquals(lat, at.latitude, 1e-9);
        assertEquals(lng, at.longitude, 1e-9);
    }

    private static void assertOpened(Activity from, Class<?> type) {
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // The source screen must finish as well as start the target.
        assertTrue(from.isFinishing());
    }

    @Test
    public void fleetMapShowsEachAssetAndItsInfoWindow() throws Exception {
        open("1");
        waitFor(() -> map.getMarkers().size() == 4);
        String[] names = {"Truck 1", "Truck 2", "Van 1", "Van 2"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], map.getMarkers().get(i).getTitle());
            // Each marker's snippet is its index in the asset list, written as text from 0 to 3.
            assertEquals(i + "", map.getMarkers().get(i).getSnippet());
        }
        Marker van2 = map.getMarkers().get(3);
        assertAt(38.761, -9.103, van2.getPosition());
        // Clicking selects the marker and builds its info window from the custom layout;
        // getInfoWindow returns that view.
        map.performMarkerClick(van2);
        View window = map.getInfoWindow();
        assertEquals("Van 2", text(window, R.id.devicenameTv));
        assertEquals("Address: Av. Marechal Gomes da Costa, Lisboa", text(window, R.id.addressTv));
        assertEquals("Speed: 55 kph", text(window, R.id.speedTv));
        assertEquals("Time: 08.05.2024 12:00:00 PM", text(window, R.id.timeTv));

        // Back leads to Home rather than to the previous screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpened(activity, HomeActivity.class);
    }

    @Test
    public void togglesZoomAndCountdownRefresh() throws Exception {
        open("1");
        waitFor(() -> map.getMarkers().size() == 4);
        // The camera after the first load frames the fleet, and later zoom checks are measured
        // against it.
        CameraPosition framed = map.getCameraPosition();
        ImageView satellite = (ImageView) activity.findViewById(com.google.android.gms.R.id.satellite);
        satellite.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(R.drawable.mapicon1, shadowOf(satellite.getDrawable()).getCreatedFromResId());
        satellite.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(R.drawable.ic_earth, shadowOf(satellite.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.zoomIn).performClick();
        // One zoom-in raises the level by exactly one. Two zoom-outs then leave it one below the
        // framed level.
        assertEquals(framed.zoom + 1, map.getCameraPosition().zoom, 1e-6);
        activity.findViewById(R.id.zoomOut).performClick();
        activity.findViewById(R.id.zoomOut).performClick();
        assertEquals(framed.zoom - 1, map.getCameraPosition().zoom, 1e-6);

        // The countdown shows 9 .. 0 without reloading; the 11th tick reloads and shows 10.
        final TextView timer = (TextView) activity.findViewById(R.id.timer);
        // Waiting for "5" first means the marker taken next comes from a finished load before the
        // count reaches 0.
        waitFor(() -> "5".equals(timer.getText().toString()));
        final Marker shown = map.getMarkers().get(0);
        waitFor(() -> "0".equals(timer.getText().toString()));
        // The same marker object at index 0 shows that no reload happened during the countdown.
        assertSame(shown, map.getMarkers().get(0));
        // One more second is the eleventh tick: the counter resets to 10 and a reload starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("10", timer.getText().toString());
        // Reloaded markers are new objects. With auto zoom off, the camera stays one level below
        // the framed zoom.
        waitFor(() -> map.getMarkers().size() == 4 && map.getMarkers().get(0) != shown);
        assertEquals(framed.zoom - 1, map.getCameraPosition().zoom, 1e-6);

        // With auto zoom on, a reload frames the fleet again after the camera was zoomed close.
        ImageView autoZoom = (ImageView) activity.findViewById(R.id.autoZoomBtn);
        autoZoom.performClick();
        assertEquals(R.drawable.auto_zoom_enable, shadowOf(autoZoom.getDrawable()).getCreatedFromResId());
        assertEquals("Auto zoom enabled", ShadowToast.getTextOfLatestToast());
        // Five zoom-ins bring the camera close enough that some assets fall outside the view.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.zoomIn).performClick();
        }
        assertFalse(allShown());
        final Marker before = map.getMarkers().get(0);
        // Because auto zoom is on, the next reload frames the camera around the fleet again.
        waitFor(() -> map.getMarkers().size() == 4 && map.getMarkers().get(0) != before);
        assertTrue(allShown());
        controller.destroy();
        // After destroy the thread count returns to its starting value, so the refresh has stopped
        // sending requests.
        waitFor(() -> volleyThreads() == threads);
    }

    private boolean allShown() {
        // Returns true only when every marker lies inside the visible bounds; an empty map counts
        // as all shown.
        for (Marker marker : map.getMarkers()) {
            if (!map.getProjection().getVisibleRegion().latLngBounds.contains(marker.getPosition())) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void searchCentresTheTappedAssetAfterFiltering() throws Exception {
        open("1");
        waitFor(() -> map.getMarkers().size() == 4);
        activity.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // The dialog lists all four assets before any filtering.
        assertEquals(4, list.getAdapter().getCount());
        // A row's photo loaded from the network (not the memory cache) is shown even after a collection.
        Picasso.with(activity).invalidate(((MarkerHelper) list.getAdapter().getItem(0)).photo);
        final ImageView photo = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imgAssest);
        // The collection runs while the photo is still loading from the network.
        System.gc();
        // blue_truck is the row's image until the photo arrives, so any other drawable shows the
        // photo was set.
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.blue_truck);
        ((EditText) dialog.findViewById(R.id.search)).setText("van");
        shadowOf(Looper.getMainLooper()).idle();
        // The filter "van" matches both "Van 1" and "Van 2", so matching ignores case.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Van 2", text(list.getChildAt(1), R.id.assetName));
        // Each row keeps its own colours: Van 1 (Panic) a black ring round red, Van 2 (Running) green round white.
        assertEquals(0xFF000000, colour(list.getChildAt(0), R.id.imgBG));
        assertEquals(0xFFFF0000, colour(list.getChildAt(0), R.id.imgAssest));
        assertEquals(0xFF009933, colour(list.getChildAt(1), R.id.imgBG));
        assertEquals(0xFFFFFFFF, colour(list.getChildAt(1), R.id.imgAssest));

        // a refresh redraws the markers while the dialog is open
        final Marker before = map.getMarkers().get(0);
        waitFor(() -> map.getMarkers().size() == 4 && map.getMarkers().get(0) != before);
        // Row 1 of the filtered list is Van 2, which is marker 3 in the full map list. The click
        // has to map the filtered row back to the right asset, even after the markers were
        // redrawn.
        shadowOf(list).performItemClick(1);
        Marker van2 = map.getMarkers().get(3);
        assertAt(38.761, -9.103, map.getCameraPosition().target);
        // The camera centres on the asset at zoom 18, its info window opens and the dialog closes.
        assertEquals(18f, map.getCameraPosition().zoom, 0);
        assertTrue(van2.isInfoWindowShown());
        assertEquals("Van 2", text(map.getInfoWindow(), R.id.devicenameTv));
        assertFalse(dialog.isShowing());
    }

    private static int colour(View row, int id) {
        // getColor returns the ColorStateList set on the drawable, and its default colour is the
        // fill.
        return ((GradientDrawable) row.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void emptyFleetShowsNoDataAndStopsRefreshing() throws Exception {
        open("2");
        // With no assets, the no-data message shows and the map fragment's view is hidden.
        waitFor(() -> activity.findViewById(R.id.nodataTv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.getFragmentManager().findFragmentById(R.id.map).getView().getVisibility());
        TextView timer = (TextView) activity.findViewById(R.id.timer);
        assertEquals(View.GONE, timer.getVisibility());
        // Fifteen seconds pass without the timer text changing, which shows the countdown never
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("", timer.getText().toString());
    }

    @Test
    public void answerWithoutTheAssetListLeavesTheMapEmpty() throws Exception {
        open("9");
        // The progress bar hides once the answer has been handled, and no marker is drawn.
        waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void loadErrorShowsInformationAndOkReturnsHome() throws Exception {
        String url = ApiHelper.FETCH_ALL_ASSETS_LOCATION;
        // This is a path the server does not serve, so the asset request fails. The old URL is
        // restored in finally because ApiHelper fields are static.
        ApiHelper.FETCH_ALL_ASSETS_LOCATION = server.baseUrl() + "index.php/api/none";
        try {
            open("1");
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            ApiHelper.FETCH_ALL_ASSETS_LOCATION = url;
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message is read through the window's decor view.
        assertEquals("The server could not be found. Please try again after some time!!",
                text(dialog.getWindow().getDecorView(), android.R.id.message));
        // OK leaves for Home and finishes the map screen, and no marker was ever drawn.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpened(activity, HomeActivity.class);
        assertTrue(map.getMarkers().isEmpty());
    }
}
