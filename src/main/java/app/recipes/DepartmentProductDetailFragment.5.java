package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.cart.WishlistAdapter;
import app.cart.WishlistAdapter3;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import models.Product;
import models.WishlistItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import n.c0;
import n.e0;
import n.f_2;
import n.g0;
import n.g_2;
import n.y;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentProductDetailFragment extends Fragment implements ScrollEdgeCheck {



    TextView quantityText;
    String img2,countryCode,descriptionText,hint,nutrition,categoryLabel,cartQuantity="",transFatUnit,cholesterolUnit,sugarsUnit,protein,proteinUnit, favourite,priceUom;
    EditText quantityInput;
    LinearLayout outOfStockLayout, availableLayout,aboutLayout,ingredientsLayout;

    /**
     * Static, so it is shared by every instance of this fragment. Each call here, and each pass of
     * the add loop below, replaces it with a new dialog.
     */
    private static ProgressDialogHelper loadingDialog;

    public static String baseUrl;

    String promoText;
    Double price;

    String rating="0";

    String categoryName="", extraInfo,unit,offerId,currency;

    String selectedSize="";

    String flavor;

    String[] labels;

    double priceValue;
    double totalAmount = 0.0;
    double offerAmount = 0.0;

    List<String>quantityOptions;
    TextView badgeText;
    TextView nameText;

    WishlistAdapter adapterView;
    String img,favouritesBtn,brandName,brand,category,productCode, onOffer, adapterPosition, adapterName;
    private int pageIndex = 1;
    ImageView backButton, cartIcon,closeIcon2, addWishIcon, shareIcon, cartBtn, cart, favouriteOffIcon, addIcon,closeIcon;

    /**
     * Static and replaced with a new sheet every time a wishlist response succeeds, so only the
     * most recently built sheet is reachable from here.
     */
    public static BottomSheetDialog bottomSheet;
    SharedPreferences preferences;
    ViewPager_Activity activity;

    MaterialButton confirmButton;

    ListView listView;
    List<WishlistItem> resultList;
    MaterialButton addButton;
    Product cartLine;

    String baseUrl2="";

    WishlistAdapter3 cartRepository;

    DecimalFormat priceFormat;

    // Loads the user's wishlists and shows them in a bottom sheet where the product can be added to them
    public void loadWishlists() {

        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");

        preferences = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);

        String target = ApiUrls.wishlistsUrl;

        y.a urlBuilder = y.l(target).j();

        // Only the first page of up to 10 wishlists is requested; wishlists beyond that never
        // reach the sheet.
        urlBuilder.g("page", "1");
        urlBuilder.g("page_size", "10");

        y url = urlBuilder.h();

        final c0 client = new c0();

        c0.a builder = new c0.a();

        builder.a(chain -> {
            e0 original = chain.b();

            // Customize the request
            e0.a requestBuilder = original.h();
            requestBuilder.i(original.g(), original.a());
            // Every request built through this builder gets the stored token, and the literal "0"
            // is sent when no token has been saved yet.
            requestBuilder.g("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            e0 request = requestBuilder.b();
            g0 response = chain.a(request);

            return response;
        });

        c0 customOkHttpClient = builder.b();

        // These three 30-second values are applied after customOkHttpClient was built, so only
        // okClient below gets them. Both carry the header-adding lambda above.
        builder.d(30L, TimeUnit.SECONDS);
        builder.I(30L, TimeUnit.SECONDS);
        builder.J(30L, TimeUnit.SECONDS);

        c0 okClient = builder.b();
        e0.a requestBuilder = new e0.a();

        requestBuilder.o(url);
        requestBuilder.g("Accept", "application/json"); // accepted types of information
        requestBuilder.g("Content-Type", "application/json"); // type of information that we want to post

        e0 request = requestBuilder.b();

        // Only okClient issues the request, so the token header and the 30-second values both
        // apply to it.
        f_2 call = okClient.G(request);
        call.L(new g_2() {


            @Override
            public void b(f_2 call, IOException error) {

                String message = error.getMessage().toString();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();

                    }
                });

                Log.w("failure Response", message);
                View parentLayout = activity.findViewById(android.R.id.content);

                // Only this exact host-resolution text is swapped for the friendlier message; any
                // other failure text is shown to the user unchanged.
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
                        // The alert hides itself after 2000 ms, but only if it is still visible
                        // then.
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
            public void a(f_2 call, g0 response) {

                // The body is read before the status is checked, so it is also consumed for
                // non-success replies.
                String strResponse = response.a().f();

                // Only 200 and 201 count as success. Any other status just closes the progress
                // dialog and shows no alert.
                if ((response.f() == 200) || (response.f() == 201)) {

                    try {

                        JSONObject jRoot = new JSONObject(strResponse);
                        JSONArray jResultsArray = jRoot.getJSONArray("results");

                        // Replaced on every successful reply, so the sheet never shows wishlists
                        // from an earlier load.
                        resultList = new ArrayList<>();

                        for (int i = 0; i < jResultsArray.length(); i++) {

                            JSONObject join = jResultsArray.getJSONObject(i);
                            WishlistItem wishlist = new WishlistItem();

                            wishlist.setPk(join.getString("pk"));
                            wishlist.setName(join.getString("name"));
                            wishlist.setProductsCount(join.getString("products_count"));
                            wishlist.setAllowedToEdit(join.getString("is_allowed_to_edit"));

                            JSONArray participants=join.getJSONArray("participants");
                            // Stored as text from the array length, e.g. three participants give
                            // "3".
                            wishlist.setParticipantsCount(participants.length()+ "");

                            resultList.add(wishlist);
                        }

                        // The sheet and its views are created inside runOnUiThread, because all of
                        // them are views.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                bottomSheet = new BottomSheetDialog(activity);
                                bottomSheet.setContentView(R.layout.wishlayout);

                                cartIcon = (ImageView) bottomSheet.findViewById(R.id.img_create_wish);
                                addWishIcon = (ImageView) bottomSheet.findViewById(R.id.img_add_wish);

                                addButton = (MaterialButton) bottomSheet.findViewById(R.id.send);
                                quantityInput = (EditText) bottomSheet.findViewById(R.id.edt_names);
                                preferences = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);

                                // This is the same send view as addButton. The listener set on
                                // addButton further down replaces this one, because a view holds a
                                // single click listener.
                                confirmButton = bottomSheet.findViewById(R.id.send);

                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomSheet.dismiss();
                                    }
                                });

                                quantityInput.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        // A non-empty name shows the create icon and hides the add
                                        // icon; clearing the text swaps them back.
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

                                cartIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // A new wishlist is only created when a name has been
                                        // typed.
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

                                        if (!quantityInput.getText().toString().equals("")) {
                                            // baseUrl is static and is set to the pk of the
                                            // wishlist selected in WishlistAdapter just before the
                                            // call.
                                            baseUrl = WishlistAdapter.wishlists.get(WishlistAdapter.selectedPosition).getPk();
                                            try {
                                                removeFromCart2();
                                            } catch (IOException ex) {
                                                Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                        }

                                    }
                                });

                                // This listener is the one that stays on the send button.
                                addButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // One request is sent per selected id. baseUrl and
                                        // actionCode 33 are set before each sendProductAction
                                        // call, and a fresh progress dialog is shown and dismissed
                                        // within the same pass. With no selected ids no request is
                                        // sent, but the success alert and the icon change below
                                        // still happen.
                                        for (int i = 0; i < WishlistAdapter.selectedIds.size(); i++) {
                                            try {
                                                String theString = WishlistAdapter.selectedIds.get(i).toString();

                                                loadingDialog = new ProgressDialogHelper();
                                                loadingDialog.showProgressWithMessage(activity, "");

                                                ViewPager_Activity.actionCode = 33;
                                                baseUrl = theString;

                                                sendProductAction();

                                            } catch (IOException ex) {
                                                Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                            bottomSheet.dismiss();
                                            loadingDialog.getDialog().dismiss();
                                        }
                                        // Marks the product as in a wishlist on this screen
                                        // whatever the request results were.
                                        favouriteOffIcon.setVisibility(View.VISIBLE);
                                        addIcon.setVisibility(View.GONE);
                                        View parentLayout = activity.findViewById(android.R.id.content);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Animation slideUpAnimation = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                                // The product name comes from the fragment arguments
                                                // under the "Name" key.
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

                                        // The product is rebuilt from this screen's fields so the
                                        // list that opened the screen can show the updated state.
                                        // It is always marked in stock.
                                        cartLine = new Product();
                                        cartLine.setOfferId(offerId);
                                        cartLine.setProductCode(productCode);
                                        cartLine.setImageUrl(baseUrl2);
                                        cartLine.setBrand(brand);
                                        cartLine.setCategory(category);
                                        cartLine.setOnOffer(onOffer);
                                        cartLine.setBrandName(brandName);
                                        cartLine.setSku(productCode);
                                        cartLine.setOrigin(countryCode);

                                        cartLine.setCategoryLabel(categoryLabel);
                                        cartLine.setIsAvailable("true");
                                        cartLine.setDescription(descriptionText);
                                        cartLine.setHint(hint);
                                        cartLine.setNutrition(nutrition);
                                        cartLine.setCurrency(currency);
                                        cartLine.setQty(quantityText.getText().toString());
                                        cartLine.setImageUrl(extraInfo);
                                        cartLine.setFlavor(flavor);

                                        // Refresh the item in the list that opened this screen
                                        if (adapterName.equals("ProductListingAdapter")) {
                                            ProductListingFragment.listingAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("ViewMoreOffersAdapter")) {
                                            ProductGridFragment.gridAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("HouseHolderAdapter")) {
                                            HomeFragment.cookingAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("CartsAdapter")) {
                                            // nothing to refresh for the cart list
                                        } else if (adapterName.equals("SearchResultsAdapter")) {
                                            SearchResultsHelper.resultsAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("FullWishListItemsAdapter")) {
                                            // nothing to refresh for the full wishlist items list
                                        } else if (adapterName.equals("OffersAdapter")) {
                                            HomeFragment.offersAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("FeatureProductsAdapter")) {
                                            HomeFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("HomeBakingAdapter")) {
                                            PopularIngredientHelper.homeBakingAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                        } else if (adapterName.equals("PopularIngredientAdapter")) {
                                            PopularIngredientHelper.popularIngredientAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                        }

                                    }
                                });

                                listView = (ListView) bottomSheet.findViewById(R.id.listViewBtmSheet);


                                adapterView = new WishlistAdapter(activity, resultList, activity);
                                listView.setAdapter(adapterView);

                                // The list height is only adjusted when at least one wishlist was
                                // returned.
                                if (resultList.size() > 0) {
                                    setListViewHeight(listView);
                                }

                                // Set up before show so the sheet opens already configured.
                                setupBottomSheet(bottomSheet);

                                bottomSheet.show();

                            }
                        });

                    } catch (JSONException ex) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {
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
        // Wi-Fi is checked first, then mobile, then whatever network is active. Any missing
        // NetworkInfo counts as not connected, so the method returns false when none is present.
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

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
