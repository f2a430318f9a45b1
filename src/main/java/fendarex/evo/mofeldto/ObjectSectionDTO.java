/*
 * Pairs a group name with the list of ObjectDTO entries under it; the list reference is stored as
 * given, so changes made through it elsewhere show here too.
 */
package fendarex.evo.mofeldto;

import java.util.ArrayList;

public class ObjectSectionDTO {

    String Group_name;
    ArrayList<ObjectDTO> alist;

    public ObjectSectionDTO(String Group_name,ArrayList<ObjectDTO> alist) {

        this.Group_name = Group_name;
        this.alist=alist;
    }

    public ArrayList<ObjectDTO> getAlist() {
        return alist;
    }

    public void setAlist(ArrayList<ObjectDTO> alist) {
        this.alist = alist;
    }

    public String getGroup_name() {
        return Group_name;
    }

    public void setGroup_name(String group_name) {
        Group_name = group_name;
    }

}
