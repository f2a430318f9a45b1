/*
 * Plain holder whose package-private fields are set once in the constructor and read through the
 * two getters.
 */
package fendarex.evo.mofeldto;

/**
 * One icon of the asset category grid: its image URL and name.
 */
public class IconDTO {

    /**
     * Kept as given; nothing here loads or checks the URL.
     */
    String iconurl;
    String name;

    /**
     * Every caller passes "" as the third value and nothing reads it, so it is not kept.
     */
    public IconDTO(String iconurl, String name, String extra) {
        this.iconurl = iconurl;
        this.name = name;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getName() {
        return name;
    }
}
