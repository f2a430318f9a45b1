/*
 * Holder for one history point that keeps every value as the server's text. The fields are
 * package-private and set only by the constructor, so code outside the package reads them through
 * the getters.
 */
package fendarex.evo.mofeldto;

public class AllpointDTO {

    String date, assets_id, status, lati, longi, device_id, speed, address;

    /**
     * All eight parameters are strings, so the compiler can't catch a swapped argument; order
     * matters. HistorylogActivity passes them in this exact order.
     */
    public AllpointDTO(String date, String assets_id, String status, String lati, String longi, String device_id, String speed, String address) {
        this.date = date;
        this.assets_id = assets_id;
        this.status = status;
        this.lati = lati;
        this.longi = longi;
        this.device_id = device_id;
        this.speed = speed;
        this.address = address;
    }

    public String getDate() {
        return date;
    }

    public String getAssets_id() {
        return assets_id;
    }

    public String getStatus() {
        return status;
    }

    public String getLati() {
        return lati;
    }

    public String getLongi() {
        return longi;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getSpeed() {
        return speed;
    }

    public String getAddress() {
        return address;
    }
}
