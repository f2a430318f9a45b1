/*
 * Checks the fuel report screen opened from Home: it loads the device list, fills the from and to
 * fields through date and time pickers, and turns an empty search into an offer to contact
 * support. The pick helper drives one picker dialog and checks that it opened at the Date kept in
 * the field's tag, which the screen updates on each pick. Tests record the Volley thread count
 * before building the activity and wait for it to return after destroy, so the screen has to stop
 * its request threads when it goes away.
 */
package fendarex.evo.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fendarex.evo.AppTest;
import fendarex.evo.evotrack.HomeActivity;
import fendarex.evo.evotrack.R;
import fendarex.evo.support.SupportActivity;
import utility.SessionManager;

public class FuelTest extends AppTest {

    /** Taps the field, checks the picker opens at the field's tag, picks the given date and time. */
    private static void pick(EditText field, int year, int month, int day, int hour, int minute) {
        // The field reacts to a touch release, so an ACTION_UP at (1,1) inside it is enough to
        // open the picker. Idling the looper then lets the dialog show.
        field.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds one container whose first child is the DatePicker and whose
        // second is the TimePicker. These casts fail if that layout changes.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        DatePicker date = (DatePicker) pickers.getChildAt(0);
        TimePicker time = (TimePicker) pickers.getChildAt(1);
        Calendar shown = Calendar.getInstance();
        shown.setTime((Date) field.getTag());
        // Only the day and the hour are compared, which is enough to show that the picker started
        // from the tag and not from the clock.
        assertEquals(shown.get(Calendar.DAY_OF_MONTH), date.getDayOfMonth());
        assertEquals(shown.get(Calendar.HOUR_OF_DAY), (int) time.getCurrentHour());
        date.updateDate(year, month, day);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickersFillTheDatesAndSearchOffersSupport() throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.storeLoginDetails("demo", "demo123");
        session.createLoginSession("1");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fuelBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FuelActivity.class.getName(), intent.getComponent().getClassName());
        final int threads = volleyThreads();
        // Building the activity from Home's intent keeps any extras that Home put on it.
        ActivityController<FuelActivity> controller = Robolectric.buildActivity(FuelActivity.class, intent).setup();
        final FuelActivity fuel = controller.get();
        // The four entries are the logged-in user's devices in the test data.
        waitFor(() -> ((Spinner) fuel.findViewById(R.id.devicespin)).getCount() == 4);

        EditText from = (EditText) fuel.findViewById(R.id.fromdateEt);
        EditText to = (EditText) fuel.findViewById(R.id.todateEt);
        pick(from, 2024, Calendar.MAY, 6, 8, 15);
        pick(to, 2024, Calendar.MAY, 7, 18, 30);
        // The text is day-month-year followed by 24-hour time, with leading zeros, so hour 8 and
        // minute 15 show as 08:15.
        assertEquals("06-05-2024 08:15", from.getText().toString());
        assertEquals("07-05-2024 18:30", to.getText().toString());
        Calendar c = Calendar.getInstance();
        c.setTime((Date) to.getTag());
        // The tag follows the pick as well, so the next tap on this field would open the picker at
        // day 7.
        assertEquals(7, c.get(Calendar.DAY_OF_MONTH));

        fuel.findViewById(R.id.searchBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog answer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No data found", ((android.widget.TextView) answer.findViewById(android.R.id.message)).getText().toString());
        // Accepting the no-data dialog is what opens SupportActivity.
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SupportActivity.class.getName(), shadowOf(fuel).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
        waitFor(() -> volleyThreads() == threads);
    }

    @Test
    public void refusedDeviceListEndsInTheErrorDialog() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("1");
        // The test server refuses the asset-list request, so the device list fails to load.
        server.refuse("get_assets");
        final FuelActivity fuel = Robolectric.buildActivity(FuelActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Once the error dialog is up, the loading bar must be hidden again.
        assertEquals(View.GONE, fuel.findViewById(R.id.progressBar2).getVisibility());
    }

    @Test
    public void supportLayoutUnderTheOldFuelName() {
        // This second FuelActivity, in the evotrack package, shows the support form with a message
        // field and a send button.
        Activity old = Robolectric.buildActivity(fendarex.evo.evotrack.FuelActivity.class).setup().get();
        assertNotNull(old.findViewById(R.id.messageEt));
        assertNotNull(old.findViewById(R.id.sendBtn));
    }
}
