/*
 * Drives the sign-in flow end to end under Robolectric: SplashActivity, LoginActivity,
 * HomeActivity and its logout dialog, all against the test server that AppTest provides. Helpers
 * build an activity with setup(), act on it, then read what Robolectric's shadows recorded, such
 * as the next started activity, the latest toast or the latest dialog. Login state lives in
 * SessionManager's storage, so a test writes it before building Splash or Home and reads it back
 * afterwards. Tests that point ApiHelper.LOGIN elsewhere put the old value back in a finally
 * block, because the field is static and shared by every test.
 */
package fendarex.evo.evotrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fendarex.evo.AppTest;
import fendarex.evo.helper.ApiHelper;
import utility.SessionManager;

/** Splash auto-login, LoginActivity, Home's buttons and logout. */
public class LoginTest extends AppTest {

    /**
     * Waits for a started activity because network replies arrive later. The peek leaves the
     * recorded intent in place, and the get on the next line removes it, so a second call sees the
     * next screen rather than this one.
     */
    private static String nextScreen(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * setup() runs the activity through to resumed, so its views exist before the fields are
     * filled. The click starts the request, and the caller inspects the returned activity for
     * toasts, dialogs and started screens.
     */
    private static LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEt)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    /**
     * A new SplashActivity decides from the stored session where to go, and the result is the
     * class name of that screen.
     */
    private static String splash() throws Exception {
        return nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /**
     * The click only posts the dialog's handling to the main looper; idling runs it, so the
     * session change and the finish are visible to the next assertion.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Port 0 makes the system pick a free port, and closing the socket leaves that port unbound. A
     * connection to it is then refused, so the app sees a network error rather than a reply.
     */
    private static String unreachableLogin() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/evotrack/index.php/api/login";
    }

    @Test
    public void splashWithoutStoredUserOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), splash());
    }

    @Test
    public void loginStoresCredentialsThatSplashLogsInWithAgain() throws Exception {
        LoginActivity login = login("demo", "demo123");
        assertEquals(HomeActivity.class.getName(), nextScreen(login));
        SessionManager session = new SessionManager(login);
        assertEquals("1", session.getUserId());
        assertEquals("4", session.getDeviceCount());
        // Zeroing the count here means the later assertion of "4" proves that Splash's own login
        // wrote the count from the reply again.
        session.setDeviceCount("0");
        assertEquals(HomeActivity.class.getName(), splash());
        assertEquals("4", session.getDeviceCount());
    }

    @Test
    public void splashWithRejectedCredentialsShowsMsgAndOpensLogin() throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // These are stored credentials that the server turns down, with a user id set as if a
        // session were already open.
        session.storeLoginDetails("demo", "old-password");
        session.createLoginSession("1");
        assertEquals(LoginActivity.class.getName(), splash());
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashOpensHomeOnNetworkErrorOrAReplyWithoutResult() throws Exception {
        // Only a user id is stored here, with no user name or password.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("1");
        String login = ApiHelper.LOGIN;
        try {
            // Two cases run in turn: a refused connection, and a reply from the test server that
            // carries no login result. Both must still reach Home.
            for (String url : new String[]{unreachableLogin(), server.directionsUrl() + "json"}) {
                ApiHelper.LOGIN = url;
                assertEquals(HomeActivity.class.getName(), splash());
            }
        } finally {
            ApiHelper.LOGIN = login;
        }
    }

    @Test
    public void loginWithEmptyFieldSendsNothing() throws Exception {
        // An empty user name is caught first. The second login uses a password of one space, which
        // the test expects to count as empty as well.
        LoginActivity login = login("", "demo123");
        assertEquals("Please enter username", ShadowToast.getTextOfLatestToast());
        login = login("demo", " ");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        // Only the second activity is checked: no progress bar is shown and no screen is started,
        // so nothing was sent.
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWithWrongPasswordShowsMsgAndStoresNothing() throws Exception {
        final LoginActivity login = login("demo", "wrong");
        // The reply arrives asynchronously, so the test waits for the toast instead of reading it
        // at once.
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty stored user name shows that the failed attempt saved no credentials.
        assertEquals("", new SessionManager(login).getUserName());
    }

    @Test
    public void loginNetworkErrorShowsInformationDialog() throws Exception {
        String url = ApiHelper.LOGIN;
        ApiHelper.LOGIN = unreachableLogin();
        try {
            // The URL only has to be swapped until the dialog exists; the assertions after the
            // finally block just read that dialog.
            login("demo", "demo123");
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            ApiHelper.LOGIN = url;
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // R.id.alertTitle is the title view inside the support-library AlertDialog layout.
        assertEquals("Information", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Please check your internet connection",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // buttons[i] must open screens[i], so the two arrays have to stay in the same order.
        int[] buttons = {R.id.objectsBtn, R.id.eventsBtn, R.id.historyBtn, R.id.fuelBtn, R.id.toolsBtn,
                R.id.myaBtn, R.id.suportBtn, R.id.setupBtn, R.id.mapBtn};
        Class<?>[] screens = {fendarex.evo.object.ObjectActivity.class, fendarex.evo.events.EventsActivity.class,
                fendarex.evo.history.HistoryActivity.class, fendarex.evo.fuel.FuelActivity.class,
                fendarex.evo.tools.ToolsMainActivity.class, fendarex.evo.my_account.MyAccountActivity.class,
                fendarex.evo.support.SupportActivity.class, fendarex.evo.setup.SetUpActivity.class,
                fendarex.evo.googlemap.GooglemapActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // resolveActivity returns non-null only when the manifest declares the target, so this
            // catches an intent to an unregistered screen. The class name serves as the failure
            // message.
            assertTrue(screens[i].getName(), home.getPackageManager().resolveActivity(intent, 0) != null);
        }
    }

    @Test
    public void logoutAsksThenClearsSessionAndOpensLogin() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SessionManager session = new SessionManager(home);
        session.storeLoginDetails("demo", "demo123");
        session.createLoginSession("1");
        home.findViewById(R.id.logoutBtn).performClick();
        // Declining first shows that the session survives a cancel. The second round accepts and
        // clears it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(session.isLoggedIn());
        home.findViewById(R.id.logoutBtn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(session.isLoggedIn());
        // After logout the user id reads null, while the user name reads as an empty string.
        assertNull(session.getUserId());
        assertEquals("", session.getUserName());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextScreen(home));
    }
}
