package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.ItemAdapter;
import models.Product;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This fragment is the product detail screen. It reads its product data from the argument bundle,
 * and its cart, wishlist, review and cart-badge actions require a stored sign-in token.
 */
public class ProductDetailFragment extends Fragment  implements ScrollEdgeCheck {
    public static BottomSheetDialog bottomSheetDialog;
    public static TextView badgeCount;
    /**
     * The static fields are shared by every instance of this fragment, so a later screen
     * overwrites the values set by an earlier one.
     */
    public static String productPk = "";
    /**
     * This holds the last step used by the plus or minus buttons, in Double text form such as
     * "1.0".
     */
    public static String defaultQuantity = "1";
    String adapterPosition;
    String brand;
    String category;
    double amount;
    String brandName;
    String extraInfo;
    LinearLayout ingredientsLayout;
    AppCompatImageView backButton;
    String flavor;
    AppCompatImageView productImage;
    String imageUrl;
    TextView titleText;
    String priceUom;
    String cachedValue;
    Product cartLine;
    String productName;
    TextView storageText;
    ViewPager_Activity activity;
    LinearLayout nutritionLayout;
    SharedPreferences preferences;
    LinearLayout availableLayout;
    FrameLayout cartLayout;
    LinearLayout outOfStockLayout;
    ImageView searchIcon;
    RecyclerView recyclerView;
    ImageView favoriteIcon;
    String note;
    ImageView favouriteOffIcon;
    TextView backText;
    TextView overviewText;
    TextView ingredientsText2;
    TextView allergenText;
    TextView barcodeText;
    TextView servingSizeText;
    TextView servingsPerContainerText;
    TextView amountPerServingText;
    TextView caloriesText;
    String[] quantitySteps;
    TextView fatValueView;
    TextView carbohydratesView;
    TextView proteinText;
    TextView badgeText;
    TextView unitPriceText;
    ImageView addIcon;
    Double price;
    LinearLayout reviewFooter;
    String label;
    LinearLayout aboutLayout;
    ImageView createIcon;
    TextView aboutText;
    ImageView closeIcon;
    TextView quantityText;
    ImageView closeIcon2;
    TextView oldPriceText;
    ImageView helpIcon;
    String caption;
    TextView newPriceText;
    ImageView fourStar;
    TextView brandLabel;
    ImageView shareIcon;
    TextView expiryLabel;
    TextView emptyText;
    String offerId;
    ListView listView;
    String onOffer;
    String favourite;
    DecimalFormat priceFormat;
    String categoryLabel;
    ImageView iconView;
    String descriptionText;
    ImageView minusButton;
    String productCode;
    ImageView addButton2;
    String hint;
    ImageView actionIcon;
    String nutrition;
    EditText inputField;
    String currency;
    String countryCode;
    ItemAdapter itemAdapter;
    String adapterName;
    String categoryPk = "";
    String categoryName = "";
    String rating = "0";
    /**
     * This is the working quantity for the plus and minus buttons. It is re-read from the quantity
     * text on every click.
     */
    double totalQuantity = 0.0;
    String productTitle = "";

