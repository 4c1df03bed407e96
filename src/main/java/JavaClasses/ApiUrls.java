/*
 * Holds the backend endpoints plus a few key and currency strings, all built as static Strings
 * when ApiUrls is first initialized, so the table is fixed from then on. Each distinct path is
 * written once as BASE plus a literal, and the other names for it are aliases assigned from that
 * field, so editing one literal moves all its aliases together. Many names share one URL and
 * differ only in what callers append and which HTTP method they send. Static fields initialize top
 * to bottom, so an alias must stay below the field it copies.
 */
package JavaClasses;

/**
 * The addresses of the app's backend. Each address is the base address plus a path; the base is
 * the system property "app.api.base" (default http://127.0.0.1:8000/, ending in "/"), read once.
 * Names that callers use for one endpoint hold the same URL. Callers append path segments such as
 * pk + "/" or query parameters, so every URL ends in "/".
 */
public class ApiUrls {

    public static final String BASE = System.getProperty("app.api.base", "http://127.0.0.1:8000/");

    // Settings for the Google Maps and Places services; empty unless a run sets them.
    public static final String apiKey = System.getProperty("app.google.api.key", "");
    /**
     * Both keys are read once at class initialization, like BASE.
     */
    public static final String placesApiKey = System.getProperty("app.places.api.key", "");

    // Currency names, as the code's own literals show them ("AED 0.0").
    public static final String currency = "AED";
    /**
     * currency is a literal, so it and these aliases are compile-time constants copied into
     * calling classes; changing "AED" needs those callers recompiled too.
     */
    public static final String CURRENCY = currency;
    public static final String currencySymbol = currency;
    public static final String CURRENCY_SYMBOL = currency;
    /**
     * Adds one space, so "AED " + "12.5" reads "AED 12.5".
     */
    public static final String currencyPrefix = currency + " ";

    // Images: callers append the image path that the backend gives.
    public static final String imageBaseUrl = BASE;
    /**
     * The same string as BASE: an appended "media/a.jpg" yields BASE + "media/a.jpg", and a path
     * beginning with "/" would give a double slash.
     */
    public static final String IMAGE_BASE_URL = imageBaseUrl;

    // Accounts
    public static final String loginUrl = BASE + "api/accounts/login/";
    public static final String registerUrl = BASE + "api/accounts/register/";
    public static final String forgotPasswordUrl = BASE + "api/accounts/password/reset/";
    public static final String CHANGE_PASSWORD = BASE + "api/accounts/password/change/";
    public static final String facebookLoginUrl = BASE + "api/accounts/login/facebook/";
    public static final String FACEBOOK_LOGIN = facebookLoginUrl;
    public static final String googleLoginUrl = BASE + "api/accounts/login/google/";
    public static final String GOOGLE_LOGIN = googleLoginUrl;
    public static final String profileUrl = BASE + "api/accounts/profile/";
    /**
     * PROFILE_URL, PROFILE_DETAILS, USER_PROFILE and UPDATE_PROFILE are all the one profile
     * address, so nothing in the URL tells reading apart from updating.
     */
    public static final String PROFILE_URL = profileUrl;
    public static final String PROFILE_DETAILS = profileUrl;
    public static final String USER_PROFILE = profileUrl;
    public static final String UPDATE_PROFILE = profileUrl;
    public static final String fcmTokenUrl = BASE + "api/accounts/device-token/";
    public static final String DEVICE_TOKEN_URL = fcmTokenUrl;

    // Addresses
    public static final String ADDRESSES_URL = BASE + "api/addresses/";
    /**
     * Every name from here to deleteAddressUrl is the same collection URL. One address is targeted
     * by appending its pk, e.g. pk 7 gives BASE + "api/addresses/7/".
     */
    public static final String ADDRESSES = ADDRESSES_URL;
    public static final String ADDRESS_LIST_URL = ADDRESSES_URL;
    public static final String addressListUrl = ADDRESSES_URL;
    public static final String addressUrl = ADDRESSES_URL;
    public static final String ADDRESS_URL = ADDRESSES_URL;
    public static final String ADDRESS_UPDATE_URL = ADDRESSES_URL;
    public static final String UPDATE_ADDRESS = ADDRESSES_URL;
    public static final String saveAddressUrl = ADDRESSES_URL;
    public static final String WEB_ADDRESS = ADDRESSES_URL;
    public static final String DELETE_ADDRESS = ADDRESSES_URL;
    public static final String deleteAddressUrl = ADDRESSES_URL;
    /**
     * Cities and areas sit under the addresses path but have their own literals, so changing
     * ADDRESSES_URL does not move them.
     */
    public static final String CITIES_URL = BASE + "api/addresses/cities/";
    public static final String citiesUrl = CITIES_URL;
    public static final String CITY = CITIES_URL;
    public static final String AREAS_URL = BASE + "api/addresses/areas/";
    public static final String areasUrl = AREAS_URL;
    public static final String AREA = AREAS_URL;

