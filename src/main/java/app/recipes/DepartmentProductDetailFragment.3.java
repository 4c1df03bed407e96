package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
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
import models.Product;
import models.WishlistItem;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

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

/**
 * Fragment fields hold the product's data, so the list entry that opened this screen can be
 * rebuilt after a wishlist change.
 */
public class DepartmentProductDetailFragment extends Fragment implements ScrollEdgeCheck {

    String offerId, brand, category, onOffer, servingUnit, protein, proteinUnit, featureSummary, sugarsUnit, transFatUnit;
    SharedPreferences preferences;
    String flavor;
    TextView sizeText;
    TextView quantityText;
    TextView priceText;
    EditText quantityInput;
    MaterialButton confirmButton;
    private int pageIndex = 1;
    Double price;
    public static String baseUrl;
    public static BottomSheetDialog progressDialog;
    String adapterName, adapterPosition;

    ViewPager_Activity activity;
    String offerType;
    String brandName;
    String nutrition, currency;
    private static ProgressDialogHelper loadingDialog;
    double zeroTotal = 0.0;
    double offerTotal = 0.0;
    String countryCode;
    String extraInfo;
    String productCode;
    List<WishlistItem> resultList;
    WishlistAdapter adapterView;
    ListView listView;
    WishlistAdapter3 cartRepository;
    double maxQuantity;
    List<String> quantityOptions;
    ImageView addWishIcon;
    ImageView badgeText, cartIcon, shareIcon, createIcon, addButton2, addIcon, closeIcon;
    LinearLayout ingredientsLayout, aboutLayout, availableLayout, outOfStockLayout;
    String hint, priceUom;
    DecimalFormat priceFormat;
    String rating = "0";
    Product cartLine;
    String imageUrl = "", categoryLabel, cachedValue = "", cachedLabel = "", baseUrl2 = "";
    String descriptionText;
    String favourite;
    String titleText, subtitleText, noteText;
    String[] images;