    /**
     * This method binds the views, reads the arguments, wires every click handler and chooses the
     * product load based on "Title". It assumes the host is ViewPager_Activity and that arguments
     * are set, because the cast and the getArguments calls are unchecked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's layout_* attributes are not
        // resolved against the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_department_detaillayout, null, false);
        activity = (ViewPager_Activity) getActivity();
        // The bottom navigation of the host activity is hidden while this screen is shown.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);

        overviewText = view.findViewById(R.id.overview);
        nutritionLayout = view.findViewById(R.id.maybe);
        minusButton = view.findViewById(R.id.img_prd_price_minus);
        addButton2 = view.findViewById(R.id.img_prd_price_add);
        reviewFooter = view.findViewById(R.id.simpleRatingBar);
        // This dialog is static and is recreated each time the view is built, so it always belongs
        // to the current activity.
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
        // The strike-through flag is OR'd into the existing paint flags so that the other flags
        // already set on the view are kept.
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

        productTitle = getArguments().getString("Title");

        cartLine = new Product();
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
        adapterName = getArguments().getString("Adapter");
        adapterPosition = getArguments().getString("position");
        productCode = getArguments().getString("Url");
        brand = getArguments().getString("price_New");
        category = getArguments().getString("price_Old");
        getArguments().getString("price_Old");
        brandName = getArguments().getString("uom");
        extraInfo = getArguments().getString("Name");
        flavor = getArguments().getString("is_available");
        String imageTransitionName = getArguments().getString("transition_name");
        // setTransitionName exists only from API 21, so older devices skip the shared image
        // transition.
        if (Build.VERSION.SDK_INT >= 21)
        {
            productImage.setTransitionName(imageTransitionName);
        }

        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The listing opens at page 0 for the stored category. categoryPk and categoryName
                // stay "" until something assigns them.
                Bundle dataBundle = new Bundle();
                dataBundle.putString("message", categoryPk);
                dataBundle.putString("Title",categoryName);
                dataBundle.putInt("Page",0);
                ViewPager_Activity.searchQuery =categoryPk;
                ViewPager_Activity.selectedStore = categoryName;
                // Shared selections on the host activity are replaced with fresh lists, so the
                // listing starts without earlier choices. The sort list is seeded with
                // "popularity" as its one entry.
                ViewPager_Activity.selectedBrands = new ArrayList<>();
                ViewPager_Activity.cartItems = new ArrayList<>();
                ViewPager_Activity.sortOptions = new ArrayList<String>();
                ViewPager_Activity.wishItems = new ArrayList<>();
                ViewPager_Activity.sortOptions.add("popularity");
                Fragment objFragment = new ProductListFragment3();
                FragmentTransaction transaction =activity.getSupportFragmentManager().m();
                transaction.q(activity.getSupportFragmentManager().i0("DepartmentProductDetailed_Fragment"));
                transaction.c(R.id.frame_container,objFragment,"ProductListingFragment");
                transaction.h(null);
                objFragment.setArguments(dataBundle);
                transaction.j();

            }
        });

        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Each tap flips the allergen text between shown and gone.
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
        preferences = getActivity().getSharedPreferences("MyPrefsFile", 0);
        // The cart badge shows the stored count, or "0" when none has been saved.
        String cartCount = preferences.getString("cartcount", "0");
        badgeCount.setText(cartCount);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fm1 = getFragmentManager();
                int backStackEntry1 = fm1.m0();
                if (backStackEntry1 > 0)
                {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm1.U0();
                }
                else
                {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
            }
        });
        reviewFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences = activity.getSharedPreferences("MyPrefsFile", 0);
                String authCode = preferences.getString("TOKEN", "0");
                // A missing token reads back as "0", so "0" is the signed-out marker and any other
                // stored value counts as signed in.
                if (authCode.equals("0")) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .m("Sign in required")
                            .h("Please sign in to add the products")
                            .k("SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    // The host activity is finished after the login screen starts,
                                    // so this detail screen is not left underneath it.
                                    activity.finish();
                                }
                            })
                            .i("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).o();
                }
                else
                {
                    Bundle productBundle = new Bundle();
                    // The review screen receives the shared productPk and the rating. The rating
                    // stays "0" unless it is set elsewhere in this class.
                    productBundle.putString("PK", productPk);
                    productBundle.putString("ratings", rating);
                    Fragment ReviewFragment = new ReviewsFragment();
                    ReviewFragment.setArguments(productBundle);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.m();
                    fragmentTransaction.q(activity.getSupportFragmentManager().i0("DepartmentProductDetailed_Fragment"));
                    fragmentTransaction.b(R.id.frame_container, ReviewFragment);
                    fragmentTransaction.h(null);
                    fragmentTransaction.j();
                }
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Fragment productSearch = new ProductSearchFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.m();
                fragmentTransaction.t(R.id.frame_container, productSearch, "ProductListingFragment");
                fragmentTransaction.h(null);
                fragmentTransaction.j();
            }
        });
        cartLayout = (FrameLayout)view.findViewById(R.id.img_cart);
        cartLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                preferences = activity.getSharedPreferences("MyPrefsFile", 0);
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0"))
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .m("Sign in required")
                            .h("Please sign in to view the products")
                            .k("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .i("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).o();
                }
                else
                {
                    Fragment cartFragment = new ShoppingCartFragment();
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().m();
                    fragmentTransaction.q(activity.getSupportFragmentManager().i0("DepartmentProductDetailed_Fragment"));
                    fragmentTransaction.c(R.id.frame_container, cartFragment, "ShoppingCart_fragment");
                    fragmentTransaction.h(null);
                    fragmentTransaction.j();
                }

            }
        });
        // The bundle must carry "Title", or productTitle is null and this call throws. An empty
        // title means the price, unit and image arrive in the bundle and are shown before
        // loadProduct runs; any other title goes to loadProductDetails.
        if (productTitle.equalsIgnoreCase(""))
        {
            productName = getArguments().getString("Name");
            brand = getArguments().getString("price_New");
            category = getArguments().getString("price_Old");
            priceUom = getArguments().getString("price_Uom");
            cachedValue = getArguments().getString("price_onoffer");
            imageUrl = getArguments().getString("Url");
            brandLabel.setText(productName);
            // "price_Uom" and "price_onoffer" must be present in this branch, since equals is
            // called on them directly. The unit code "ea" is shown as "Each" and every other unit
            // appears as it stands.
            if(priceUom.equals("ea"))
            {
                expiryLabel.setText("Each");
            }
            else
            {
                expiryLabel.setText(priceUom);
            }
            i.b.a.c_2.v(activity).t(ApiUrls.imageBaseUrl + imageUrl).I0(productImage);
            // Only the exact string "true" marks an offer. The offer price turns red and the
            // struck-through old price appears. Otherwise the old price is made INVISIBLE rather
            // than GONE, so it keeps its space in the layout.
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
            try {
                loadProduct();
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        }
        else
        {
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
                int backStackEntry = fm.m0();
                if (backStackEntry > 0)
                {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.U0();
                }
                else
                {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }

            }
        });
        backText = (TextView) view.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fm = getFragmentManager();
                int backStackEntry = fm.m0();
                if (backStackEntry > 0)
                {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.U0();
                }
                else
                {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }

            }
        });

        favoriteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                preferences = activity.getSharedPreferences("MyPrefsFile", 0);
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0"))
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .m("Sign in required")
                            .h("Please sign in to add the products")
                            .k("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .i("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).o();
                }
                else
                {
                    ViewPager_Activity.selectedSubCategoryId = 33;
                    try {
                        loadWishlists();
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                }

            }
        });

        favouriteOffIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                preferences = activity.getSharedPreferences("MyPrefsFile", 0);
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0"))
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .m("Sign in required")
                            .h("Please sign in to add the products")
                            .k("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .i("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).o();
                }
                else
                {
                    ViewPager_Activity.selectedSubCategoryId = 33;
                    try {
                        // The product key comes from the static field, which is "" until it is
                        // assigned.
                        fetchWishlists(productPk);
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                }

            }
        });

        addButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                preferences = activity.getSharedPreferences("MyPrefsFile", 0);
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0"))
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .m("Sign in required")
                            .h("Please sign in to add the products")
                            .k("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .i("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).o();
                }
                else
                {
                    totalQuantity = 0;
                    // The current quantity is read back from the displayed text, so that text must
                    // always parse as a number or Double.valueOf throws NumberFormatException.
                    totalQuantity = Double.valueOf(quantityText.getText().toString());
                    // The last entry of quantitySteps is the ceiling and the first is the step, so
                    // the array must hold at least one parseable number before any click. The
                    // ceiling is compared with the current quantity, before the step is added.
                    if (totalQuantity < Double.valueOf(quantitySteps[quantitySteps.length - 1])) {
                        totalQuantity = totalQuantity + Double.valueOf(quantitySteps[0]);
                        // This shared field is overwritten with the step in Double form, so step
                        // "1" is stored as "1.0".
                        defaultQuantity = "" + Double.valueOf(quantitySteps[0]);
                        // The decimal places of the quantity step decide the rounding precision
                        String qty = Double.toString(Math.abs(Double.valueOf(quantitySteps[0])));
                        // The precision comes from the text of the step. For example, step 0.25
                        // prints as "0.25", so 4 - 1 - 1 = 2 places. A whole step 1 prints as
                        // "1.0" and counts as 1 place. Only counts of 1 to 3 set price and
                        // priceFormat; any other count leaves price at 0.0 and priceFormat at the
                        // default pattern.
                        int decimalPlaces = qty.length() - qty.indexOf('.') - 1;
                        price = 0.0;
                        priceFormat = new DecimalFormat();
                        if (decimalPlaces ==1)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            // Building a BigDecimal from the double and reading it back gives the
                            // same double, so all the rounding happens in the format call that
                            // follows.
                            double decimal = bigDecimal.doubleValue();
                            // Repeated double additions drift. For example, 0.2 + 0.1 gives
                            // 0.30000000000000004, and "%.1f" turns that into "0.3".
                            // Locale.ENGLISH keeps the separator a dot; a locale with a comma
                            // would print "0,3", which Double.valueOf cannot parse.
                            String qty1 = String.format(Locale.ENGLISH, "%.1f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty1));
                            // price receives the rounded new quantity, not a money amount.
                            price = bigDecimal1.doubleValue();

                            // The display pattern keeps the same number of decimals as the
                            // rounding above, so "0.3" is not shown as "0.30".
                            priceFormat = new DecimalFormat("0.0");
                        }

                        else if (decimalPlaces ==2)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            double decimal = bigDecimal.doubleValue();
                            // The format string starts with a space, and Double.valueOf still
                            // parses it because it trims surrounding whitespace.
                            String qty1 = String.format(Locale.ENGLISH," %.2f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty1));
                            price = bigDecimal1.doubleValue();

                            priceFormat = new DecimalFormat("0.00");
                        }
                        else if (decimalPlaces ==3)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            double decimal = bigDecimal.doubleValue();
                            String qty1 = String.format(Locale.ENGLISH, "%.3f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty1));
                            price = bigDecimal1.doubleValue();
                            priceFormat = new DecimalFormat("0.000");
                        }
                        // The add request is sent only with a connection. Offline, the banner
                        // below shows instead, and the quantity on screen stays as it was.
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
                                    // The Handler is created inside runOnUiThread, so the delayed
                                    // hide runs on the main looper and can touch the banner views.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The banner is hidden after 2000 ms only if it is
                                            // still visible, so one that was already dismissed
                                            // does not slide down a second time.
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
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                // The maximum is reached when the current quantity equals or
                                // exceeds the last entry of quantitySteps.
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
        minusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                preferences = activity.getSharedPreferences("MyPrefsFile", 0);
                String authCode = preferences.getString("TOKEN", "0");
                if (authCode.equals("0")) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder
                            .m("Sign in required")
                            .h("Please sign in to add the products")
                            .k("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            })
                            .i("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).o();
                }
                else
                {
                    totalQuantity = 0;
                    totalQuantity = Double.valueOf(quantityText.getText().toString());
                    // A quantity of zero stops the decrement; otherwise one step is taken off,
                    // with the same rounding rules as the add button.
                    if (totalQuantity > 0) {
                        totalQuantity = totalQuantity - Double.valueOf(quantitySteps[0]);
                        defaultQuantity = "" + Double.valueOf(quantitySteps[0]);
                        String qty = Double.toString(Math.abs(Double.valueOf(quantitySteps[0])));
                        // Same precision rule as the add button: step 0.5 prints as "0.5" and
                        // gives 1 place.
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
                            priceFormat = new DecimalFormat("0.0");
                        }
                        else if (decimalPlaces11 ==2)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            double decimal = bigDecimal.doubleValue();
                            String qty11 = String.format(Locale.ENGLISH," %.2f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty11));
                            price = bigDecimal1.doubleValue();
                            priceFormat = new DecimalFormat("0.00");
                        }
                        else if (decimalPlaces11 ==3)
                        {
                            BigDecimal  bigDecimal = new BigDecimal(totalQuantity);
                            double decimal = bigDecimal.doubleValue();
                            String qty11 = String.format(Locale.ENGLISH, "%.3f", decimal);
                            BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.valueOf(qty11));
                            price = bigDecimal1.doubleValue();
                            priceFormat = new DecimalFormat("0.000");
                        }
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
        i.c.a.a.a jSlideInRight = i.c.a.a.d_2.h(newPriceText);
        jSlideInRight.e();
        i.c.a.a.d_2 jSlideInRightAnimator = jSlideInRight.a();
        jSlideInRightAnimator.j(300);
        jSlideInRightAnimator.l();
        i.c.a.a.a jSlideInRight1 = i.c.a.a.d_2.h(brandLabel);
        jSlideInRight1.e();
        i.c.a.a.d_2 jSlideInRightAnimator1 = jSlideInRight1.a();
        jSlideInRightAnimator1.j(300);
        jSlideInRightAnimator1.l();
        i.c.a.a.a jSlideInRight2 = i.c.a.a.d_2.h(expiryLabel);
        jSlideInRight2.e();
        i.c.a.a.d_2 jSlideInRightAnimator2 = jSlideInRight2.a();
        jSlideInRightAnimator2.j(300);
        jSlideInRightAnimator2.l();
        i.c.a.a.a jSlideInRight5 = i.c.a.a.d_2.h(reviewFooter);
        jSlideInRight5.e();
        i.c.a.a.d_2 jSlideInRightAnimator5 = jSlideInRight5.a();
        jSlideInRightAnimator5.j(300);
        jSlideInRightAnimator5.l();
        return view;
    }
}