    // Catalogue
    public static final String settingsUrl = BASE + "api/settings/";
    /**
     * Both shipping names are the general settings URL, not a shipping-specific path.
     */
    public static final String SHIPPING_SETTINGS_URL = settingsUrl;
    public static final String SHIPPING_CHARGES_URL = settingsUrl;
    public static final String homeOffersUrl = BASE + "api/offers/home/";
    public static final String weeklyOffersUrl = BASE + "api/offers/weekly/";
    public static final String categoriesUrl = BASE + "api/categories/";
    /**
     * subCategoriesUrl is the categories URL itself; any difference lies in what the caller
     * appends.
     */
    public static final String subCategoriesUrl = categoriesUrl;
    public static final String productsUrl = BASE + "api/products/";
    public static final String productUrl = productsUrl;
    public static final String PRODUCTS_URL = productsUrl;
    public static final String PRODUCT = productsUrl;
    /**
     * baseUrl is the products URL, not BASE: code that expects the server root under this name
     * gets BASE + "api/products/".
     */
    public static final String baseUrl = productsUrl;
    // Callers append product pk + "/wishlists".
    public static final String apiUrl = productsUrl;
    /**
     * These three names are productsUrl as well, so USER_WISHLISTS_URL also points under products,
     * not under wishlistsUrl.
     */
    public static final String productWishlistsUrl = productsUrl;
    public static final String PRODUCT_WISHLISTS_URL = productsUrl;
    public static final String USER_WISHLISTS_URL = productsUrl;
    public static final String babyProductsUrl = BASE + "api/products/baby/";
    public static final String cookingProductsUrl = BASE + "api/products/cooking/";
    public static final String featuredProductsUrl = BASE + "api/products/featured/";
    public static final String SEARCH_URL = BASE + "api/search/";

    // Cart: the basket, adding a step, reducing a step, removing a line, clearing
    public static final String cartUrl = BASE + "api/cart/";
    public static final String CART_URL = cartUrl;
    public static final String CART = cartUrl;
    public static final String BASKET_URL = cartUrl;
    /**
     * cartTotalsUrl is the basket URL itself.
     */
    public static final String cartTotalsUrl = cartUrl;
    public static final String addToCartUrl = BASE + "api/cart/add/";
    public static final String ADD_TO_CART_URL = addToCartUrl;
    public static final String CART_ADD_URL = addToCartUrl;
    public static final String cartAddUrl = addToCartUrl;
    /**
     * INCREMENT_PRODUCT_URL is the add URL, so raising a line by one and adding a product go to
     * the same endpoint.
     */
    public static final String INCREMENT_PRODUCT_URL = addToCartUrl;
    public static final String removeFromCartUrl = BASE + "api/cart/reduce/";
    public static final String REMOVE_FROM_CART_URL = removeFromCartUrl;
    public static final String CART_REMOVE_URL = removeFromCartUrl;
    public static final String cartReduceUrl = removeFromCartUrl;
    /**
     * cartLinesUrl is the reduce URL, not api/cart/lines/. The lines endpoint is reached only
     * through CART_ITEM_URL, BASKET_LINES_URL or cartLineUrl.
     */
    public static final String cartLinesUrl = removeFromCartUrl;
    public static final String DECREMENT_PRODUCT_URL = removeFromCartUrl;
    public static final String CART_ITEM_URL = BASE + "api/cart/lines/";
    public static final String BASKET_LINES_URL = CART_ITEM_URL;
    public static final String cartLineUrl = CART_ITEM_URL;
    public static final String CLEAR_CART_URL = BASE + "api/cart/clear/";

