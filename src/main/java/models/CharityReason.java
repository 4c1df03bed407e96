package models;

/** A charity the customer can give to at checkout. Values are kept as the text the server sends. */
public class CharityReason {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
