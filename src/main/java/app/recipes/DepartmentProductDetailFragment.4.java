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
import n.y;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one product's details, nutrition panel, price, selectable quantities and alternatives. It
 * reads and writes cart and favourite state through SplashActivity.sharedInstance.
 */
public class DepartmentProductDetailFragment extends Fragment implements ScrollEdgeCheck {
    public static CartProductAdapter cartProductAdapter;
    WishlistAdapter3 wishlistAdapter3 ;
    TextView allergenText,ingredientsText2,barcodeText,aboutText,oldPriceText,newPriceText,brandLabel,expiryLabel;
    ImageView fourStar,cartIcon,searchIcon,addButton2,addWishIcon,createIcon,emptyIcon,favouriteOffIcon;

    LinearLayout aboutLayout,ingredientsLayout,nutritionLayout;
    TextView dialogMessage;
    AppCompatImageView productImage;
    RecyclerView recyclerView;
    DecimalFormat priceFormat;
    public static String productPk = "";
    TextView badgeText,unitPriceText,proteinText,carbohydratesView,fatValueView,caloriesText,amountPerServingText,servingsPerContainerText,servingSizeText,storageText;
    private static ProgressDialogHelper loadingDialog;
    ViewPager_Activity activity;
    String categoryPk="",categoryName="",cartQuantity="",rating="0";
    String[] images ;
    SharedPreferences preferences;
    String servingSize,servingsPerContainer,servingSizeUnit,calories,fat,fatPercentage,fatUnit,saturatedFatPercentage,saturatedFatUnit,saturatedFat,transFat,transFatUnit,cholesterolUnit,cholesterol,sodiumUnit,sodium,sodiumPercentage,carbohydratesPercentage,carbohydratesUnit,carbohydrates,proteinPercentage,proteinUnit;
    String protein,sugarsPercentage,sugarsUnit,sugars,couponDiscount,dietaryFiberUnit,dietaryFiber,calcium,calciumUnit,promoText2,vitaminD,vitaminDUnit,content;
    String briefDescription,ingredientsText,allergiesText,upc,genericDescription;
    double totalQuantity = 0,zeroTotal = 0,maxQuantity;
    EditText quantityInput;
    TextView quantityText,overviewText,applyButton;
    List<String> quantityOptions;
    WishlistAdapter wishlistAdapter;
    List<Product> alternatives ;
    List<Recipe> categories;
    private int pageIndex = 1;
    String baseUrl2 = "";
    Double price ;
    String priceUom,imageUrl,categoryLabel;
    ImageView closeIcon,closeIcon2,createIcon2,shareIcon,helpIcon;
    String cachedLabel,cachedValue;

