package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.cart.CartProductAdapter;
import app.cart.WishlistAdapter;
import app.cart.WishlistAdapter3;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import models.Product;
import models.Recipe;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import n.a0;
import n.c0;
import n.e0;
import n.f_2;
import n.g0;
import n.g_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail screen. It loads one product, fills its price, nutrition, rating and description
 * views, and lists the available alternatives horizontally.
 */
public class ProductDetailFragment extends Fragment implements ScrollEdgeCheck {
    /**
     * Public and static so other classes can read it. It holds the pk from the most recent
     * successful load and is overwritten on every load.
     */
    public static String productPk = "";

    ViewPager_Activity activity;
    SharedPreferences preferences;
    String baseUrl2 = "";
    public static CartProductAdapter cartAdapter;
    String cartQuantity = "";
    AppCompatImageView productImage;
    List<Product> alternatives;
    WishlistAdapter3 cartRepository;
    private static ProgressDialogHelper progressHelper;
    private int pageIndex = 1;
    List<Recipe> categories;

    TextView newPriceText, oldPriceText,applyButton,dialogMessage,
           caloriesText, fatValueView,quantityText,
           carbohydratesView, proteinText, calciumText, unitPriceText,
            allergenText,storageText,overviewText,
            aboutText, ingredientsText2,barcodeText,
            brandLabel, expiryLabel, servingSizeText, servingsPerContainerText,
            amountPerServingText;
    ImageView createIcon, closeIcon, closeIcon2, helpIcon, fourStar, shareIcon,
            emptyIcon, favouriteOffIcon, minusIcon, plusIcon, cartIcon, flagIcon;
    LinearLayout nutritionLayout, availableLayout, outOfStockLayout,
            aboutLayout, ingredientsLayout;
    RecyclerView recyclerView;
    EditText quantityEdit;
    String categoryPk = "",cachedLabel;
    String categoryName = "";
    String imageUrl, briefDescription, rating = "0",
            genericDescription, ingredientsText,
            allergiesText, servingSize, servingsPerContainer, servingSizeUnit,
            calories, fat, fatPercentage, fatUnit,
            saturatedFat, saturatedFatPercentage, saturatedFatUnit,
            transFat, transFatUnit, cholesterol, cholesterolUnit,vitaminDUnit,vitaminD,calcium,
            sodium, sodiumUnit, sodiumPercentage,cachedValue,
            carbohydratesPercentage, carbohydratesUnit, carbohydrates,
            proteinPercentage, proteinUnit, protein, promoText,
            sugarsPercentage, sugarsUnit, sugars, calciumUnit,
            dietaryFiberPercentage, dietaryFiberUnit, dietaryFiber,upc, content,priceUom;
    /**
     * zeroTotal holds the minimum quantity, which is also the step between quantity options.
     * totalQuantity is the running sum used to build those options.
     */
    double totalQuantity = 0.0, zeroTotal = 0.0;
    double maxQuantity;
    Double price;
    String[] quantityValues;
    List<String> quantityOptions;
    DecimalFormat priceFormat;
    WishlistAdapter wishlistAdapter;

