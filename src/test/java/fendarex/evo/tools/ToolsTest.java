/*
 * Tests the tools screen reached from Home: notification type radios saved to the session; alert
 * rows fetched, edited with time pickers and saved to the server; the oil command sent by SMS
 * after a password check; icon setting; and refused requests ending in error dialogs. fromHome
 * logs in as demo, registers an SMS service, clears the last SMS and builds the target screen.
 * lastSms and idle then read that SMS and run the main looper. The private helpers read a radio's
 * drawable, answer a time picker and wait for a fresh dialog.
 */
package fendarex.evo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import fendarex.evo.AppTest;
import fendarex.evo.evotrack.HomeActivity;
import fendarex.evo.evotrack.R;
import utility.SessionManager;

/** Tools: notification type, alerts, oil commands, set icons. Holds the Home start the other screens' tests share. */
public class ToolsTest extends AppTest {

    /** Logs in as demo, clicks Home's button, builds the screen it opens; the host gets a phone's SMS service. */
    public static <T extends Activity> T fromHome(int button, Class<T> type) {
        // Registers a default isms binder with Robolectric's service manager, so SmsManager has a
        // service to reach when a screen sends a text. asBinder returns a new Binder on each call.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        // Forgets any SMS from an earlier test, so lastSms() stays null until the new screen sends
        // one.
        sms().clearLastSentMultipartTextMessageParams();
        // The password demo123 is the one the oil command test types as correct. User id "1" and a
        // device count of 4 match ObjectActivityTest's login.
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        s.storeLoginDetails("demo", "demo123");
        s.createLoginSession("1");
        s.setDeviceCount("4");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(button).performClick();
        // The click only queues an intent. Asserting its class name checks the button's target
        // before the screen is built from that same intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Null when nothing has been sent since the last clear. Tests join getParts() to get the whole
     * body.
     */
    public static ShadowSmsManager.TextMultipartParams lastSms() {
        return sms().getLastSentMultipartTextMessageParams();
    }

    /**
     * Reads the shadow of the SmsManager for the default subscription, whose last multipart send
     * these tests check.
     */
    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefault().getSubscriptionId()));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getCompoundDrawables() lists left, top, right and bottom, so index 2 is the right drawable.
     * A radio counts as selected when that drawable was made from radio_selected.
     */
    private static boolean selected(Activity a, int id) {
        return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.radio_selected;
    }

    /**
     * Clicking the time view opens a TimePickerDialog. updateTime followed by the positive button
     * delivers h:m to the screen as if the user had picked it.
     */
    private static void pick(View time, int h, int m) {
        time.performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks the view and waits for a new dialog. */
    private static void clickForDialog(View v) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        v.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationTypeIsOneRadioGroupSavedAndReadBack() throws Exception {
        ToolsMainActivity tools = fromHome(R.id.toolsBtn, ToolsMainActivity.class);
        tools.findViewById(R.id.notification).performClick();
        // Ring is the choice shown when the section first opens.
        assertTrue(selected(tools, R.id.radioRing));
        tools.findViewById(R.id.radioSlient).performClick();
        assertTrue(selected(tools, R.id.radioSlient) && !selected(tools, R.id.radioRing));
        tools.findViewById(R.id.saveBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Saving and confirming closes the radio group. A new activity must then show Silent, read
        // back from the session.
        assertTrue(!tools.findViewById(R.id.layRadioGroup).isShown());
        ToolsMainActivity again = Robolectric.buildActivity(ToolsMainActivity.class).setup().get();
        assertTrue(selected(again, R.id.radioSlient));
        // Clicking Vibrate Only without saving leaves the stored type as Silent, so only the save
        // writes it.
        again.findViewById(R.id.radioVibrateOnly).performClick();
        assertEquals("Silent", new SessionManager(tools).getNotificationType());
    }

    @Test
    public void alertsAreFetchedEditedSavedAndReadBack() throws Exception {
        final ToolsMainActivity tools = fromHome(R.id.toolsBtn, ToolsMainActivity.class);
        final LinearLayout rows = (LinearLayout) tools.findViewById(R.id.layAlertsItems);
        tools.findViewById(R.id.alerts).performClick();
        // The four alert rows arrive after the click, so the test waits for them. Each row's tag
        // holds its alert type, such as overspeed for the first.
        waitFor(() -> rows.getChildCount() == 4);
        View speed = rows.getChildAt(0), ignition = rows.getChildAt(1);
        assertEquals("overspeed 08:00 18:00", speed.getTag() + " " + text(speed, R.id.startTime) + " " + text(speed, R.id.stopTime));
        // An unchecked alert hides its time fields, and checking it shows them.
        assertTrue(!ignition.findViewById(R.id.layTimes).isShown());
        ((CheckBox) ignition.findViewById(R.id.checkTextView)).setChecked(true);
        assertTrue(ignition.findViewById(R.id.layTimes).isShown());

        // A stop of 07:30, before the 08:00 start, is refused with that toast and 18:00 stays.
        // 20:30 is then accepted.
        pick(speed.findViewById(R.id.stopTime), 7, 30);
        assertEquals("Start time must be greater than stop time", ShadowToast.getTextOfLatestToast());
        assertEquals("18:00", text(speed, R.id.stopTime));
        pick(speed.findViewById(R.id.stopTime), 20, 30);
        // a start after its stop is not checked, and the server keeps it
        pick(speed.findViewById(R.id.startTime), 21, 0);
        pick(ignition.findViewById(R.id.startTime), 6, 5);
        tools.findViewById(R.id.saveAlerts).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tools.findViewById(R.id.alerts).performClick();
        waitFor(() -> rows.getChildCount() == 4);
        // After a reload the server returns what was saved: overspeed from 21:00 to 20:30, and
        // ignition checked with the picked 06:05 start and 23:59, a stop that was never picked
        // here.
        assertEquals("21:00 20:30", text(rows.getChildAt(0), R.id.startTime) + " " + text(rows.getChildAt(0), R.id.stopTime));
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.checkTextView)).isChecked());
        assertEquals("06:05 23:59", text(rows.getChildAt(1), R.id.startTime) + " " + text(rows.getChildAt(1), R.id.stopTime));
    }

    @Test
    public void oilCommandGoesBySmsOnlyWithTheLoginPassword() throws Exception {
        ToolsMainActivity tools = fromHome(R.id.toolsBtn, ToolsMainActivity.class);
        tools.findViewById(R.id.command).performClick();
        final Spinner devices = (Spinner) tools.findViewById(R.id.devicespin);
        // The device spinner fills only after the command section opens; this user has three
        // entries.
        waitFor(() -> devices.getAdapter() != null);
        assertEquals(3, devices.getAdapter().getCount());
        Spinner command = (Spinner) tools.findViewById(R.id.commandspin);
        command.setSelection(1);
        idle();
        devices.setSelection(2);
        EditText password = (EditText) tools.findViewById(R.id.edtPassword);
        tools.findViewById(R.id.sendCommand).performClick();
        // An empty password is refused first. demo12 differs from the demo123 stored at login, so
        // it is refused with "Wrong Password " (the trailing space is part of the message) and no
        // SMS goes out.
        assertEquals("Password empty", ShadowToast.getTextOfLatestToast());
        password.setText("demo12");
        tools.findViewById(R.id.sendCommand).performClick();
        assertEquals("Wrong Password ", ShadowToast.getTextOfLatestToast());
        assertNull(lastSms());

        password.setText("demo123");
        tools.findViewById(R.id.sendCommand).performClick();
        // The right password sends stopoil followed by the password to 5551003, the number of
        // device entry 2.
        assertEquals("5551003 stopoildemo123", lastSms().getDestinationAddress() + " " + String.join("", lastSms().getParts()));
        // ShadowAlertDialog tracks platform AlertDialogs, so the success dialog is one, unlike the
        // support-library save confirmations cast above.
        android.app.AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your command sent successfully", shadowOf(ok).getMessage().toString());
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, command.getSelectedItemPosition());
        assertTrue(!tools.findViewById(R.id.layPassword).isShown());
    }

    @Test
    public void refusedRequestsEndInTheErrorDialogAndStopWithTheScreen() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("1");
        // Both the device list and the alert types are refused, so the command and alert sections
        // must each end in a new dialog.
        server.refuse("get_assets");
        server.refuse("alert_type");
        final int threads = volleyThreads();
        ActivityController<ToolsMainActivity> controller = Robolectric.buildActivity(ToolsMainActivity.class).setup();
        final ToolsMainActivity tools = controller.get();
        clickForDialog(tools.findViewById(R.id.command));
        clickForDialog(tools.findViewById(R.id.alerts));
        // With those refusals lifted and only saving refused, the alert rows load. The save must
        // then bring up its own dialog and leave the progress bar hidden.
        server.reset();
        server.refuse("set_alert_type");
        tools.findViewById(R.id.alerts).performClick();
        tools.findViewById(R.id.alerts).performClick();
        waitFor(() -> ((LinearLayout) tools.findViewById(R.id.layAlertsItems)).getChildCount() == 4);
        clickForDialog(tools.findViewById(R.id.saveAlerts));
        assertEquals(View.GONE, tools.findViewById(R.id.progressBar).getVisibility());
        // Destroying the screen must bring the Volley thread count back to what it was before
        // setup.
        controller.destroy();
        waitFor(() -> volleyThreads() == threads);
    }

    @Test
    public void withNoDeviceToTextTheCommandAsksForOne() throws Exception {
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        // The password typed below matches this login's empty123, so the password check passes and
        // the missing device is what gets reported.
        s.storeLoginDetails("empty", "empty123");
        s.createLoginSession("2");
        final ToolsMainActivity tools = Robolectric.buildActivity(ToolsMainActivity.class).setup().get();
        tools.findViewById(R.id.command).performClick();
        waitFor(() -> ((Spinner) tools.findViewById(R.id.commandspin)).getAdapter() != null);
        ((Spinner) tools.findViewById(R.id.commandspin)).setSelection(1);
        idle();
        ((EditText) tools.findViewById(R.id.edtPassword)).setText("empty123");
        tools.findViewById(R.id.sendCommand).performClick();
        assertEquals("Please select device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setIconPostsTheTappedIconAndLaterAnswersShowIt() throws Exception {
        ToolsMainActivity tools = fromHome(R.id.toolsBtn, ToolsMainActivity.class);
        tools.findViewById(R.id.setIcons).performClick();
        // The set-icons button only queues an intent; SetIconActivity is built here from it.
        SetIconActivity icons = Robolectric.buildActivity(SetIconActivity.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        final Spinner devices = (Spinner) icons.findViewById(R.id.devicespin);
        final RecyclerView grid = (RecyclerView) icons.findViewById(R.id.iconrecycler);
        // Waiting for a view holder at position 4 makes sure the icon grid has bound at least five
        // items before one is tapped.
        waitFor(() -> devices.getAdapter() != null && grid.findViewHolderForAdapterPosition(4) != null);
        // As the dialog text confirms, device entry 3 is Van 2 and icon 2 is Bus.
        devices.setSelection(3);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageview).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("The icon of Van 2 is now Bus", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // Reads page 2 of get_assets straight from the server by URL. The \A delimiter makes
        // Scanner return the whole body as one token.
        String page2 = new Scanner(new URL(server.baseUrl() + "index.php/api/get_assets?user_id=1&page=2").openStream(), "UTF-8").useDelimiter("\\A").next();
        JSONObject van2 = new JSONObject(page2).getJSONArray("groups").getJSONObject(0).getJSONObject("assets_list").getJSONArray("assets").getJSONObject(0);
        // Van 2, the first asset of page 2's first group, now carries the bus image URL under
        // list_icon, so later answers show the new icon.
        assertEquals("Van 2 " + server.baseUrl() + "images/bus.png", van2.getString("assets_name") + " " + van2.getString("list_icon"));
    }
}