    /**
     * Shows a loading dialog and loads the product, then fills the views from the response.
     * activity and every bound view must be set before this is called, because the callbacks use
     * them without null checks.
     */
    public void loadProductDetails()
    {
            // loadingDialog is static, and every callback path dismisses it through this field. It
            // has to be assigned here before the request is sent.
            loadingDialog = new ProgressDialogHelper();
            loadingDialog.showProgress(activity);
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        final y.a urlBuilder = y.l(ApiUrls.productsUrl).j();
        urlBuilder.b(baseUrl2+"/");
            final y url = urlBuilder.h();
            a0.f("application/json");
            new c0();
        c0.a builder = new c0.a();
        // Adds the stored auth token to every request once the user is logged in
        builder.a(
                chain -> {

                    e0 originalRequest1 = chain.b();
                    e0.a builder1 = originalRequest1.h();
                    builder1.i(originalRequest1.g(), originalRequest1.a());
                    // The token is looked up again each time a request goes out, so a login that
                    // happens after the client is built is still picked up.
                    preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    // "0" is the default meaning no token is stored. No Authorization header is
                    // added in that case.
                    if (!preferences.getString("TOKEN", "0").equals("0")) {
                        builder1.g("Authorization", "Token " + preferences.getString("TOKEN", "0"));
                    }
                    e0 newRequest1 = builder1.b();
                    return chain.a(newRequest1);
                });
        builder.b();
        builder.d(30, TimeUnit.SECONDS);
        builder.I(30,TimeUnit.SECONDS );
        builder.J(30,TimeUnit.SECONDS );
            final c0 mOkHttpClient = builder.b();
            final e0.a requestBuilder = new e0.a();
            requestBuilder.o(url);
            requestBuilder.g("Accept", "application/json");
            requestBuilder.g("Content-Type", "application/json");
            e0 request = requestBuilder.b();
            f_2 call = mOkHttpClient.G(request);
            call.L(new g_2() {
                @Override
                public void a(f_2 call, final g0 response) {
                    // The body is read before the status is checked so that the failure branch can
                    // show the raw response text in the bottom sheet.
                    final String res = response.a().f();
                    // Only 200 and 201 count as success. Any other status shows the response body
                    // in a bottom sheet instead of the product.
                    if (response.f() == 200 || response.f() == 201) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The loading dialog is dismissed before parsing starts. This way
                                // a JSONException, which is only logged, still leaves the screen
                                // usable.
                                loadingDialog.getDialog().dismiss();

                            }
                        });
                        try {
                            JSONObject resObj = new JSONObject(res);
                            // easy_alternatives, content and a non-empty categories array are
                            // required. If one is missing, or categories is empty,
                            // getJSONObject(0) throws, and nothing on the screen is filled in.
                            JSONArray alternativesArray = resObj.getJSONArray("easy_alternatives");
                            content = resObj.getString("content");
                            categoryPk = resObj.getJSONArray("categories").getJSONObject(0).getString("pk");
                            categoryName = resObj.getJSONArray("categories").getJSONObject(0).getString("name");
                            servingSize = resObj.getString("serving_size");
                            // A JSON null comes back from getString as the text "null", so that
                            // text marks a product with no nutrition panel. Only otherwise are the
                            // nutrition keys read, and then every one of them must be present, or
                            // the whole parse stops with a JSONException.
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
                                new ArrayList<>();
                                categories = new ArrayList<>();

                            }
                            // isNull is true both for a missing key and for a JSON null. Either
                            // way the rating falls back to "0", which selects the zero-rating icon
                            // below.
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
                                String quantity = "";
                                // The cart quantity comes from the local FavouriteManager, not
                                // from the response, so it reflects what is in the cart on this
                                // device.
                                quantity=SplashActivity.sharedInstance.getCartQuantity(alternativesObj.getString("pk"));
                                if (!quantity.equals("0")) {
                                    product.setQty(quantity);
                                }else{
                                    product.setQty("0");
                                }
                                alternatives.add(product);
                                // The server's favourite flag for each alternative is written into
                                // FavouriteManager so that later lookups by pk see the same state.
                                SplashActivity.sharedInstance.setFavStatus(alternativesObj.getString("is_favourite"),alternativesObj.getString("pk"));
                            }
                            // All view updates run on the UI thread. resObj is read again there,
                            // which is why this runnable has its own JSONException catch.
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
                                                // A missing nutrient is shown as zero followed by
                                                // its unit, while a present one is joined directly
                                                // to the unit. For example, fat "3.5" with unit "g"
                                                // shows "3.5g".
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
                                        // The image URL from image_original is joined after
                                        // ApiUrls.imageBaseUrl.
                                        i.b.a.c_2.v(activity).t(ApiUrls.imageBaseUrl + resObj.getJSONObject("image_original").getString("url")).I0(productImage);
                                        // Both limits must be numeric text. parseDouble throws
                                        // NumberFormatException, not JSONException, for text such
                                        // as "null".
                                        zeroTotal  = Double.parseDouble(resObj.getString("minimum_quantity"));
                                        maxQuantity = Double.parseDouble(resObj.getString("maximum_quantity"));
                                        quantityOptions = new ArrayList<>();
                                        // Builds the selectable quantities in steps of the minimum quantity,
                                        // formatted with as many decimals as the step has
                                        double e = zeroTotal;
                                        // Worked example with a step of 0.5 and a maximum of 2: e
                                        // is checked at 0.5, 1.0, 1.5 and 2.0, so totals 0.5 to
                                        // 2.0 give the four labels "0.5", "1.0", "1.5" and "2.0".
                                        // minimum_quantity must be above zero, or e never grows
                                        // and this loop does not end.
                                        while (e <= maxQuantity) {
                                            e = e + zeroTotal;
                                           totalQuantity =  totalQuantity + zeroTotal;
                                            // The decimal count comes from Double.toString of the
                                            // step. 0.5 gives one decimal, 0.25 gives two and
                                            // 0.125 gives three. A whole step like 1.0 prints as
                                            // "1.0", so it also counts as one decimal and yields
                                            // labels such as "2.0".
                                            final String s = Double.toString(Math.abs(zeroTotal));
                                            final int integerDigits = s.indexOf('.');
                                            final int fractionalDigits = s.length() - integerDigits - 1;
                                            Double finalQtyValue = 0.0;
                                            // A step with any other decimal count matches none of
                                            // the branches below, for example 0.0001, which prints
                                            // as "1.0E-4". In that case the default DecimalFormat
                                            // is kept and finalQtyValue stays 0.0.
                                            priceFormat = new DecimalFormat();
                                            if (fractionalDigits == 1) {
                                                // Rounding through String.format removes the binary
                                                // error that builds up as the steps are added. For
                                                // example, three steps of 0.1 sum to
                                                // 0.30000000000000004, which formats to "0.3".
                                                double doubleValue = new BigDecimal(totalQuantity).doubleValue();
                                                String d  = String.format(Locale.ENGLISH, "%.1f", doubleValue);
                                                finalQtyValue = BigDecimal.valueOf(Double.parseDouble(d)).doubleValue();
                                                priceFormat = new DecimalFormat("0.0");
                                            }else if(fractionalDigits == 2){
                                                double doubleValue = new BigDecimal(totalQuantity).doubleValue();
                                                String d  = String.format(Locale.ENGLISH," %.2f", doubleValue);
                                                finalQtyValue = BigDecimal.valueOf(Double.parseDouble(d)).doubleValue();
                                                priceFormat = new DecimalFormat("0.00");
                                            }else if(fractionalDigits == 3){
                                                double doubleValue = new BigDecimal(totalQuantity).doubleValue();
                                                String d  = String.format(Locale.ENGLISH, "%.3f", doubleValue);
                                                finalQtyValue = BigDecimal.valueOf(Double.parseDouble(d)).doubleValue();
                                                priceFormat = new DecimalFormat("0.000");
                                            }
                                            // Each label is inserted at the front, so this list
                                            // ends up in descending order. The reversed copy below
                                            // restores ascending order.
                                            quantityOptions.add(0,priceFormat.format((finalQtyValue)));

                                        }
                                        // images holds the quantity labels in ascending order, as
                                        // an array.
                                        final List<String> reversedQty = new ArrayList<String>(quantityOptions);
                                        Collections.reverse(reversedQty);

