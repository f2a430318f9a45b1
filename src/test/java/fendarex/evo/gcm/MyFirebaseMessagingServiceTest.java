/*
 * Feeds messages straight into MyFirebaseMessagingService.onMessageReceived and inspects what the
 * NotificationManager shadow recorded. A notification appears only when a session is logged in,
 * and the stored notification type chooses its sound and vibration. Tapping it opens
 * EventsActivity flagged as coming from a notification.
 */
package fendarex.evo.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import fendarex.evo.AppTest;
import fendarex.evo.events.EventsActivity;
import fendarex.evo.evotrack.R;
import utility.SessionManager;

public class MyFirebaseMessagingServiceTest extends AppTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own SessionManager on the
     * Robolectric application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(app);

    private List<Notification> receive(RemoteMessage message) {
        // A fresh service is created for each message. The returned list holds every notification
        // posted so far in the test, not only the one from this call.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        return manager.getAllNotifications();
    }

    private void logIn() {
        session.storeLoginDetails("demo", "demo123");
        session.createLoginSession("1");
        // The device count is set here as a completed login would leave it.
        session.setDeviceCount("4");
    }

    @Test
    public void messageBecomesNotificationThatOpensEvents() throws Exception {
        logIn();
        List<Notification> shown = receive(new RemoteMessage("fcm", "Van 2 drove at 82 km/h", null));
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Van 2 drove at 82 km/h"));
        // With no notification type stored, the default notification sound is used and no
        // vibration pattern is set.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        assertNull(n.vibrate);

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EventsActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("from_notification", false));
        // Opening Events with the tap's own intent loads its list; the five rows are the events in
        // the test data.
        final EventsActivity events = Robolectric.buildActivity(EventsActivity.class, tap).setup().get();
        waitFor(() -> ((RecyclerView) events.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 5);
    }

    @Test
    public void loggedOutShowsNothing() {
        // With no session stored, the message is dropped and nothing is posted.
        assertEquals(0, receive(new RemoteMessage("fcm", "Panic", null)).size());
    }

    @Test
    public void eachNotificationTypeSetsSoundOrVibration() {
        logIn();
        String[] types = {SessionManager.NOTIFICATION_TYPE.RING, SessionManager.NOTIFICATION_TYPE.VIBRATE_ONLY,
                SessionManager.NOTIFICATION_TYPE.VIBRATE_RING, SessionManager.NOTIFICATION_TYPE.SILENT};
        // Each row holds the expected sound and vibration for the type at the same index in types.
        boolean[][] soundVibrate = {{true, false}, {false, true}, {true, true}, {false, false}};
        // A LinkedHashMap keeps the title before the asset, which matches the expected text of the
        // title and the asset, each followed by a newline.
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("title", "Panic");
        data.put("asset", "Van 1");
        for (int i = 0; i < types.length; i++) {
            session.storeNotificationType(types[i]);
            List<Notification> shown = receive(new RemoteMessage("fcm", null, data));
            // The list grows with every message, so its last entry is the one this pass posted.
            Notification n = shown.get(shown.size() - 1);
            // The type is the failure message, so a failure names the row that broke.
            assertEquals(types[i], "Panic\nVan 1\n", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(types[i], soundVibrate[i][0], n.sound != null);
            assertEquals(types[i], soundVibrate[i][1], n.vibrate != null);
        }
    }
}
