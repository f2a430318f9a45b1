/*
 * Status strings that asset status text is compared against with equals, each paired with a
 * "#RRGGBB" colour code that Color.parseColor accepts.
 */
package fendarex.evo.helper;

public interface ObjectStatusHelper {

    public static final String Running="Running";

    public static final String OutOfNetwork="Out of network";


    public static final String Parked="Parked";
    public static final String Trolling="Trolling";
    public static final String Idle="Idle";
    /**
     * Panic has a colour here, but AssetListAdapter's status lookup does not map it and shows
     * black instead.
     */
    public static final String Panic="Panic";

    public static final String Idle_Color="#FFFF00";
    public static final String OutOfNetwork_Color="#FFA500";
    public static final String Panic_Color="#FF0000";
    public static final String Parked_Color="#0000FF";
    public static final String Running_Color="#009933";
    public static final String Trolling_Color="#800080";

}
