/*
 * Shows the shopping cart as a scrolling list and changes line quantities through a cart web
 * service. onBindViewHolder fills each row from a CartItem, and its click handlers either open the
 * product detail screen or start one add or reduce request. Before each request the handlers copy
 * the row into the single-slot fields selectedPk, currentItem and clickedPosition.
 * increaseQuantity and decreaseQuantity send that request, read the returned cart on an OkHttp
 * background thread, and then update the row, a local cart cache, the badges and totals on shared
 * static views, and stored preferences on the UI thread.
 */
package app.cart;

import JavaClasses.ApiUrls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.recipes.HomeFragment;
import app.recipes.ProductDetailFragment;
import app.recipes.ShoppingCartFragment;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.CartItem;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter over the static cartItems list. A row index given to replaceItem or
 * removeItemAt must be valid for that list when the response arrives.
 */
public class CartAdapter3 extends RecyclerView.Adapter<CartAdapter3.CartViewHolder> {

    private Context context;
    /**
     * Static, so the list is shared by every instance, and each constructor call replaces it. The
     * constructor stores the caller's list itself, so replaceItem and removeItemAt change that
     * list in place, and it must support remove and add.
     */
    public static List<CartItem> cartItems;
    /**
     * Cart subtotal without the currency prefix, taken back from the total label after a
     * successful add or reduce, for example " 45.50".
     */
    public static String subtotalText;
    Activity activity;
    /**
     * Scratch values for one row: onBindViewHolder overwrites unitPrice, quantity and total on
     * every bind, so they only ever hold the most recently bound row.
     */
    double unitPrice;
    double quantity;
    double total = 0;
    /**
     * Label for the row's unit of measure. It is recomputed for each bind.
     */
    String uomLabel;
    /**
     * Adapter index of the row whose button started the pending request. Response handlers use it
     * to replace or remove that row.
     */
    int clickedPosition;
    /**
     * Lets only one add or minus request run at a time across all rows. It is set on click and
     * cleared when the sign-in prompt closes, when offline, and on the UI thread in the response
     * and failure handlers. The single-slot fields clickedPosition, selectedPk and currentItem
     * depend on this.
     */
    boolean requestBusy=false;
    /**
     * Reloaded from "MyPrefsFile" before each request, so the Authorization interceptor reads the
     * token that is current when the call is sent.
     */
    SharedPreferences prefs;
    /**
     * Product id of the pending request. It builds the request path and picks out the matching
     * line in the returned cart.
     */
    String selectedPk = "";
    List<CartItem> updatedItems;
    /**
     * Copy of the clicked row with no quantity set. The response loop fills in the quantity only
     * if the returned cart still has a line for selectedPk, so a null quantity after a reduce
     * means the line is gone.
     */
    CartItem currentItem;
    /**
     * context is used for Glide and the connectivity check. activity is used for dialogs,
     * preferences, system services, view lookups and posting work to the UI thread.
     */
    public CartAdapter3(Context context, List<CartItem> items, Activity activity) {
        this.context = context;
        cartItems = items;
        this.activity = activity;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates one cart_list_item row without attaching it to the parent, since the
        // RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_list_item, parent, false);

        return new CartViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, final int position) {

        // Tags the row view with its CartItem so code outside the adapter can get the item from
        // the view.
        holder.itemView.setTag(cartItems.get(position));
        final CartItem item = cartItems.get(position);

            holder.descriptionText.setText(item.getName());

            // The unit code "ea" is shown as "Each". Any other unit string is shown unchanged.
            // getUom() must not be null here, because equals is called on it.
            if (item.getUom().equals("ea")){
                uomLabel="Each";
            }else { uomLabel=item.getUom();}
            holder.uomText.setText(uomLabel);


            // Favourite is a string flag. Only the exact text "true" shows the filled star. Any
            // other value shows the outline star.
            if (item.getFavourite().equals("true")) {
                holder.starBlack.setVisibility(View.VISIBLE);
                holder.starWhite.setVisibility(View.GONE);
            } else {
                holder.starBlack.setVisibility(View.GONE);
                holder.starWhite.setVisibility(View.VISIBLE);
            }

        // Reset before parsing, so a price or quantity that fails to parse shows 0.00 rather than
        // a value left over from the previous row.
        total = 0;
        try {
            // Both strings are parsed as float and widened to double, so the line total carries
            // float precision before two-place formatting. For example, price "12.50" and quantity
            // "3" give 37.5, shown as "37.50".
            unitPrice = Float.valueOf(item.getPrice());
            quantity=Float.valueOf(item.getQuantity());
            total = unitPrice * quantity;
            System.out.println("c= " + total);
        }catch (NumberFormatException | NullPointerException e){
            e.printStackTrace();
        }
            // The compare price is parsed outside the try block above, so getComparePrice() must
            // hold a number. "19.9" is shown as "Was <currency> 19.90". The label is then shown or
            // hidden by the on-offer flag below.
            holder.oldPriceText.setText("Was "+ApiUrls.currency +" "+ String.format(Locale.ENGLISH, "%.2f", (Float.valueOf(item.getComparePrice()))));
            holder.newPriceText.setText(ApiUrls.currency + " " + String.format(Locale.ENGLISH, "%.2f", total));

            // Shows the raw quantity first. The branch below replaces it with formatted text or
            // "0".
            holder.quantityText.setText("" + item.getQuantity());

            // The quantity can arrive as a real null or as the text "null". Both are shown as "0".
            if (item.getQuantity() != null && !item.getQuantity().equals("null")) {

                if (item.getUom().equals("ea")) {
                    holder.quantityText.setText("" + item.getQuantity());
                } else {
                    // Units other than each are shown with two decimals and a leading space from
                    // the format, so "1.5" becomes " 1.50". The badge logic below depends on that
                    // leading space.
                    holder.quantityText.setText( String.format(Locale.ENGLISH, " %.2f", Float.valueOf("" + item.getQuantity())));
                }

            } else {
                holder.quantityText.setText("0");
            }



        // Loads the product image by adding the item's image path to ApiUrls.imageBaseUrl.
        Glide.with(context).load(ApiUrls.imageBaseUrl + item.getImage()).into(holder.productImage);

            // Items on offer show the struck-through old price and a red new price. Other items
            // keep the old-price space with INVISIBLE and show the new price in black, so the row
            // layout does not shift.
            if (item.getOnOffer().equals("true")) {
                holder.oldPriceText.setVisibility(View.VISIBLE);
                holder.newPriceText.setTextColor(Color.parseColor("#E8104A"));
            } else {
                holder.newPriceText.setTextColor(Color.parseColor("#000000"));
                holder.oldPriceText.setVisibility(View.INVISIBLE);
            }

            if (holder.quantityText.getText().equals("0.0")) {
                holder.quantityText.setText("0");

            }



        // The badge is hidden when the trimmed quantity is any of the zero forms "0", "0.0",
        // "0.00" or "0.000". Trimming lets the space-prefixed " 0.00" from the two-decimal format
        // match.
        if (!holder.quantityText.getText().toString().trim().equals("0") && !holder.quantityText.getText().toString().trim().equals("0.0") && !holder.quantityText.getText().toString().trim().equals("0.00") && !holder.quantityText.getText().toString().trim().equals("0.000")){
            // The font size shrinks as the untrimmed text gets longer. "3" gets 12, "12" gets 11,
            // "100" gets 10, and " 1.50" (length 5, counting the leading space) gets 9. Anything
            // of length 6 or more, such as " 12.50", gets 8.
            if (holder.quantityText.getText().toString().length() ==1){
                holder.badgeText.setTextSize(12);
            }else if (holder.quantityText.getText().toString().length() ==2){
                holder.badgeText.setTextSize(11);
            }else if (holder.quantityText.getText().toString().length() ==3){
                holder.badgeText.setTextSize(10);
            }else if (holder.quantityText.getText().toString().length() ==4 || holder.quantityText.getText().toString().length() ==5){
                holder.badgeText.setTextSize(9);
            }else {
                holder.badgeText.setTextSize(8);
            }

            holder.badgeText.setVisibility(View.VISIBLE);
            // The badge shows the same text as the quantity field, including any leading space.
            holder.badgeText.setText(holder.quantityText.getText().toString());
        }else {
            holder.badgeText.setVisibility(View.GONE);
        }



        // Add button. It runs only when no request is pending, checks for a sign-in token, copies
        // the row into the shared fields, and then calls increaseQuantity if a network is
        // available.
        holder.addButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // requestBusy is set before any further check, so a second tap on any row is
                // ignored until the dialog, the offline branch or a response handler clears it.
                if(!requestBusy){
                    requestBusy=true;
                    // Records the index this listener was bound with. The response handler later
                    // replaces the row at this index.
                    clickedPosition=position;
                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    // A missing TOKEN reads as the default "0", which is taken to mean not signed
                    // in.
                    if (prefs.getString("TOKEN", "0").equals("0")){

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Sign in required");
                        builder.setMessage("Please sign in to add the products");
                        builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Opens the login screen and finishes this activity, so going back
                                // from login does not return to this cart screen.
                                Intent intent = new Intent(activity, Login_Activity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Runs for either button and for a back press or outside tap, so every way
                        // of closing the prompt releases requestBusy.
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                requestBusy=false;
                            }
                        });
                        builder.show();

                    }else{

                        // Copies every field from the row except the quantity, which the response
                        // loop sets from the server's line.
                        selectedPk = item.getProductId();
                        currentItem = new CartItem();
                        currentItem.setProductId(item.getProductId());
                        currentItem.setName(item.getName());
                        currentItem.setPrice(item.getPrice());
                        currentItem.setComparePrice(item.getComparePrice());
                        currentItem.setOnOffer(item.getOnOffer());
                        currentItem.setUom(item.getUom());
                        currentItem.setImage(item.getImage());
                        currentItem.setMinQty(item.getMinQty());
                        currentItem.setMaxQty(item.getMaxQty());
                        currentItem.setFavourite(item.getFavourite());
                        // With no connection, requestBusy is released at once and a two-second
                        // banner is shown instead of sending a request.
                        if (isNetworkAvailable()){
                            increaseQuantity();
                        }else {
                            requestBusy=false;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                    ViewPager_Activity.alertSubText.setText("No internet connection");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    // After 2000 ms the banner slides out, but only if it is still
                                    // visible, since another action may already have hidden it.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                                // Hide the fly in animation AKA fly out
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

        // Tapping the quantity only restyles it to black text on white. It does not change the
        // quantity or send anything.
        holder.quantityText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                    item.getName();
                    holder.quantityText.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.quantityText.setTextColor(Color.parseColor("#000000"));

            }

        });

        // Minus button. It follows the same busy, sign-in, copy and network steps as the add
        // button, but calls decreaseQuantity.
        holder.minusButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!requestBusy){
                    requestBusy=true;
                    clickedPosition=position;
                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    // Same not-signed-in test as the add button, which reads "0" as no token.
                    if (prefs.getString("TOKEN", "0").equals("0")){

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Sign in required");
                        builder.setMessage("Please sign in to add the products");
                        builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, Login_Activity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                requestBusy=false;
                            }
                        });
                        builder.show();

                    }else {

                        // Same copy without quantity as the add path. The reduce response's null
                        // or set quantity decides between removing and replacing the row.
                        selectedPk = item.getProductId();
                        currentItem = new CartItem();
                        currentItem.setProductId(item.getProductId());
                        currentItem.setName(item.getName());
                        currentItem.setPrice(item.getPrice());
                        currentItem.setComparePrice(item.getComparePrice());
                        currentItem.setOnOffer(item.getOnOffer());
                        currentItem.setUom(item.getUom());
                        currentItem.setImage(item.getImage());
                        currentItem.setMinQty(item.getMinQty());
                        currentItem.setMaxQty(item.getMaxQty());
                        currentItem.setFavourite(item.getFavourite());
                        if (isNetworkAvailable()) {

                            decreaseQuantity();
                        } else {
                            // Released before the banner, so the user can retry as soon as the
                            // connection returns.
                            requestBusy=false;

                            View contextView = activity.findViewById(android.R.id.content);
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
                                                // Hide the fly in animation AKA fly out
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
        // Tapping the product name opens ProductDetailFragment for this line. It also records the
        // product id in the static ViewPager_Activity.selectedCuisine.
        holder.descriptionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                item.getName();
                String id = item.getProductId();
                ViewPager_Activity.selectedCuisine = id;
                // The cast requires the row's context to be an AppCompatActivity. A plain Context
                // would throw ClassCastException.
                FragmentActivity fragmentActivity = (AppCompatActivity) view.getContext();
                Bundle bundle = new Bundle();
                // Arguments for the detail screen. Title, Favourite, qty, hint, origin, isorganic
                // and starrating are passed as empty strings. "Adapter" is set to "CartsAdapter",
                // and the row index is passed as text.
                bundle.putString("Title", "");
                bundle.putString("Name", item.getName());
                bundle.putString("is_available", "true");
                bundle.putString("price_New",item.getPrice());
                bundle.putString("price_Old",item.getComparePrice());
                bundle.putString("price_Uom",item.getUom());
                bundle.putString("Url",item.getImage());
                bundle.putString("price_onoffer",item.getOnOffer());
                bundle.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                bundle.putString("pk",item.getProductId());
                bundle.putString("on_offer",item.getOnOffer());
                bundle.putString("Favourite","");
                bundle.putString("qty","");
                bundle.putString("min_qty",item.getMinQty());
                bundle.putString("max_qty",item.getMaxQty());
                bundle.putString("hint","");
                bundle.putString("origin", "");
                bundle.putString("isorganic", "");
                bundle.putString("starrating", "");
                bundle.putString("uom", item.getUom());
                bundle.putString("Adapter", "CartsAdapter");
                bundle.putString("position", "" +position);
                // The fragment is created with the image's transition name, and then the bundle
                // above is set as its arguments.
                Fragment fragment = new ProductDetailFragment().newInstance(ViewCompat.getTransitionName(holder.productImage));
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                // Replaces whatever is in frame_container and adds the change to the back stack,
                // so Back returns to the cart list.
                fragmentTransaction.replace(R.id.frame_container, fragment, "DepartmentProductDetailed_Fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
        // Tapping the product image opens the same detail screen with the same arguments as
        // tapping the name.
        holder.productImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                item.getName();
                String id = item.getProductId();
                ViewPager_Activity.selectedCuisine = id;
                FragmentActivity fragmentActivity = (AppCompatActivity) view.getContext();
                Bundle bundle = new Bundle();
                bundle.putString("Title", "");
                bundle.putString("Name", item.getName());
                bundle.putString("is_available", "true");
                bundle.putString("price_New",item.getPrice());
                bundle.putString("price_Old",item.getComparePrice());
                bundle.putString("price_Uom",item.getUom());
                bundle.putString("Url",item.getImage());
                bundle.putString("price_onoffer",item.getOnOffer());
                bundle.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                bundle.putString("pk",item.getProductId());
                bundle.putString("on_offer",item.getOnOffer());
                bundle.putString("Favourite","");
                bundle.putString("qty","");
                bundle.putString("min_qty",item.getMinQty());
                bundle.putString("max_qty",item.getMaxQty());
                bundle.putString("hint","");
                bundle.putString("origin", "");
                bundle.putString("isorganic", "");
                bundle.putString("starrating", "");
                bundle.putString("uom", item.getUom());
                bundle.putString("Adapter", "CartsAdapter");
                bundle.putString("position", "" +position);
                Fragment fragment = new ProductDetailFragment().newInstance(ViewCompat.getTransitionName(holder.productImage));
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fragment, "DepartmentProductDetailed_Fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });

            holder.parentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    item.getName();

                    }
            });
        }
    /**
     * Swaps in newItem at the same index, so the row order stays the same. notifyDataSetChanged
     * rebinds every visible row rather than just this one. position must be between 0 and size-1,
     * or remove throws.
     */
    public void replaceItem(int position, CartItem newItem) {

            cartItems.remove(position);
            cartItems.add(position,newItem);
            notifyDataSetChanged();
    }
    /**
     * Sends a POST with an empty JSON object to the add URL for selectedPk. On success it rebuilds
     * the clicked row, cart badges, total, minimum-order progress and voucher line from the
     * returned cart. It relies on selectedPk, currentItem and clickedPosition having been set by
     * the add button just before.
     */
    public void increaseQuantity()  {

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.cartAddUrl).newBuilder();
        // Adds the product id as a path segment ending in "/". For example, pk "42" gives a path
        // that ends in "/42/".
        urlBuilder.addPathSegments(selectedPk + "/");
        HttpUrl url = urlBuilder.build();


        final OkHttpClient client = new OkHttpClient();


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds "Authorization: Token <TOKEN>" to each request this client sends. The token is read
        // from prefs when the request goes out.
        builder.addInterceptor(chain -> {
            Request request = chain.request();

            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.method(request.method(), request.body());
            requestBuilder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            request = requestBuilder.build();
            return chain.proceed(request);
        });
        // A new client is built for each call, with 30-second connect, read and write timeouts.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient newClient = builder.build();

        JSONObject json = new JSONObject();

        // The body is the two-character JSON text "{}". The product is named only in the URL path.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");

        Call cartCall = newClient.newCall(requestBuilder.build());
        // OkHttp calls these callbacks on a background thread. That is why every view change and
        // every requestBusy reset below goes through runOnUiThread.
        cartCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string and used for both the
                // error banner and the JSON parse.
                final String jsonData = response.body().string();
                // Only 200 and 201 count as success. Any other status shows the response text as
                // an error banner.
                if (!(response.code() == 200 || response.code() == 201)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            requestBusy=false;
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            // Brackets, parentheses and braces are removed, but quotes are kept.
                            // For example, ["Limit reached"] is shown as "Limit reached" with its
                            // quotes.
                            ViewPager_Activity.alertSubText.setText(jsonData.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        // Hide the fly in animation AKA fly out
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });


                }else {

                    try {
                        // The response must contain "lines", "subtotal_after_discounts" and
                        // "vouchers". If any of them is missing, a JSONException goes to the catch
                        // below, which only logs.
                        final JSONObject reader = new JSONObject(jsonData);
                        updatedItems=new ArrayList<CartItem>();
                        final JSONArray jsonArray = reader.getJSONArray("lines");
                        final String subtotal = reader.getString("subtotal_after_discounts");
                        JSONArray vouchers = reader.getJSONArray("vouchers");

                        // Scans every cart line for the one whose product pk text equals
                        // selectedPk and copies that line's quantity into currentItem. If no line
                        // matches, the quantity stays null.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONObject product = jsonObject.getJSONObject("product");
                            if (selectedPk.equals(product.getString("pk"))){
                                currentItem.setQuantity(jsonObject.getString("quantity"));
                            }

                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Replaces the clicked row with the updated copy, so the new
                                // quantity and line total appear when it is rebound.
                                replaceItem(clickedPosition,currentItem);
                                requestBusy=false;
                                // Stores the new quantity for this product in the app-wide cart
                                // cache held by SplashActivity.
                                SplashActivity.sharedInstance.setCartQuantity(selectedPk,currentItem.getQuantity());
                                // Gives a 100 ms haptic tap. VibrationEffect is used from API 26,
                                // and the older millisecond call is used below that.
                                Vibrator vibs = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibs.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibs.vibrate(100);
                                }
                                if (jsonArray.length() > 0) {

                                    // The total is shown as the currency, a space and two
                                    // decimals. For example, subtotal "45.5" is shown as
                                    // "<currency> 45.50".
                                    ShoppingCartFragment.totalText.setText(ApiUrls.currency + String.format(Locale.ENGLISH, " %.2f", Double.valueOf(subtotal)));

                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    // The badges count distinct cart lines, not units. Two lines
                                    // with quantities 3 and 1 show "2".
                                    ViewPager_Activity.notificationBadge.setText("" + jsonArray.length());
                                    HomeFragment.cartBadge.setText("" + jsonArray.length());
                                    HomeFragment.cartBadge1.setText("" + jsonArray.length());
                                    // totalText was set above as currency + " %.2f",
                                    // so stripping the currency leaves a leading space, e.g. "
                                    // 45.50". Double.valueOf ignores surrounding whitespace, so
                                    // the comparison below still parses it.
                                    subtotalText = ShoppingCartFragment.totalText.getText().toString().replace(ApiUrls.currency, "");

                                    ShoppingCartFragment.cartProgressBar.setVisibility(View.VISIBLE);
                                    ShoppingCartFragment.progressText.setVisibility(View.VISIBLE);
                                    // When the subtotal reaches the minimum order total, the
                                    // progress bar and hint are hidden. Otherwise both stay
                                    // visible and are filled in below.
                                    if (Double.valueOf(subtotalText) >= Double.valueOf(ShoppingCartFragment.minimumOrderTotal)) {
                                        ShoppingCartFragment.cartProgressBar.setVisibility(View.GONE);
                                        ShoppingCartFragment.progressText.setVisibility(View.GONE);
                                    } else {
                                        // The bar uses whole currency units from the text before
                                        // the first ".". For example, " 45.50" gives 45 and
                                        // "100.00" gives 100, so the progress is 45 of 100. If
                                        // either part fails to parse, that value stays 0.
                                        int largeNumber = 0;
                                        int smallNumber = 0;
                                        try {
                                            largeNumber = Integer.valueOf(subtotalText.substring(0, subtotalText.indexOf(".")).replace(" ", ""));
                                            smallNumber = Integer.valueOf(ShoppingCartFragment.minimumOrderTotal.substring(0, ShoppingCartFragment.minimumOrderTotal.indexOf(".")).replace(" ", ""));
                                        } catch (NumberFormatException e) {
                                            System.out.println("Could not parse " + e);
                                        }
                                        ShoppingCartFragment.cartProgressBar.setMax(smallNumber);
                                        ShoppingCartFragment.cartProgressBar.setProgress(largeNumber);

                                        Double value1 = Double.valueOf(ShoppingCartFragment.minimumOrderTotal);
                                        Double value2 = Double.valueOf(subtotalText);

                                        // The hint shows the exact shortfall. For example, 100.00
                                        // minus 45.50 gives "ADD  54.50 TO MEET THE 100.00
                                        // <currency> MINIMUM", with a double space that comes from
                                        // the " %.2f" format.
                                        Double total1 = value1 - value2;
                                        ShoppingCartFragment.progressText.setText("ADD " + String.format(Locale.ENGLISH, " %.2f", total1) + " TO MEET THE " + ShoppingCartFragment.minimumOrderTotal + " " + ApiUrls.currency + " MINIMUM");
                                    }
                                    try {

                                        // Only the first voucher is read. isNull(0) is also true
                                        // for an empty array, so no voucher, or a voucher with a
                                        // blank name, hides the voucher row.
                                        if (vouchers.isNull(0) || vouchers.getJSONObject(0).getString("name").equals("")) {
                                            ShoppingCartFragment.voucherLayout.setVisibility(View.GONE);
                                        } else {
                                            // Shows the voucher's discount string after a fixed
                                            // "AED -" prefix, without formatting it.
                                            ShoppingCartFragment.couponText.setText("AED -" + vouchers.getJSONObject(0).getString("discount"));
                                            ShoppingCartFragment.voucherLayout.setVisibility(View.VISIBLE);
                                        }
                                    } catch (JSONException e) {
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }
                                } else {

                                    // An empty cart hides every cart badge and shows a zero total.
                                    // The progress views keep whatever state they had before.
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);

                                    ShoppingCartFragment.totalText.setText(ApiUrls.currency + " 0.00");

                                }
                                // Stores the line count and the raw subtotal string so other
                                // screens can show them without calling the service again.
                                SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                editor.putString("cartcount", ""+jsonArray.length());
                                editor.putString("cartamount", subtotal);
                                editor.apply();

                                // Once the subtotal reaches minimumOrderAmount, the first success
                                // only sets isFilterApplied and shows no banner. Later adds
                                // while still at or above the minimum show "Item quantity added".
                                // Adds below the minimum clear the flag and show the same banner.
                                if (Double.valueOf(subtotal) >= ViewPager_Activity.minimumOrderAmount) {
                                    if (!ViewPager_Activity.isFilterApplied) {

                                        ViewPager_Activity.isFilterApplied = true;
                                    } else {
                                        // This block is already on the UI thread, so runOnUiThread
                                        // runs the banner code at once instead of posting it.
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                ViewPager_Activity.isFilterApplied = true;
                                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                                ViewPager_Activity.alertSubText.setText("Item quantity added");
                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                                final Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                            // Hide the fly in animation AKA fly out
                                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 2000);
                                            }
                                        });


                                    }
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {

                                            ViewPager_Activity.isFilterApplied = false;
                                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                            ViewPager_Activity.alertSubText.setText("Item quantity added");
                                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        // Hide the fly in animation AKA fly out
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

                    }catch (JSONException jsonexception){
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                }

            }

            @Override
            public void onFailure(Call call, IOException e) {

                // String.valueOf turns a null exception message into the text "null", so the
                // comparison below and the banner never get a null.
                String str = String.valueOf(e.getMessage());
                Log.w("failure Response", str);
                View contextView = activity.findViewById(android.R.id.content);
                // Only this exact host-resolution message is replaced by a connection hint. Any
                // other failure message is shown as it is.
                if (str.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    str="Check your internet connection";
                }
                String finalStr = str;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Releases the busy flag so that a failed call does not block later taps.
                        requestBusy=false;
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalStr);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                    // Hide the fly in animation AKA fly out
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
     * Sends a DELETE to the reduce URL for selectedPk. On success it either replaces the clicked
     * row with its new quantity, or removes the row if the product is no longer in the returned
     * cart, and then refreshes the cart views.
     */
    public void decreaseQuantity()  {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.cartReduceUrl).newBuilder();
        // Same path rule as the add call: for example, pk "42" gives a path that ends in "/42/".
        urlBuilder.addPathSegments(selectedPk + "/");
        HttpUrl url = urlBuilder.build();


        final OkHttpClient client = new OkHttpClient();


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds the same "Authorization: Token <TOKEN>" header as the add call, read from prefs at
        // send time.
        builder.addInterceptor(chain -> {
            Request request = chain.request();

            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.method(request.method(), request.body());
            requestBuilder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            request = requestBuilder.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient newClient = builder.build();

        JSONObject json = new JSONObject();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // delete() with no argument sends the DELETE without a request body. The selectedPk in the
        // path is what identifies the product.
        requestBuilder.delete();
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");

        Call cartCall = newClient.newCall(requestBuilder.build());
        cartCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                // On a status other than 200 or 201, only requestBusy is released. No banner is
                // shown and the row keeps its old quantity.
                if (!(response.code() == 200 || response.code() == 201)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            requestBusy=false;
                        }
                    });

                }else {

                    try {
                        final JSONObject reader = new JSONObject(jsonData);
                        updatedItems=new ArrayList<CartItem>();

                        final JSONArray jsonArray = reader.getJSONArray("lines");
                        JSONArray vouchers = reader.getJSONArray("vouchers");
                        final String subtotal = reader.getString("subtotal_after_discounts");
                        // Same matching loop as in the add call. If no line has selectedPk,
                        // currentItem's quantity stays null, which the UI block reads as the
                        // product having been removed.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONObject product = jsonObject.getJSONObject("product");
                            if (selectedPk.equals(product.getString("pk"))){
                                currentItem.setQuantity(jsonObject.getString("quantity"));
                            }

                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Released first, so that even if the updates below throw, the
                                // buttons work again.
                                requestBusy=false;

                                // Below ViewPager_Activity.minimumOrderAmount the minimum-order
                                // flag is cleared, the same threshold increaseQuantity uses.
                                if (Double.valueOf(subtotal) < ViewPager_Activity.minimumOrderAmount){
                                    ViewPager_Activity.isFilterApplied=false;
                                }
                                // A null quantity means the product was not in the returned lines.
                                // The quantity is set to "0", then the row at clickedPosition and
                                // the product's cached entry are deleted.
                                if (currentItem.getQuantity() == null) {
                                    currentItem.setQuantity("0");
                                    if (currentItem.getQuantity().equals("0")){
                                        removeItemAt(clickedPosition);
                                        SplashActivity.sharedInstance.deleteCartItem(currentItem.getProductId());
                                    }
                                }else {
                                    // The product is still in the cart, so the cache gets the new
                                    // quantity and the row is rebuilt in place.
                                    SplashActivity.sharedInstance.setCartQuantity(selectedPk,currentItem.getQuantity());
                                    replaceItem(clickedPosition,currentItem);
                                }
                                Vibrator vibs = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibs.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibs.vibrate(100);
                                }
                                if (jsonArray.length() > 0) {

                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText("" + jsonArray.length());
                                    HomeFragment.cartBadge.setText("" + jsonArray.length());
                                    HomeFragment.cartBadge1.setText("" + jsonArray.length());
                                    // The cart has lines, so the list and checkout area are shown
                                    // and the empty view is hidden. The voucher row is made
                                    // visible here and may be hidden again by the voucher check
                                    // below.
                                    ShoppingCartFragment.cartList.setVisibility(View.VISIBLE);
                                    ShoppingCartFragment.emptyLayout.setVisibility(View.GONE);
                                    ShoppingCartFragment.voucherLayout.setVisibility(View.VISIBLE);
                                    ShoppingCartFragment.checkLayout.setVisibility(View.VISIBLE);
                                    ShoppingCartFragment.totalText.setText(ApiUrls.currency + String.format(Locale.ENGLISH, " %.2f", Double.valueOf(subtotal)));
                                    // Same text as in the add path: the total label with the
                                    // currency removed, such as " 45.50", used for the
                                    // minimum-order comparison.
                                    subtotalText = ShoppingCartFragment.totalText.getText().toString().replace(ApiUrls.currency, "");

                                    ShoppingCartFragment.cartProgressBar.setVisibility(View.VISIBLE);
                                    ShoppingCartFragment.progressText.setVisibility(View.VISIBLE);
                                    if (Double.valueOf(subtotalText) >= Double.valueOf(ShoppingCartFragment.minimumOrderTotal)) {
                                        ShoppingCartFragment.cartProgressBar.setVisibility(View.GONE);
                                        ShoppingCartFragment.progressText.setVisibility(View.GONE);
                                    } else {
                                        // Same whole-unit progress rule as the add path: " 45.50"
                                        // against "100.00" fills 45 of 100, and a part that fails
                                        // to parse stays 0.
                                        int largeNumber = 0;
                                        int smallNumber = 0;
                                        try {
                                            largeNumber = Integer.valueOf(subtotalText.substring(0, subtotalText.indexOf(".")).replace(" ", ""));
                                            smallNumber = Integer.valueOf(ShoppingCartFragment.minimumOrderTotal.substring(0, ShoppingCartFragment.minimumOrderTotal.indexOf(".")).replace(" ", ""));
                                        } catch (NumberFormatException e) {
                                            System.out.println("Could not parse " + e);
                                        }
                                        ShoppingCartFragment.cartProgressBar.setMax(smallNumber);
                                        ShoppingCartFragment.cartProgressBar.setProgress(largeNumber);

                                        Double value1 = Double.valueOf(ShoppingCartFragment.minimumOrderTotal);
                                        Double value2 = Double.valueOf(subtotalText);

                                        Double total1 = value1 - value2;
                                        ShoppingCartFragment.progressText.setText("ADD " + String.format(Locale.ENGLISH, " %.2f", total1) + " TO MEET THE " + ShoppingCartFragment.minimumOrderTotal + " " + ApiUrls.currency + " MINIMUM");
                                    }
                                    try {

                                        // Same first-voucher rule as the add path: an empty array
                                        // or a blank name hides the voucher row.
                                        if (vouchers.isNull(0) || vouchers.getJSONObject(0).getString("name").equals("")) {
                                            ShoppingCartFragment.voucherLayout.setVisibility(View.GONE);
                                        } else {
                                            ShoppingCartFragment.couponText.setText("AED -" + vouchers.getJSONObject(0).getString("discount"));
                                            ShoppingCartFragment.voucherLayout.setVisibility(View.VISIBLE);
                                        }
                                    } catch (JSONException e) {
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }
                                } else {

                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                    // Reducing the last line shows the empty layout, keeps the
                                    // checkout area visible, shows a zero total and clears the
                                    // whole local cart cache.
                                    ShoppingCartFragment.cartList.setVisibility(View.GONE);
                                    ShoppingCartFragment.emptyLayout.setVisibility(View.VISIBLE);
                                    ShoppingCartFragment.voucherLayout.setVisibility(View.GONE);
                                    ShoppingCartFragment.checkLayout.setVisibility(View.VISIBLE);
                                    ShoppingCartFragment.totalText.setText(ApiUrls.currency + " 0.00");
                                    SplashActivity.sharedInstance.clearCart();

                                }
                                // Saves the line count and raw subtotal on every successful
                                // reduce, including when the cart is now empty.
                                SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                editor.putString("cartcount", ""+jsonArray.length());
                                editor.putString("cartamount", subtotal);
                                editor.apply();

                                // The "Item quantity reduced" banner is shown after every
                                // successful reduce, including the one that removes a line or
                                // empties the cart.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertSubText.setText("Item quantity reduced");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                                    // Hide the fly in animation AKA fly out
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

                    }catch (JSONException jsonexception){
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

                String str = String.valueOf(e.getMessage());
                Log.w("failure Response", str);
                View contextView = activity.findViewById(android.R.id.content);
                if (str.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    str="Check your internet connection";
                }
                String finalStr = str;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        requestBusy=false;
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalStr);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                    // Hide the fly in animation AKA fly out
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
    @Override
    public int getItemCount() {
        // Reads the shared static list, so the count matches whatever the latest constructor or a
        // replace or remove left in it.
        return cartItems.size();
    }
    /**
     * Holds the row's views, which are looked up once when the row is inflated and reused on each
     * bind.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout foregroundLayout;
        TextView quantityText;
        AppCompatTextView uomText;
        AppCompatTextView descriptionText;
        AppCompatTextView newPriceText;
        AppCompatTextView oldPriceText;
        AppCompatImageView productImage;
        AppCompatImageView starWhite;
        AppCompatImageView starBlack;
        AppCompatImageView addButton;
        AppCompatImageView minusButton;
        TextView badgeText;
        LinearLayout parentLayout;

        public CartViewHolder(View itemView) {
            super(itemView);
            // The quantity is a plain TextView. onBindViewHolder writes it and reads its text back
            // to decide the badge.
            quantityText = itemView.findViewById(R.id.edt_qty);
            uomText = itemView.findViewById(R.id.uom);
            descriptionText = itemView.findViewById(R.id.txt_prd_desc);
            newPriceText = itemView.findViewById(R.id.txt_prd_price_new);
            oldPriceText = itemView.findViewById(R.id.txt_prd_price_old);
            productImage = itemView.findViewById(R.id.img_prod);
            starWhite = itemView.findViewById(R.id.starwhite);
            starBlack = itemView.findViewById(R.id.starblack);
            addButton = itemView.findViewById(R.id.img_prd_price_add);
            minusButton = itemView.findViewById(R.id.img_prd_price_minus);
            badgeText = itemView.findViewById(R.id.badges);
            // Adds strikethrough to the old-price paint flags once when the holder is created, so
            // every later bind keeps the old price struck through.
            oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            parentLayout = itemView.findViewById(R.id.parent);
            RelativeLayout viewBackground = itemView.findViewById(R.id.view_background);

            // The foreground layout is public so code outside the adapter can reach the row's top
            // layer.
            foregroundLayout = itemView.findViewById(R.id.view_foreground);
        }
    }
    /**
     * Returns true if Wi-Fi is connected, else if mobile data is connected, else if the active
     * network reports connected. If none of them does, or all return null, the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }
        wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }
        wifiInfo = connectivityManager.getActiveNetworkInfo();
        return wifiInfo != null && wifiInfo.isConnected();
    }
    /**
     * Removes one row by index and rebinds every visible row. position must be within the list.
     */
    public void removeItemAt(int position)
    {
        cartItems.remove(position);
        notifyDataSetChanged();
    }
}
