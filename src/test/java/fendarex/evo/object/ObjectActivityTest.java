/*
 * Drives the objects screen from Home with Robolectric, against the server object inherited from
 * AppTest, checking how asset pages are fetched, grouped and drawn, how ticks are posted and read
 * back, and where each row's buttons lead. logIn runs before every test and stores a demo session,
 * so every screen opens as user "1". openObjects gives a screen whose list is filled and laid out,
 * and row finds a child row's view by its asset name, so row lookups only work on a screen from
 * openObjects.
 */
package fendarex.evo.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import fendarex.evo.AppTest;
import fendarex.evo.evotrack.HomeActivity;
import fendarex.evo.evotrack.R;
import fendarex.evo.googlemap.LivetrackmapActivity;
import fendarex.evo.mofeldto.ObjectDTO;
import fendarex.evo.mofeldto.ObjectSectionDTO;
import utility.SessionManager;

public class ObjectActivityTest extends AppTest {

    /**
     * Runs before each test, so every screen built here finds this login, user id "1" and a device
     * count of 4 in the session.
     */
    @Before
    public void logIn() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.storeLoginDetails("demo", "demo123");
        session.createLoginSession("1");
        session.setDeviceCount("4");
    }

    /** Home's objects button, the list loaded and laid out tall enough to hold every row. */
    static ObjectActivity openObjects() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.objectsBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ObjectActivity.class.getName(), intent.getComponent().getClassName());
        ObjectActivity objects = Robolectric.buildActivity(ObjectActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) objects.findViewById(R.id.expandableListView);
        // The adapter may be attached after setup() returns, so the test polls until it exists
        // before touching any rows.
        waitFor(() -> list.getExpandableListAdapter() != null);
        // ListView creates child views only during layout, and only for rows that fit. An exact
        // 480 by 3000 pixel pass gives every group and asset row a view, and row() and the header
        // check depend on that.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return objects;
    }

    /**
     * Searches the list's laid-out child views, not the adapter, and matches the expandedListItem
     * text exactly. Header rows have no such view, so the null check skips them. An unknown name
     * fails the test with an AssertionError instead of returning null.
     */
    static View row(ObjectActivity objects, String name) {
        ExpandableListView list = (ExpandableListView) objects.findViewById(R.id.expandableListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.expandedListItem);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Reads the row's statusiv CheckBox, which is the tick the tests post and read back.
     */
    private static boolean ticked(ObjectActivity objects, String name) {
        return ((CheckBox) row(objects, name).findViewById(R.id.statusiv)).isChecked();
    }

    /**
     * Counts the log entries Robolectric captured under the tag. The tests use the count to wait
     * for answers the screen logs.
     */
    private static int answers(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void homeObjectsAsksEachPageOnceAndListsEveryAssetInItsGroup() throws Exception {
        ObjectActivity objects = openObjects();
        List<Integer> pages = new ArrayList<Integer>();
        // Each request logged under Assets is JSON with a page field. The expected [1, 2] means
        // two pages were asked for, in order, with no repeat.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Assets")) {
            pages.add(new JSONObject(item.msg).getInt("page"));
        }
        assertEquals("[1, 2]", pages.toString());

        ExpandableListAdapter adapter = ((ExpandableListView) objects.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        StringBuilder shown = new StringBuilder();
        // Walks the adapter, not the views, so it checks the data grouping. Each group adds its
        // name, a colon, each asset name after a space, then a semicolon, as in "Trucks: Truck 1
        // Truck 2;".
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            shown.append(((ObjectSectionDTO) adapter.getGroup(g)).getGroup_name()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                shown.append(' ').append(((ObjectDTO) adapter.getChild(g, c)).getAssets_name());
            }
            shown.append(';');
        }
        assertEquals("Trucks: Truck 1 Truck 2;Vans: Van 1 Van 2;", shown.toString());
        // each header shows its own group's name and count
        ExpandableListView list = (ExpandableListView) objects.findViewById(R.id.expandableListView);
        StringBuilder headers = new StringBuilder();
        // Child rows have no listTitle and add nothing, so only headers appear, each with its own
        // count, such as Trucks(2).
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.listTitle);
            headers.append(title == null ? "" : title.getText() + ";");
        }
        assertEquals("Trucks(2);Vans(2);", headers.toString());
        assertEquals(View.VISIBLE, row(objects, "Van 1").findViewById(R.id.panic).getVisibility());
        assertEquals(View.GONE, row(objects, "Van 2").findViewById(R.id.panic).getVisibility());
        assertTrue(ticked(objects, "Truck 1"));
        assertTrue(!ticked(objects, "Van 1"));
        // Van 1's row view, its buttons open, reused for Van 2 shows Van 2's marker and closed buttons
        View reused = row(objects, "Van 1");
        reused.performClick();
        // Group 1, child 1 is Van 2: Vans is the second group and Van 2 its second asset. This is
        // the recycled-view call that ListView itself would make.
        adapter.getChildView(1, 1, false, reused, list);
        assertEquals(View.GONE, reused.findViewById(R.id.panic).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.layoutpopup).getVisibility());

        // isFinishing() turns true only through finish(), so the back button must end this screen.
        objects.findViewById(R.id.btnBack).performClick();
        assertTrue(objects.isFinishing());
    }

    @Test
    public void refusedAssetListEndsInTheErrorDialogAndStopsWithTheScreen() throws Exception {
        // The refused asset request must end in a dialog. destroy() must then let the Volley
        // thread count, taken before setup, drop back to that number, so nothing the screen
        // started keeps running.
        server.refuse("get_assets");
        final int threads = volleyThreads();
        ActivityController<ObjectActivity> objects = Robolectric.buildActivity(ObjectActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        objects.destroy();
        waitFor(() -> volleyThreads() == threads);
    }

    @Test
    public void tickAndUntickArePostedAndTheNextListShowsThem() throws Exception {
        ObjectActivity objects = openObjects();
        // Van 1 starts unticked and Truck 1 ticked, so these two clicks post one tick and one
        // untick. The second logged Selection answer must report the save.
        row(objects, "Van 1").findViewById(R.id.statusiv).performClick();
        row(objects, "Truck 1").findViewById(R.id.statusiv).performClick();
        waitFor(() -> answers("Selection") == 2);
        assertTrue(ShadowLog.getLogsForTag("Selection").get(1).msg.contains("Selection saved"));

        // A fresh screen fetches the list again, so the ticks it shows come from the server. Truck
        // 2 was never clicked and keeps its tick.
        ObjectActivity again = openObjects();
        assertTrue(ticked(again, "Van 1"));
        assertTrue(!ticked(again, "Truck 1"));
        assertTrue(ticked(again, "Truck 2"));
    }

    @Test
    public void rowTapShowsItsButtonsThatOpenLiveTrackingAndInformation() throws Exception {
        ObjectActivity objects = openObjects();
        View row = row(objects, "Truck 2");
        View popup = row.findViewById(R.id.layoutpopup);
        // The first tap on a row shows its popup and a second tap on the same row hides it.
        // Tapping another row in between does not change that.
        row.performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        // another row's first tap opens its own popup
        View other = row(objects, "Truck 1");
        other.performClick();
        assertEquals(View.VISIBLE, other.findViewById(R.id.layoutpopup).getVisibility());
        row.performClick();
        assertEquals(View.GONE, popup.getVisibility());

        // The map button starts the live map and leaves Truck 2's device id in the session under
        // KEY_ALLPOINT_DEVICEID. The information button then overwrites that id with Truck 1's.
        row.findViewById(R.id.mapimage).performClick();
        Intent intent = shadowOf(objects).getNextStartedActivity();
        assertEquals(LivetrackmapActivity.class.getName(), intent.getComponent().getClassName());
        SessionManager session = new SessionManager(objects);
        assertEquals("353000000000012", session.getdetalisallpoint().get(SessionManager.KEY_ALLPOINT_DEVICEID));

        row(objects, "Truck 1").findViewById(R.id.informationim).performClick();
        intent = shadowOf(objects).getNextStartedActivity();
        assertEquals(InformationpageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("353000000000011", session.getdetalisallpoint().get(SessionManager.KEY_ALLPOINT_DEVICEID));
    }

    @Test
    public void settingsButtonOpensTheSettingsOfThatRowsAsset() throws Exception {
        ObjectActivity objects = openObjects();
        // Opening Truck 1's information first leaves Truck 1's device in the session. Taking that
        // intent off the queue makes the next one read the settings intent. The settings screen
        // must still show Van 2, the row whose button was pressed.
        row(objects, "Truck 1").findViewById(R.id.informationim).performClick();
        shadowOf(objects).getNextStartedActivity();

        row(objects, "Van 2").findViewById(R.id.settingdBtn).performClick();
        Intent intent = shadowOf(objects).getNextStartedActivity();
        assertEquals(SettingpageActivity.class.getName(), intent.getComponent().getClassName());
        SettingpageActivity settings = Robolectric.buildActivity(SettingpageActivity.class, intent).setup().get();
        assertEquals("Van 2", ((TextView) settings.findViewById(R.id.newdeviceTv)).getText().toString());
        assertEquals("353000000000022", ((TextView) settings.findViewById(R.id.imei)).getText().toString());
    }
}
