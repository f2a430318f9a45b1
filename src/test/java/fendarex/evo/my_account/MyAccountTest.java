/*
 * Tests the change-password screen and the support screen, opened from home through
 * ToolsTest.fromHome. Input errors are checked locally and reported as plain toasts, read by
 * change(). The server's answers arrive later as a CustomToast dialog, read by answer(). A
 * successful change must update the password stored in SessionManager, which the splash screen's
 * auto-login then uses to reach home.
 */
package fendarex.evo.my_account;

import static fendarex.evo.tools.ToolsTest.fromHome;
import static fendarex.evo.tools.ToolsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fendarex.evo.AppTest;
import fendarex.evo.evotrack.HomeActivity;
import fendarex.evo.evotrack.R;
import fendarex.evo.evotrack.SplashActivity;
import fendarex.evo.googlemap.CustomToast;
import fendarex.evo.support.SupportActivity;
import utility.SessionManager;

/** My account (ChangePassword, the stored password the next auto-login uses) and support: both answer in CustomToast. */
public class MyAccountTest extends AppTest {

    /**
     * Fills the three password fields, submits, and returns the latest plain toast, which is where
     * the local checks report.
     */
    private static String change(Activity account, String current, String next, String confirm) {
        ((EditText) account.findViewById(R.id.currentPasswordEt)).setText(current);
        ((EditText) account.findViewById(R.id.newPasswordEt)).setText(next);
        ((EditText) account.findViewById(R.id.confirmPasswordEt)).setText(confirm);
        account.findViewById(R.id.changeBtn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String answer() throws Exception {
        // The server's answer comes back asynchronously, so the helper waits until the newest
        // dialog is a CustomToast before reading its text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomToast);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toastText)).getText().toString();
    }

    @Test
    public void changedPasswordIsStoredAndUsedByTheNextAutoLogin() throws Exception {
        MyAccountActivity account = fromHome(R.id.myaBtn, MyAccountActivity.class);
        assertEquals("demo", ((TextView) account.findViewById(R.id.usernameTv)).getText().toString());
        change(account, "demo123", "fresh1", "fresh1");
        assertEquals("Password changed successfully", answer());
        assertEquals("fresh1", new SessionManager(account).getPassword());
        // A new splash screen logs in with the stored password; reaching home shows that the new
        // password was both saved and accepted.
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrIncompleteChangesLeaveTheStoredPassword() throws Exception {
        MyAccountActivity account = fromHome(R.id.myaBtn, MyAccountActivity.class);
        // Three inputs are rejected in turn: an empty current password, an empty confirmation, and
        // a confirmation that differs from the new password.
        assertEquals("Please enter current password", change(account, "", "fresh1", "fresh1"));
        assertEquals("Please confirm new password", change(account, "demo123", "fresh1", ""));
        assertEquals("Password does not match", change(account, "demo123", "fresh1", "fresh2"));
        // Time and an idle main looper let any request finish. No dialog then shows that none of
        // the three rejected inputs reached the server.
        Thread.sleep(300);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Passes the local checks, so the server decides, and it refuses the wrong current
        // password.
        change(account, "wrong", "fresh1", "fresh1");
        assertEquals("The current password is wrong", answer());
        assertEquals("demo123", new SessionManager(account).getPassword());
    }

    @Test
    public void supportMessageIsPostedAndTheAnswerShown() throws Exception {
        SupportActivity support = fromHome(R.id.suportBtn, SupportActivity.class);
        EditText message = (EditText) support.findViewById(R.id.messageEt);
        // A message of only spaces counts as empty and is refused before sending.
        message.setText("   ");
        support.findViewById(R.id.sendBtn).performClick();
        assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast());
        message.setText("Truck 1 shows no position");
        support.findViewById(R.id.sendBtn).performClick();
        // The server's reply, including its ticket number, is shown in the dialog.
        assertEquals("Thank you, your message was sent (ticket 1)", answer());
        support.findViewById(R.id.btnBack).performClick();
        assertTrue(support.isFinishing());
    }
}