    /**
     * Shows a progress dialog, then requests baseUrl + selectedCuisine + "/" asynchronously. The
     * callbacks run off the main thread, so every view change is posted through runOnUiThread.
     */
    public void loadProduct() {
        progressHelper = new ProgressDialogHelper();
        progressHelper.showProgress(activity);
        preferences = activity.getSharedPreferences("MyPrefsFile", 0);
        String productUrl = ApiUrls.baseUrl + ViewPager_Activity.selectedCuisine + "/";

        a0.f("application/json");
        new c0();
        c0.a okClientBuilder = new c0.a();
        // Adds the saved auth token to every request
        okClientBuilder.a(chain -> {

            e0 original = chain.b();
            e0.a requestBuilder = original.h();
            requestBuilder.i(original.g(), original.a());
            // Preferences are read again for each request, so a token saved after this method
            // started is still sent.
            preferences = activity.getSharedPreferences("MyPrefsFile", 0);

            // "0" is the default for a missing TOKEN, so the header is added only when a token is
            // stored. A token whose value is literally "0" is treated as missing too.
            if (!preferences.getString("TOKEN", "0").equals("0")) {
                requestBuilder.g("Authorization", "Token " + preferences.getString("TOKEN", "0"));
            }

            return chain.a(requestBuilder.b());
        });
        okClientBuilder.b();

        okClientBuilder.d(30, TimeUnit.SECONDS);
        okClientBuilder.I(30, TimeUnit.SECONDS);
        okClientBuilder.J(30, TimeUnit.SECONDS);
        c0 client = okClientBuilder.b();

        e0.a requestBuilder = new e0.a();
        requestBuilder.n(productUrl);

        requestBuilder.g("Accept", "application/json");
        requestBuilder.g("Content-Type", "application/json");

        e0 okRequest = requestBuilder.b();


        client.G(okRequest).L(new g_2() {
            @Override
            public void a(f_2 call, g0 response) {

                // The body is read before the status check so that an error body can be shown in
                // the bottom sheet below.
                final String responseString = response.a().f();

                // Only 200 and 201 count as success. Any other status shows the raw response text
                // to the user.
                if (response.f() == 200 || response.f() == 201) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The dialog is dismissed before parsing. This is why the later
                            // dismissal checks isShowing first.
                            progressHelper.getDialog().dismiss();

                        }
                    });

                    try {

                        JSONObject jsonMainObject = new JSONObject(responseString);
                        JSONArray productsArray = jsonMainObject.getJSONArray("easy_alternatives");
                        content = jsonMainObject.getString("content");
                        // The categories array needs at least one entry. An empty array throws
                        // JSONException, which is only logged, and the screen is never filled.
                        categoryPk = jsonMainObject.getJSONArray("categories").getJSONObject(0).getString("pk");
                        categoryName = jsonMainObject.getJSONArray("categories").getJSONObject(0).getString("name");


                        servingSize = jsonMainObject.getString("serving_size");
                        // getString turns a JSON null into the text "null", so absence is tested
                        // by comparing with that string. The nutrition fields are read only when a
                        // serving size is present. Otherwise they keep their earlier values and
                        // the nutrition layout is hidden.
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
                            List<String> productTags = new ArrayList<>();
                            categories = new ArrayList<>();
                        }

                        // A null rating becomes "0", which matches the "no rating" branch of the
                        // star icons below.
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


                            // Only alternatives whose is_available is exactly "true" are listed.
                            // Their is_favourite flag is still written to the shared instance
                            // first.
                            if (jsonObject.getString("is_available").equals("true")) {
                                String cartQuantity = SplashActivity.sharedInstance.getCartQuantity(jsonObject.getString("pk"));
                                if (!cartQuantity.equals("0")) {

                                    product.setQty(cartQuantity);

                                } else {
                                    product.setQty("0");
                                }

                                SplashActivity.sharedInstance.setFavStatus(jsonObject.getString("is_favourite"),jsonObject.getString("pk"));

                                alternatives.add(product);
                            }

                        }
                        // Views can only be touched on the main thread. The inner try exists
                        // because this block reads jsonMainObject again and can throw its own
                        // JSONException.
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
                                calciumText.setText("0"+calciumUnit);
                            }
                            else {
                                calciumText.setText(calcium + calciumUnit);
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

                                storageText.setText(formatText(promoText));
                            }
                                    }else {
                                        nutritionLayout.setVisibility(View.GONE);
                                    }
                            // minimum_quantity and maximum_quantity must be numeric. parseDouble
                            // throws NumberFormatException, not JSONException, so neither catch
                            // handles a non-numeric value.
                            zeroTotal = Double.parseDouble(jsonMainObject.getString("minimum_quantity"));
                            maxQuantity = Double.parseDouble(jsonMainObject.getString("maximum_quantity"));
                            quantityOptions = new ArrayList<>();
                            // minimum_quantity must be positive. With zero, i never grows and the
                            // loop does not end. Options run from the minimum up to the maximum,
                            // inclusive, in steps of the minimum.
                            for (double i = zeroTotal; i <= maxQuantity; i = i + zeroTotal) {
                                totalQuantity = totalQuantity + zeroTotal;
                                // The number of digits after the point in the step picks the
                                // rounding below. Example: 0.25 gives "0.25", point at index 1,
                                // length 4, so two decimals and the "0.00" format.
                                String input = Double.toString(Math.abs(zeroTotal));

                                int pointIndex = input.indexOf('.');
                                // number of decimal places in the minimum quantity step
                                int difference = input.length() - pointIndex - 1;
                                Double result = 0.0;
                                priceFormat = new DecimalFormat();
                                // Repeated double additions drift, for example 0.1 + 0.2 =
                                // 0.30000000000000004. Rounding to the step's own decimal places
                                // removes that drift. A step with more than three decimals matches
                                // no branch, so result stays 0.0 and the default DecimalFormat is
                                // used.
                                if (difference == 1) {

                                    result = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", new BigDecimal(totalQuantity).doubleValue()))).doubleValue();
                                    priceFormat = new DecimalFormat("0.0");
                                } else if (difference == 2) {
                                    BigDecimal price = new BigDecimal(totalQuantity);
                                    // Double.valueOf ignores the leading space that " %.2f"
                                    // produces, so parsing still works.
                                    result = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, " %.2f", price.doubleValue()))).doubleValue();
                                    priceFormat = new DecimalFormat("0.00");
                                } else if (difference == 3) {

                                    result = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, "%.3f", new BigDecimal(totalQuantity).doubleValue()))).doubleValue();
                                    priceFormat = new DecimalFormat("0.000");
                                }

                                // Each option is inserted at the front and the list is reversed
                                // afterwards, so quantityValues ends up ascending. Example: a
                                // minimum of 0.5 and a maximum of 2 give "0.5", "1.0", "1.5",
                                // "2.0".
                                quantityOptions.add(0, String.valueOf(priceFormat.format(result)));
                            }
                            ArrayList<String> mList = new ArrayList<>(quantityOptions);
                            Collections.reverse(mList);
                            quantityValues = new String[mList.size()];
                            quantityValues = mList.toArray(quantityValues);

                            if (jsonMainObject.getString("is_available").equals("true")) {
                                availableLayout.setVisibility(View.VISIBLE);
                                outOfStockLayout.setVisibility(View.GONE);
                            } else {
                                outOfStockLayout.setVisibility(View.VISIBLE);
                                availableLayout.setVisibility(View.GONE);
                            }

                            // Locale.ENGLISH keeps '.' as the decimal separator whatever the
                            // device locale is. Example: 12.5 becomes "Was " + symbol + " 12.50",
                            // with a space from the format.
                            oldPriceText.setText("Was "+ApiUrls.currencySymbol + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonMainObject.getString("before_offer_price"))));
                            newPriceText.setText(String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonMainObject.getString("price"))));
                            brandLabel.setText(jsonMainObject.getString("title"));

                            productPk = jsonMainObject.getString("pk");
                            // The unit "ea" is shown as "Each". Any other unit is shown as
                            // received.
                            if (jsonMainObject.getString("uom").equals("ea")) {
                                expiryLabel.setText("Each");
                            } else {
                                expiryLabel.setText(jsonMainObject.getString("uom"));
                            }


                            if (jsonMainObject.getString("on_offer").equals("true")) {
                                oldPriceText.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE keeps the old price's space in the layout, so the row
                                // does not shift when an offer appears.
                                oldPriceText.setVisibility(View.INVISIBLE);


                            }
                            // A stored quantity is shown only when it is not "0". Units other than
                            // "ea" are shown with two decimals and a leading space.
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

                            // Both an empty string and the JSON null text hide the section
                            // completely.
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

                            allergenText.setText(formatText(allergiesText));


                            barcodeText.setText(upc);


                            if (jsonMainObject.getString("is_favourite").equals("true")) {
                                favouriteOffIcon.setVisibility(View.VISIBLE);
                                emptyIcon.setVisibility(View.GONE);

                            } else {
                                emptyIcon.setVisibility(View.VISIBLE);
                                favouriteOffIcon.setVisibility(View.GONE);
                            }

                            // Exactly one of the six icons stays visible for the ratings "0" to
                            // "5.0". Any other text, such as "4.5" or "3", matches no branch and
                            // leaves the icons as they were.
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

                            i.b.a.c_2.v(activity)
                                    .t(ApiUrls.imageBaseUrl + jsonMainObject.getJSONObject("image_original").getString("url"))
                                    .I0(productImage);

                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            // cartAdapter is static and replaced on each load, so it always refers
                            // to the alternatives of the latest product.
                            cartAdapter = new CartProductAdapter(activity, alternatives, activity);
                            recyclerView.setAdapter(cartAdapter);

                            recyclerView.setHasFixedSize(true);

                        } catch (JSONException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                                }
                            });

                        } catch (JSONException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // On success the dialog was already dismissed above. The check
                                // avoids dismissing it twice.
                                if (progressHelper.getDialog().isShowing()) {
                                    progressHelper.getDialog().dismiss();
                                }
                            }
                        });

                    } else {
                        // The sheet cannot be cancelled by back or by tapping outside. The apply
                        // button is the only way to close it.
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
                                        // Pressing the button closes the sheet and leaves this
                                        // screen when the back stack has entries. Otherwise it
                                        // only logs.
                                        FragmentManager fm = getFragmentManager();
                                        if (fm.m0() > 0) {
                                            Log.i("ViewPager_Activity", "popping backstack");
                                            fm.U0();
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
            public void b(f_2 call, IOException e) {
                String message = e.getMessage().toString();
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        progressHelper.getDialog().dismiss();
                    }
                });

                Log.w("failure Response",message);
                View myView = activity.findViewById(android.R.id.content);
                // Only this exact host-resolution message is replaced with a friendlier text.
                // Every other failure message is shown unchanged.
                if(message.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")){
                    message = "Check your internet connection";
                }
                // message is reassigned above, so the anonymous Runnable needs this copy, which
                // never changes, to capture it.
                String errorMessage = message.toString();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(errorMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // This Handler is created on the main thread, inside runOnUiThread, so the
                        // delayed hide also runs there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // After 2000 ms the banner slides down, but only if it is still
                                // visible, for example when nothing hid it in the meantime.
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

}
