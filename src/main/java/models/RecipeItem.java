/*
 * One class covers ingredient, direction and nutrition lines, so a given line fills only some
 * fields and the rest stay null. Readers must check for null rather than assume that every field a
 * kind of line might use has been set. Setters and getters pass values through unchanged.
 */
package models;

/** One line of a recipe: an ingredient with its product, a direction step or a nutrition value. Values are kept as the text the server sends. */
public class RecipeItem {
    private String pk;
    private String name;
    private String productTitle;
    /**
     * quantity, amount and displayAmount are three separate texts, and setting one never updates
     * the others. A screen showing displayAmount will not reflect a changed amount unless
     * displayAmount is set as well.
     */
    private String quantity;
    private String amount;
    private String displayAmount;
    private String image;
    private String uom;
    /**
     * minQuantity and price are text, so any total, such as a quantity times a price, needs
     * parsing by the caller; nothing here computes it.
     */
    private String minQuantity;
    private String rating;
    /**
     * inStock, favourite, organic and checked are flags kept as text, each null until set, so a
     * reader compares strings rather than testing booleans.
     */
    private String inStock;
    private String favourite;
    private String hint;
    private String origin;
    private String organic;
    private String price;
    /**
     * The checked state lives on this object itself, so it lasts only as long as the object does
     * unless a caller stores it somewhere else.
     */
    private String checked;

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

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDisplayAmount() {
        return displayAmount;
    }

    public void setDisplayAmount(String displayAmount) {
        this.displayAmount = displayAmount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(String minQuantity) {
        this.minQuantity = minQuantity;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getInStock() {
        return inStock;
    }

    public void setInStock(String inStock) {
        this.inStock = inStock;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOrganic() {
        return organic;
    }

    public void setOrganic(String organic) {
        this.organic = organic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }
}
