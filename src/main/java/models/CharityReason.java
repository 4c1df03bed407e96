package models;

/** A charity the customer can give to at checkout. Values are kept as the text the server sends. */
public class CharityReason {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