                                        images = new String[reversedQty.size()];
                                        images = reversedQty.toArray(images);
                                        // Locale.ENGLISH keeps '.' as the decimal separator
                                        // whatever the device locale is. A price of "12.5" becomes
                                        // " 12.50", and the old price reads "Was " + currency + "
                                        // 12.50".
                                        oldPriceText.setText("Was "+ApiUrls.currency+String.format(Locale.ENGLISH," %.2f",Float.valueOf(resObj.getString("before_offer_price"))));
                                        newPriceText.setText(String.format(Locale.ENGLISH," %.2f",Float.valueOf(resObj.getString("price"))));
                                        brandLabel.setText(resObj.getString("title"));
                                        // This static field is overwritten with the pk of
                                        // whichever product was loaded last.
                                        productPk = resObj.getString("pk");
                                        // The unit "ea" is shown as "Each". Every other unit is
                                        // shown exactly as the server sends it.
                                        if(resObj.getString("uom").equals("ea")){
                                            expiryLabel.setText("Each");
                                        }else {
                                            expiryLabel.setText(resObj.getString("uom"));
                                        }
                                        // INVISIBLE rather than GONE keeps the old price's space
                                        // in the layout, so the new price does not shift when
                                        // there is no offer.
                                        if(resObj.getString("on_offer").equals("true")){
                                            oldPriceText.setVisibility(View.VISIBLE);
                                         }else{
                                            oldPriceText.setVisibility(View.INVISIBLE);
                                        }
                                        // "0" means the product is not in the cart. In that case
                                        // quantityText keeps whatever it already showed.
                                        String quantity = SplashActivity.sharedInstance.getCartQuantity(productPk);
                                        if (!quantity.equals("0")) {
                                            quantityText.setText(quantity);
                                        }
                                        if(briefDescription.contains("")){
                                            overviewText.setText(formatText(briefDescription));
                                        }
                                        if(!genericDescription.contains("")){
                                            aboutText.setText(formatText(genericDescription));
                                            aboutLayout.setVisibility(View.VISIBLE);
                                        }
                                        // The ingredients section is hidden when the text is empty
                                        // or a JSON null, but its text view is still filled below.
                                        if(ingredientsText.equals("") || ingredientsText.equals("null")){
                                            ingredientsLayout.setVisibility(View.GONE);
                                        }else{
                                            ingredientsLayout.setVisibility(View.VISIBLE);
                                        }
                                        ingredientsText2.setText(formatText(ingredientsText));
                                        allergenText.setText(formatText(allergiesText));
                                        barcodeText.setText(upc);
                                        // is_favourite is compared as the text "true", and exactly
                                        // one of the two heart icons is made visible.
                                        if(resObj.getString("is_favourite").equals("true")){
                                            favouriteOffIcon.setVisibility(View.VISIBLE);
                                            emptyIcon.setVisibility(View.GONE);
                                        }else{
                                            emptyIcon.setVisibility(View.VISIBLE);
                                            favouriteOffIcon.setVisibility(View.GONE);
                                        }
                                        // Exactly one of the six icons is shown for each
                                        // recognised rating. The match is on exact strings such as
                                        // "4.0", so any other text, like "4" or "4.5", leaves the
                                        // icons as they were.
                                        if(rating.equals("0")){
                                            cartIcon.setVisibility(View.VISIBLE);
                                            searchIcon.setVisibility(View.GONE);
                                            addButton2.setVisibility(View.GONE);
                                            addWishIcon.setVisibility(View.GONE);
                                            fourStar.setVisibility(View.GONE);
                                            shareIcon.setVisibility(View.GONE);
                                        }else if(rating.equals("1.0")){
                                            cartIcon.setVisibility(View.GONE);
                                            searchIcon.setVisibility(View.VISIBLE);
                                            addButton2.setVisibility(View.GONE);
                                            addWishIcon.setVisibility(View.GONE);
                                            fourStar.setVisibility(View.GONE);
                                            shareIcon.setVisibility(View.GONE);
                                        }else if(rating.equals("2.0")){
                                            cartIcon.setVisibility(View.GONE);
                                            searchIcon.setVisibility(View.GONE);
                                            addButton2.setVisibility(View.VISIBLE);
                                            addWishIcon.setVisibility(View.GONE);
                                            fourStar.setVisibility(View.GONE);
                                            shareIcon.setVisibility(View.GONE);
                                        }else if(rating.equals("3.0")){
                                            cartIcon.setVisibility(View.GONE);
                                            searchIcon.setVisibility(View.GONE);
                                            addButton2.setVisibility(View.GONE);
                                            addWishIcon.setVisibility(View.VISIBLE);
                                            fourStar.setVisibility(View.GONE);
                                            shareIcon.setVisibility(View.GONE);
                                        }else if(rating.equals("4.0")){
                                            cartIcon.setVisibility(View.GONE);
                                            searchIcon.setVisibility(View.GONE);
                                            addButton2.setVisibility(View.GONE);
                                            addWishIcon.setVisibility(View.GONE);
                                            fourStar.setVisibility(View.VISIBLE);
                                            shareIcon.setVisibility(View.GONE);
                                        }else if(rating.equals("5.0")){
                                            cartIcon.setVisibility(View.GONE);
                                            searchIcon.setVisibility(View.GONE);
                                            addButton2.setVisibility(View.GONE);
                                            addWishIcon.setVisibility(View.GONE);
                                            fourStar.setVisibility(View.GONE);
                                            shareIcon.setVisibility(View.VISIBLE);
                                        }
                                        LinearLayoutManager layoutManager1;
                                        layoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                        recyclerView.setLayoutManager(layoutManager1);
                                        // The adapter is kept in a static field, so each load
                                        // replaces the one any other code reached through that
                                        // field.
                                        cartProductAdapter = new CartProductAdapter(activity,
                                                alternatives,activity);
                                        recyclerView.setAdapter(cartProductAdapter);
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
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                // The sheet cannot be closed by back or by touching outside it.
                                // Only the apply button dismisses it.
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
                                        // With no back stack entry the button only logs, and this
                                        // fragment stays on screen.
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
                public void b(f_2 call, IOException e) {
                    final String errorResponse = e.getMessage().toString();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    Log.w("failure Response", errorResponse);
                    activity.findViewById(android.R.id.content);
                    final String text;
                    // Only this exact host-resolution message is replaced with a friendlier text.
                    // Every other failure message is shown word for word.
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
                                    // The visibility check skips the slide-down when the alert has
                                    // already been hidden by the time the delay ends.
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


}
