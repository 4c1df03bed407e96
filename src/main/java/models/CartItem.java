/*
 * Holds one cart or order line as a plain bean. Each setter stores its argument as given and each
 * getter returns the stored field, with no checks or conversion between them. A field that was
 * never set reads back as null, so code reading a line must handle null as well as whatever text
 * the server chose.
 */
package models;

/** A line of the shopping cart or of an order. Values are kept as the text the server sends. */
public class CartItem {
    private String productId;
    private String name;
    private String price;
    private String comparePrice;
    /**
     * The subtotal is stored apart from price and quantity, and setting either of those does not
     * recompute it. All three stay consistent only when they are set from the same server line.
     */
    private String subtotal;
    /**
     * quantity, minQty and maxQty are text, so any range check, such as keeping quantity between
     * the two limits, needs parsing by the caller; nothing here enforces it.
     */
    private String quantity;
    private String onOffer;
    private String image;
    private String keywords;
    private String uom;
    private String minQty;
    private String maxQty;
    private String favourite;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getComparePrice() {
        return comparePrice;
    }

    public void setComparePrice(String comparePrice) {
        this.comparePrice = comparePrice;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getOnOffer() {
        return onOffer;
    }

    public void setOnOffer(String onOffer) {
        this.onOffer = onOffer;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getMinQty() {
        return minQty;
    }

    public void setMinQty(String minQty) {
        this.minQty = minQty;
    }

    public String getMaxQty() {
        return maxQty;
    }

    public void setMaxQty(String maxQty) {
        this.maxQty = maxQty;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }
}
