/*
 * Shows one product and lets a signed-in user change its cart quantity and wishlist membership.
 * onCreateView copies the arguments into fields, wires the click handlers and starts one of two
 * loaders: loadProduct when "Title" is empty, loadProductDetails otherwise. Both parse the product
 * JSON on the OkHttp callback thread and fill the views inside runOnUiThread. The plus and minus
 * buttons step the quantity by the first entry of quantitySteps and call addToCart or
 * removeFromCart, whose callbacks update SplashActivity.sharedInstance, the saved cart count,
 * three cart badges and the list row named by the "Adapter" and "position" arguments. The two star
 * icons open wishlist sheets whose buttons queue one request per chosen wishlist, passing each
 * wishlist pk through the static baseUrl, which every request method reads while it builds its
 * URL.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;
import app.cart.CartAdapter2;
import app.cart.CartProductAdapter;
import app.cart.ProductAdapter3;
import fragments.RecipeDetailFragment;
import app.cart.PromoListFragment;
import app.cart.ProductListAdapter2;
import app.cart.ProductListingAdapter;
import app.cart.WishlistAdapter2;
import app.cart.WishlistAdapter3;
import app.cart.WishlistAdapter;
import models.Product;
import models.ProductEntry;
import models.Recipe;
import models.WishlistItem;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.github.florent37.viewanimator.ViewAnimator;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.bumptech.glide.Glide;
import org.jsoup.Jsoup;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * This fragment is the product detail screen. It reads its product data from the argument bundle,
 * and its cart, wishlist, review and cart-badge actions require a stored sign-in token.
 *
 * Product detail screen. It loads one product, fills its price, nutrition, rating and description
 * views, and lists the available alternatives horizontally.
 *
 * Product detail screen. Several fields are static, so every instance shares them, and other
 * screens read and write them directly (productPk, badgeCount, progressDialog). Network results
 * come back off the main thread, and all view updates go through runOnUiThread.
 *
 * This fragment shows one product's details and posts favourite changes. It reports results
 * through the shared alert banner on ViewPager_Activity.
 *
 * Product detail screen that adds or removes the displayed product in the cart and mirrors the
 * result into the listing that opened it. The static productPk, defaultQuantity, baseUrl,
 * progressDialog and badgeCount are read by the request methods and must be set before those
 * methods run.
 *
 * Fragment fields hold the product's data, so the list entry that opened this screen can be
 * rebuilt after a wishlist change.
 *
 * Shows one product's details, nutrition panel, price, selectable quantities and alternatives. It
 * reads and writes cart and favourite state through SplashActivity.sharedInstance.
 */
public class ProductDetailFragment extends Fragment implements ScrollEdgeCheck {
    /**
     * Replaced with a new dialog each time onCreateView runs. Because it is static, any screen
     * that reads it gets the dialog made by the detail screen whose view was created most
     * recently, not necessarily the one on top.
     */
    public static BottomSheetDialog bottomSheetDialog;
    /**
     * Cart badge in this screen's toolbar. It is static and reassigned by every onCreateView.
     * addToCart and removeFromCart set its text and visibility from the number of cart lines in
     * the server response, together with the home badge and the activity badge.
     */
    public static TextView badgeCount;
    
    /**
     * Product pk used in every cart and wishlist URL. The loaders set it from the response's "pk"
     * on the UI thread, so before a load completes it is "" or still holds the pk left by an
     * earlier detail screen, since all instances share this one field.
     */
    public static String productPk = "";
    
    /**
     * Quantity string that addToCart sends to the server. The plus and minus handlers set it to
     * the first quantity step passed through Double.valueOf, so a step of "0.5" gives "0.5" and a
     * step of "1" gives "1.0". It starts as "1".
     */
    public static String defaultQuantity = "1";
    /**
     * Row index, kept as a string, of the list entry that opened this screen. Integer.valueOf
     * turns it into the row passed to the opening list's adapter, so it must hold a number
     * whenever adapterName names a list that gets refreshed.
     */
    String adapterPosition;
    /**
     * Holds the "price_New" argument. Rebuilt list entries take it as their new price.
     */
    String brand;
    /**
     * Holds the "price_Old" argument. Rebuilt list entries take it as their old price.
     */
    String category;
    double amount;
    /**
     * Holds the "uom" argument. Rebuilt list entries take it as their unit.
     */
    String brandName;
    /**
     * Holds the "Name" argument. Every rebuilt list entry ends up with this name, and the wishlist
     * banners also read "Name" from the arguments.
     */
    String extraInfo;
    LinearLayout ingredientsLayout;
    AppCompatImageView backButton;
    /**
     * Holds the "is_available" argument, copied unchanged into each rebuilt list entry.
     */
    String flavor;
    AppCompatImageView productImage;
    /**
     * Set to the "Url" argument only on the empty-Title path; on the other path it stays "".
     * addToCart writes this value as the rebuilt entry's image URL after productCode.
     */
    String imageUrl = "";
    TextView titleText;
    /**
     * Unit of measure compared with "ea" when a quantity is formatted. On the loadProduct path it
     * comes from the "price_Uom" argument; loadProductDetails sets it from the response's "uom".
     */
    String priceUom;
    /**
     * Holds the "price_onoffer" argument. "true" turns the new price red and shows the
     * struck-through old price before the network load finishes.
     */
    String cachedValue = "";
    /**
     * List entry rebuilt from the argument fields after each cart or wishlist change. It goes to
     * the adapter that opened this screen so that row shows the new quantity or favourite state.
     */
    Product cartLine;
    String productName;
    TextView storageText;
    /**
     * Host activity, cast in onCreateView. Every network callback posts its view work through
     * runOnUiThread on it, so this fragment only works inside a ViewPager_Activity.
     */
    ViewPager_Activity activity;
    /**
     * Nutrition panel. It is made visible only when the response's serving_size is not JSON null,
     * and hidden otherwise.
     */
    LinearLayout nutritionLayout;
    SharedPreferences preferences;
    /**
     * Add controls. loadProduct shows them and hides outOfStockLayout when is_available is "true",
     * and does the reverse otherwise. loadProductDetails leaves both panels as laid out.
     */
    LinearLayout availableLayout;
    FrameLayout cartLayout;
    LinearLayout outOfStockLayout;
    ImageView searchIcon;
    RecyclerView recyclerView;
    /**
     * Star shown while the product is not a favourite. Tapping it, once signed in, opens the
     * add-to-wishlist sheet built by loadWishlists.
     */
    ImageView favoriteIcon;
    String note;
    /**
     * Star shown when is_favourite is "true" or after the add sheet's send button. Tapping it,
     * once signed in, opens the removal sheet built by fetchWishlists.
     */
    ImageView favouriteOffIcon;
    TextView backText;
    TextView overviewText;
    TextView ingredientsText2;
    /**
     * Allergy text. Both loaders fill it, and addIcon fades it in or out.
     */
    TextView allergenText;
    TextView barcodeText;
    TextView servingSizeText;
    TextView servingsPerContainerText;
    TextView amountPerServingText;
    TextView caloriesText;
    /**
     * Selectable quantities in ascending order, built by the loaders from minimum_quantity and
     * maximum_quantity. The plus and minus handlers use element 0 as the step and the last element
     * as the cap, so both need a load to have finished first.
     */
    String[] quantitySteps;
    TextView fatValueView;
    TextView carbohydratesView;
    TextView proteinText;
    /**
     * Shows the calcium value followed by its unit from the nutrition data, or "0" and the unit
     * when calcium is null.
     */
    TextView badgeText;
    /**
     * Shows the vitamin D value followed by its unit, or "0" and the unit when vitamin_d is null.
     */
    TextView unitPriceText;
    ImageView addIcon;
    /**
     * The quantity after a plus or minus step, rounded to as many decimals as the step has.
     */
    Double price;
    LinearLayout reviewFooter;
    String label;
    LinearLayout aboutLayout;
    /**
     * One of six rating images. createIcon is shown for rating "0"; closeIcon, closeIcon2,
     * helpIcon, fourStar and shareIcon are shown for "1.0" to "5.0" in that order.
     */
    ImageView createIcon;
    TextView aboutText;
    ImageView closeIcon;
    TextView quantityText;
    ImageView closeIcon2;
    /**
     * Old price, drawn struck through by onCreateView. It is visible only while the product is on
     * offer and otherwise INVISIBLE, so it still takes its space.
     */
    TextView oldPriceText;
    ImageView helpIcon;
    String caption;
    /**
     * New price with two decimals. It fades in when the view is created.
     */
    TextView newPriceText;
    ImageView fourStar;
    /**
     * Shows the product title: the "Name" argument at first, then the response's title.
     */
    TextView brandLabel;
    ImageView shareIcon;
    /**
     * Shows the unit of measure, with "ea" written as "Each".
     */
    TextView expiryLabel;
    /**
     * Link that opens the product list for the first category of the loaded product.
     */
    TextView emptyText;
    /**
     * Holds the "pk" argument. Rebuilt list entries take it as their pk, so they keep the pk of
     * the opening row rather than productPk.
     */
    String offerId;
    ListView listView;
    /**
     * Holds the "on_offer" argument, copied unchanged into each rebuilt list entry.
     */
    String onOffer;
    /**
     * Holds the "Favourite" argument. Cart refreshes copy it into the rebuilt entry, while
     * wishlist changes set the entry to "true" or "false" instead.
     */
    String favourite;
    /**
     * Decimal pattern that matches the quantity step's precision. It is recreated on every step
     * calculation and in every pass of the loaders' option loops.
     */
    DecimalFormat priceFormat;
    /**
     * Holds the "min_qty" argument. Rebuilt list entries take it as their minimum quantity.
     */
    String categoryLabel;
    ImageView iconView;
    /**
     * Holds the "max_qty" argument. Rebuilt list entries take it as their maximum quantity.
     */
    String descriptionText;
    ImageView minusButton;
    /**
     * Holds the "Url" argument. It is used both as the image URL and as the sku of rebuilt list
     * entries.
     */
    String productCode;
    ImageView addButton2;
    String hint;
    ImageView actionIcon;
    /**
     * Holds the "origin" argument. Rebuilt list entries take it as their origin.
     */
    String nutrition;
    EditText inputField;
    /**
     * Holds the "isorganic" argument. Rebuilt list entries take it as their organic flag.
     */
    String currency;
    /**
     * Holds the "starrating" argument. Rebuilt list entries take it as their star rating.
     */
    String countryCode;
    /**
     * Name of the adapter that opened this screen, or "" when the key is missing. It picks which
     * other screen's list row is replaced after a change; names with no matching branch change
     * nothing.
     */
    String adapterName;
    /**
     * Pk of the product's first category. It stays "" until a load completes, and the category
     * link passes it to the listing screen as the search query.
     */
    String categoryPk = "";
    String categoryName = "";
    /**
     * The product rating as the server wrote it, or "0" when the rating is null. It picks the
     * rating image and goes to ReviewsFragment under "ratings".
     */
    String rating = "0";
    
    /**
     * Running quantity. The step handlers reset it from quantityText, but the loaders' option
     * loops add to its current value, and on a first load that value is 0.0.
     */
    double totalQuantity = 0.0;
    /**
     * The "Title" argument. Empty makes onCreateView call loadProduct; any other text is the path
     * segment that loadProductDetails requests.
     */
    String productTitle = "";
    /**
     * Starts as "". Rebuilt entries take it as their name before extraInfo replaces it.
     */
    String baseUrl2 = "";
    /**
     * This product's quantity in the last cart response. removeFromCart sets it to "0" when no
     * line matches; addToCart leaves it as it was when no line matches.
     */
    String cartQuantity = "";
    /**
     * Products from the response's easy_alternatives, shown in the horizontal list. The cart
     * callbacks also assign a new empty list to it.
     */
    List<Product> alternatives;
    /**
     * Adapter of the wishlist-removal sheet. After a removal, its count minus its selected ids
     * decides which star is shown.
     */
    WishlistAdapter3 cartRepository;
    /**
     * Progress dialog of loadProduct. It is shown before the request and dismissed by each
     * callback branch.
     */
    private static ProgressDialogHelper progressHelper;
    // Request code of the barcode scan
    
    private int pageIndex = 1;
    List<Recipe> categories;
    /**
     * Confirm button of the error sheet shown for a failed product load. It closes the sheet and
     * pops the back stack.
     */
    TextView applyButton;
    TextView dialogMessage;
    ImageView minusIcon;
    ImageView plusIcon;
    /**
     * Create icon of the add-to-wishlist sheet. It is shown only while the name field has text,
     * and creates a wishlist with that name.
     */
    ImageView cartIcon;
    ImageView flagIcon;
    EditText quantityEdit;
    String cachedLabel = "";
    String briefDescription;
    String genericDescription;
    String ingredientsText;
    String allergiesText;
    String servingSize;
    String servingsPerContainer;
    String servingSizeUnit;
    String calories;
    String fat;
    String fatPercentage;
    String fatUnit;
    String saturatedFat;
    String saturatedFatPercentage;
    String saturatedFatUnit;
    String transFat;
    String transFatUnit;
    String cholesterol;
    String cholesterolUnit;
    String vitaminDUnit;
    String vitaminD;
    String calcium;
    String sodium;
    String sodiumUnit;
    String sodiumPercentage;
    String carbohydratesPercentage;
    String carbohydratesUnit;
    String carbohydrates;
    String proteinPercentage;
    String proteinUnit;
    String protein;
    String promoText;
    String sugarsPercentage;
    String sugarsUnit;
    String sugars;
    String calciumUnit;
    String dietaryFiberPercentage;
    String dietaryFiberUnit;
    String dietaryFiber;
    String upc;
    String content;
    /**
     * The product's minimum_quantity, used as the step between selectable quantities. It must be
     * positive, or the option loops never move on.
     */
    double zeroTotal = 0.0;
    /**
     * The product's maximum_quantity. The option loops stop once the next step would pass it.
     */
    double maxQuantity;
    /**
     * Quantity labels, inserted at the front so they end up in descending order, then reversed
     * into quantitySteps.
     */
    List<String> quantityOptions;
    WishlistAdapter wishlistAdapter;
    public static String selectedValue;
    
    /**
     * The open wishlist sheet: the add sheet from loadWishlists or the removal sheet from
     * fetchWishlists. Request callbacks cancel it, so a sheet must have been created before their
     * responses come back.
     */
    public static BottomSheetDialog progressDialog;
    
    /**
     * sendProductAction also refreshes this adapter's entry when selectedSubCategoryId is 7.
     */
    public static CartProductAdapter alternativesAdapter;
    
