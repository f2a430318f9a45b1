/*
 * Turns incoming Firebase Cloud Messaging messages into one tap-to-open notification, but only for
 * signed-in users. onMessageReceived checks the login state through SessionManager and builds a
 * text from either the notification payload or the data payload. It then passes that text to
 * sendNotification, which reads the user's stored alert style and posts a notification that opens
 * EventsActivity.
 */
package fendarex.evo.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fendarex.evo.events.EventsActivity;
import fendarex.evo.evotrack.R;
import fendarex.evo.helper.APPPreference;

import utility.SessionManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    APPPreference appPreference;
    Intent intent;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom()+"->"+remoteMessage.getMessageType());
        SessionManager sessionManager=new SessionManager(this);
        // Messages that arrive while the user is signed out are dropped without any notification.
        if(sessionManager.isLoggedIn()) {

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d("TAG", "onMessageReceived: "+remoteMessage.toString());
                sendNotification("From: " + remoteMessage.getFrom() + "\n" + "Notification Message Body: " + remoteMessage.getNotification().getBody());
            } else if (remoteMessage.getData().size() > 0) {
                Log.d("TAG", "onMessageReceived: "+remoteMessage.getData().toString());

                // Values are joined in the map's iteration order and the keys are discarded, each
                // value followed by a newline; values "Overspeed" and "Truck 4" give
                // "Overspeed\nTruck 4\n".
                Object[] obj = remoteMessage.getData().values().toArray();
                String msg="";
                for (int i =0; i<obj.length;i++){
                    msg+=obj[i]+"\n";
                }

                sendNotification(msg);
            }
        }

    }
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        return R.mipmap.ic_launcher;
    }
    private void sendNotification(String messageBody) {
        appPreference=new APPPreference(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // The extra lets EventsActivity tell it was opened from a notification; CLEAR_TOP removes
        // activities stacked above an existing EventsActivity instead of adding another copy.
        intent = new Intent(this,EventsActivity.class);
        intent.putExtra("from_notification",true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes this pending intent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,PendingIntent.FLAG_ONE_SHOT);

        SessionManager sessionManager=new SessionManager(this);

        String notification=sessionManager.getNotificationType();


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)

                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle());
        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder));




        // The stored type selects sound, vibration or both; any other value posts a silent
        // notification.
        if(notification.equals(SessionManager.NOTIFICATION_TYPE.RING)){
            notificationBuilder.setSound(defaultSoundUri);
        }
        else if(notification.equals(SessionManager.NOTIFICATION_TYPE.VIBRATE_ONLY)){
            // Android reads the pattern as a delay followed by alternating on and off times in
            // milliseconds: wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s.
            notificationBuilder.setVibrate(new long[] { 1000, 1000, 1000,1000, 1000 });
        }
        else if(notification.equals(SessionManager.NOTIFICATION_TYPE.VIBRATE_RING)){
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setVibrate(new long[] { 1000, 1000, 1000,1000, 1000 });
        }

        // The fixed ID means each new message replaces the previous notification rather than
        // stacking beside it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
