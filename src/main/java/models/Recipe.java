/*
 * Carries one recipe as a plain bean. Each setter stores its argument and each getter returns it
 * unchanged, and a field that was never set reads null, so readers must check before use.
 */
package models;

/** A recipe in the recipe lists and the home screen. Values are kept as the text the server sends. */
public class Recipe {
    private String pk;
    private String title;
    private String shortDescription;
    private String image;
    /**
     * cookTime and serving are text, so a caller that sorts or scales recipes by them must first
     * parse them and handle null.
     */
    private String cookTime;
    private String serving;
    private String cuisine;
    private String credits;
    /**
     * favourite is text rather than a boolean, so a toggle must write back exactly the text the
     * server expects for each state.
     */
    private String favourite;
    private String subName;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCookTime() {
        return cookTime;
    }

    public void setCookTime(String cookTime) {
        this.cookTime = cookTime;
    }

    public String getServing() {
        return serving;
    }

    public void setServing(String serving) {
        this.serving = serving;
    }

    public String getCuisine() {
        return cuisine;
    }

    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getSubName() {
        return subName;
    }
}