    /**
     * Loading dialog shared by the wishlist requests and loadProductDetails. Every call replaces
     * it, so a callback dismisses the one made most recently, which may belong to a later request.
     */
    private static ProgressDialogHelper loadingDialog;
    /**
     * Wishlists parsed for the sheet that is open.
     */
    List<WishlistItem> resultList;
    /**
     * Adapter of the add-to-wishlist sheet. addProductByName puts a newly created wishlist at its
     * top.
     */
    WishlistAdapter adapterView;
    List<ProductEntry> productEntries;
    LinearLayout footerLayout;
    String baseUrlValue = "";
    String couponText;
    String guidePk;
    String mrp;
    String brandCode;
    /**
     * Pk of the wishlist the next request targets. It is set just before sendProductAction,
     * fetchProductDetails or removeFromCart2 runs, and read while that method builds its URL.
     */
    public static String baseUrl;
    String categoryName2;
    String displayMrp;
    TextView cartControllerText;
    TextView quantityLabel;
    TextView confirmText;
    ImageView errorImage;
    ImageView buySubQty;
    ImageView addSubQty;
    ImageView addWishIcon;
    AppCompatImageView settingsIcon;
    /**
     * Name field of the add-to-wishlist sheet. Text in it switches the sheet from adding the
     * product to creating a wishlist.
     */
    EditText quantityInput;
    /**
     * Send button of the add-to-wishlist sheet. It adds the product to every wishlist ticked in
     * WishlistAdapter.
     */
    MaterialButton addButton;
    MaterialButton confirmButton;
    /**
     * Removal URL built by fetchProductDetails. It is kept between calls and reused when
     * selectedSubCategoryId is not 33.
     */
    HttpUrl apiService;
    Double failedOffer;
    EditText quantityInput_old;
    String selectedOption = "";
    String productLabel;
    List<String> stringList;
    String productSize;
    String productOrigin;
    String productUnit;
    String productWeight;
    double totalAmount = 0.0;
    private int counter = 1;
    String servingUnit;
    String featureSummary;
    TextView sizeText;
    TextView priceText;
    String offerType;
    double offerTotal = 0.0;
    String subtitleText;
    String noteText;
    WishlistAdapter3 wishlistAdapter3;
    String couponDiscount;
    String promoText2;
    ImageView createIcon2;
    String img2;
    String unit;
    String selectedSize = "";
    String[] labels;
    double priceValue;
    double offerAmount = 0.0;
    TextView nameText;
    String img;
    String favouritesBtn;
    ImageView cartBtn;
    ImageView cart;
    /**
     * Builds the view, copies the arguments into fields, sets every click handler and starts one
     * load. Each getArguments() call assumes the bundle is set, so an instance must receive its
     * arguments before it is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the activity's inflater and no parent; the fragment manager
        // attaches the returned view to the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_department_detaillayout, null, false);
        activity = (ViewPager_Activity) getActivity();
        // The bottom navigation is hidden while this screen is up; onHiddenChanged hides it again
        // when the screen comes back.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);

        overviewText = view.findViewById(R.id.overview);
        nutritionLayout = view.findViewById(R.id.maybe);
        minusButton = view.findViewById(R.id.img_prd_price_minus);
        addButton2 = view.findViewById(R.id.img_prd_price_add);
        reviewFooter = view.findViewById(R.id.simpleRatingBar);
        // A new dialog per view creation. Other screens can reach it through the static field.
        bottomSheetDialog = new BottomSheetDialog(activity);

        ingredientsLayout = view.findViewById(R.id.ingedientlayer);
        aboutText = view.findViewById(R.id.about_txt);
        aboutLayout = view.findViewById(R.id.about_layout);
        availableLayout = view.findViewById(R.id.normal);
        outOfStockLayout = view.findViewById(R.id.outofstock);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        emptyText = view.findViewById(R.id.viewallweekly);

        quantityText = view.findViewById(R.id.txt_qty);
        storageText = view.findViewById(R.id.storage_txt);
        favoriteIcon = (ImageView) view.findViewById(R.id.starwhite);
        favouriteOffIcon = (ImageView) view.findViewById(R.id.starblack);

        backButton = view.findViewById(R.id.img_back);
        productImage = view.findViewById(R.id.img_prod);
        oldPriceText = view.findViewById(R.id.txt_prd_price_old);
        RecyclerView recyclerView1  = view.findViewById(R.id.category);
        // Adding STRIKE_THRU_TEXT_FLAG to the existing flags with OR keeps the text's other paint
        // flags, such as anti-aliasing.
        oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        recyclerView = view.findViewById(R.id.goeswith);
        newPriceText = view.findViewById(R.id.txt_prd_price_new);
        brandLabel = view.findViewById(R.id.txt_prd_desc);
        expiryLabel = view.findViewById(R.id.txt_uom);
        ingredientsText2 = view.findViewById(R.id.ing_txt);
        allergenText = view.findViewById(R.id.alg_txt);
        TextView countryOrganicText = view.findViewById(R.id.country_txt);
        barcodeText = view.findViewById(R.id.barcode_txt);
        addIcon = view.findViewById(R.id.alg_txt_btn);
        createIcon = view.findViewById(R.id.starempty);
        closeIcon = view.findViewById(R.id.starone);
        closeIcon2 = view.findViewById(R.id.startwo);
        helpIcon = view.findViewById(R.id.starthree);
        fourStar = view.findViewById(R.id.starfour);
        shareIcon = view.findViewById(R.id.starfive);
        servingSizeText = view.findViewById(R.id.servingsize_txt);
        servingsPerContainerText = view.findViewById(R.id.servingspercontainer_txt);
        amountPerServingText = view.findViewById(R.id.amountperserving_txt);
        caloriesText = view.findViewById(R.id.calories_txt);
        fatValueView = view.findViewById(R.id.totalfat_txt);
        carbohydratesView = view.findViewById(R.id.totalcarbohydrate_txt);
        proteinText = view.findViewById(R.id.protein_txt);
        badgeText = view.findViewById(R.id.calcium_txt);
        unitPriceText = view.findViewById(R.id.vitamind_txt);

        // An empty "Title" sends onCreateView down the loadProduct branch; any other text is used
        // by loadProductDetails as the product path.
        productTitle = getArguments().getString("Title");

        cartLine = new Product();
        // Each argument is kept in a field named differently from its key, for example "pk" in
        // offerId, "min_qty" in categoryLabel and "Url" in productCode. The cart and wishlist
        // handlers copy these fields back into a Product to refresh the opening list.
        offerId = getArguments().getString("pk");
        onOffer = getArguments().getString("on_offer");
        favourite = getArguments().getString("Favourite");
        getArguments().getString("qty");
        categoryLabel = getArguments().getString("min_qty");
        descriptionText = getArguments().getString("max_qty");
        hint = getArguments().getString("hint");
        nutrition = getArguments().getString("origin");
        currency = getArguments().getString("isorganic");
        countryCode = getArguments().getString("starrating");
        // The default of "" makes every adapter-name check fail when the key is missing, so no
        // other list is touched.
        adapterName = getArguments().getString("Adapter", "");
        adapterPosition = getArguments().getString("position");
        productCode = getArguments().getString("Url");
        brand = getArguments().getString("price_New");
        category = getArguments().getString("price_Old");
        getArguments().getString("price_Old");
        brandName = getArguments().getString("uom");
        extraInfo = getArguments().getString("Name");
        flavor = getArguments().getString("is_available");
        String imageTransitionName = getArguments().getString("transition_name");
        // setTransitionName exists from API 21. It gives the image the name passed by the opening
        // screen so a shared-element transition can match it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            productImage.setTransitionName(imageTransitionName);
        }

        // Resets the listing filters kept in ViewPager_Activity statics to this product's first
        // category, sorted by popularity, then swaps this screen for the category listing.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Bundle dataBundle = new Bundle();
                dataBundle.putString("message", categoryPk);
                dataBundle.putString("Title",categoryName);
                dataBundle.putInt("Page",0);
                // The listing screen reads these statics. categoryPk and categoryName are still ""
                // if the product response has not arrived yet.
                ViewPager_Activity.searchQuery =categoryPk;
                ViewPager_Activity.selectedStore = categoryName;
                ViewPager_Activity.selectedBrands = new ArrayList<>();
                ViewPager_Activity.cartItems = new ArrayList<>();
                ViewPager_Activity.sortOptions = new ArrayList<String>();
                ViewPager_Activity.wishItems = new ArrayList<>();
                ViewPager_Activity.sortOptions.add("popularity");
                Fragment objFragment = new ProductListFragment3();
                FragmentTransaction transaction =activity.getSupportFragmentManager().beginTransaction();
                // remove() needs this screen to have been added under the tag
                // "DepartmentProductDetailed_Fragment". The back stack entry lets back bring it
                // back.
                transaction.remove(activity.getSupportFragmentManager().findFragmentByTag("DepartmentProductDetailed_Fragment"));
                transaction.add(R.id.frame_container,objFragment,"ProductListingFragment");
                transaction.addToBackStack(null);
                objFragment.setArguments(dataBundle);
                transaction.commit();

            }
        });

        // Toggles the allergy text; animateVisibility fades it in or out and leaves it GONE after
        // a fade-out.
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(allergenText.getVisibility() != View.VISIBLE)
                {
                    animateVisibility(allergenText, View.VISIBLE);
                }
                else
                {
                    animateVisibility(allergenText, View.GONE);
                }

            }
        });

        searchIcon = (ImageView) view.findViewById(R.id.img_icon);
        badgeCount = (TextView)view.findViewById(R.id.badges);
        // The saved cart count shows on the badge until a cart response replaces it.
        preferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String cartCount = preferences.getString("cartcount", "0");
        badgeCount.setText(cartCount);

        // Pops one back stack entry when there is one; with an empty stack only a log line is
        // written and the screen stays.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fm1 = getFragmentManager();
                int backStackEntry1 = fm1.getBackStackEntryCount();
                if (backStackEntry1 > 0)
                {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm1.popBackStack();
                }
                else
                {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
            }
        });
        // The rating row opens the reviews screen. Signed-out users get the sign-in prompt
        // instead.
        reviewFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                // A stored TOKEN of "0", which is also the default when none is saved, counts as
                // signed out.
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0")) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .setTitle("Sign in required")
                            .setMessage("Please sign in to add the products")
                            .setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Signing in starts Login_Activity and finishes the host
                                    // activity, so the user returns to it only through the login
                                    // flow.
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else
                {
                    // ReviewsFragment gets productPk and the rating string. Both come from the
                    // product response, so before a load they are "" or the previous screen's pk,
                    // and "0".
                    Bundle productBundle = new Bundle();
                    productBundle.putString("PK", productPk);
                    productBundle.putString("ratings", rating);
                    Fragment ReviewFragment = new ReviewsFragment();
                    ReviewFragment.setArguments(productBundle);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(activity.getSupportFragmentManager().findFragmentByTag("DepartmentProductDetailed_Fragment"));
                    fragmentTransaction.add(R.id.frame_container, ReviewFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
        // Replaces the content with the search screen under the tag "ProductListingFragment",
        // keeping this screen on the back stack.
        searchIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Fragment productSearch = new ProductSearchFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, productSearch, "ProductListingFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        cartLayout = (FrameLayout)view.findViewById(R.id.img_cart);
        // Signed-in users go to the shopping cart, which takes this screen's place in the
        // container; back restores it.
        cartLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0"))
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .setTitle("Sign in required")
                            .setMessage("Please sign in to view the products")
                            .setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else
                {
                    Fragment cartFragment = new ShoppingCartFragment();
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(activity.getSupportFragmentManager().findFragmentByTag("DepartmentProductDetailed_Fragment"));
                    fragmentTransaction.add(R.id.frame_container, cartFragment, "ShoppingCart_fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        });
        // An empty Title means the opening list already supplied name, prices and image, so these
        // are shown at once while loadProduct fetches the rest.
        if (productTitle.equalsIgnoreCase(""))
        {
            productName = getArguments().getString("Name");
            brand = getArguments().getString("price_New");
            category = getArguments().getString("price_Old");
            priceUom = getArguments().getString("price_Uom");
            cachedValue = getArguments().getString("price_onoffer");
            imageUrl = getArguments().getString("Url");
            brandLabel.setText(productName);
            // A unit of "ea" is shown as "Each"; any other unit text is shown as given, for
            // example "kg".
            if(priceUom.equals("ea"))
            {
                expiryLabel.setText("Each");
            }
            else
            {
                expiryLabel.setText(priceUom);
            }
            // The argument holds a path that is appended to ApiUrls.imageBaseUrl before Glide
            // loads it into the header image.
            Glide.with(activity).load(ApiUrls.imageBaseUrl + imageUrl).into(productImage);
            // price_onoffer "true" colours the new price red and shows the struck-through old
            // price; otherwise the new price is black and the old price is INVISIBLE.
            if(cachedValue.equals("true"))
            {
                newPriceText.setTextColor(Color.parseColor("#E8104A"));
                oldPriceText.setVisibility(View.VISIBLE);
            }
            else
            {
                newPriceText.setTextColor(Color.parseColor("#000000"));
                oldPriceText.setVisibility(View.INVISIBLE);
            }
            // The request is queued, so network errors reach the callback's onFailure, not this
            // catch, which only logs.
            try {
                loadProduct();
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        }
        else
        {
            // A non-empty Title, such as scanned barcode text, is requested as the product path.
            try {
                loadProductDetails();
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        }
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fm = getFragmentManager();
                int backStackEntry = fm.getBackStackEntryCount();
                if (backStackEntry > 0)
                {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                }
                else
                {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }

            }
        });
        // The back text beside the arrow behaves the same way: one back stack entry is popped if
        // there is one.
        backText = (TextView) view.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fm = getFragmentManager();
                int backStackEntry = fm.getBackStackEntryCount();
                if (backStackEntry > 0)
                {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                }
                else
                {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }

            }
        });

        // Signed-in users get the add-to-wishlist sheet. selectedSubCategoryId 33 tells the later
        // wishlist callbacks that this screen started the request.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0"))
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .setTitle("Sign in required")
                            .setMessage("Please sign in to add the products")
                            .setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else
                {
                    // Set before loadWishlists so sendProductAction takes its branch for this
                    // screen when a response arrives.
                    ViewPager_Activity.selectedSubCategoryId = 33;
                    try {
                        loadWishlists();
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                }

            }
        });

        // Same sign-in check, then the removal sheet listing the editable wishlists that already
        // hold productPk.
        favouriteOffIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0"))
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .setTitle("Sign in required")
                            .setMessage("Please sign in to add the products")
                            .setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else
                {
                    // 33 makes fetchProductDetails build its URL and makes its callback update
                    // this screen's stars.
                    ViewPager_Activity.selectedSubCategoryId = 33;
                    try {
                        fetchWishlists(productPk);
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                }

            }
        });

        // Plus button. Raises the quantity by one step and, when online, asks the server to add
        // that step to the cart.
        addButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0"))
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .setTitle("Sign in required")
                            .setMessage("Please sign in to add the products")
                            .setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else
                {
                    // The current quantity is read back from the shown text. Double.valueOf
                    // ignores the leading space that " %.2f" formatting leaves, so " 1.50" reads
                    // as 1.5.
                    totalQuantity = 0;
                    totalQuantity = Double.valueOf(quantityText.getText().toString());
                    // Adding is allowed only below the last quantity step. With steps "0.5" to
                    // "2.0" and 2.0 shown, no request is sent and the maximum-quantity banner
                    // appears.
                    if (totalQuantity < Double.valueOf(quantitySteps[quantitySteps.length - 1])) {
                        // Example: 1.0 shown with step 0.5 gives a local total of 1.5. The server
                        // gets defaultQuantity, the step of 0.5, not the total.
                        totalQuantity = totalQuantity + Double.valueOf(quantitySteps[0]);
                        defaultQuantity = "" + Double.valueOf(quantitySteps[0]);
                        // The decimal places of the quantity step decide the rounding precision
                        String qty = Double.toString(Math.abs(Double.valueOf(quantitySteps[0])));
                        // Decimals are counted from Double.toString of the step: "0.25" gives 2,
                        // "0.5" gives 1, and a whole step such as "1" becomes "1.0" and also gives
                        // 1.
                        int decimalPlaces = qty.length() - qty.indexOf('.') - 1;
                        price = 0.0;
                        priceFormat = new DecimalFormat();
                        // Rounds the new total to that many decimals through a formatted string;
                        // for example 1.5000000001 with one decimal becomes 1.5.
                        if (decimalPlaces ==1)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            double decimal = bigDecimal.doubleValue();
                            String qty1 = String.format(Locale.ENGLISH, "%.1f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty1));
                            price = bigDecimal1.doubleValue();

                            priceFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        }

                        else if (decimalPlaces ==2)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            double decimal = bigDecimal.doubleValue();
                            // The leading space that " %.2f" adds is ignored by Double.valueOf, so
                            // the value parses.
                            String qty1 = String.format(Locale.ENGLISH," %.2f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty1));
                            price = bigDecimal1.doubleValue();

                            priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        }
                        else if (decimalPlaces ==3)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            double decimal = bigDecimal.doubleValue();
                            String qty1 = String.format(Locale.ENGLISH, "%.3f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty1));
                            price = bigDecimal1.doubleValue();
                            priceFormat = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        }
                        // Without Wi-Fi, mobile data or another active connection, no request is
                        // sent and the banner reports it for two seconds.
                        if (isNetworkAvailable())
                        {
                            try {
                                addToCart();
                            } catch (IOException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        }
                        else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                    ViewPager_Activity.alertSubText.setText("No internet connection");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    final Handler handler = new Handler();
                                    // After two seconds the banner slides down, unless something
                                    // else has already hidden it.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);

                                }
                            });
                        }
                    }
                    else {
                        // At or above the cap no request is sent; only the banner appears.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                ViewPager_Activity.alertSubText.setText("Maximum allowed quantity added to your cart. Cannot add more.");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        });
                    }
                }

            }
        });
        // Minus button. Lowers the quantity by one step and, when online, sends removeFromCart.
        minusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0")) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .setTitle("Sign in required")
                            .setMessage("Please sign in to add the products")
                            .setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else
                {
                    totalQuantity = 0;
                    totalQuantity = Double.valueOf(quantityText.getText().toString());
                    // Only a positive quantity can be reduced. At 0 nothing happens and no message
                    // is shown.
                    if (totalQuantity > 0) {
                        // Example: 1.5 shown with step 0.5 gives 1.0 locally. The quantity shown
                        // afterwards comes from the server's response, not from this subtraction.
                        totalQuantity = totalQuantity - Double.valueOf(quantitySteps[0]);
                        defaultQuantity = "" + Double.valueOf(quantitySteps[0]);
                        String qty = Double.toString(Math.abs(Double.valueOf(quantitySteps[0])));
                        int decimalPlaces11 = qty.length() - qty.indexOf('.') - 1;
                        price = 0.0;
                        priceFormat = new DecimalFormat();
                        if (decimalPlaces11 ==1)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            double decimal = bigDecimal.doubleValue();
                            String qty11 = String.format(Locale.ENGLISH, "%.1f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty11));
                            price = bigDecimal1.doubleValue();
                            priceFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        }
                        else if (decimalPlaces11 ==2)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            double decimal = bigDecimal.doubleValue();
                            String qty11 = String.format(Locale.ENGLISH," %.2f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty11));
                            price = bigDecimal1.doubleValue();
                            priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        }
                        else if (decimalPlaces11 ==3)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            double decimal = bigDecimal.doubleValue();
                            String qty11 = String.format(Locale.ENGLISH, "%.3f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty11));
                            price = bigDecimal1.doubleValue();
                            priceFormat = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        }
                        // removeFromCart sends a DELETE for this product's cart line and shows the
                        // quantity the server reports back.
                        if (isNetworkAvailable())
                        {
                            try {
                                removeFromCart();
                            } catch (IOException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        }
                        else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                    ViewPager_Activity.alertSubText.setText("No internet connection");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);

                                }
                            });
                        }
                    }
                }
            }
        });
        // Fades in the price, title, unit and rating row, each with a 300 ms accelerating
        // animation.
        AnimationBuilder jSlideInRight = ViewAnimator.animate(newPriceText);
        jSlideInRight.fadeIn();
        ViewAnimator jSlideInRightAnimator = jSlideInRight.accelerate();
        jSlideInRightAnimator.duration(300);
        jSlideInRightAnimator.start();
        AnimationBuilder jSlideInRight1 = ViewAnimator.animate(brandLabel);
        jSlideInRight1.fadeIn();
        ViewAnimator jSlideInRightAnimator1 = jSlideInRight1.accelerate();
        jSlideInRightAnimator1.duration(300);
        jSlideInRightAnimator1.start();
        AnimationBuilder jSlideInRight2 = ViewAnimator.animate(expiryLabel);
        jSlideInRight2.fadeIn();
        ViewAnimator jSlideInRightAnimator2 = jSlideInRight2.accelerate();
        jSlideInRightAnimator2.duration(300);
        jSlideInRightAnimator2.start();
        AnimationBuilder jSlideInRight5 = ViewAnimator.animate(reviewFooter);
        jSlideInRight5.fadeIn();
        ViewAnimator jSlideInRightAnimator5 = jSlideInRight5.accelerate();
        jSlideInRightAnimator5.duration(300);
        jSlideInRightAnimator5.start();
        return view;
    }

    /**
     * Requests ApiUrls.baseUrl + ViewPager_Activity.selectedCuisine + "/" and fills the screen
     * from the JSON. The path comes from that static, not from the arguments, so the opening
     * screen must set it before this runs.
     */
    public void loadProduct() throws IOException {
        progressHelper = new ProgressDialogHelper();
        // Shown at once; each callback branch dismisses it on the UI thread.
        progressHelper.showProgress(activity);
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String productUrl = ApiUrls.baseUrl + ViewPager_Activity.selectedCuisine + "/";

        MediaType.parse("application/json");
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
        // Adds the saved auth token to every request
        okClientBuilder.addInterceptor(chain -> {

            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

            // The token is sent only when one is stored, so signed-out users can still view the
            // product.
            if (!preferences.getString("TOKEN", "0").equals("0")) {
                requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));
            }

            return chain.proceed(requestBuilder.build());
        });

        // Connect, read and write each time out after 30 seconds; a timeout ends in onFailure.
        okClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = okClientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(productUrl);

        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request okRequest = requestBuilder.build();


        client.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException{

                // The body can be read only once, so it is kept as a string for both the parsing
                // and the error sheet.
                final String responseString = response.body().string();

                // 200 and 201 count as success; any other status shows the raw body in a blocking
                // sheet.
                if (response.code() == 200 || response.code() == 201) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Dismissal is posted to the UI thread while parsing carries on in
                            // this callback thread.
                            progressHelper.getDialog().dismiss();

                        }
                    });

                    try {

                        JSONObject jsonMainObject = new JSONObject(responseString);
                        JSONArray productsArray = jsonMainObject.getJSONArray("easy_alternatives");
                        content = jsonMainObject.getString("content");
                        // Only the first category is used. An empty categories array throws
                        // JSONException, and the views are then not filled.
                        categoryPk = jsonMainObject.getJSONArray("categories").getJSONObject(0).getString("pk");
                        categoryName = jsonMainObject.getJSONArray("categories").getJSONObject(0).getString("name");


                        // org.json returns the text "null" for a JSON null, so the nutrition
                        // fields are read, and later shown, only when serving_size has a value.
                        servingSize = jsonMainObject.getString("serving_size");
                        if(!servingSize.toString().equals("null")) {
                            servingsPerContainer = jsonMainObject.getString("serving_per_container");
                            servingSizeUnit = jsonMainObject.getString("serving_size_unit");
                            calories = jsonMainObject.getString("calories");
                            fat = jsonMainObject.getString("fat");
                            fatPercentage = jsonMainObject.getString("fat_percentage");
                            fatUnit = jsonMainObject.getString("fat_unit");
                            saturatedFatPercentage = jsonMainObject.getString("saturated_fat_percentage");
                            saturatedFatUnit = jsonMainObject.getString("saturated_fat_unit");
                            saturatedFat = jsonMainObject.getString("saturated_fat");
                            transFat = jsonMainObject.getString("trans_fat");
                            transFatUnit = jsonMainObject.getString("trans_fat_unit");
                            cholesterolUnit = jsonMainObject.getString("cholesterol_unit");
                            cholesterol = jsonMainObject.getString("cholesterol");
                            sodiumUnit = jsonMainObject.getString("sodium_unit");
                            sodium = jsonMainObject.getString("sodium");
                            sodiumPercentage = jsonMainObject.getString("sodium_percentage");
                            carbohydratesPercentage = jsonMainObject.getString("carbohydrates_percentage");
                            carbohydratesUnit = jsonMainObject.getString("carbohydrates_unit");
                            carbohydrates = jsonMainObject.getString("carbohydrates");
                            proteinPercentage = jsonMainObject.getString("protein_percentage");
                            proteinUnit = jsonMainObject.getString("protein_unit");
                            protein = jsonMainObject.getString("protein");
                            sugarsPercentage = jsonMainObject.getString("sugars_percentage");
                            sugarsUnit = jsonMainObject.getString("sugars_unit");
                            sugars = jsonMainObject.getString("sugars");
                            dietaryFiberPercentage = jsonMainObject.getString("dietary_fiber_percentage");
                            dietaryFiberUnit = jsonMainObject.getString("dietary_fiber_unit");
                            dietaryFiber = jsonMainObject.getString("dietary_fiber");
                            calcium = jsonMainObject.getString("calcium");
                            calciumUnit = jsonMainObject.getString("calcium_unit");
                            promoText = jsonMainObject.getString("storage_text");
                            vitaminD = jsonMainObject.getString("vitamin_d");
                            vitaminDUnit = jsonMainObject.getString("vitamin_d_unit");
                            categories = new ArrayList<>();
                        }

                        // A null rating becomes "0", the value that shows the empty-star image.
                        if(!jsonMainObject.isNull("rating")){
                            rating = jsonMainObject.getString("rating");
                        }else {
                            rating = "0";
                        }

                        briefDescription = jsonMainObject.getString("brief_description");
                        ingredientsText = jsonMainObject.getString("ingredients_text");
                        allergiesText = jsonMainObject.getString("allergies_text");
                        upc = jsonMainObject.getString("upc");
                        genericDescription = jsonMainObject.getString("generic_description");

                        alternatives = new ArrayList<>();

                        // Each alternative becomes a Product. In this loader only alternatives
                        // whose is_available is "true" are listed.
                        for (int index = 0; index < productsArray.length(); index++) {
                            JSONObject jsonObject = productsArray.getJSONObject(index);
                            Product product = new Product();

                            product.setPk(jsonObject.getString("pk"));
                            product.setUrl(jsonObject.getString("url"));
                            product.setIsAvailable(jsonObject.getString("is_available"));
                            product.setName(jsonObject.getString("title"));
                            product.setPriceNew(jsonObject.getString("price"));
                            product.setPriceOld(jsonObject.getString("before_offer_price"));
                            product.setOnOffer(jsonObject.getString("on_offer"));
                            product.setImageUrl(jsonObject.getJSONObject("image_original").getString("url"));
                            product.setUom(jsonObject.getString("uom"));
                            product.setMinQty(jsonObject.getString("minimum_quantity"));
                            product.setMaxQty(jsonObject.getString("maximum_quantity"));
                            product.setFavourite(jsonObject.getString("is_favourite"));
                            product.setHint(jsonObject.getString("hint"));
                            product.setOrigin(jsonObject.getString("origin_country_code"));
                            product.setIsOrganic(jsonObject.getString("is_organic"));

                            if(!jsonObject.isNull("rating")){
                                product.setStarRating(jsonObject.getString("rating"));
                            }else {
                                product.setStarRating("0");
                            }


                            if (jsonObject.getString("is_available").equals("true")) {
                                // The quantity comes from the cart cache in
                                // SplashActivity.sharedInstance; products not in the cart get "0".
                                String cartQuantity = SplashActivity.sharedInstance.getCartQuantity(jsonObject.getString("pk"));
                                if (!cartQuantity.equals("0")) {

                                    product.setQty(cartQuantity);

                                } else {
                                    product.setQty("0");
                                }

                                // The cached favourite state of each listed alternative follows
                                // the server's is_favourite.
                                SplashActivity.sharedInstance.setFavStatus(jsonObject.getString("is_favourite"),jsonObject.getString("pk"));

                                alternatives.add(product);
                            }

                        }
                        // Views are filled on the UI thread from the fields parsed above. A
                        // JSONException inside stops the update at the failing step.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                try {

                                    if(!servingSize.toString().equals("null")) {
                                        nutritionLayout.setVisibility(View.VISIBLE);
                            if (servingSize.equals("null")) {
                                servingSizeText.setText("");
                            } else {
                                servingSizeText.setText(servingSize);
                            }
                            if (servingsPerContainer.equals("null")) {
                                servingsPerContainerText.setText("");
                            } else {
                                servingsPerContainerText.setText(servingsPerContainer);
                            }
                            if (calories.equals("null")) {
                                caloriesText.setText("");
                            } else {
                                caloriesText.setText(calories);
                            }
                            if (fat.equals("null")) {
                                // A null value is shown as "0" plus its unit; otherwise value and
                                // unit are joined. For example fat null with unit "g" shows "0g",
                                // and fat "3.5" shows "3.5g".
                                fatValueView.setText("0"+fatUnit);
                            } else {
                                fatValueView.setText(fat+fatUnit);
                            }
                            if (carbohydrates.equals("null")) {
                                carbohydratesView.setText("0"+carbohydratesUnit);
                            } else {
                                carbohydratesView.setText(carbohydrates+carbohydratesUnit);
                            }
                            if (protein.equals("null")) {
                                proteinText.setText("0"+proteinUnit);
                            } else {
                                proteinText.setText(protein+ proteinUnit);
                            }
                            if(calcium.equals("null")){
                                badgeText.setText("0"+calciumUnit);
                            }
                            else {
                                badgeText.setText(calcium + calciumUnit);
                            }

                            if(vitaminD.equals("null")){
                                unitPriceText.setText("0"+vitaminDUnit);
                            }else {
                                unitPriceText.setText(vitaminD + vitaminDUnit);
                            }

                            if(vitaminD.equals("null")){
                                amountPerServingText.setText("");
                            }else {
                                amountPerServingText.setText("");
                            }

                            if (promoText.equals("null")) {
                                storageText.setText("");
                            } else {

                                // storage_text may hold HTML; formatText keeps only its visible
                                // text.
                                storageText.setText(formatText(promoText));
                            }
                                    }else {
                                        nutritionLayout.setVisibility(View.GONE);
                                    }
                            // These parses throw NumberFormatException on text that is not a
                            // number, which this catch does not handle.
                            zeroTotal = Double.parseDouble(jsonMainObject.getString("minimum_quantity"));
                            maxQuantity = Double.parseDouble(jsonMainObject.getString("maximum_quantity"));
                            quantityOptions = new ArrayList<>();
                            // The counter i only bounds the loop; the labels come from
                            // totalQuantity, which is not reset first. With minimum 0.5 and
                            // maximum 2 the loop runs four times.
                            for (double i = zeroTotal; i <= maxQuantity; i = i + zeroTotal) {
                                totalQuantity = totalQuantity + zeroTotal;
                                String input = Double.toString(Math.abs(zeroTotal));

                                int pointIndex = input.indexOf('.');
                                // number of decimal places in the minimum quantity step
                                int difference = input.length() - pointIndex - 1;
                                Double result = 0.0;
                                priceFormat = new DecimalFormat();
                                // Labels get as many decimals as the step: a minimum of 0.25 with
                                // a maximum of 1 gives "0.25", "0.50", "0.75" and "1.00".
                                if (difference == 1) {

                                    result = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", new BigDecimal(totalQuantity).doubleValue()))).doubleValue();
                                    priceFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                                } else if (difference == 2) {
                                    BigDecimal price = new BigDecimal(totalQuantity);
                                    result = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, " %.2f", price.doubleValue()))).doubleValue();
                                    priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                                } else if (difference == 3) {

                                    result = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, "%.3f", new BigDecimal(totalQuantity).doubleValue()))).doubleValue();
                                    priceFormat = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                                }

                                // Each option is inserted at the front and the list is reversed
                                // afterwards, so quantitySteps ends up ascending. Example: a
                                // minimum of 0.5 and a maximum of 2 give "0.5", "1.0", "1.5",
                                // "2.0".
                                quantityOptions.add(0, String.valueOf(priceFormat.format(result)));
                            }
                            // mList is the ascending copy of the labels, and quantitySteps becomes
                            // its array form.
                            ArrayList<String> mList = new ArrayList<>(quantityOptions);
                            Collections.reverse(mList);
                            quantitySteps = new String[mList.size()];
                            quantitySteps = mList.toArray(quantitySteps);

                            // Availability decides whether the add controls or the out-of-stock
                            // panel show.
                            if (jsonMainObject.getString("is_available").equals("true")) {
                                availableLayout.setVisibility(View.VISIBLE);
                                outOfStockLayout.setVisibility(View.GONE);
                            } else {
                                outOfStockLayout.setVisibility(View.VISIBLE);
                                availableLayout.setVisibility(View.GONE);
                            }

                            // Both prices get two decimals after a space. For example
                            // before_offer_price "12.5" shows as "Was " + ApiUrls.currencySymbol +
                            // " 12.50".
                            oldPriceText.setText("Was "+ApiUrls.currencySymbol + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonMainObject.getString("before_offer_price"))));
                            newPriceText.setText(String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonMainObject.getString("price"))));
                            brandLabel.setText(jsonMainObject.getString("title"));

                            // productPk is set here, on the UI thread. The cart and wishlist
                            // requests read it, so they target this product only after the load
                            // has got this far.
                            productPk = jsonMainObject.getString("pk");
                            if (jsonMainObject.getString("uom").equals("ea")) {
                                expiryLabel.setText("Each");
                            } else {
                                expiryLabel.setText(jsonMainObject.getString("uom"));
                            }


                            if (jsonMainObject.getString("on_offer").equals("true")) {
                                oldPriceText.setVisibility(View.VISIBLE);
                            } else {
                                oldPriceText.setVisibility(View.INVISIBLE);


                            }
                            // A cached cart quantity other than "0" replaces the shown one: as is
                            // for "ea", otherwise with two decimals, so "1.5" becomes " 1.50".
                            // With "0" the text stays as laid out.
                            String cartQuantity = SplashActivity.sharedInstance.getCartQuantity(productPk);

                            if (!cartQuantity.equals("0")) {

                                if (priceUom.equals("ea")) {
                                    quantityText.setText(cartQuantity);
                                } else {
                                    quantityText.setText(String.format(Locale.ENGLISH, " %.2f", Float.valueOf(cartQuantity)));
                                }

                            }

                            if(briefDescription.contains("")){
                                overviewText.setText(formatText(briefDescription));
                            }

                            // The about and ingredients sections are hidden when their text is
                            // empty or JSON null.
                            if(genericDescription.equals("") || genericDescription.equals("null")){
                                aboutLayout.setVisibility(View.GONE);
                            }else {
                                aboutText.setText(formatText(genericDescription));
                                aboutLayout.setVisibility(View.VISIBLE);
                            }

                            if(ingredientsText.equals("") || ingredientsText.equals("null")){
                                ingredientsLayout.setVisibility(View.GONE);
                            }else {
                                ingredientsText2.setText(formatText(ingredientsText));
                                ingredientsLayout.setVisibility(View.VISIBLE);
                            }

                            // The allergy text is filled even when empty; whether it shows is left
                            // to addIcon.
                            allergenText.setText(formatText(allergiesText));


                            barcodeText.setText(upc);


                            // is_favourite "true" shows favouriteOffIcon, which leads to the
                            // removal sheet; otherwise favoriteIcon leads to the add sheet.
                            if (jsonMainObject.getString("is_favourite").equals("true")) {
                                favouriteOffIcon.setVisibility(View.VISIBLE);
                                favoriteIcon.setVisibility(View.GONE);

                            } else {
                                favoriteIcon.setVisibility(View.VISIBLE);
                                favouriteOffIcon.setVisibility(View.GONE);
                            }

                            // Exactly one rating image is shown for "0", "1.0", "2.0", "3.0",
                            // "4.0" or "5.0". Any other text, for example "3.5", leaves the images
                            // as they were.
                            if (rating.equals("0")){
                                createIcon.setVisibility(View.VISIBLE);
                                closeIcon.setVisibility(View.GONE);
                                closeIcon2.setVisibility(View.GONE);
                                helpIcon.setVisibility(View.GONE);
                                fourStar.setVisibility(View.GONE);
                                shareIcon.setVisibility(View.GONE);

                            }
                            else if (rating.equals("1.0")){
                                createIcon.setVisibility(View.GONE);
                                closeIcon.setVisibility(View.VISIBLE);
                                closeIcon2.setVisibility(View.GONE);
                                helpIcon.setVisibility(View.GONE);
                                fourStar.setVisibility(View.GONE);
                                shareIcon.setVisibility(View.GONE);

                            }
                            else if (rating.equals("2.0")){
                                createIcon.setVisibility(View.GONE);
                                closeIcon.setVisibility(View.GONE);
                                closeIcon2.setVisibility(View.VISIBLE);
                                helpIcon.setVisibility(View.GONE);
                                fourStar.setVisibility(View.GONE);
                                shareIcon.setVisibility(View.GONE);

                            }
                            else if (rating.equals("3.0")){
                                createIcon.setVisibility(View.GONE);
                                closeIcon.setVisibility(View.GONE);
                                closeIcon2.setVisibility(View.GONE);
                                helpIcon.setVisibility(View.VISIBLE);
                                fourStar.setVisibility(View.GONE);
                                shareIcon.setVisibility(View.GONE);

                            }
                            else if (rating.equals("4.0")){
                                createIcon.setVisibility(View.GONE);
                                closeIcon.setVisibility(View.GONE);
                                closeIcon2.setVisibility(View.GONE);
                                helpIcon.setVisibility(View.GONE);
                                fourStar.setVisibility(View.VISIBLE);
                                shareIcon.setVisibility(View.GONE);

                            }
                            else if (rating.equals("5.0")){
                                createIcon.setVisibility(View.GONE);
                                closeIcon.setVisibility(View.GONE);
                                closeIcon2.setVisibility(View.GONE);
                                helpIcon.setVisibility(View.GONE);
                                fourStar.setVisibility(View.GONE);
                                shareIcon.setVisibility(View.VISIBLE);
                            }

                            // The full image is loaded with Glide from ApiUrls.imageBaseUrl plus
                            // the URL in image_original.
                            Glide.with(activity)
                                    .load(ApiUrls.imageBaseUrl + jsonMainObject.getJSONObject("image_original").getString("url"))
                                    .into(productImage);

                            // Alternatives scroll horizontally and are not reversed.
                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            // alternativesAdapter is static and replaced on each load, so it always refers
                            // to the alternatives of the latest product.
                            alternativesAdapter = new CartProductAdapter(activity, alternatives, activity);
                            recyclerView.setAdapter(alternativesAdapter);

                            // Tells the list its size does not depend on its items, so changes to
                            // items do not make it measure itself again.
                            recyclerView.setHasFixedSize(true);

                        } catch (JSONException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                                }
                            });

                        } catch (JSONException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                        // Runs after parsing, whether it succeeded or not, and dismisses the
                        // progress dialog if it is still showing.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressHelper.getDialog().isShowing()) {
                                    progressHelper.getDialog().dismiss();
                                }
                            }
                        });

                    } else {
                        // The error sheet shows the raw body and cannot be cancelled. Its button
                        // closes it and leaves this screen by popping the back stack.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressHelper.getDialog().dismiss();
                                BottomSheetDialog dialog = new BottomSheetDialog(activity);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setContentView(R.layout.bootmsheet_dialog);
                                applyButton = (TextView) dialog.findViewById(R.id.apply);
                                dialogMessage = (TextView) dialog.findViewById(R.id.listViewBtmSheet);
                                dialogMessage.setText(responseString);
                                applyButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        FragmentManager fm = getFragmentManager();
                                        if (fm.getBackStackEntryCount() > 0) {
                                            Log.i("ViewPager_Activity", "popping backstack");
                                            fm.popBackStack();
                                        } else {
                                            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                                        }
                                    }
                                });
                                dialog.show();

                            }
                        });

                    }
                }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures dismiss the progress dialog and show the exception message in
                // the activity's banner.
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        progressHelper.getDialog().dismiss();
                    }
                });

                Log.w("failure Response",message);
                // One exact unresolved-host message is replaced with "Check your internet
                // connection"; any other message is shown as it is.
                if(message.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")){
                    message = "Check your internet connection";
                }
                String errorMessage = message.toString();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(errorMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                }
                            }
                        }, 2000);
                    }
                });

            }
                });


    }

    /**
     * The framework recreates fragments through this constructor, so all state has to come from
     * the arguments bundle.
     */
    public ProductDetailFragment() {
        // Required public no-argument constructor
    }

    /**
     * Sets only "transition_name". onCreateView also reads "Title" and the other keys, so callers
     * must add them to this bundle before the fragment is shown.
     */
    public static ProductDetailFragment newInstance(String transitionName) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("transition_name", transitionName);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the boolean under the given key in the "camera_pref" file; commit() writes it before
     * returning.
     */
    public static void saveCameraPreference(Context context, String key, Boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // Sizes the list view to the summed height of all its rows.
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the list keeps its height.
        if (listAdapter == null) { return;}
        int desiredWidth = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            desiredWidth += listItem.getMeasuredHeight();}

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there are count minus one of them. For example 3 rows
        // of 120 px with 2 px dividers give 364 px.
        params.height = desiredWidth + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();}

    /**
     * Makes a bottom sheet dialog open fully expanded at the screen's height. Call it after
     * setContentView, because design_bottom_sheet is the Material container that wraps the
     * content.
     */
    private void setupBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
        int windowHeight = getScreenHeight();
        // Only containers that already have layout params get the new height.
        if (lp != null) {
            lp.height = windowHeight;
        }
        bottomSheet.setLayoutParams(lp);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Explains why the camera is needed. Refusing finishes the host activity; allowing asks the
     * system again.
     */
    private void showCameraPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.create();
        dialog.setTitle("Alert");
        dialog.setMessage("App needs to access the Camera.");

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "DONT ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                getActivity().finish();
            }
        });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The result is delivered to this fragment with request code 100. Any handler must
                // check for that same code.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            }
        });

        dialog.show();
    }

    /**
     * Fades a view in or out. Cancelling and clearing the listener first stops an earlier
     * fade-out's end listener from hiding the view after a fade-in has started.
     */
    public static void animateVisibility(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            // Fading in makes the view visible at once and raises its alpha to 1 from wherever it
            // is.
            view.animate().alpha(1.0f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            // Fading out keeps the view in the layout until alpha reaches 0, then applies the
            // requested visibility, such as GONE.
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0.0f).start();
        }
    }

    /**
     * Full display height in pixels, taken from the default display's metrics.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Hides the soft keyboard for the focused view; with nothing focused it does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Parses the text as HTML with Jsoup and returns its visible text. For example "<p>Keep &amp;
     * chill</p>" gives "Keep & chill".
     */
    public static String formatText(String input) {
        return Jsoup.parse(input).text();
    }

    /**
     * Reaching the edge counts as going back: one back stack entry is popped when there is one,
     * and the result is always true.
     */
    @Override
    public boolean isAtEdge() {
          String TAG="ViewPager_Activity";
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i(TAG, "popping backstack");
            fm.popBackStack();
        } else {
            Log.i(TAG, "nothing on backstack, calling super");
        }
        return true;
    }

    /**
     * Creates a wishlist by POSTing {"name": text} to ApiUrls.wishlistsUrl, then puts it at the
     * top of the add sheet's list. It reads quantityInput, adapterView, addWishIcon, cartIcon and
     * listView, which loadWishlists creates, so it can only run from that sheet.
     */
    public void addProductByName() throws IOException {

        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl LOGIN_API_BASE_URL = HttpUrl.parse(ApiUrls.wishlistsUrl).newBuilder().build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            builder.method(request.method(), request.body());
            // Unlike the product loaders, this request always carries an Authorization header
            // built from the stored token.
            builder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            return chain.proceed(builder.build());
        });
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        client = clientBuilder.build();


        JSONObject jsonObjectBody = new JSONObject();
        try {
            jsonObjectBody.put("name", quantityInput.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectBody.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(LOGIN_API_BASE_URL);
        requestBuilder.method("POST", body);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Request postRequest = requestBuilder.build();
        client.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException{
                final String serverResponse = response.body().string();
                int contentId = android.R.id.content;
                View view = activity.findViewById(contentId);
                // A created wishlist may come back with 200 or 201.
                if (response.code() == 200 || response.code() == 201) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();

                        }
                    });

                    try {
                        JSONObject jsn = new JSONObject(serverResponse);
                        resultList = new ArrayList<>();
                        WishlistItem wishlist = new WishlistItem();

                        wishlist.setPk(jsn.getString("pk"));
                        wishlist.setName(jsn.getString("name"));
                        wishlist.setProductsCount(jsn.getString("products_count"));
                        // The new wishlist is marked editable and already selected in the sheet.
                        wishlist.setAllowedToEdit("true");
                        wishlist.setSelected("true");
                        resultList.add(wishlist);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // insertItem puts it first. The name field is then cleared and the
                                // add icon takes the create icon's place, as the text watcher
                                // would do.
                                adapterView.insertItem(0,wishlist);
                                quantityInput.setText("");
                                addWishIcon.setVisibility(View.VISIBLE);
                                cartIcon.setVisibility(View.GONE);

                                // resultList holds only the new entry, so the list height is
                                // recomputed every time.
                                if(resultList.size() > 0){
                                    setListViewHeight(listView);
                                }

                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });

                    // A failed creation also cancels the whole wishlist sheet before the banner
                    // appears.
                    progressDialog.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                            // Brackets, braces and parentheses are removed from the body, so
                            // ["Name taken"] shows as "Name taken" with its quotes.
                            ViewPager_Activity.alertSubText.setText(serverResponse.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp =
                                                AnimationUtils.loadAnimation(activity,R.anim.slide_down);

                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);

                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            },2000);
                        }
                    });



                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures dismiss the loading dialog and show either the plainer connection text
                // or the exception message.
                final String errorMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorMessage);
                int contentId = android.R.id.content;
                View view = activity.findViewById(contentId);
                if (errorMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    final String errorText = errorMessage.replace("Unable to resolve host \"www.store.example\": No address associated with hostname", "Check your internet connection");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                            ViewPager_Activity.alertSubText.setText(errorText);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp =
                                                AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            },2000);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                            ViewPager_Activity.alertSubText.setText(String.valueOf(e.getMessage()));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp =
                                                AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a DELETE to ApiUrls.cartLinesUrl + productPk + "/" and reads this product's quantity
     * from the returned cart. It then updates the cache, the quantity text, the badges and the
     * opening list, and vibrates. Statuses other than 200 or 201 change nothing and show no
     * message.
     */
    public void removeFromCart() throws IOException {
       preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.cartLinesUrl).newBuilder();
        // The trailing "/" keeps the URL ending in a slash after the pk.
        urlBuilder.addPathSegments(productPk + "/");
        HttpUrl LOGIN_API_BASE_URL = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            builder.method(request.method(), request.body());
            builder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            return chain.proceed(builder.build());
        });
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        client = clientBuilder.build();


        JSONObject jsonObjectBody = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectBody.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(LOGIN_API_BASE_URL);
        requestBuilder.delete();
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Request postRequest = requestBuilder.build();
        client.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException{
                final String serverResponse = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        JSONObject jsn = new JSONObject(serverResponse);
                        alternatives = new ArrayList<>();
                        JSONArray cartItems = jsn.getJSONArray("lines");
                        final String subTotal = jsn.getString("subtotal_after_discounts");

                        // The loop stops at this product's line. With no match, or no lines at
                        // all, cartQuantity becomes "0".
                        if(cartItems.length()>0){

                            for (int i = 0; i < cartItems.length(); i++) {
                                JSONObject cartItem = cartItems.getJSONObject(i);
                                JSONObject productList = cartItem.getJSONObject("product");
                                if(productPk.equals(productList.getString("pk"))){
                                    cartQuantity = cartItem.getString("quantity");
                                    break;
                                } else {
                                    cartQuantity = "0";
                                }

                            }

                        } else {
                            cartQuantity = "0";
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // subtotal_after_discounts must be a numeric string. A value below
                                // the minimum order amount resets ViewPager_Activity.isFilterApplied.
                                if (Double.valueOf(subTotal)<ViewPager_Activity.minimumOrderAmount){
                                    ViewPager_Activity.isFilterApplied = false;
                                }

                                // The cache and the shown quantity follow the server. "ea"
                                // quantities and zero values are shown as returned; others get two
                                // decimals, so "2" becomes " 2.00".
                                SplashActivity.sharedInstance.setCartQuantity(productPk, cartQuantity);

                                if(priceUom.equals("ea") || cartQuantity.equals("0") || cartQuantity.equals("0.00") || cartQuantity.equals("0.0"))
                                    quantityText.setText(cartQuantity);
                                else
                                    quantityText.setText(String.format(Locale.ENGLISH," %.2f",Float.valueOf(cartQuantity)));

                                // cartcount is the number of cart lines, not the total quantity.
                                // All three badges show it, and all three hide when it is 0.
                                SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                editor.putString("cartcount", ""+cartItems.length());
                                editor.apply();

                                if(cartItems.length()>0){
                                    badgeCount.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText("" + cartItems.length());
                                    badgeCount.setText(""+cartItems.length());
                                    HomeFragment.cartBadge1.setText(""+cartItems.length());
                                    badgeCount.setVisibility(View.VISIBLE);
                                    badgeCount.setText(""+cartItems.length());


                                }
                                else {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    badgeCount.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                    badgeCount.setVisibility(View.GONE);
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertSubText.setText("Successfully removed from cart");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        }, 2000);
                                    }
                                });

                                // Rebuilds the opening list's entry from the argument fields with
                                // the quantity now shown. Its name is set from baseUrl2 and then
                                // from extraInfo, so the "Name" argument is the one kept.
                                cartLine = new Product();
                                cartLine.setPk(offerId);
                                cartLine.setImageUrl(productCode);
                                cartLine.setName(baseUrl2);
                                cartLine.setPriceNew(brand);
                                cartLine.setPriceOld(category);
                                cartLine.setOnOffer(onOffer);
                                cartLine.setUom( brandName);
                                cartLine.setSku(productCode);
                                cartLine.setStarRating(countryCode);
                                cartLine.setMinQty(categoryLabel);
                                cartLine.setFavourite(favourite);
                                cartLine.setMaxQty(descriptionText);
                                cartLine.setHint(hint);
                                cartLine.setOrigin(nutrition);
                                cartLine.setIsOrganic(currency);
                                cartLine.setQty(quantityText.getText().toString());
                                // setImageUrl runs twice, and the later value, extraInfo, is the
                                // one kept.
                                cartLine.setName(extraInfo);
                                cartLine.setIsAvailable(flavor);

                                // Refresh the row in the list that opened this product.
                                if (adapterName.equals("ProductListingAdapter")) {
                                    // Each known adapter name maps to a static adapter of another
                                    // screen. That adapter must still exist, and position must be
                                    // a number; unknown names change nothing.
                                    ProductListFragment3.productAdapter.updateItemAt(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("ViewMoreOffersAdapter")) {
                                    ProductListingFragment.productAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("HouseHolderAdapter")) {
                                    HomeFragment.cookingAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("CartsAdapter")) {
                                    // Nothing to refresh for this list.
                                } else if (adapterName.equals("SearchResultsAdapter")) {
                                    SearchResultsFragment.resultsAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("FullWishListItemsAdapter")) {
                                    // Nothing to refresh for this list.
                                } else if (adapterName.equals("OffersAdapter")) {
                                    HomeFragment.offersAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("FeatureProductsAdapter")) {
                                    HomeFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("HomeBakingAdapter")) {
                                    RecipesFragment.babyTwoAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("PopularIngredientAdapter")) {
                                    RecipesFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                }

                            }
                        });

                        // A 100 ms vibration confirms the removal. VibrationEffect is used from
                        // API 26 onward.
                        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            v.vibrate(100);
                        }
                        int contentId = android.R.id.content;
                        View view = activity.findViewById(contentId);

                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures only show the banner; the shown quantity stays as it was.
                final String errorMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", errorMessage);
                int contentId = android.R.id.content;
                View view = activity.findViewById(contentId);
                if (errorMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    final String errorText = errorMessage.replace("Unable to resolve host \"www.store.example\": No address associated with hostname", "Check your internet connection");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                            ViewPager_Activity.alertSubText.setText(errorText);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp =
                                                AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            },2000);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                            ViewPager_Activity.alertSubText.setText(String.valueOf(e.getMessage()));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp =
                                                AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes productPk from the wishlist whose pk is in baseUrl with a DELETE to
     * ApiUrls.wishlistRemoveUrl + baseUrl + "/products/" + productPk + "/". The removal sheet's
     * confirm button calls it once for each selected wishlist and sets baseUrl before each call.
     */
    public void fetchProductDetails() {


        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        // The URL is rebuilt only for selectedSubCategoryId 33. For other values the apiService
        // kept from an earlier call is used.
        if (ViewPager_Activity.selectedSubCategoryId == 33) {

            HttpUrl.Builder ProductBuilder = HttpUrl.parse(ApiUrls.wishlistRemoveUrl).newBuilder();
            // The URL is fixed before the call is queued, so the caller's loop can set baseUrl for
            // the next wishlist straight away.
            ProductBuilder.addPathSegments(baseUrl + "/products/" + productPk +   "/");

                    apiService = ProductBuilder.build();

        }


        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());

            requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));


            Request request = requestBuilder.build();
            return chain.proceed(request);
        });


        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        client = clientBuilder.build();


        JSONObject parameter = new JSONObject();

        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE, parameter.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(apiService);
        requestBuilder.delete();
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request request = requestBuilder.build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String responseMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", responseMessage);
                View parentLayout = activity.findViewById(android.R.id.content);
                // A failed removal shows either the plainer connection text or the exception
                // message.
                if (responseMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    responseMessage = "Check your internet connection";

                    final String finalMessage = responseMessage;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(finalMessage);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });


                } else {

                    final String finalMessage = responseMessage;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(finalMessage);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseMessage = response.body().string();


                final String finalMessage = responseMessage;
                View parentLayout = activity.findViewById(android.R.id.content);

                // 204 also counts as success, as a DELETE may return no body.
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only requests from this screen (33) update the stars, the cache and
                            // the sheet.
                            if(ViewPager_Activity.selectedSubCategoryId==33){

                                SplashActivity.sharedInstance.setFavStatus("false",productPk);
                                progressDialog.cancel();

                                    // The screen counts as empty when every entry in
                                    // cartRepository is in selectedIds. For example, a count of 3
                                    // with 3 selected gives 0, which shows favoriteIcon and stores
                                    // "false". Any remainder shows favouriteOffIcon and stores
                                    // "true".
                                    if(cartRepository.getCount() - cartRepository.selectedIds.size() == 0){
                                        progressDialog.cancel();
                                        SplashActivity.sharedInstance.setFavStatus("false",productPk);
                                        favouriteOffIcon.setVisibility(View.GONE);
                                        favoriteIcon.setVisibility(View.VISIBLE);
                                    }else{
                                        favouriteOffIcon.setVisibility(View.VISIBLE);
                                        favoriteIcon.setVisibility(View.GONE);
                                        progressDialog.cancel();
                                        SplashActivity.sharedInstance.setFavStatus("true",productPk);
                                    }

                            }
                        }
                    });

                } else {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            // Server errors show the body with brackets and braces removed.
                            ViewPager_Activity.alertSubText.setText(finalMessage.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
            }
        });
    }

    /**
     * Adds productPk to the wishlist whose pk is in baseUrl by POSTing an empty JSON object to
     * ApiUrls.wishlistAddUrl + baseUrl + "/products/" + productPk + "/". On success it updates
     * whichever screen started the request, chosen by ViewPager_Activity.selectedSubCategoryId.
     */
    public void sendProductAction() throws IOException {

        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        HttpUrl.Builder cartBuilder = HttpUrl.parse(ApiUrls.wishlistAddUrl).newBuilder();

        // The path is fixed when the method runs, so the send button's loop can set baseUrl for
        // the next wishlist straight away.
        cartBuilder.addPathSegments(baseUrl + "/products/" + productPk + "/");

        HttpUrl apiService = cartBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());

            requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));



            Request request = requestBuilder.build();
            return chain.proceed(request);
        });


        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        client = clientBuilder.build();


        JSONObject parameter = new JSONObject();

        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE, parameter.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(apiService);

        requestBuilder.method("POST", body);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String responseMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", responseMessage);
                View parentLayout = activity.findViewById(android.R.id.content);
                // A failed add shows either the plainer connection text or the exception message.
                if (responseMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    responseMessage = "Check your internet connection";

                    final String finalMessage = responseMessage;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(finalMessage);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });


                } else {

                    final String finalMessage = responseMessage;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(finalMessage);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseMessage = response.body().string();


                final String finalMessage = responseMessage;
                View parentLayout = activity.findViewById(android.R.id.content);

                // 200 and 204 count as success; a 201 goes to the error branch.
                if (response.code() == 200 || response.code() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Ids 1 to 10 belong to other screens. Each closes that screen's sheet
                            // and replaces the item at ViewPager_Activity.selectedCategoryId with
                            // selectedCategory; id 6 does not update the favourite cache and id 7
                            // closes no sheet.
                            if (ViewPager_Activity.selectedSubCategoryId == 3) {

                                SplashActivity.sharedInstance.setFavStatus("true", ProductListingAdapter.productPk);
                                ProductListingAdapter.bottomSheet.cancel();
                                ProductListFragment3.productAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 4) {

                                SplashActivity.sharedInstance.setFavStatus("true", ProductListAdapter2.selectedPk);
                                ProductListAdapter2.bottomSheet.cancel();
                                SearchResultsFragment.resultsAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 1) {


                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 2) {

                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 5) {

                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 6) {

                                WishlistAdapter2.bottomSheet.cancel();
                                WishlistFragment2.adapter.updateProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);


                            } else if(ViewPager_Activity.selectedSubCategoryId==7){

                                // Id 7 refreshes an entry in this screen's alternatives list
                                // through the static adapter.
                                SplashActivity.sharedInstance.setFavStatus("true", CartProductAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 8) {

                                SplashActivity.sharedInstance.setFavStatus("true", PromoListFragment.selectedProductPk);
                                ProductGridFragment2.productAdapter.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 9) {

                                SplashActivity.sharedInstance.setFavStatus("true", CartAdapter2.selectedProductPk);
                                CartAdapter2.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 10) {

                                SplashActivity.sharedInstance.setFavStatus("true", PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 33) {

                                // Id 33, set by this screen, caches the product as favourite and
                                // cancels its wishlist sheet.
                                SplashActivity.sharedInstance.setFavStatus("true", productPk);
                                progressDialog.cancel();

                            }

                        }
                    });

                } else {

                    // On error, only the first non-null sheet among these three adapters is
                    // cancelled, then the body appears in the banner.
                    if (ProductListingAdapter.bottomSheet != null) {

                        ProductListingAdapter.bottomSheet.cancel();

                    } else if (ProductListAdapter2.bottomSheet != null) {

                        ProductListAdapter2.bottomSheet.cancel();

                    } else if (ProductAdapter3.bottomSheetDialog != null) {

                        ProductAdapter3.bottomSheetDialog.cancel();


                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(responseMessage.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });

                }
            }
        });
    }

    /**
     * Handles a barcode scan result. Only request code pageIndex, which is 1, is handled here;
     * other codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        if(requestCode == pageIndex){
            // CommonStatusCodes.SUCCESS with data carries the scanned Barcode under the "Barcode"
            // extra.
            if(resultCode == CommonStatusCodes.SUCCESS){
                if(data != null){
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    // Text containing "recipes/" opens a recipe screen tagged
                    // "RecipeSingleFragment" in place of the current content.
                    if(barcode.displayValue.contains("recipes/")){
                        Bundle args = new Bundle();
                        // The Pk is the text after the first "recipes/", trimmed, without a
                        // trailing slash. For example, text ending in "recipes/57/" or
                        // "recipes/57" gives "57".
                        String recipePk = barcode.displayValue.substring(barcode.displayValue.indexOf("recipes/")+8).trim();
                        if(recipePk.endsWith("/"))
                            recipePk = recipePk.substring(0, recipePk.length()-1);
                        args.putString("Pk", recipePk);
                        Fragment fragment = new RecipeDetailFragment();

                        FragmentTransaction ftt = getFragmentManager().beginTransaction();
                        fragment.setArguments(args);
                        ftt.replace(R.id.frame_container, fragment,"RecipeSingleFragment");
                        ftt.addToBackStack(null);
                        ftt.commit();

                    }else{
                        // Any scan without "recipes/" opens a fresh product detail screen. The
                        // scanned text goes in "Title" and "Url" is left empty.
                        Bundle args = new Bundle();
                        args.putString("Title", barcode.displayValue);
                        args.putString("Url", "");
                        // A non-empty Title makes the new screen's onCreateView take the
                        // loadProductDetails path, so the scanned text becomes the requested
                        // product path.
                        Fragment fragment = new ProductDetailFragment();

                        FragmentTransaction ftt = getFragmentManager().beginTransaction();
                        fragment.setArguments(args);
                        ftt.replace(R.id.frame_container, fragment,"DepartmentProductDetailed_Fragment");
                        ftt.addToBackStack(null);
                        ftt.commit();
                    }
                }else {
                    // No data means nothing was captured, and a short toast says so.
                    Toast.makeText(getActivity(), R.string.no_barcode_captured , Toast.LENGTH_SHORT).show();
                }
            }else {
                // Other result codes are only logged, with their status name.
                Log.e("", String.format(getString(R.string.barcode_error_format),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the host to rebuild its options menu when this screen is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * When shown again after being hidden, the bottom navigation is hidden and the keyboard
     * closed, as on first display.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
            hideKeyboard(activity);

        }

    }

    /**
     * Handles the camera request from showCameraPermissionDialog. For each denied permission it
     * asks again while a rationale is due; once the system says none is due, it stores "ALLOWED"
     * as true in "camera_pref".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 100) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                // Granted permissions need no action here.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            getActivity(), permission);
                    if (showRationale) {
                        showCameraPermissionDialog();
                    } else if (!showRationale) {
                        saveCameraPreference(getActivity(), "ALLOWED", true);
                    }
                }
            }
        }
    }

    /**
     * Posts {"quantity": defaultQuantity} to ApiUrls.addToCartUrl + productPk + "/", so the server
     * gets the step, not the new total. On 200 or 201 it reads this product's line from the
     * returned cart and updates the cache, the quantity text, the badges and the opening list;
     * other statuses show the body in the banner.
     */
    public void addToCart() throws IOException {
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.addToCartUrl).newBuilder();
        urlBuilder.addPathSegments( productPk + "/");
        HttpUrl url = urlBuilder.build();

        Interceptor interceptor = chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            // The stored token is always sent; the plus button checks TOKEN before calling this.
            requestBuilder.addHeader("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        };
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(interceptor);
        okHttpClientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = okHttpClientBuilder.build();

        JSONObject jsonObject = new JSONObject();
        try {
            // For example a step of "0.5" is sent as {"quantity":"0.5"}, a string value.
            jsonObject.put("quantity", defaultQuantity);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                String errorMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(() -> {

                });

                Log.w("failure Response", errorMessage);
                activity.findViewById(android.R.id.content);

                if (errorMessage.equals( "Unable to resolve host \"www.store.example\": No address associated with hostname" )){
                    errorMessage = "Check your internet connection";
                }

                final String responseBody =  errorMessage ;
                activity.runOnUiThread(() -> {
                    Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(animation12);
                    ViewPager_Activity.alertSubText.setText(responseBody);
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                            Animation animation121 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                            ViewPager_Activity.alertLayout.startAnimation(animation121);
                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                        }
                    }, 2000);

                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                final String responseBody = response.body().string();
                if (response.code() != 200 && response.code() != 201) {
                    activity.findViewById(android.R.id.content);

                    activity.runOnUiThread(() -> {
                        Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                        ViewPager_Activity.alertSubText.setText(responseBody.replaceAll("[\\[\\](){}]", ""));
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(animation12);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                            }
                        }, 2000);


                    });
                } else {
                    try {
                        JSONObject jsonObjects = new JSONObject(responseBody);
                        alternatives = new ArrayList<>();


                        JSONArray jlinearray = jsonObjects.getJSONArray("lines");
                        String subtotal = jsonObjects.getString("subtotal_after_discounts");
                        // All lines are scanned and the last line with this pk wins. With no
                        // match, cartQuantity keeps its earlier value.
                        for (int k = 0; k < jlinearray.length(); k++) {
                            JSONObject jobject = jlinearray.getJSONObject(k);
                            JSONObject productObject = jobject.getJSONObject("product");
                            if (productPk.equals(productObject.getString("pk"))) {
                                cartQuantity = jobject.getString("quantity");
                            }

                        }

                        // Vibration, cache, quantity text, banner and badges are all updated in
                        // one UI-thread block.
                        activity.runOnUiThread(() -> {
                            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE) );

                            } else {
                                // Deprecated in API 26
                                vibrator.vibrate( 100);
                            }
                            SplashActivity.sharedInstance.setCartQuantity(productPk, cartQuantity);

                            // "ea" shows the server quantity as is; other units get two decimals,
                            // so "1.5" becomes " 1.50".
                            if (priceUom.equals("ea")){
                                quantityText.setText(cartQuantity);
                            }else {
                                quantityText.setText(String.format(Locale.ENGLISH," %.2f",Float.valueOf(cartQuantity)));

                            }
                            // The first add that reaches the minimum order amount only sets the flag;
                            // every other add shows the confirmation
                            if (Double.valueOf(subtotal) >= ViewPager_Activity.minimumOrderAmount) {

                                // Example with a minimum order of 50: a subtotal of 40 shows the
                                // banner and clears the flag, the next add at 55 sets the flag
                                // with no banner, and a further add at 60 shows the banner again.
                                if (!ViewPager_Activity.isFilterApplied) {
                                    ViewPager_Activity.isFilterApplied = true;
                                } else {
                                    activity.runOnUiThread(() -> {
                                        ViewPager_Activity.isFilterApplied = true;

                                        Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(animation12);
                                        ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation121 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation121);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }, 2000);


                                    });
                                }
                            } else {
                                activity.runOnUiThread(() -> {
                                    ViewPager_Activity.isFilterApplied = false;

                                    Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation12);
                                    ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation121 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation121);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }, 2000);


                                });
                            }


                            // setImageUrl gets productCode and then imageUrl, so imageUrl is the
                            // image URL the entry keeps. The sku is the "Url" argument.
                            cartLine = new Product();
                            cartLine.setPk(offerId);
                            cartLine.setImageUrl(productCode);
                            cartLine.setImageUrl(imageUrl);
                            cartLine.setPriceNew(brand);
                            cartLine.setPriceOld(category);
                            cartLine.setOnOffer(onOffer);
                            cartLine.setUom(brandName);
                            cartLine.setSku(productCode);
                            cartLine.setStarRating(countryCode);
                            cartLine.setMinQty(categoryLabel);
                            cartLine.setFavourite(favourite);
                            cartLine.setMaxQty(descriptionText);
                            cartLine.setHint(hint);
                            cartLine.setOrigin(nutrition);
                            cartLine.setIsOrganic(currency);
                            cartLine.setQty(quantityText.getText().toString());
                            cartLine.setName(extraInfo);
                            cartLine.setIsAvailable(flavor);


                            if (adapterName.equals("ProductListingAdapter")) {
                                ProductListFragment3.productAdapter.updateItemAt(Integer.valueOf(adapterPosition), cartLine);
                            } else if (adapterName.equals("ViewMoreOffersAdapter")) {
                                ProductListingFragment.productAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                            } else if (adapterName.equals("HouseHolderAdapter")) {
                                // For the home and recipe lists the cart cache also stores the
                                // shown quantity under the entry's pk, the "pk" argument.
                                HomeFragment.cookingAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                if (cartLine.getPriceNew().equals("0") || cartLine.getPriceNew().equals("0.0")){
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }else {
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }
                            } else if (adapterName.equals("CartsAdapter")){

                            } else if (adapterName.equals("SearchResultsAdapter")){
                                SearchResultsFragment.resultsAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                            }
                            else if (adapterName.equals("FullWishListItemsAdapter")){

                            } else if (adapterName.equals("OffersAdapter")){
                                HomeFragment.offersAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                if (cartLine.getPriceNew().equals("0") || cartLine.getPriceNew().equals("0.0")){
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }else {
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }

                            } else if (adapterName.equals("FeatureProductsAdapter")){
                                HomeFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                if (cartLine.getPriceNew().equals("0") || cartLine.getPriceNew().equals("0.0")){
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }else {
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }

                            } else if (adapterName.equals("PopularIngredientAdapter")){
                                RecipesFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                if (cartLine.getPriceNew().equals("0") || cartLine.getPriceNew().equals("0.0")){
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }else {
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }

                            } else if (adapterName.equals("HomeBakingAdapter")){
                                RecipesFragment.babyTwoAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                if (cartLine.getPriceNew().equals("0") || cartLine.getPriceNew().equals("0.0")){
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }else {
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }

                            }


                            // cartcount is saved so that onCreateView can restore the badge when
                            // the next detail screen opens.
                            SharedPreferences preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("cartcount",""+jlinearray.length());
                            editor.apply();
                            if(jlinearray.length() > 0) {
                                badgeCount.setVisibility(View.VISIBLE);
                                HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                ViewPager_Activity.notificationBadge.setText(""+jlinearray.length());
                                badgeCount.setText(""+jlinearray.length());
                                HomeFragment.cartBadge1.setText(""+jlinearray.length());
                                badgeCount.setVisibility(View.VISIBLE);
                                badgeCount.setText(""+jlinearray.length());
                            }else{
                                ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                badgeCount.setVisibility(View.GONE);
                                HomeFragment.cartBadge1.setVisibility(View.GONE);
                                badgeCount.setVisibility(View.GONE);

                            }

                            // The screen's badge bounces for 500 ms after each successful add.
                            AnimationBuilder animationBuilder = ViewAnimator.animate(badgeCount);
                            animationBuilder.bounce();
                            ViewAnimator viewAnimator = animationBuilder.accelerate();
                            viewAnimator.duration(500);
                            viewAnimator.start();


                        });

                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }


                }
            }
        });
    }

    /**
     * Adds productPk to the wishlist whose pk is in baseUrl by POSTing an empty JSON object to
     * ApiUrls.apiBaseUrl + baseUrl + "/products/" + productPk + "/". The add sheet's add icon
     * calls it for the wishlist at WishlistAdapter.selectedPosition when the name field is empty.
     */
    public void removeFromCart2() throws IOException {

        loadingDialog = new ProgressDialogHelper();

        loadingDialog.showProgressWithMessage(activity,"");

        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.apiBaseUrl).newBuilder();

        urlBuilder.addPathSegments(  baseUrl+"/products/"+productPk + "/");
        HttpUrl url = urlBuilder.build();
        Interceptor interceptor = chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            requestBuilder.addHeader("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        };
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(interceptor);
        okHttpClientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = okHttpClientBuilder.build();
        JSONObject jsonObject = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                String errorMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(() -> {
                    loadingDialog.getDialog().dismiss();

                });
                Log.w("failure Response", errorMessage);
                activity.findViewById(android.R.id.content);

                if (errorMessage.equals( "Unable to resolve host \"www.store.example\": No address associated with hostname" )){
                    errorMessage = "Check your internet connection";
                }

                final String responseBody =  errorMessage ;
                activity.runOnUiThread(() -> {
                    Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(animation12);
                    ViewPager_Activity.alertSubText.setText(responseBody);
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                            Animation animation121 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                            ViewPager_Activity.alertLayout.startAnimation(animation121);

                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                        }
                    }, 2000);

                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseBody = response.body().string();
                activity.findViewById(android.R.id.content);
                // 200 and 204 count as success. Either way the wishlist sheet is closed; on
                // success no banner is shown.
                if (response.code() != 200 && response.code() != 204) {

                    activity.runOnUiThread(() -> {
                        loadingDialog.getDialog().dismiss();

                    });

                    progressDialog.cancel();

                    activity.runOnUiThread(() -> {
                        Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                        ViewPager_Activity.alertSubText.setText(responseBody.replaceAll("[\\[\\](){}]", ""));
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(animation12);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                            }
                        }, 2000);

                    });

                } else {

                    activity.runOnUiThread(() -> {
                        loadingDialog.getDialog().dismiss();
                        progressDialog.cancel();
                    });

                }
            }
        });
    }

    // Loads the editable wishlists that hold this product and shows a sheet to remove it from the selected ones
    public void fetchWishlists(String getWishlistList) throws IOException {
        // A loading dialog covers the wishlist request until a callback dismisses it.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");


        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The URL is ApiUrls.apiUrl + the given pk + "/wishlists" with page 1 and page_size 10, so
        // only the first ten wishlists are considered.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.apiUrl).newBuilder();
        urlBuilder.addQueryParameter("page", "1");
        urlBuilder.addPathSegments(getWishlistList + "/wishlists");
        urlBuilder.addQueryParameter("page_size", "10");
        HttpUrl url = urlBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request request = chain.request();

            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.method(request.method(), request.body());

            requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));


            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        });


        // Timeouts of 30 seconds
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();
        Request.Builder build = new Request.Builder();
        build.url(url);
        build.header("Accept", "application/json");
        build.header("Content-Type", "application/json");
        client.newCall(build.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException{
                final String res = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(res);

                        JSONArray jsonArray = jsonObject1.getJSONArray("results");
                        resultList = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject5 = jsonArray.getJSONObject(i);

                            // Only wishlists the user may edit and that already hold the product
                            // are offered for removal.
                            if (jsonObject5.getString("is_allowed_to_edit").equals("true")) {
                                if (jsonObject5.getString("is_inside").equalsIgnoreCase("true")) {
                                    WishlistItem wishlistItem = new WishlistItem();
                                    wishlistItem.setPk(jsonObject5.getString("pk"));
                                    wishlistItem.setName(jsonObject5.getString("name"));
                                    wishlistItem.setProductsCount(jsonObject5.getString("products_count"));
                                    wishlistItem.setIsInside(jsonObject5.getString("is_inside"));
                                    wishlistItem.setAllowedToEdit(jsonObject5.getString("is_allowed_to_edit"));
                                    wishlistItem.setParticipantsCount("" + jsonObject5.getJSONArray("participants").length());
                                    resultList.add(wishlistItem);
                                }
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                // If none qualify, a generic error banner appears instead of the
                                // sheet.
                                if (resultList.size() > 0) {
                                    // progressDialog now refers to the removal sheet, so later
                                    // callbacks cancel this one.
                                    progressDialog = new BottomSheetDialog(activity);
                                    progressDialog.setContentView(R.layout.wishremovelayout);
                                    addWishIcon = progressDialog.findViewById(R.id.img_add_wish);
                                    preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    confirmButton = progressDialog.findViewById(R.id.send);

                                    confirmButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // WishlistAdapter3.selectedIds holds the pks ticked in
                                            // the sheet; each one gets its own DELETE.
                                            for (int k = 0; k < WishlistAdapter3.selectedIds.size(); k++) {


                                                try {
                                                    // keeps the IOException handler below reachable for the compiler
                                                    if (false) {
                                                        throw (IOException) null;
                                                    }
                                                    // A new loading dialog is made and dismissed on
                                                    // every pass, so each shows only briefly.
                                                    loadingDialog = new ProgressDialogHelper();
                                                    loadingDialog.showProgressWithMessage(activity, "");
                                                    ViewPager_Activity.selectedSubCategoryId = 33;
                                                    // baseUrl carries this pk into fetchProductDetails,
                                                    // which reads it before returning.
                                                    baseUrl = WishlistAdapter3.selectedIds.get(k).toString();

                                                    fetchProductDetails();
                                                } catch (IOException e) {
                                                    Log.e("", "error in getting response get request with query string okhttp");
                                                }
                                                progressDialog.dismiss();
                                                loadingDialog.getDialog().dismiss();
                                            }

                                            // The removal banner and list refresh follow at once,
                                            // without waiting for the DELETE responses.
                                            View rootView = activity.findViewById(android.R.id.content);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                                    // The product name comes from the "Name" argument.
                                                    ViewPager_Activity.alertSubText.setText(getArguments().get("Name") + " has been removed from your Wishlists");
                                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                    // Hide the message bar again after a delay
                                                    final Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2000);
                                                }


                                            });
                                            cartLine = new Product();
                                            cartLine.setPk(offerId);
                                            cartLine.setImageUrl(productCode);
                                            // The image URL is set twice, and the later extraInfo
                                            // value is the one the entry keeps.
                                            cartLine.setName(baseUrl2);
                                            cartLine.setPriceNew(brand);
                                            cartLine.setPriceOld(category);
                                            cartLine.setOnOffer(onOffer);
                                            cartLine.setUom(brandName);
                                            cartLine.setSku(productCode);
                                            cartLine.setStarRating(countryCode);
                                            cartLine.setMinQty(categoryLabel);
                                            // The rebuilt entry is marked as not a favourite.
                                            cartLine.setFavourite("false");
                                            cartLine.setMaxQty(descriptionText);
                                            cartLine.setHint(hint);
                                            cartLine.setOrigin(nutrition);
                                            cartLine.setIsOrganic(currency);
                                            cartLine.setQty(quantityText.getText().toString());
                                            cartLine.setName(extraInfo);
                                            cartLine.setIsAvailable(flavor);

                                            if (adapterName.equals("ProductListingAdapter")) {
                                                ProductListFragment3.productAdapter.updateItemAt(Integer.valueOf(adapterPosition), cartLine);
                                            } else if (adapterName.equals("ViewMoreOffersAdapter")) {
                                                ProductListingFragment.productAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                            } else if (adapterName.equals("HouseHolderAdapter")) {
                                                HomeFragment.cookingAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                            } else if (adapterName.equals("CartsAdapter")) {
                                                // nothing to update for the cart list
                                            } else if (adapterName.equals("SearchResultsAdapter")) {
                                                SearchResultsFragment.resultsAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                            } else if (adapterName.equals("FullWishListItemsAdapter")) {
                                                // nothing to update for the full wishlist
                                            } else if (adapterName.equals("OffersAdapter")) {
                                                HomeFragment.offersAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                            } else if (adapterName.equals("FeatureProductsAdapter")) {
                                                HomeFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                            } else if (adapterName.equals("HomeBakingAdapter")) {
                                                RecipesFragment.babyTwoAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                            } else if (adapterName.equals("PopularIngredientAdapter")) {
                                                RecipesFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                            }
                                        }
                                    });
                                    listView = progressDialog.findViewById(R.id.listViewBtmSheet);

                                    // The sheet lists the qualifying wishlists through
                                    // WishlistAdapter3, which also tracks which ones are ticked.
                                    cartRepository = new WishlistAdapter3(activity, resultList, activity);
                                    listView.setAdapter(cartRepository);

                                    if (resultList.size() > 0) {
                                        setListViewHeight(listView);
                                    }

                                    // Sized and expanded before show() so the sheet opens at full
                                    // height.
                                    setupBottomSheet(progressDialog);
                                    progressDialog.show();
                                } else {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                            ViewPager_Activity.alertSubText.setText("Sorry, cannot perform the requested action due to technical error!");
                                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                            // Hide the message bar again after a delay
                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }, 2000);
                                        }


                                    });

                                }


                            }
                        });
                    } catch (JSONException e) {

                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {
                    // Non-success statuses only close the loading dialog; no message is shown.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                View rootView = activity.findViewById(android.R.id.content);
                // Only one exact unresolved-host message is replaced; other messages are shown as
                // they are.
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }
                String finalMessage = message;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Hide the message bar again after a delay
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }


                });
            }


        });
    }

    /**
     * Requests ApiUrls.productsUrl + productTitle + "/" and fills the same views as loadProduct.
     * It differs in using ApiUrls.currency for the old price, taking priceUom from the response,
     * listing every alternative whatever its availability, and leaving the availability panels
     * alone.
     */
    public void loadProductDetails() throws IOException
    {
            loadingDialog = new ProgressDialogHelper();
            loadingDialog.showProgress(activity);
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.productsUrl).newBuilder();
        // The title becomes the path; a "/" inside it splits it into separate path segments.
        urlBuilder.addPathSegments(productTitle+"/");
            final HttpUrl url = urlBuilder.build();
            MediaType.parse("application/json");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds the stored auth token to every request once the user is logged in
        builder.addInterceptor(
                chain -> {

                    Request originalRequest1 = chain.request();
                    Request.Builder builder1 = originalRequest1.newBuilder();
                    builder1.method(originalRequest1.method(), originalRequest1.body());
                    preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    // Requests without a stored token go out without the header, so signed-out
                    // users can still view the product.
                    if (!preferences.getString("TOKEN", "0").equals("0")) {
                        builder1.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));
                    }
                    Request newRequest1 = builder1.build();
                    return chain.proceed(newRequest1);
                });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30,TimeUnit.SECONDS );
        builder.writeTimeout(30,TimeUnit.SECONDS );
            final OkHttpClient mOkHttpClient = builder.build();
            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("Accept", "application/json");
            requestBuilder.header("Content-Type", "application/json");
            Request request = requestBuilder.build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException{
                    final String res = response.body().string();
                    if (response.code() == 200 || response.code() == 201) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();

                            }
                        });
                        try {
                            JSONObject resObj = new JSONObject(res);
                            JSONArray alternativesArray = resObj.getJSONArray("easy_alternatives");
                            content = resObj.getString("content");
                            // An empty categories array throws here and nothing is shown; the
                            // loading dialog is already dismissed by then.
                            categoryPk = resObj.getJSONArray("categories").getJSONObject(0).getString("pk");
                            categoryName = resObj.getJSONArray("categories").getJSONObject(0).getString("name");
                            servingSize = resObj.getString("serving_size");
                            // Nutrition values are read only when serving_size is not JSON null.
                            // dietary_fiber_percentage is stored in couponDiscount and
                            // storage_text in promoText2.
                            if(!servingSize.toString().equals("null")){
                                servingsPerContainer = resObj.getString("serving_per_container");
                                servingSizeUnit = resObj.getString("serving_size_unit");
                                calories = resObj.getString("calories");
                                fat = resObj.getString("fat");
                                fatPercentage = resObj.getString("fat_percentage");
                                fatUnit = resObj.getString("fat_unit");
                                saturatedFatPercentage = resObj.getString("saturated_fat_percentage");
                                saturatedFatUnit = resObj.getString("saturated_fat_unit");
                                saturatedFat = resObj.getString("saturated_fat");
                                transFat = resObj.getString("trans_fat");
                                transFatUnit = resObj.getString("trans_fat_unit");
                                cholesterolUnit = resObj.getString("cholesterol_unit");
                                cholesterol = resObj.getString("cholesterol");
                                sodiumUnit = resObj.getString("sodium_unit");
                                sodium = resObj.getString("sodium");
                                sodiumPercentage = resObj.getString("sodium_percentage");
                                carbohydratesPercentage = resObj.getString("carbohydrates_percentage");
                                carbohydratesUnit = resObj.getString("carbohydrates_unit");
                                carbohydrates = resObj.getString("carbohydrates");
                                proteinPercentage = resObj.getString("protein_percentage");
                                proteinUnit = resObj.getString("protein_unit");
                                protein = resObj.getString("protein");
                                sugarsPercentage = resObj.getString("sugars_percentage");
                                sugarsUnit = resObj.getString("sugars_unit");
                                sugars = resObj.getString("sugars");
                                couponDiscount = resObj.getString("dietary_fiber_percentage");
                                dietaryFiberUnit = resObj.getString("dietary_fiber_unit");
                                dietaryFiber = resObj.getString("dietary_fiber");
                                calcium = resObj.getString("calcium");
                                calciumUnit = resObj.getString("calcium_unit");
                                promoText2 = resObj.getString("storage_text");
                                vitaminD = resObj.getString("vitamin_d");
                                vitaminDUnit = resObj.getString("vitamin_d_unit");
                                categories = new ArrayList<>();

                            }
                            if (!resObj.isNull("rating")) {
                                rating = resObj.getString("rating");
                            }else{
                                rating = "0";
                            }
                            briefDescription = resObj.getString("brief_description");
                            ingredientsText = resObj.getString("ingredients_text");
                            allergiesText = resObj.getString("allergies_text");
                            upc = resObj.getString("upc");
                            genericDescription = resObj.getString("generic_description");
                            alternatives = new ArrayList<>();
                            for (int i = 0; i < alternativesArray.length(); i++) {
                                JSONObject alternativesObj = alternativesArray.getJSONObject(i);
                                Product product = new Product();
                                product.setPk(alternativesObj.getString("pk"));
                                product.setUrl(alternativesObj.getString("url"));
                                product.setIsAvailable(alternativesObj.getString("is_available"));
                                product.setName(alternativesObj.getString("title"));
                                product.setPriceNew(alternativesObj.getString("price"));
                                product.setPriceOld(alternativesObj.getString("before_offer_price"));
                                product.setOnOffer(alternativesObj.getString("on_offer"));
                                product.setImageUrl(alternativesObj.getJSONObject("image_original").getString("url"));
                                product.setUom(alternativesObj.getString("uom"));
                                product.setMinQty(alternativesObj.getString("minimum_quantity"));
                                product.setMaxQty(alternativesObj.getString("maximum_quantity"));
                                product.setFavourite(alternativesObj.getString("is_favourite"));
                                product.setHint(alternativesObj.getString("hint"));
                                product.setOrigin(alternativesObj.getString("origin_country_code"));
                                product.setIsOrganic(alternativesObj.getString("is_organic"));
                                if (!alternativesObj.isNull("rating")) {
                                    product.setStarRating(alternativesObj.getString("rating"));
                                }else{
                                    product.setStarRating("0");
                                }
                                // The cart cache gives the quantity, "0" for products not in the
                                // cart.
                                String quantity = "";
                                quantity=SplashActivity.sharedInstance.getCartQuantity(alternativesObj.getString("pk"));
                                if (!quantity.equals("0")) {
                                    product.setQty(quantity);
                                }else{
                                    product.setQty("0");
                                }
                                alternatives.add(product);
                                // Every alternative's favourite flag is written to the cache,
                                // available or not.
                                SplashActivity.sharedInstance.setFavStatus(alternativesObj.getString("is_favourite"),alternativesObj.getString("pk"));
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        if(!servingSize.toString().equals("null")){
                                            nutritionLayout.setVisibility(View.VISIBLE);
                                            if(servingSize.equals("null")){
                                                servingSizeText.setText("");
                                            }else{
                                                servingSizeText.setText(servingSize);
                                            }
                                            if(servingsPerContainer.equals("null")){
                                                servingsPerContainerText.setText("");
                                            }else{

                                                servingsPerContainerText.setText(servingsPerContainer);
                                            }
                                            if(calories.equals("null")) {
                                                caloriesText.setText("");
                                            }else {
                                                caloriesText.setText(calories);
                                            }
                                            if(fat.equals("null")) {
                                                fatValueView.setText("0"+fatUnit);
                                            }else {
                                                fatValueView.setText(fat + fatUnit);
                                            }
                                            if(carbohydrates.equals("null")) {
                                                carbohydratesView.setText("0"+carbohydratesUnit);
                                            }else {
                                                carbohydratesView.setText(carbohydrates + carbohydratesUnit);
                                            }
                                            if(protein.equals("null")) {
                                                proteinText.setText("0"+proteinUnit);
                                            }else {
                                                proteinText.setText(protein + proteinUnit);
                                            }
                                            if(calcium.equals("null")) {
                                            badgeText.setText("0"+calciumUnit);
                                        }else {
                                            badgeText.setText(calcium + calciumUnit);
                                        }
                                            if(vitaminD.equals("null")) {
                                            unitPriceText.setText("0"+vitaminDUnit);
                                        }else {
                                            unitPriceText.setText(vitaminD + vitaminDUnit);
                                        }
                                            if(vitaminD.equals("null")) {
                                            amountPerServingText.setText("");
                                        }else {
                                            amountPerServingText.setText("");
                                        }
                                            if(promoText2.equals("null")) {
                                            storageText.setText("");
                                        }else {
                                            storageText.setText(formatText(promoText2));
                                        }


                                    }else{
                                        nutritionLayout.setVisibility(View.GONE);
                                    }
                                        // The image is loaded first, so a missing image_original
                                        // throws and skips every step after it.
                                        Glide.with(activity).load(ApiUrls.imageBaseUrl + resObj.getJSONObject("image_original").getString("url")).into(productImage);
                                        zeroTotal  = Double.parseDouble(resObj.getString("minimum_quantity"));
                                        maxQuantity = Double.parseDouble(resObj.getString("maximum_quantity"));
                                        quantityOptions = new ArrayList<>();
                                        // Builds the selectable quantities in steps of the minimum quantity,
                                        // formatted with as many decimals as the step has
                                        double e = zeroTotal;
                                        while (e <= maxQuantity) {
                                            // e moves one step ahead before each label, so the
                                            // loop ends once e passes the maximum. With minimum
                                            // 0.5 and maximum 2 it runs four times and gives 0.5,
                                            // 1.0, 1.5 and 2.0, as in loadProduct.
                                            e = e + zeroTotal;
                                           totalQuantity =  totalQuantity + zeroTotal;
                                            final String s = Double.toString(Math.abs(zeroTotal));
                                            // Decimals are counted after the point in the step's
                                            // text, so "0.125" gives 3. A step with four or more
                                            // decimals matches no branch, and its labels are the
                                            // default format of 0.0, "0".
                                            final int integerDigits = s.indexOf('.');
                                            final int fractionalDigits = s.length() - integerDigits - 1;
                                            Double finalQtyValue = 0.0;
                                            priceFormat = new DecimalFormat();
                                            if (fractionalDigits == 1) {
                                                double doubleValue = new BigDecimal(totalQuantity).doubleValue();
                                                String d  = String.format(Locale.ENGLISH, "%.1f", doubleValue);
                                                finalQtyValue = BigDecimal.valueOf(Double.parseDouble(d)).doubleValue();
                                                priceFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                                            }else if(fractionalDigits == 2){
                                                double doubleValue = new BigDecimal(totalQuantity).doubleValue();
                                                String d  = String.format(Locale.ENGLISH," %.2f", doubleValue);
                                                finalQtyValue = BigDecimal.valueOf(Double.parseDouble(d)).doubleValue();
                                                priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                                            }else if(fractionalDigits == 3){
                                                double doubleValue = new BigDecimal(totalQuantity).doubleValue();
                                                String d  = String.format(Locale.ENGLISH, "%.3f", doubleValue);
                                                finalQtyValue = BigDecimal.valueOf(Double.parseDouble(d)).doubleValue();
                                                priceFormat = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                                            }
                                            quantityOptions.add(0,priceFormat.format((finalQtyValue)));

                                        }
                                        // quantitySteps holds the quantity labels in ascending order, as
                                        // an array.
                                        final List<String> reversedQty = new ArrayList<String>(quantityOptions);
                                        Collections.reverse(reversedQty);

                                        quantitySteps = new String[reversedQty.size()];
                                        quantitySteps = reversedQty.toArray(quantitySteps);
                                        // The old price uses ApiUrls.currency here, so "9" shows
                                        // as "Was " + currency + " 9.00".
                                        oldPriceText.setText("Was "+ApiUrls.currency+String.format(Locale.ENGLISH," %.2f",Float.valueOf(resObj.getString("before_offer_price"))));
                                        newPriceText.setText(String.format(Locale.ENGLISH," %.2f",Float.valueOf(resObj.getString("price"))));
                                        brandLabel.setText(resObj.getString("title"));
                                        // productPk and priceUom are set here from the response,
                                        // before the cart controls can use them.
                                        productPk = resObj.getString("pk");
                                        priceUom = resObj.getString("uom");
                                        if(resObj.getString("uom").equals("ea")){
                                            expiryLabel.setText("Each");
                                        }else {
                                            expiryLabel.setText(resObj.getString("uom"));
                                        }
                                        if(resObj.getString("on_offer").equals("true")){
                                            oldPriceText.setVisibility(View.VISIBLE);
                                         }else{
                                            oldPriceText.setVisibility(View.INVISIBLE);
                                        }
                                        // A cached quantity other than "0" is shown as stored,
                                        // without the two-decimal format loadProduct uses.
                                        String quantity = SplashActivity.sharedInstance.getCartQuantity(productPk);
                                        if (!quantity.equals("0")) {
                                            quantityText.setText(quantity);
                                        }
                                        if(briefDescription.contains("")){
                                            overviewText.setText(formatText(briefDescription));
                                        }
                                        // The about section is made visible only for real text;
                                        // otherwise it keeps its layout visibility.
                                        if(!genericDescription.equals("") && !genericDescription.equals("null")){
                                            aboutText.setText(formatText(genericDescription));
                                            aboutLayout.setVisibility(View.VISIBLE);
                                        }
                                        if(ingredientsText.equals("") || ingredientsText.equals("null")){
                                            ingredientsLayout.setVisibility(View.GONE);
                                        }else{
                                            ingredientsLayout.setVisibility(View.VISIBLE);
                                        }
                                        // The ingredients text is set even when its section is
                                        // hidden.
                                        ingredientsText2.setText(formatText(ingredientsText));
                                        allergenText.setText(formatText(allergiesText));
                                        barcodeText.setText(upc);
                                        if(resObj.getString("is_favourite").equals("true")){
                                            favouriteOffIcon.setVisibility(View.VISIBLE);
                                            favoriteIcon.setVisibility(View.GONE);
                                        }else{
                                            favoriteIcon.setVisibility(View.VISIBLE);
                                            favouriteOffIcon.setVisibility(View.GONE);
                                        }
                                        if(rating.equals("0")){
                                            createIcon.setVisibility(View.VISIBLE);
                                            closeIcon.setVisibility(View.GONE);
                                            closeIcon2.setVisibility(View.GONE);
                                            helpIcon.setVisibility(View.GONE);
                                            fourStar.setVisibility(View.GONE);
                                            shareIcon.setVisibility(View.GONE);
                                        }else if(rating.equals("1.0")){
                                            createIcon.setVisibility(View.GONE);
                                            closeIcon.setVisibility(View.VISIBLE);
                                            closeIcon2.setVisibility(View.GONE);
                                            helpIcon.setVisibility(View.GONE);
                                            fourStar.setVisibility(View.GONE);
                                            shareIcon.setVisibility(View.GONE);
                                        }else if(rating.equals("2.0")){
                                            createIcon.setVisibility(View.GONE);
                                            closeIcon.setVisibility(View.GONE);
                                            closeIcon2.setVisibility(View.VISIBLE);
                                            helpIcon.setVisibility(View.GONE);
                                            fourStar.setVisibility(View.GONE);
                                            shareIcon.setVisibility(View.GONE);
                                        }else if(rating.equals("3.0")){
                                            createIcon.setVisibility(View.GONE);
                                            closeIcon.setVisibility(View.GONE);
                                            closeIcon2.setVisibility(View.GONE);
                                            helpIcon.setVisibility(View.VISIBLE);
                                            fourStar.setVisibility(View.GONE);
                                            shareIcon.setVisibility(View.GONE);
                                        }else if(rating.equals("4.0")){
                                            createIcon.setVisibility(View.GONE);
                                            closeIcon.setVisibility(View.GONE);
                                            closeIcon2.setVisibility(View.GONE);
                                            helpIcon.setVisibility(View.GONE);
                                            fourStar.setVisibility(View.VISIBLE);
                                            shareIcon.setVisibility(View.GONE);
                                        }else if(rating.equals("5.0")){
                                            createIcon.setVisibility(View.GONE);
                                            closeIcon.setVisibility(View.GONE);
                                            closeIcon2.setVisibility(View.GONE);
                                            helpIcon.setVisibility(View.GONE);
                                            fourStar.setVisibility(View.GONE);
                                            shareIcon.setVisibility(View.VISIBLE);
                                        }
                                        LinearLayoutManager layoutManager1;
                                        layoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                        recyclerView.setLayoutManager(layoutManager1);
                                        alternativesAdapter = new CartProductAdapter(activity,
                                                alternatives,activity);
                                        recyclerView.setAdapter(alternativesAdapter);
                                        recyclerView.setHasFixedSize(true);

                                    }
                                    catch (JSONException e) {
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }
                                }
                            });
                        }
                        catch (JSONException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }

                    } else {
                        // The error sheet shows the raw body and cannot be cancelled; its button
                        // closes it and pops the back stack.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setContentView(R.layout.bootmsheet_dialog);
                                applyButton = (TextView) dialog.findViewById(R.id.apply);
                                dialogMessage = (TextView) dialog.findViewById(R.id.listViewBtmSheet);
                                dialogMessage.setText(res);
                                applyButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        FragmentManager fm = getFragmentManager();
                                        if (fm.getBackStackEntryCount() > 0) {
                                            Log.i("ViewPager_Activity", "popping backstack");
                                            fm.popBackStack();
                                        } else {
                                            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    final String errorResponse = String.valueOf(e.getMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    Log.w("failure Response", errorResponse);
                    activity.findViewById(android.R.id.content);
                    final String text;
                    // Only one exact unresolved-host message is replaced with the plainer
                    // connection text.
                    if(errorResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                        text = "Check your internet connection";
                    }else{
                        text = errorResponse;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Animation animFadeOut = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animFadeOut);
                            ViewPager_Activity.alertSubText.setText(text);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Hides the alert again after two seconds
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity. alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animFadeOut = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animFadeOut);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            });
    }

    // Loads the user's wishlists and shows them in a bottom sheet where the product can be added to them
    public void loadWishlists() throws IOException {

        // A loading dialog covers the wishlist request until a callback dismisses it.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");

        preferences = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);

        // All of the user's wishlists, limited to the first page of ten.
        String target = ApiUrls.wishlistsUrl;

        HttpUrl.Builder urlBuilder = HttpUrl.parse(target).newBuilder();

        urlBuilder.addQueryParameter("page", "1");
        urlBuilder.addQueryParameter("page_size", "10");

        HttpUrl url = urlBuilder.build();

        final OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(chain -> {
            Request original = chain.request();

            // Customize the request
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            Response response = chain.proceed(request);

            return response;
        });

        OkHttpClient customOkHttpClient = builder.build();

        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);

        // okClient carries the token header and the 30-second timeouts and sends this request.
        OkHttpClient okClient = builder.build();
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        requestBuilder.header("Accept", "application/json"); // accepted types of information
        requestBuilder.header("Content-Type", "application/json"); // type of information that we want to post

        Request request = requestBuilder.build();

        Call call = okClient.newCall(request);
        call.enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException error) {

                String message = String.valueOf(error.getMessage());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();

                    }
                });

                Log.w("failure Response", message);
                View parentLayout = activity.findViewById(android.R.id.content);

                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }

                final String finalMessage = message;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    // Slide the alertLayout back down
                                    Animation slideUpAnimation = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{

                String strResponse = response.body().string();

                if ((response.code() == 200) || (response.code() == 201)) {

                    try {

                        JSONObject jRoot = new JSONObject(strResponse);
                        JSONArray jResultsArray = jRoot.getJSONArray("results");

                        resultList = new ArrayList<>();

                        // Every wishlist is listed, editable or not, with its participant count.
                        for (int i = 0; i < jResultsArray.length(); i++) {

                            JSONObject join = jResultsArray.getJSONObject(i);
                            WishlistItem wishlist = new WishlistItem();

                            wishlist.setPk(join.getString("pk"));
                            wishlist.setName(join.getString("name"));
                            wishlist.setProductsCount(join.getString("products_count"));
                            wishlist.setAllowedToEdit(join.getString("is_allowed_to_edit"));

                            JSONArray participants=join.getJSONArray("participants");
                            wishlist.setParticipantsCount(participants.length()+ "");

                            resultList.add(wishlist);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                // progressDialog now refers to the add sheet.
                                progressDialog = new BottomSheetDialog(activity);
                                progressDialog.setContentView(R.layout.wishlayout);

                                cartIcon = (ImageView) progressDialog.findViewById(R.id.img_create_wish);
                                addWishIcon = (ImageView) progressDialog.findViewById(R.id.img_add_wish);

                                addButton = (MaterialButton) progressDialog.findViewById(R.id.send);
                                quantityInput = (EditText) progressDialog.findViewById(R.id.edt_names);
                                preferences = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);

                                confirmButton = progressDialog.findViewById(R.id.send);

                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        progressDialog.dismiss();
                                    }
                                });

                                // Typing a name swaps the add icon for the create icon; clearing
                                // the field swaps them back.
                                quantityInput.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        if (s.length() > 0) {
                                            addWishIcon.setVisibility(View.GONE);
                                            cartIcon.setVisibility(View.VISIBLE);

                                        } else if (s.length() == 0) {
                                            addWishIcon.setVisibility(View.VISIBLE);
                                            cartIcon.setVisibility(View.GONE);

                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                // The create icon makes a wishlist from the typed name through
                                // addProductByName.
                                cartIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (quantityInput.getText().toString().length() > 0) {
                                            try {
                                                addProductByName();
                                            } catch (IOException ex) {
                                                Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                        }

                                    }
                                });

                                addWishIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // With an empty name and at least one wishlist, the add
                                        // icon adds the product to the wishlist at
                                        // WishlistAdapter.selectedPosition.
                                        if (quantityInput.getText().toString().equals("") && !WishlistAdapter.wishlists.isEmpty()) {
                                            baseUrl = WishlistAdapter.wishlists.get(WishlistAdapter.selectedPosition).getPk();
                                            try {
                                                removeFromCart2();
                                            } catch (IOException ex) {
                                                Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                        }

                                    }
                                });

                                addButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // One POST per pk in WishlistAdapter.selectedIds. With
                                        // none selected, only the star swap, banner and refresh
                                        // below happen.
                                        for (int i = 0; i < WishlistAdapter.selectedIds.size(); i++) {
                                            try {
                                                String theString = WishlistAdapter.selectedIds.get(i).toString();

                                                loadingDialog = new ProgressDialogHelper();
                                                loadingDialog.showProgressWithMessage(activity, "");

                                                // 33 tells sendProductAction's callback that this
                                                // screen started the request.
                                                ViewPager_Activity.selectedSubCategoryId = 33;
                                                baseUrl = theString;

                                                sendProductAction();

                                            } catch (IOException ex) {
                                                Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                            progressDialog.dismiss();
                                            loadingDialog.getDialog().dismiss();
                                        }
                                        // The star switches to favourite at once, before any
                                        // response arrives.
                                        favouriteOffIcon.setVisibility(View.VISIBLE);
                                        favoriteIcon.setVisibility(View.GONE);
                                        View parentLayout = activity.findViewById(android.R.id.content);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Animation slideUpAnimation = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                                ViewPager_Activity.alertSubText.setText(getArguments().getString("Name") + " has been added to your Wishlists");

                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                            // Slide the alertLayout back down
                                                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity,
                                                                    R.anim.slide_down);
                                                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 2000);
                                            }
                                        });

                                        cartLine = new Product();
                                        cartLine.setPk(offerId);
                                        cartLine.setImageUrl(productCode);
                                        cartLine.setName(baseUrl2);
                                        cartLine.setPriceNew(brand);
                                        cartLine.setPriceOld(category);
                                        cartLine.setOnOffer(onOffer);
                                        cartLine.setUom(brandName);
                                        cartLine.setSku(productCode);
                                        cartLine.setStarRating(countryCode);

                                        cartLine.setMinQty(categoryLabel);
                                        // The rebuilt entry is marked as a favourite.
                                        cartLine.setFavourite("true");
                                        cartLine.setMaxQty(descriptionText);
                                        cartLine.setHint(hint);
                                        cartLine.setOrigin(nutrition);
                                        cartLine.setIsOrganic(currency);
                                        cartLine.setQty(quantityText.getText().toString());
                                        cartLine.setName(extraInfo);
                                        cartLine.setIsAvailable(flavor);

                                        // Refresh the item in the list that opened this screen
                                        if (adapterName.equals("ProductListingAdapter")) {
                                            ProductListFragment3.productAdapter.updateItemAt(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("ViewMoreOffersAdapter")) {
                                            ProductListingFragment.productAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("HouseHolderAdapter")) {
                                            HomeFragment.cookingAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("CartsAdapter")) {
                                            // nothing to refresh for the cart list
                                        } else if (adapterName.equals("SearchResultsAdapter")) {
                                            SearchResultsFragment.resultsAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("FullWishListItemsAdapter")) {
                                            // nothing to refresh for the full wishlist items list
                                        } else if (adapterName.equals("OffersAdapter")) {
                                            HomeFragment.offersAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("FeatureProductsAdapter")) {
                                            HomeFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("HomeBakingAdapter")) {
                                            RecipesFragment.babyTwoAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("PopularIngredientAdapter")) {
                                            RecipesFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                        }

                                    }
                                });

                                listView = (ListView) progressDialog.findViewById(R.id.listViewBtmSheet);


                                // WishlistAdapter lists the wishlists; its selection drives the
                                // add icon and the send button.
                                adapterView = new WishlistAdapter(activity, resultList, activity);
                                listView.setAdapter(adapterView);

                                if (resultList.size() > 0) {
                                    setListViewHeight(listView);
                                }

                                setupBottomSheet(progressDialog);

                                progressDialog.show();

                            }
                        });

                    } catch (JSONException ex) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {
                    // Non-success statuses only close the loading dialog.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                }
            }
        });
    }

    // Checks Wi-Fi, then mobile data, then the active network for a connection
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
            return true;
        }

        // Falls back to the active network, which covers connection types other than Wi-Fi and
        // mobile.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
