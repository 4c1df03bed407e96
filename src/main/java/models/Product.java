/*
 * Carries one product as a plain bean, filled by setters and read by getters, with no field
 * derived from another. Flags such as organic, availability, favourite, selection and offer are
 * text like every other field, so a caller tests them by comparing strings. Any field a caller did
 * not set stays null, so readers must not assume that a product from one source has every field
 * filled.
 */
package models;

/** A product as the lists, the detail screen and the cart rows show it. Values are kept as the text the server sends. */
public class Product {
    private String pk;
    private String url;
    private String name;
    /**
     * priceNew and priceOld are two separate texts, and nothing here compares them. Whether the
     * old price is present, or higher than the new one, is left to the caller.
     */
    private String priceNew;
    private String priceOld;
    private String starRating;
    /**
     * minQty, maxQty and qty are text with no bounds check. A quantity stepper built on them must
     * parse all three and keep qty between the limits itself.
     */
    private String minQty;
    private String maxQty;
    private String origin;
    /**
     * isOrganic, isAvailable, favourite, onOffer and isSelected are strings rather than booleans.
     * Null and empty text are distinct values here, and a reader must treat them separately from
     * any flag text the server sends.
     */
    private String isOrganic;
    private String isAvailable;
    private String favourite;
    private String qty;
    private String imageUrl;
    private String offerLabel;
    private String hint;
    private String uom;
    private String onOffer;
    private String sku;
    private String variant;
    private String details;
    /**
     * brand and brandName are separate fields, as are category and categoryLabel. Setting one
     * field of a pair leaves the other unchanged.
     */
    private String brand;
    private String brandName;
    private String category;
    private String categoryLabel;
    private String label;
    private String isSelected;
    private String offerId;
    private String productCode;
    private String description;
    private String nutrition;
    /**
     * currency is kept apart from priceNew and priceOld, and nothing in this class joins it to
     * either price.
     */
    private String currency;
    private String flavor;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPriceNew() {
        return priceNew;
    }

    public void setPriceNew(String priceNew) {
        this.priceNew = priceNew;
    }

    public String getPriceOld() {
        return priceOld;
    }

    public void setPriceOld(String priceOld) {
        this.priceOld = priceOld;
    }

    public String getStarRating() {
        return starRating;
    }

    public void setStarRating(String starRating) {
        this.starRating = starRating;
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

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getIsOrganic() {
        return isOrganic;
    }

    public void setIsOrganic(String isOrganic) {
        this.isOrganic = isOrganic;
    }

    public String getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(String isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getQty() {
        return qty;
    }

    /**
     * Stores the text as given. For example, "0" or a value above maxQty is accepted, since no
     * check compares qty with minQty or maxQty.
     */
    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOfferLabel() {
        return offerLabel;
    }

    public void setOfferLabel(String offerLabel) {
        this.offerLabel = offerLabel;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getOnOffer() {
        return onOffer;
    }

    public void setOnOffer(String onOffer) {
        this.onOffer = onOffer;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNutrition(String nutrition) {
        this.nutrition = nutrition;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }
}
