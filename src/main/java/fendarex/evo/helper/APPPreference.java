/*
 * Persists small user settings as key-value pairs in two private SharedPreferences files:
 * "checkbox" holds one flag and "Settings" holds everything else. Every getter reopens its file
 * and returns a default when the key is absent: an empty string for text or 0 for numbers. Every
 * setter writes one key with commit, which blocks until the value is on disk. Instances keep only
 * the context, so any number of them read and write the same shared values.
 */
package fendarex.evo.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class APPPreference {

    private Context context;

    public APPPreference(Context context) {

        this.context = context;
    }

    public String getcheckboxstate(){
        // Mode 0 is private mode, so only this app can read the file. The flag is kept as a
        // string, and "false" is returned until something is saved.
        SharedPreferences pref = context.getSharedPreferences("checkbox", 0);
        return pref.getString("isCheck", "false");
    }

    /**
     * The parameter is the new flag value as text, not an ID, and it overwrites whatever was
     * stored before.
     */
    public void setcheckboxstate(String id){
        SharedPreferences pref = context.getSharedPreferences("checkbox", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("isCheck",id);
        editor.commit();

    }

    public String getusename(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        // Uses key "user", which is separate from the "uname" key behind getusername and
        // saveusername, so the two names never share a value.
        return pref.getString("user", "");
    }

    public void saveusename(String id){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("user",id);
        editor.commit();

    }




    /**
     * topcount and count are independent counters, and both read 0 until they are first saved.
     */
    public int gettopcount(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getInt("topcount", 0);
    }

    /**
     * Overwrites rather than adds, so a caller that wants to increment must read with gettopcount
     * first and save the sum: a stored 4 plus 1 saves 5.
     */
    public void savetopcount(int count){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putInt("topcount",count);
        editor.commit();

    }


    public int getcount(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getInt("count", 0);
    }

    public void savecount(int count){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putInt("count",count);
        editor.commit();

    }



    /**
     * "id1" holds a single ID string; saving another replaces it, and "" is returned before any
     * save.
     */
    public String getid1(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("id1", "");
    }

    public void saveid1(String id){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("id1",id);
        editor.commit();

    }

    /**
     * The getter and the saver differ in name, but both use the key "grpname".
     */
    public String getgroupname(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("grpname", "");
    }

    public void savegrpname(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("grpname",pass);
        editor.commit();

    }


    /**
     * Speed is kept as text rather than a number, and an empty string means nothing has been saved
     * yet.
     */
    public String getspeed(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("speed", "");
    }

    public void savespeed(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("speed",pass);
        editor.commit();

    }


    /**
     * Latitude is stored as text under "lat1", while its longitude partner lives under the key
     * "lng" through getlan1 and savelan1.
     */
    public String getlat1(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("lat1", "");
    }

    public void savelat1(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("lat1",pass);
        editor.commit();

    }

    public String getaddr(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("addr", "");
    }

    public void saveaddr(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("addr",pass);
        editor.commit();

    }

    /**
     * Panic is kept as text under "panic"; AssetListAdapter treats an asset as panicking only when
     * the asset's own panic field is exactly "1".
     */
    public String getpanic(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("panic", "");
    }

    public void savepanic(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("panic",pass);
        editor.commit();

    }

    public String getusername(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("uname", "");
    }

    public void saveusername(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("uname",pass);
        editor.commit();

    }

    public String getuseremail(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("email", "");
    }

    public void saveuseremail(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("email",pass);
        editor.commit();

    }

    public String getlan1(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("lng", "");
    }

    public void savelan1(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("lng",pass);
        editor.commit();

    }
    /**
     * Asset name, event ID, date and alert live under the short keys "aname", "eid", "date" and
     * "alert". Each new value replaces the last, so only one asset's or event's details are kept
     * at a time.
     */
    public String getassetname(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("aname", "");
    }

    public void saveassetname(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("aname",pass);
        editor.commit();

    }
    /**
     * saveventid writes this same "eid" key despite its different spelling.
     */
    public String geteventid(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("eid", "");
    }

    public void saveventid(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("eid",pass);
        editor.commit();

    }
    public String getdate(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("date", "");
    }

    public void savedate(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("date",pass);
        editor.commit();

    }
    public String getalert(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("alert", "");
    }

    public void savealert(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("alert",pass);
        editor.commit();

    }
    /**
     * The value is kept exactly as passed, under key "pass", and an empty string comes back when
     * none has been saved.
     */
    public String getpass(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("pass", "");
    }

    public void savepass(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("pass",pass);
        editor.commit();

    }


    /**
     * The key is "imge"; getassetimg uses a separate "assetimg" key, so the user image and the
     * asset image never overwrite each other.
     */
    public String getimg(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("imge", "");
    }

    public void saveimg(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("imge",pass);
        editor.commit();

    }
    public String getassetimg(){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        return pref.getString("assetimg", "");
    }

    public void saveassetimg(String pass){
        SharedPreferences pref = context.getSharedPreferences("Settings", 0);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("assetimg",pass);
        editor.commit();

    }

}
