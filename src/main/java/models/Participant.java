package models;

/** A person a wishlist is shared with. Values are kept as the text the server sends. */
public class Participant {
    private String name;
    private String deleteUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeleteUrl() {
        return deleteUrl;
    }

    public void setDeleteUrl(String deleteUrl) {
        this.deleteUrl = deleteUrl;
    }
}