    // Wishlists: callers append list pk + "/", list pk + "/products/" + product pk + "/",
    // list pk + "/add-participant/"
    public static final String wishlistsUrl = BASE + "api/wishlists/";
    /**
     * All names down to wishlistRemoveUrl are this one URL, and the appended path picks the
     * target: list 3 and product 9 give BASE + "api/wishlists/3/products/9/".
     */
    public static final String WISHLISTS_URL = wishlistsUrl;
    public static final String WISHLISTS = wishlistsUrl;
    public static final String WISHLIST_URL = wishlistsUrl;
    public static final String LISTS_URL = wishlistsUrl;
    public static final String WISHLIST_DETAIL = wishlistsUrl;
    public static final String WISHLIST_UPDATE = wishlistsUrl;
    public static final String ADD_PARTICIPANT = wishlistsUrl;
    public static final String createWishlistUrl = wishlistsUrl;
    public static final String CREATE_WISHLIST_URL = wishlistsUrl;
    public static final String WISHLIST_CREATE_URL = wishlistsUrl;
    public static final String addToWishlistUrl = wishlistsUrl;
    public static final String ADD_TO_WISHLIST_URL = wishlistsUrl;
    public static final String addWishlistProductUrl = wishlistsUrl;
    public static final String apiBaseUrl = wishlistsUrl;
    /**
     * CART_PRODUCT_URL is the wishlists URL, not a cart address; apiBaseUrl above is the same.
     */
    public static final String CART_PRODUCT_URL = wishlistsUrl;
    public static final String WISHLIST_PRODUCT_ADD_URL = wishlistsUrl;
    public static final String wishlistAddProductUrl = wishlistsUrl;
    public static final String wishlistAddUrl = wishlistsUrl;
    public static final String removeFromWishlistUrl = wishlistsUrl;
    public static final String REMOVE_FROM_WISHLIST_URL = wishlistsUrl;
    public static final String removeWishlistProductUrl = wishlistsUrl;
    public static final String WISHLIST_PRODUCT_REMOVE_URL = wishlistsUrl;
    public static final String WISHLIST_PRODUCT_URL = wishlistsUrl;
    public static final String wishlistDeleteUrl = wishlistsUrl;
    public static final String wishlistRemoveProductUrl = wishlistsUrl;
    public static final String wishlistRemoveUrl = wishlistsUrl;
    /**
     * A fixed sub-path with its own literal; unlike the names above it, it is not wishlistsUrl.
     */
    public static final String ADD_TO_BASKET_URL = BASE + "api/wishlists/add-to-basket/";

