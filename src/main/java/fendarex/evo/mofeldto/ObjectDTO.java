/*
 * Holds one tracked device's listing data as plain strings, filled either by one of the two long
 * constructors or by the no-argument constructor plus setters. Coordinates, speed and flags are
 * all kept as text, so any numeric parsing or comparison happens in the code that reads them. The
 * counter field is the only int, and only its setter writes it: no constructor touches it, so it
 * starts at 0. ObjectSectionDTO groups lists of these objects under a name.
 */
package fendarex.evo.mofeldto;

public class ObjectDTO {
    /**
     * device_id and id are separate fields, and both constructors fill them from different
     * arguments.
     */
    String device_id;
    String assets_name;
    String status;
    String color;
    String last_date;
    String list_icon;
    String address;
    String driverImage;
    String driverMobile;
    String driverName;
    String id;
    /**
     * Kept as a string, not a boolean, so readers compare its text.
     */
    String isChecked;
    /**
     * Neither argument constructor assigns this, so it stays 0 until setCounter is called.
     */
    int counter;
    String speed;
    /**
     * Latitude and longitude are stored exactly as given, with no parsing or range check here.
     */
    String lati;
    String longi;
    String panic;
    /**
     * Only the 17-argument constructor or setSimNumber sets this; the 16-argument constructor
     * leaves it null.
     */
    String simNumber;

    public String getSimNumber() {
        return simNumber;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverImage() {
        return driverImage;
    }

    public void setDriverImage(String driverImage) {
        this.driverImage = driverImage;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLati() {
        return lati;
    }

    public void setLati(String lati) {
        this.lati = lati;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }

    public String getPanic() {
        return panic;
    }

    public void setPanic(String panic) {
        this.panic = panic;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getAssets_name() {
        return assets_name;
    }

    public void setAssets_name(String assets_name) {
        this.assets_name = assets_name;
    }


    /**
     * The driver arguments come in name, image, mobile order, which is not the field order, so
     * callers must follow this parameter list rather than the field declarations; sim_number comes
     * last.
     */
    public ObjectDTO(String device_id, String assets_name, String status, String color, String last_date, String list_icon
            , String lati, String longi, String address, String speed,
                     String dri_name, String dri_image, String dri_mobile, String id,
                     String isChecked, String panic, String sim_number
    ) {
        this.device_id = device_id;
        this.assets_name = assets_name;
        this.status = status;
        this.color = color;
        this.last_date = last_date;
        this.list_icon = list_icon;
        this.lati = lati;
        this.longi = longi;
        this.address = address;
        this.speed = speed;
        this.driverImage = dri_image;
        this.driverMobile = dri_mobile;
        this.driverName = dri_name;
        this.id = id;
        this.isChecked = isChecked;
        this.panic = panic;
        this.simNumber=sim_number;
    }
    /**
     * Same as the constructor above but without a SIM number, so simNumber stays null and counter
     * stays 0.
     */
    public ObjectDTO(String device_id, String assets_name, String status, String color, String last_date,
                     String list_icon, String lati, String longi, String address,
                     String speed, String dri_name, String dri_image, String dri_mobile,
                     String id, String isChecked, String panic
    ) {
        this.device_id = device_id;
        this.assets_name = assets_name;
        this.status = status;
        this.color = color;
        this.last_date = last_date;
        this.list_icon = list_icon;
        this.lati = lati;
        this.longi = longi;
        this.address = address;
        this.speed = speed;
        this.driverImage = dri_image;
        this.driverMobile = dri_mobile;
        this.driverName = dri_name;
        this.id = id;
        this.isChecked = isChecked;
        this.panic = panic;
    }
    /**
     * Leaves every string null and counter 0, so fields are then filled one by one through the
     * setters.
     */
    public ObjectDTO() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLast_date() {
        return last_date;
    }

    public void setLast_date(String last_date) {
        this.last_date = last_date;
    }

    public String getList_icon() {
        return list_icon;
    }

    public void setList_icon(String list_icon) {
        this.list_icon = list_icon;
    }

    @Override
    public String toString() {
        // Joins every field, counter included, into one line for logging; any null field prints as
        // the text null.
        return "ObjectDTO{" +
                ", assets_name='" + assets_name + '\'' +
                ", isChecked='" + isChecked + '\'' +
                ", status='" + status + '\'' +
                ", color='" + color + '\'' +
                ", last_date='" + last_date + '\'' +
                ", list_icon='" + list_icon + '\'' +
                ", address='" + address + '\'' +
                ", speed='" + speed + '\'' +
                ", driverName='" + driverName + '\'' +
                ", driverImage='" + driverImage + '\'' +
                ", driverMobile='" + driverMobile + '\'' +
                ", id='" + id + '\'' +
                "device_id='" + device_id + '\'' +
                ", panic='" + panic + '\'' +
                ", simNumber='" + simNumber + '\'' +
                ", lati='" + lati + '\'' +
                ", longi='" + longi + '\'' +
                ", counter=" + counter +
                '}';
    }
}
