/*
 * Carries one order as a plain bean, read by both the order list and the order details. Setters
 * store values unchanged and getters return them, and no field is computed from another. Every
 * field but one is text and reads back as null until set; the loyalty amount is a primitive double
 * and reads 0.0 instead. Totals, taxes, shipping, charity, tip and discount are each kept
 * separately, so any sum shown to the customer comes from the server rather than from this class.
 */
package models;

/** An order of the customer, as the order list and the order details show it. Values are kept as the text the server sends. */
public class Order {
    private String number;
    private String status;
    private String currency;
    private String datePlaced;
    private String shippingDate;
    private String shippingFrom;
    private String shippingTo;
    private String shippingAddress;
    private String payment;
    /**
     * basketTotal and the totals after it are independent fields. Setting totalExclTax and
     * totalTax never updates totalInclTax, so the three agree only if the server's values do.
     */
    private String basketTotal;
    private String totalInclTax;
    private String totalExclTax;
    private String totalTax;
    private String shippingInclTax;
    private String shippingExclTax;
    private String charityAmount;
    private String deliveryTipAmount;
    private String discount;
    /**
     * Unlike its neighbours this is a primitive double, so an order whose loyalty value was never
     * set reports 0.0 rather than null. As a result, 0.0 stands both for no loyalty value used and
     * for a value never set.
     */
    private double loyaltyValueUsed;
    private String substitutions;
    /**
     * numberOfItems, orderCount and itemQuantity are text, so any arithmetic on them needs parsing
     * by the caller, which must also handle null and non-numeric text.
     */
    private String numberOfItems;
    private String orderCount;
    /**
     * itemName, itemImage and itemQuantity hold a single item's name, image and quantity directly
     * on the order, as plain fields rather than a list of lines.
     */
    private String itemName;
    private String itemImage;
    private String itemQuantity;
    private String deliveryNote;
    private String invoiceUrl;
    /**
     * canBeCancelled is kept as text, not a boolean, so a caller that compares it must match the
     * exact text the server sends for each state.
     */
    private String canBeCancelled;
    private String trackingNumber;
    private String reference;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDatePlaced() {
        return datePlaced;
    }

    public void setDatePlaced(String datePlaced) {
        this.datePlaced = datePlaced;
    }

    public String getShippingDate() {
        return shippingDate;
    }

    public void setShippingDate(String shippingDate) {
        this.shippingDate = shippingDate;
    }

    public String getShippingFrom() {
        return shippingFrom;
    }

    public void setShippingFrom(String shippingFrom) {
        this.shippingFrom = shippingFrom;
    }

    public String getShippingTo() {
        return shippingTo;
    }

    public void setShippingTo(String shippingTo) {
        this.shippingTo = shippingTo;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getBasketTotal() {
        return basketTotal;
    }

    public void setBasketTotal(String basketTotal) {
        this.basketTotal = basketTotal;
    }

    public String getTotalInclTax() {
        return totalInclTax;
    }

    public void setTotalInclTax(String totalInclTax) {
        this.totalInclTax = totalInclTax;
    }

    public void setTotalExclTax(String totalExclTax) {
        this.totalExclTax = totalExclTax;
    }

    public String getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(String totalTax) {
        this.totalTax = totalTax;
    }

    public String getShippingInclTax() {
        return shippingInclTax;
    }

    public void setShippingInclTax(String shippingInclTax) {
        this.shippingInclTax = shippingInclTax;
    }

    public void setShippingExclTax(String shippingExclTax) {
        this.shippingExclTax = shippingExclTax;
    }

    public String getCharityAmount() {
        return charityAmount;
    }

    public void setCharityAmount(String charityAmount) {
        this.charityAmount = charityAmount;
    }

    public String getDeliveryTipAmount() {
        return deliveryTipAmount;
    }

    public void setDeliveryTipAmount(String deliveryTipAmount) {
        this.deliveryTipAmount = deliveryTipAmount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public double getLoyaltyValueUsed() {
        return loyaltyValueUsed;
    }

    /**
     * Stores the double without rounding, so 12.5 reads back as 12.5, while 0.1 reads back as the
     * nearest double to it.
     */
    public void setLoyaltyValueUsed(double loyaltyValueUsed) {
        this.loyaltyValueUsed = loyaltyValueUsed;
    }

    public void setSubstitutions(String substitutions) {
        this.substitutions = substitutions;
    }

    public String getNumberOfItems() {
        return numberOfItems;
    }

    public void setNumberOfItems(String numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemImage(String itemImage) {
        this.itemImage = itemImage;
    }

    public void setItemQuantity(String itemQuantity) {
        this.itemQuantity = itemQuantity;
    }

    public void setDeliveryNote(String deliveryNote) {
        this.deliveryNote = deliveryNote;
    }

    public void setInvoiceUrl(String invoiceUrl) {
        this.invoiceUrl = invoiceUrl;
    }

    public String getCanBeCancelled() {
        return canBeCancelled;
    }

    public void setCanBeCancelled(String canBeCancelled) {
        this.canBeCancelled = canBeCancelled;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
