/*
 * Tests the set-up screen reached from Home. The command chosen in the spinner decides which
 * fields validate() demands, a valid form is texted to the chosen device through SmsManager, and
 * the success dialog resets the form. open, choose, type and send are the steps each test chains,
 * and send returns the newest toast, where validation messages show. Two tests build the screen
 * directly with their own session: one with get_assets refused, one as user "2".
 */
package fendarex.evo.setup;

import static fendarex.evo.tools.ToolsTest.fromHome;
import static fendarex.evo.tools.ToolsTest.idle;
import static fendarex.evo.tools.ToolsTest.lastSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fendarex.evo.AppTest;
import fendarex.evo.evotrack.R;
import utility.SessionManager;

/** Set-up: Home's set-up button, the SMS of a command, the form reset, and validate(). */
public class SetUpTest extends AppTest {

    /**
     * Goes through ToolsTest.fromHome, which also logs in and clears the last SMS. The device
     * spinner's adapter may be set after setup, so the test waits for it; user "1" gets three
     * entries.
     */
    private static SetUpActivity open() throws Exception {
        final SetUpActivity setUp = fromHome(R.id.setupBtn, SetUpActivity.class);
        final Spinner devices = (Spinner) setUp.findViewById(R.id.devicespin);
        waitFor(() -> devices.getAdapter() != null);
        assertEquals(3, devices.getAdapter().getCount());
        return setUp;
    }

    /**
     * idle() runs the main looper's pending work, so the screen reacts to the new selection,
     * showing that command's fields, before the next step.
     */
    private static void choose(SetUpActivity setUp, int command) {
        ((Spinner) setUp.findViewById(R.id.commandspin)).setSelection(command);
        idle();
    }

    private static void type(SetUpActivity setUp, int field, String text) {
        ((EditText) setUp.findViewById(field)).setText(text);
    }

    /**
     * Returns the latest toast's text, which is where a failed validation shows its message; it is
     * null if no toast has been shown.
     */
    private static String send(SetUpActivity setUp) {
        setUp.findViewById(R.id.sendCommand).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void commandSendsItsSmsAndTheSuccessDialogResetsTheForm() throws Exception {
        SetUpActivity setUp = open();
        // Command 4 needs the password and an authorized number. The SMS goes to 5551001 with the
        // body admin123456 5551234: the prefix admin, the password, a space, then the number.
        choose(setUp, 4);
        type(setUp, R.id.edtPassword, "123456");
        type(setUp, R.id.edtAuthorizeNumber, "5551234");
        send(setUp);
        assertEquals("5551001 admin123456 5551234", lastSms().getDestinationAddress() + " " + String.join("", lastSms().getParts()));

        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your command sent successfully", shadowOf(ok).getMessage().toString());
        // Pressing OK must put the command spinner back to position 0, hide the password field and
        // empty it.
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ((Spinner) setUp.findViewById(R.id.commandspin)).getSelectedItemPosition());
        assertTrue(!setUp.findViewById(R.id.layPassword).isShown());
        assertEquals("", ((EditText) setUp.findViewById(R.id.edtPassword)).getText().toString());
    }

    @Test
    public void validateToastsTheFirstEmptyFieldOfTheChosenCommand() throws Exception {
        SetUpActivity setUp = open();
        // Messages follow the chosen command's field order. With no command chosen, the command is
        // asked for; command 20 checks the password, then the APN user name.
        assertEquals("Please select your command", send(setUp));
        choose(setUp, 20);
        assertEquals("Password empty", send(setUp));
        type(setUp, R.id.edtPassword, "123456");
        assertEquals("Apn's user name empty", send(setUp));

        // Command 6 keeps the password typed above, so the interval is its first empty field.
        choose(setUp, 6);
        assertEquals("Interval (in sec) empty", send(setUp));
        choose(setUp, 1);
        type(setUp, R.id.edtPassword, "123456");
        // None of the failed sends texted anything, because fromHome cleared the last SMS.
        assertNull(lastSms());
        send(setUp);
        assertEquals("begin123456", String.join("", lastSms().getParts()));
    }

    @Test
    public void refusedAssetListEndsInTheErrorDialogAndStopsWithTheScreen() throws Exception {
        // The session is set by hand rather than through fromHome, so Home is skipped and no SMS
        // service is registered.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("1");
        server.refuse("get_assets");
        final int threads = volleyThreads();
        ActivityController<SetUpActivity> controller = Robolectric.buildActivity(SetUpActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        controller.destroy();
        waitFor(() -> volleyThreads() == threads);
    }

    @Test
    public void withNoDeviceToTextACommandAsksForOne() throws Exception {
        // User "2" has no device to list, so only the command spinner's adapter is awaited. With
        // the password filled in, the missing device is the first failure.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("2");
        final SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        waitFor(() -> ((Spinner) setUp.findViewById(R.id.commandspin)).getAdapter() != null);
        choose(setUp, 1);
        type(setUp, R.id.edtPassword, "123456");
        assertEquals("Please select device", send(setUp));
    }
}
