/*
 * Builds the server endpoint URLs once, at class initialization, by appending fixed paths to a
 * base address. The "evotrack.api" system property can override that base, but only if it is set
 * before this class is first used.
 */
package fendarex.evo.helper;

public class ApiHelper {
    /**
     * The base must end with "/" because each path is appended directly: a base ending "evotrack/"
     * plus "index.php/api/login" gives "evotrack/index.php/api/login".
     */
    private static String BASE_URL = System.getProperty("evotrack.api", "http://203.0.113.10/evotrack/");
    public static String CLEAR_EVENTS = BASE_URL + "index.php/api/clear_all_events";
    public static String FETCH_EVENTS = BASE_URL + "index.php/api/events";
    public static String FETCH_HISTORY = BASE_URL + "index.php/api/all_points_all";
    public static String FETCH_ASSETS = BASE_URL + "index.php/api/get_assets";
    public static String UPDATE_ASSETS_SELECTION = BASE_URL + "index.php/api/update_assets_selection";
    public static String LOGIN = BASE_URL + "index.php/api/login";
    public static String FETCH_ALL_ASSETS_LOCATION = BASE_URL + "index.php/api/last_point_all";
    public static String FETCH_ICONS = BASE_URL + "index.php/api/get_assests_category";
    public static String FETCH_ASSET_LAST_POINT = BASE_URL + "index.php/api/last_point";
    public static String UPDATE_ICON = BASE_URL + "index.php/api/set_assets_category";
    public static String ALERT_TYPES = BASE_URL + "index.php/api/alert_type";
    public static String SAVE_ALERT = BASE_URL + "index.php/api/set_alert_type";
    public static String CHANGE_PASSWORD = BASE_URL + "index.php/api/ChangePassword";
    public static String SEND_SUPPORT = BASE_URL + "index.php/api/support_send";

}
