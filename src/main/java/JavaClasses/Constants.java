package JavaClasses;

/**
 * The backend addresses and currency name under the names that ProductListAdapter2 and
 * LoyaltyFragment use; an address that ApiUrls holds under another name is that same URL.
 */
public class Constants {

    public static final String currencyName = ApiUrls.currency;
    public static final String API_URLImage_PRODUCT_PREFIX = ApiUrls.imageBaseUrl;

    public static final String API_URL_CART_ADD = ApiUrls.addToCartUrl;
    public static final String API_URL_CART_ITEM = ApiUrls.removeFromCartUrl;
    // Callers append product pk + "/wishlists".
    public static final String API_URL_PRODUCT_DETAILED = ApiUrls.productsUrl;
    public static final String API_URL_WISHLIST = ApiUrls.wishlistsUrl;
    public static final String API_URL_WISHLIST_CREATE = ApiUrls.wishlistsUrl;
    public static final String API_URL_WISHLIST_ADDPRODUCT = ApiUrls.wishlistsUrl;
    public static final String API_URL_WISHLIST_REMOVEPRODUCT = ApiUrls.wishlistsUrl;

    // Loyalty (LoyaltyFragment)
    public static final String GetLoyalty = ApiUrls.BASE + "api/loyalty/";
    public static final String ActivateLoyaltyOtp = ApiUrls.BASE + "api/loyalty/activate/otp/";
    public static final String ActivateLoyalty = ApiUrls.BASE + "api/loyalty/activate/";
    public static final String ResendOtpLoyalty = ApiUrls.BASE + "api/loyalty/otp/resend/";
    public static final String DeactivateLoyalty = ApiUrls.BASE + "api/loyalty/deactivate/";
    public static final String DeactivateLoyaltyOtp = ApiUrls.BASE + "api/loyalty/deactivate/otp/";
}