    // Loads the editable wishlists that hold this product and shows a sheet to remove it from the selected ones
    public void fetchWishlists(String getWishlistList) {
        // loadingDialog is static and replaced on every call, so a later call takes over the
        // dialog that both response callbacks dismiss.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");


        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The request asks for page 1 with page_size 10, and no further pages are requested here.
        y.a urlBuilder = y.l(ApiUrls.apiUrl).j();
        urlBuilder.g("page", "1");
        urlBuilder.a(getWishlistList + "/wishlists");
        urlBuilder.g("page_size", "10");
        y url = urlBuilder.h();
        c0 client0 = new c0();

        c0.a clientBuilder = new c0.a();
        // Every request through this client carries the saved TOKEN with a "Token " prefix under
        // Authorization; with no TOKEN saved the value sent is "Token 0".
        clientBuilder.a(chain -> {
            e0 request = chain.b();

            e0.a requestBuilder = request.h();
            requestBuilder.i(request.g(), request.a());

            requestBuilder.g("Authorization", "Token " + preferences.getString("TOKEN", "0"));


            e0 newRequest = requestBuilder.b();
            return chain.a(newRequest);
        });
        clientBuilder.b();


        // Timeouts of 30 seconds
        clientBuilder.d(30, TimeUnit.SECONDS);
        clientBuilder.I(30, TimeUnit.SECONDS);
        clientBuilder.J(30, TimeUnit.SECONDS);
        c0 client = clientBuilder.b();
        e0.a build = new e0.a();
        build.o(url);
        build.g("Accept", "application/json");
        build.g("Content-Type", "application/json");
        client.G(build.b()).L(new g_2() {
            @Override
            public void a(f_2 call, g0 response) {
                // The body is read once, before the status check, so the same text is available to
                // the parser.
                final String res = response.a().f();
                // Only 200 and 201 are parsed; any other status skips the list and the sheet
                // entirely.
                if (response.f() == 200 || response.f() == 201) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(res);

                        JSONArray jsonArray = jsonObject1.getJSONArray("results");
                        // resultList is a field that is rebuilt on each response, so the sheet
                        // only ever shows the latest result.
                        resultList = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject5 = jsonArray.getJSONObject(i);

                            // A list is kept only if the user may edit it and it already holds the
                            // product. The edit flag must be exactly lowercase "true", while
                            // is_inside ignores case.
                            if (jsonObject5.getString("is_allowed_to_edit").equals("true")) {
                                if (jsonObject5.getString("is_inside").equalsIgnoreCase("true")) {
                                    WishlistItem wishlistItem = new WishlistItem();
                                    wishlistItem.setPk(jsonObject5.getString("pk"));
                                    wishlistItem.setName(jsonObject5.getString("name"));
                                    wishlistItem.setProductsCount(jsonObject5.getString("products_count"));
                                    wishlistItem.setIsInside(jsonObject5.getString("is_inside"));
                                    wishlistItem.setAllowedToEdit(jsonObject5.getString("is_allowed_to_edit"));
                                    // The participant count is stored as text of the array length,
                                    // e.g. three participants give "3".
                                    wishlistItem.setParticipantsCount("" + jsonObject5.getJSONArray("participants").length());
                                    resultList.add(wishlistItem);
                                }
                            }
                        }
                        // The sheet and the message bar are views, so this work is posted to the
                        // UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                // An empty result means there is no list to remove the product
                                // from, and the error message is shown instead of the sheet.
                                if (resultList.size() > 0) {
                                    progressDialog = new BottomSheetDialog(activity);
                                    progressDialog.setContentView(R.layout.wishremovelayout);
                                    addWishIcon = progressDialog.findViewById(R.id.img_add_wish);
                                    preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    confirmButton = progressDialog.findViewById(R.id.send);

                                    confirmButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Each selected id gets its own progress dialog and
                                            // call. The sheet and the progress dialog are
                                            // dismissed inside the loop, so with no selection the
                                            // sheet stays open while the message below is still
                                            // shown.
                                            for (int k = 0; k < WishlistAdapter3.selectedIds.size(); k++) {


                                                try {
                                                    // keeps the IOException handler below reachable for the compiler
                                                    if (false) {
                                                        throw (IOException) null;
                                                    }
                                                    loadingDialog = new ProgressDialogHelper();
                                                    loadingDialog.showProgressWithMessage(activity, "");
                                                    // requestType and baseUrl are static and are set for
                                                    // this id before fetchProductDetails is called, so
                                                    // each pass overwrites the previous id.
                                                    ViewPager_Activity.requestType = 33;
                                                    baseUrl = WishlistAdapter3.selectedIds.get(k).toString();

                                                    fetchProductDetails();
                                                } catch (IOException e) {
                                                    Log.e("", "error in getting response get request with query string okhttp");
                                                }
                                                progressDialog.dismiss();
                                                loadingDialog.getDialog().dismiss();
                                            }

                                            View rootView = activity.findViewById(android.R.id.content);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.messageBar.startAnimation(slideUp);
                                                    // The product name comes from the "Name" argument,
                                                    // and the fragment must have arguments set or this
                                                    // line throws.
                                                    ViewPager_Activity.messageText.setText(getArguments().get("Name") + " has been removed from your Wishlists");
                                                    ViewPager_Activity.messageBar.setVisibility(View.VISIBLE);
                                                    // Hide the message bar again after a delay
                                                    final Handler handler = new Handler();
                                                    // After 2000 ms the bar is hidden only if it is
                                                    // still visible, so a bar already closed is not
                                                    // animated again.
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (ViewPager_Activity.messageBar.getVisibility() == View.VISIBLE) {
                                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.messageBar.startAnimation(slideDown);
                                                                ViewPager_Activity.messageBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2000);
                                                }


                                            });
                                            // The rebuilt entry is marked not wishlisted so the
                                            // list that opened this screen shows the removal.
                                            cartLine = new Product();
                                            cartLine.setOfferId(offerId);
                                            cartLine.setProductCode(productCode);
                                            // The image URL is set twice, and the later extraInfo
                                            // value is the one the entry keeps.
                                            cartLine.setImageUrl(baseUrl2);
                                            cartLine.setBrand(brand);
                                            cartLine.setCategory(category);
                                            cartLine.setOnOffer(onOffer);
                                            cartLine.setBrandName(brandName);
                                            cartLine.setSku(productCode);
                                            cartLine.setOrigin(countryCode);
                                            cartLine.setCategoryLabel(categoryLabel);
                                            cartLine.setFavourite("false");
                                            cartLine.setDescription(descriptionText);
                                            cartLine.setHint(hint);
                                            cartLine.setNutrition(nutrition);
                                            cartLine.setCurrency(currency);
                                            // The quantity is taken from what quantityText
                                            // currently shows, not from a stored number.
                                            cartLine.setQty(quantityText.getText().toString());
                                            cartLine.setImageUrl(extraInfo);
                                            cartLine.setFlavor(flavor);

                                            // adapterName must not be null. A name not listed here
                                            // updates no list, and adapterPosition must parse as
                                            // an integer or Integer.valueOf throws
                                            // NumberFormatException.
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
                                                RecipesFragment.secondCategoryAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                            } else if (adapterName.equals("PopularIngredientAdapter")) {
                                                RecipesFragment.firstCategoryAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                            }
                                        }
                                    });
                                    // The list view and the adapter are set up after the click
                                    // listener, but before the sheet is shown.
                                    listView = progressDialog.findViewById(R.id.listViewBtmSheet);

                                    cartRepository = new WishlistAdapter3(activity, resultList, activity);
                                    listView.setAdapter(cartRepository);

                                    if (resultList.size() > 0) {
                                        // Sizing the list to its rows keeps every editable
                                        // wishlist visible inside the bottom sheet.
                                        setListViewHeight(listView);
                                    }

                                    // The sheet is configured before show so its behaviour applies
                                    // from the first frame.
                                    setupBottomSheet(progressDialog);
                                    progressDialog.show();
                                } else {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            ViewPager_Activity.messageBar.startAnimation(slideUp);
                                            ViewPager_Activity.messageText.setText("Sorry, cannot perform the requested action due to technical error!");
                                            ViewPager_Activity.messageBar.setVisibility(View.VISIBLE);
                                            // Hide the message bar again after a delay
                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ViewPager_Activity.messageBar.getVisibility() == View.VISIBLE) {
                                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        ViewPager_Activity.messageBar.startAnimation(slideDown);
                                                        ViewPager_Activity.messageBar.setVisibility(View.GONE);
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
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            }

            @Override
            public void b(f_2 call, IOException e) {
                // The raw failure text is logged before any replacement, so the log keeps the
                // original message.
                String message = e.getMessage().toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                View rootView = activity.findViewById(android.R.id.content);
                // Only this exact resolver message for the store host is swapped for the
                // connection hint. Any other failure text reaches the message bar unchanged.
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }
                // The message is copied to a final local so the posted Runnable can capture it.
                String finalMessage = message;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.messageBar.startAnimation(slideUp);
                        ViewPager_Activity.messageText.setText(finalMessage);
                        ViewPager_Activity.messageBar.setVisibility(View.VISIBLE);
                        // Hide the message bar again after a delay
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.messageBar.getVisibility() == View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.messageBar.startAnimation(slideDown);
                                    ViewPager_Activity.messageBar.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }


                });
            }


        });
    }



}
