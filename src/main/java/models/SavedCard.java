/*
 * Holds one saved card as a plain bean. Setters store values and getters return them, with nothing
 * checked or derived, so an unset field reads null.
 */
package models;

/** A payment card saved with the gateway. Values are kept as the text the server sends. */
public class SavedCard {
    private String id;
    private String brand;
    /**
     * lastDigits is text, so it keeps leading zeros, such as those in "0042", that a number type
     * would drop.
     */
    private String lastDigits;
    private String status;
    /**
     * isDefault and selected are separate fields per card. Marking one card selected does not
     * clear the flag on any other card, so a caller that keeps a single choice must reset the
     * rest.
     */
    private String isDefault;
    private String selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public void setLastDigits(String lastDigits) {
        this.lastDigits = lastDigits;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
