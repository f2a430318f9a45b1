/*
 * Tests the asset information, settings and add-device screens reached from the object list of
 * ObjectActivityTest. The tests check the loaded fields, the collapsible sections and the icon
 * grid. The last test holds the server's lock so that both icon screens are left before a refused
 * request fails. It then checks that the request ends quietly and that destroying the screens
 * stops their request threads. Tests that open the settings or add-device screens restore the
 * previous default uncaught-exception handler so it does not outlive them.
 */
package fendarex.evo.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import fendarex.evo.AppTest;
import fendarex.evo.evotrack.R;
import utility.SessionManager;

public class AssetScreensTest extends AppTest {

    @Before
    public void logIn() {
        // Stores a logged-in demo session with four devices before each test.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.storeLoginDetails("demo", "demo123");
        session.createLoginSession("1");
        session.setDeviceCount("4");
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the started intent names the expected screen, then builds that screen with
        // the intent so its extras arrive.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each header opens its section, then closes it. */
    private static void toggles(Activity activity, int header, int section) {
        // Each section starts collapsed; one click on its header opens it, and a second click
        // closes it again.
        View body = activity.findViewById(section);
        assertEquals(View.GONE, body.getVisibility());
        activity.findViewById(header).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        activity.findViewById(header).performClick();
        assertEquals(View.GONE, body.getVisibility());
    }

    /** The grid holds each icon of get_assests_category once. */
    private static void iconsOnce(Activity activity) throws Exception {
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.iconrecycler);
        // The grid fills asynchronously; exactly five items afterwards means no icon was added
        // twice.
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    @Test
    public void informationShowsTheRowsAssetDriverAndPosition() throws Exception {
        ObjectActivity objects = ObjectActivityTest.openObjects();
        ObjectActivityTest.row(objects, "Truck 1").findViewById(R.id.informationim).performClick();
        InformationpageActivity info = next(objects, InformationpageActivity.class);
        assertEquals("Truck 1", text(info, R.id.devicenameTv));
        assertEquals("Truck 1", text(info, R.id.objectTv));
        assertEquals("Joao Silva", text(info, R.id.nameTv));
        assertEquals("+351910000001", text(info, R.id.phoneTv));
        assertEquals("38.72800°,-9.24000°", text(info, R.id.postionTv));
        assertEquals("Rua de Alges 12, Alges", text(info, R.id.addressTv));
        toggles(info, R.id.generalTv, R.id.mainlayout);
        toggles(info, R.id.driverTv, R.id.informationlay);
        toggles(info, R.id.locationTv, R.id.location);
        // the driver's 32 px image from the server replaces the 48 px placeholder
        final ImageView driver = (ImageView) info.findViewById(R.id.driverImage);
        // The drawable counts as loaded only when it is a bitmap 32 px wide, which rules out the
        // placeholder.
        waitFor(() -> {
            Drawable d = driver.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 32;
        });
    }

    @Test
    public void settingsShowsEachIconOnceAndItsSections() throws Exception {
        ObjectActivity objects = ObjectActivityTest.openObjects();
        ObjectActivityTest.row(objects, "Truck 2").findViewById(R.id.settingdBtn).performClick();
        SettingpageActivity settings = next(objects, SettingpageActivity.class);
        assertEquals("Truck 2", text(settings, R.id.nameEt));
        iconsOnce(settings);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.scrollView).getVisibility());
        toggles(settings, R.id.MainTv, R.id.mainlayout);
        toggles(settings, R.id.IconTv, R.id.iconlayout);
        toggles(settings, R.id.AdvancedTv, R.id.advancedlayout);
    }

    @Test
    public void addButtonOpensTheNewDeviceFormWithFiveSectionsAndIcons() throws Exception {
        // The default handler is saved before the screen opens and put back after, so that any
        // handler the screen installs does not outlive the test.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ObjectActivity objects = ObjectActivityTest.openObjects();
        objects.findViewById(R.id.addBtn).performClick();
        AddnewdeviceActivity add = next(objects, AddnewdeviceActivity.class);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        iconsOnce(add);
        toggles(add, R.id.reppleview, R.id.mainlayout);
        toggles(add, R.id.reppleview1, R.id.iconlayout);
        toggles(add, R.id.AdvancedTv, R.id.advancedlayout);
        toggles(add, R.id.accuracyTv, R.id.accuracylayout);
        toggles(add, R.id.tailTv, R.id.taillayout);
    }

    @Test
    public void leavingBeforeARefusedIconListEndsTheRequestWithNoDialogAndStopsTheQueues() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        server.refuse("get_assests_category");
        // The number of request threads before the screens open, used at the end to check that
        // they were stopped.
        final int threads = volleyThreads();
        final ActivityController<SettingpageActivity> settings;
        final ActivityController<AddnewdeviceActivity> add;
        // the server answers nothing while its lock is held, so both screens are left before the refusal comes
        synchronized (server) {
            settings = Robolectric.buildActivity(SettingpageActivity.class).setup();
            add = Robolectric.buildActivity(AddnewdeviceActivity.class).setup();
            // One screen is left through its back button and the other through finish(), so both
            // exits are covered.
            settings.get().findViewById(R.id.btnBack).performClick();
            add.get().finish();
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Hidden progress bars show that the refused request ended on both screens.
        waitFor(() -> settings.get().findViewById(R.id.progressBar).getVisibility() == View.GONE
                && add.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A finished screen must not show an error dialog for the late refusal.
        assertNull(ShadowDialog.getLatestDialog());
        settings.destroy();
        add.destroy();
        // Destroying both screens must stop their request queues, which brings the thread count
        // back to where it started.
        waitFor(() -> volleyThreads() == threads);
    }
}