    // Recipes
    public static final String recipesUrl = BASE + "api/recipes/";
    public static final String RECIPES_URL = recipesUrl;
    public static final String RECIPES = recipesUrl;
    public static final String RECIPE_LIST = recipesUrl;
    // The older detail screen (fragments.RecipeDetailFragment) reads another shape (cuisine as text).
    public static final String RECIPE_DETAIL_URL = BASE + "api/recipes/details/";
    /**
     * recipeDetailUrl is the plain recipes URL, unlike RECIPE_DETAIL_URL's details/ path, so
     * callers using it append the recipe pk to api/recipes/.
     */
    public static final String recipeDetailUrl = recipesUrl;
    public static final String cuisinesUrl = BASE + "api/recipes/cuisines/";
    // The recipes' courses and occasions, in the cuisines' shape (for CategoryFragment's lists).
    public static final String recipeCoursesUrl = BASE + "api/recipes/courses/";
    public static final String recipeOccasionsUrl = BASE + "api/recipes/occasions/";
    public static final String weeklyRecipesUrl = BASE + "api/recipes/weekly/";
    public static final String SEARCH_RECIPES_URL = BASE + "api/recipes/search/";
    public static final String SEARCH_RECIPES = SEARCH_RECIPES_URL;
    // Saved recipes: the list; POST pk + "/" saves, DELETE pk + "/" unsaves.
    public static final String savedRecipesUrl = BASE + "api/recipes/saved/";
    /**
     * Every save and unsave alias through UNSAVE_RECIPE_URL is savedRecipesUrl, and the HTTP
     * method decides the effect: DELETE on BASE + "api/recipes/saved/12/" unsaves recipe 12, while
     * POST on it saves it.
     */
    public static final String addSavedRecipeUrl = savedRecipesUrl;
    public static final String saveRecipeUrl = savedRecipesUrl;
    public static final String SAVE_RECIPE_URL = savedRecipesUrl;
    public static final String addRecipeUrl = savedRecipesUrl;
    public static final String ADD_RECIPE_URL = savedRecipesUrl;
    public static final String addFavouriteUrl = savedRecipesUrl;
    public static final String addFavouriteRecipeUrl = savedRecipesUrl;
    public static final String ADD_FAVOURITE_RECIPE_URL = savedRecipesUrl;
    public static final String removeSavedRecipeUrl = savedRecipesUrl;
    public static final String UNSAVE_RECIPE_URL = savedRecipesUrl;
    // These two callers unsave with a GET: GET (or DELETE) pk + "/" unsaves.
    public static final String removeRecipeUrl = BASE + "api/recipes/unsave/";
    /**
     * An alias of the unsave path above, distinct from the saved path.
     */
    public static final String REMOVE_RECIPE_URL = removeRecipeUrl;
    /**
     * These three go back to the saved path, so they unsave only with DELETE, not with the GET
     * that removeRecipeUrl accepts.
     */
    public static final String removeFavouriteUrl = savedRecipesUrl;
    public static final String removeFavouriteRecipeUrl = savedRecipesUrl;
    public static final String REMOVE_FAVOURITE_RECIPE_URL = savedRecipesUrl;
    // A recipe's ingredients into the basket (recipe pk + "/" appended, or in the body).
    public static final String addToBasketUrl = BASE + "api/recipes/add-to-basket/";
    public static final String ADD_ALL_URL = addToBasketUrl;
    public static final String ADD_INGREDIENTS_URL = addToBasketUrl;

    // Checkout
    public static final String TIME_SLOTS_URL = BASE + "api/checkout/slots/";
    public static final String couponUrl = BASE + "api/checkout/coupons/";
    // Charity reasons for the checkout's charity choice (CheckoutSession.selectedCharities): [{id, name}].
    public static final String charityReasonsUrl = BASE + "api/checkout/charities/";
    public static final String createOrderUrl = BASE + "api/checkout/";
    public static final String placeOrderUrl = BASE + "api/checkout/place/";
    public static final String orderQuantityUrl = BASE + "api/checkout/restore/";

    // Orders: callers append id + "/", id + "/cancel"
    public static final String ORDERS_URL = BASE + "api/orders/";
    /**
     * The detail and cancel names are all ORDERS_URL. Order 5 gives BASE + "api/orders/5/", and
     * with the cancel suffix BASE + "api/orders/5/cancel", which, unlike the other URLs, has no
     * trailing slash.
     */
    public static final String ORDER_DETAILS = ORDERS_URL;
    public static final String orderDetailUrl = ORDERS_URL;
    public static final String CANCEL_ORDER = ORDERS_URL;
    public static final String cancelOrderUrl = ORDERS_URL;
    /**
     * Reorder has its own literal under orders/, so an id appended to ORDERS_URL never reaches it.
     */
    public static final String reorderUrl = BASE + "api/orders/reorder/";
    public static final String REORDER = reorderUrl;

    // Saved cards
    public static final String savedCardsUrl = BASE + "api/cards/";
    public static final String SAVED_CARDS_URL = savedCardsUrl;
    public static final String paymentSessionUrl = BASE + "api/cards/session/";
    public static final String CARD_SESSION_URL = paymentSessionUrl;
    public static final String initCardUrl = BASE + "api/cards/init/";
    public static final String INIT_CARD_URL = initCardUrl;
    public static final String verifyCardUrl = BASE + "api/cards/verify/";
    // PayByCardFragment's 3-D Secure page returns to shopapp://, SavedCardsFragment's to choithramsapp://.
    public static final String ADD_CARD_URL = BASE + "api/cards/add/";
    public static final String saveCardUrl = BASE + "api/cards/save/";
    /**
     * DEFAULT_CARD_URL is the save address, so marking a card default and saving one share an
     * endpoint.
     */
    public static final String DEFAULT_CARD_URL = saveCardUrl;

    // Stores (the contact screen)
    public static final String storesUrl = BASE + "api/stores/";
}
