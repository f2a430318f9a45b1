/*
 * Plain data holder for one logged event: position, speed, status, message, address, image and
 * asset name, all as strings.
 */
package fendarex.evo.helper;

public class EventLogHelper {
    public String lat;
    public String lng;
    public String did;
    public String date;
    public String msg;
    public String status;
    public String spd;
    public String addresss;
    public String image;
    public String assetName;
    public String eid;
}
