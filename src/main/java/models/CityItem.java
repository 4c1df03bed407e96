package models;

/** A delivery city. Values are kept as the text the server sends. */
public class CityItem {
    private String pk;
    private String name;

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
}
