/*
 * Holds one wishlist as a plain bean. Setters store values unchanged and getters return them, with
 * null for anything unset. Counts, permission flags and the owner are all text, while the people
 * the list is shared with are held as a list of Participant objects.
 */
package models;

import java.util.List;

/** A wishlist (shopping list) of the customer. Values are kept as the text the server sends. */
public class WishlistItem {
    private String pk;
    private String name;
    /**
     * productsCount and participantsCount are text, set independently of the participants list, so
     * participantsCount need not equal the list's size. Setting the list does not update either
     * count.
     */
    private String productsCount;
    private String participantsCount;
    /**
     * allowedToEdit, isAllowedToManage and participantsPermission are separate texts. None is
     * derived from another, so each must be set from the server on its own.
     */
    private String allowedToEdit;
    private String isAllowedToManage;
    private String participantsPermission;
    private String ownerName;
    private String ownerPk;
    private String isInside;
    private String selected;
    private String image;
    private List<Participant> participants;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductsCount() {
        return productsCount;
    }

    public void setProductsCount(String productsCount) {
        this.productsCount = productsCount;
    }

    public String getParticipantsCount() {
        return participantsCount;
    }

    public void setParticipantsCount(String participantsCount) {
        this.participantsCount = participantsCount;
    }

    public String getAllowedToEdit() {
        return allowedToEdit;
    }

    public void setAllowedToEdit(String allowedToEdit) {
        this.allowedToEdit = allowedToEdit;
    }

    public void setIsAllowedToManage(String isAllowedToManage) {
        this.isAllowedToManage = isAllowedToManage;
    }

    public String getParticipantsPermission() {
        return participantsPermission;
    }

    public void setParticipantsPermission(String participantsPermission) {
        this.participantsPermission = participantsPermission;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerPk(String ownerPk) {
        this.ownerPk = ownerPk;
    }

    public void setIsInside(String isInside) {
        this.isInside = isInside;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Stores the list reference itself, not a copy, so later adds or removes on the caller's list
     * show through this object. Passing null leaves the field null.
     */
    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }
}
