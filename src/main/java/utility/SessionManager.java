/*
 * Keeps the login session, the driver details and the last selected tracking point in one private
 * SharedPreferences file, through a single editor created in the constructor. Each setter puts its
 * values and calls commit, which writes synchronously, so the data is on disk when the call
 * returns. Getters fall back to defaults (null, an empty string, "0" or Ring) for keys never
 * stored. checkLogin picks the login or home screen from the IsLoggedIn flag, which
 * createLoginSession sets and logoutUser clears along with every other key.
 */
package utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import fendarex.evo.evotrack.HomeActivity;
import fendarex.evo.evotrack.LoginActivity;

import java.util.HashMap;

/**
 * Any setter's commit also writes any puts still pending on the shared editor, because all setters
 * use the same editor field.
 */
public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    int PRIVATE_MODE = 0;
    public static final String PREF_NAME = "AndroidHivePref";
    public static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_DRIVER_NAME = "driverName";
    public static final String KEY_DRIVER_IMAGE = "driverImage";
    public static final String KEY_DRIVER_MOBILE = "driverMobile";
    public static final String KEY_ALLPOINT_ADDRESS = "allpointaddress";
    public static final String KEY_ALLPOINT_DATE = "allpointdate";
    public static final String KEY_ALLPOINT_LONGI = "allpointlongi";
    public static final String KEY_ALLPOINT_LATI = "allpointLATI";
    public static final String KEY_ALLPOINT_STATUS = "allpointstatus";
    public static final String KEY_ALLPOINT_speed = "allpointspeed";
    public static final String KEY_ALLPOINT_ASSETDID = "allpointassetsid";
    public static final String KEY_ALLPOINT_DEVICEID = "allpointdeviceid";
    public static final String USER_NAME = "username";
    public static final String PASSWORD = "password";
    public static final String KEY_DEVICE_COUNT = "device_count";

    public static final String KEY_JSON_ALLPOINT = "jsonallpoint";

    /**
     * Android caches SharedPreferences per file name within a process, so every SessionManager
     * instance sees values committed through the others.
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void storeNotificationType(String notification_type) {
        editor.putString("notification", notification_type);
        editor.commit();
    }

    public String getNotificationType() {
        // Returns Ring until a type has been stored, and again after logoutUser clears the file.
        return pref.getString("notification", NOTIFICATION_TYPE.RING);
    }

    /**
     * All eight point fields go into one commit, so readers see either the previous point or the
     * new one, never a mix of the two.
     */
    public void setdetails(String date, String assets_id, String lati, String longi, String device_id, String speed, String address, String status) {
        editor.putString(KEY_ALLPOINT_DATE, date);
        editor.putString(KEY_ALLPOINT_ASSETDID, assets_id);
        editor.putString(KEY_ALLPOINT_LATI, lati);
        editor.putString(KEY_ALLPOINT_LONGI, longi);
        editor.putString(KEY_ALLPOINT_DEVICEID, device_id);
        editor.putString(KEY_ALLPOINT_speed, speed);
        editor.putString(KEY_ALLPOINT_ADDRESS, address);
        editor.putString(KEY_ALLPOINT_STATUS, status);
        editor.commit();
    }

    public void setDriver(String driverName, String driverImage, String driverMobile) {
        editor.putString(KEY_DRIVER_NAME, driverName);
        editor.putString(KEY_DRIVER_IMAGE, driverImage);
        editor.putString(KEY_DRIVER_MOBILE, driverMobile);
        editor.commit();
    }

    /**
     * Builds a new map on each call that also includes the driver fields. A key never stored is
     * present with a null value, not left out of the map.
     */
    public HashMap<String, String> getdetalisallpoint() {
        HashMap<String, String> createlogin = new HashMap<>();
        createlogin.put(KEY_ALLPOINT_DATE, pref.getString(KEY_ALLPOINT_DATE, null));
        createlogin.put(KEY_ALLPOINT_LATI, pref.getString(KEY_ALLPOINT_LATI, null));
        createlogin.put(KEY_ALLPOINT_LONGI, pref.getString(KEY_ALLPOINT_LONGI, null));
        createlogin.put(KEY_ALLPOINT_speed, pref.getString(KEY_ALLPOINT_speed, null));
        createlogin.put(KEY_ALLPOINT_ADDRESS, pref.getString(KEY_ALLPOINT_ADDRESS, null));
        createlogin.put(KEY_ALLPOINT_STATUS, pref.getString(KEY_ALLPOINT_STATUS, null));

        createlogin.put(KEY_ALLPOINT_ASSETDID, pref.getString(KEY_ALLPOINT_ASSETDID, null));
        createlogin.put(KEY_ALLPOINT_DEVICEID, pref.getString(KEY_ALLPOINT_DEVICEID, null));

        createlogin.put(KEY_DRIVER_NAME, pref.getString(KEY_DRIVER_NAME, null));
        createlogin.put(KEY_DRIVER_IMAGE, pref.getString(KEY_DRIVER_IMAGE, null));
        createlogin.put(KEY_DRIVER_MOBILE, pref.getString(KEY_DRIVER_MOBILE, null));

        return createlogin;
    }


    public void setjsonresponse(String jsonallpoint) {
        editor.putString(KEY_JSON_ALLPOINT, jsonallpoint);
        editor.commit();
    }

    /**
     * Wraps the single stored JSON string in a one-entry map under KEY_JSON_ALLPOINT, with null as
     * its value if nothing was stored.
     */
    public HashMap<String, String> getjsonallpoint() {
        HashMap<String, String> createlogin = new HashMap<>();
        createlogin.put(KEY_JSON_ALLPOINT, pref.getString(KEY_JSON_ALLPOINT, null));
        return createlogin;
    }


    public void storeLoginDetails(String username, String password) {
        editor.putString(USER_NAME, username);
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    public String getUserName() {
        return pref.getString(USER_NAME, "");
    }

    public String getPassword() {
        return pref.getString(PASSWORD, "");
    }

    public void createLoginSession(String userid) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_USER_ID, userid);
        editor.commit();
    }

    /**
     * The count is stored as text, and "0" is returned until setDeviceCount has run.
     */
    public String getDeviceCount() {
        return pref.getString(KEY_DEVICE_COUNT, "0");
    }

    public void setDeviceCount(String count) {
        editor.putString(KEY_DEVICE_COUNT, count);
        editor.commit();
    }

    public HashMap<String, String> getcreatelogin() {
        HashMap<String, String> createlogin = new HashMap<>();
        createlogin.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));


        return createlogin;
    }


    public String getUserId() {
        return pref.getString(KEY_USER_ID, null);

    }

    /**
     * Neither branch finishes the calling screen. NEW_TASK lets this work when _context is an
     * application context, which cannot start an activity without that flag.
     */
    public void checkLogin() {
        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context.startActivity(i);
        } else {
            // user is logged in redirect him to Home Activity
            Intent i = new Intent(_context, HomeActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting Home Activity
            _context.startActivity(i);
        }
    }

    /**
     * clear removes every key in the file: the login flag and credentials, and also the tracking
     * point, driver details, device count and notification type. After the commit, every getter
     * returns its default.
     */
    public void logoutUser() {
        // Clearing all user data from Shared Preferences
        editor.clear();
        editor.commit();

    }

    public boolean isLoggedIn() {

        // Returns false until createLoginSession has committed, and again after logoutUser.
        return pref.getBoolean(IS_LOGIN, false);

    }

    /**
     * These are the exact strings that storeNotificationType saves and getNotificationType
     * returns. RING is the default.
     */
    public interface NOTIFICATION_TYPE {
        String RING = "Ring";
        String SILENT = "Silent";
        String VIBRATE_ONLY = "Vibrate Only";
        String VIBRATE_RING = "Vibrate and Ring";
    }
}
