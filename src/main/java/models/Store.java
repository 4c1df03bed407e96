/*
 * Holds one store as a plain bean. Setters store values unchanged and getters return them, and a
 * field that was never set reads null.
 */
package models;

/** A store of the shop, as the store list shows it. Values are kept as the text the server sends. */
public class Store {
    private String storeId;
    private String name;
    /**
     * The address is split over three lines, any of which may be null, so code joining them for
     * display must skip the null ones.
     */
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    /**
     * latitude and longitude are text, so placing the store on a map needs both parsed to numbers.
     * A null or non-numeric value in either must be handled before parsing.
     */
    private String latitude;
    private String longitude;
    private String openingHours;
    /**
     * phone is text, so it keeps a leading plus sign or leading zeros that a number type would
     * lose.
     */
    private String phone;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public void setAddressLine3(String addressLine3) {
        this.addressLine3 = addressLine3;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
