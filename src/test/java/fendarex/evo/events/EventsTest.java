/*
 * Robolectric tests of the events screen against the replacement server. Each test stores a
 * logged-in session, opens EventsActivity from HomeActivity's events button and waits for five
 * rows. The tests check three things: tapping a row opens EventMapActivity with one marker and a
 * filled info window; a holder rebound to an event with an empty date shows that event's latitude;
 * and confirming Clear empties the list, both now and on a fresh screen.
 */
package fendarex.evo.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fendarex.evo.AppTest;
import fendarex.evo.evotrack.HomeActivity;
import fendarex.evo.evotrack.R;
import fendarex.evo.helper.EventLogHelper;
import utility.SessionManager;

public class EventsTest extends AppTest {

    @Before
    public void logIn() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.storeLoginDetails("demo", "demo123");
        session.createLoginSession("1");
        session.setDeviceCount("4");
    }

    private EventsActivity openEvents() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.eventsBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent so EventsActivity gets whatever extras Home put in it.
        final EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) events.findViewById(R.id.recyclerView);
        // Five is the row count every test here expects from the reset server.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        return events;
    }

    @Test
    public void homeEventsRowOpensTheEventOnTheMap() throws Exception {
        EventsActivity events = openEvents();
        RecyclerView list = (RecyclerView) events.findViewById(R.id.recyclerView);
        // Robolectric gives the list no real layout pass, so it is measured and laid out at
        // 480x800 by hand to create child 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Van 2", ((TextView) row.findViewById(R.id.assetnamee)).getText().toString());
        row.performClick();

        Intent intent = shadowOf(events).getNextStartedActivity();
        assertEquals(EventMapActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is text with five decimals; the marker check below compares the parsed double
        // 38.76 within 1e-6.
        assertEquals("38.76000", intent.getStringExtra("lat"));
        EventMapActivity map = Robolectric.buildActivity(EventMapActivity.class, intent).setup().get();
        GoogleMap googleMap = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(1, googleMap.getMarkers().size());
        Marker marker = googleMap.getMarkers().get(0);
        assertEquals(38.76, marker.getPosition().latitude, 1e-6);
        assertEquals(-9.108, marker.getPosition().longitude, 1e-6);
        assertEquals("Van 2", marker.getTitle());
        assertEquals("Overspeed", marker.getSnippet());
        assertEquals(38.76, googleMap.getCameraPosition().target.latitude, 1e-6);
        // The info window texts are checked as rendered: the "Alert : " prefix, the date format
        // and the " KPH" suffix.
        View window = googleMap.getInfoWindow();
        assertEquals("Van 2", ((TextView) window.findViewById(R.id.devicenameTv)).getText().toString());
        assertEquals("Alert : Overspeed", ((TextView) window.findViewById(R.id.durationTv)).getText().toString());
        assertEquals("08.05.2024 11:50:00 AM", ((TextView) window.findViewById(R.id.timeTv)).getText().toString());
        assertEquals("82 KPH", ((TextView) window.findViewById(R.id.speedTv)).getText().toString());
    }

    @Test
    public void rowBoundAgainToAnEventWithoutDateShowsThatEvent() throws Exception {
        RecyclerView list = (RecyclerView) openEvents().findViewById(R.id.recyclerView);
        EventlogAdapter adapter = (EventlogAdapter) list.getAdapter();
        // One holder is bound to row 0 and then to row 1, so any field that row 0 set and row 1
        // doesn't overwrite would show up.
        EventlogAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        EventLogHelper second = adapter.contact_list.get(1);
        second.date = "";
        adapter.onBindViewHolder(holder, 1);
        // The lat text must be the second event's, not the one left from the first binding.
        assertEquals(second.lat, holder.lat.getText().toString());
    }

    @Test
    public void clearAsksPostsAndShowsNoData() throws Exception {
        final EventsActivity events = openEvents();
        events.findViewById(R.id.clearBtn).performClick();
        // The confirm dialog comes first; the list still holds 5 rows until OK is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear all events?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(5, ((RecyclerView) events.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> events.findViewById(R.id.nodataTv).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) events.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // A new activity with no intent shows that the clear reached the server, not only the
        // screen.
        final EventsActivity again = Robolectric.buildActivity(EventsActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.nodataTv).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
