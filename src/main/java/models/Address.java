/*
 * Holds 26 string fields, each with a getter that returns it and a setter that replaces it, with
 * no checks, conversion or links between fields.
 */
package models;

/** A delivery or billing address of the customer. Values are kept as the text the server sends. */
public class Address {
    /**
     * equals and hashCode are not overridden, so two Address objects with the same pk count as
     * different keys in a set or map.
     */
    private String pk;
    private String title;
    private String firstName;
    private String lastName;
    private String line1;
    private String line2;
    private String line3;
    private String line4;
    private String area;
    /**
     * Each id and its name (area, city) are set separately, and changing one leaves the other as
     * it was.
     */
    private String areaId;
    private String city;
    private String cityId;
    private String country;
    private String countryCode;
    /**
     * The number and the dialling code are kept apart, and nothing here joins them.
     */
    private String phoneNumber;
    private String phoneCode;
    private String notes;
    /**
     * Coordinates are text, so Double.parseDouble throws NumberFormatException on non-numeric text
     * and NullPointerException while the field is unset.
     */
    private String latitude;
    private String longitude;
    private String tag;
    /**
     * These flags are strings, not booleans. Call equals on the expected literal rather than on
     * the getter's result, so that an unset null flag does not throw.
     */
    private String defaultForBilling;
    private String defaultForShipping;
    /**
     * Kept apart from pk, and nothing here relates the two.
     */
    private String pinId;
    /**
     * Because it is text, a postcode keeps any leading zeros that a numeric type would drop.
     */
    private String postcode;
    private String region;
    private String subtitle;

    /**
     * Every getter returns null until its setter has been called.
     */
    public String getPk() {
        return pk;
    }

    /**
     * Every setter accepts null and stores the text without trimming.
     */
    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getLine3() {
        return line3;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    public String getLine4() {
        return line4;
    }

    public void setLine4(String line4) {
        this.line4 = line4;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDefaultForBilling() {
        return defaultForBilling;
    }

    public void setDefaultForBilling(String defaultForBilling) {
        this.defaultForBilling = defaultForBilling;
    }

    public String getDefaultForShipping() {
        return defaultForShipping;
    }

    public void setDefaultForShipping(String defaultForShipping) {
        this.defaultForShipping = defaultForShipping;
    }

    public String getPinId() {
        return pinId;
    }

    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * The subtitle is stored as given, and nothing here builds it from the title or the address
     * lines.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
