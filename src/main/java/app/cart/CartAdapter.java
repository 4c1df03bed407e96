/*
 * Shows the cart lines in a RecyclerView and lets the user remove a line on the server. Each row's
 * remove button checks connectivity, then deleteCartItem sends an authorized DELETE. On a 200 or
 * 201 the row leaves the local store and the adapter list, and the cart count and amount are
 * written to "MyPrefsFile". Then either HomeFragment replaces the current screen (empty cart) or
 * loadCartTotals fetches fresh totals into the static ReviewOrderFragment views. Messages use the
 * static ViewPager_Activity banner, which slides in and hides itself after two seconds, and OkHttp
 * callbacks post every view change through runOnUiThread.
 */
package app.cart;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.CartItem;
import app.recipes.HomeFragment;
import app.recipes.ReviewOrderFragment;
import fragments.CheckoutSession;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passed in serves for preferences, UI-thread posting and view lookup. When the cart
 * empties it is cast to AppCompatActivity for a fragment transaction, so it must be one.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * Static, so it is shared by every adapter instance. Each deleteCartItem call replaces it, and
     * the callbacks dismiss whichever helper the field holds when they run.
     */
    private static ProgressDialogHelper progressDialog = null;
    /**
     * Reassigned by each request method. The interceptor reads it when the request goes out, not
     * when the client is built.
     */
    SharedPreferences prefs;
    private LayoutInflater inflater;
    /**
     * Held by reference, so removeItem's removals also change the caller's list.
     */
    private List<CartItem> cartItems;
    Context context;
    Activity activity;

    // Constructor
    public CartAdapter(Context context, List<CartItem> data, Activity activity) {
        // Built once from the constructor context and reused for every row in onCreateViewHolder.
        inflater = LayoutInflater.from(context);
        this.cartItems = data;
        this.context = context;
        this.activity = activity;
    }

    // Function to delete an item from the cart

    public void deleteCartItem(String cartItemId) throws IOException {
        // Show progress dialog while deleting the cart item
        progressDialog = new ProgressDialogHelper();
        // Shown with an empty message before the request is queued. Only the response and failure
        // callbacks dismiss it, on the UI thread.
        progressDialog.showProgressWithMessage(activity, "");
        // Get shared preferences
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Build the HTTP URL for the cart line
        HttpUrl url = HttpUrl.parse(ApiUrls.cartLineUrl)
                .newBuilder()
                .addPathSegments(cartItemId + "/")
                .build();

        // Add an interceptor to include authorization token in the request
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // The interceptor runs on OkHttp's thread for every request this client sends.
                    Request original = chain.request();
                    // Rebuilds the request with the same method and body and adds "Authorization:
                    // Token <TOKEN>". If no token is stored, the header carries "Token 0".
                    Request requestWithUserAgent = original
                            .newBuilder()
                            .method(original.method(), original.body())
                            .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                            .build();
                    // The chain continues with the rewritten request, so the header reaches the
                    // server.
                    return chain.proceed(requestWithUserAgent);
                });
        // Connect, read and write each get 30 seconds. A timeout ends in onFailure, not
        // onResponse.
        client.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        // Create an empty JSON body; this request does not send it
        JSONObject cartdata = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body1 = RequestBody.create(JSON, cartdata.toString());

        // Build the HTTP request to remove the item
        Request.Builder request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");

        // Enqueue the request for asynchronous execution
        OkHttpClient client1 = client.build();
        // A fresh client is built per call. enqueue returns at once, so the method finishes before
        // any callback runs.
        client1.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // string() consumes the body, so it is read exactly once here and reused below.
                final String stringResponse = response.body().string();
                // Only 200 and 201 are parsed. Any other status dismisses the dialog and shows a
                // banner; 204 also removes the row locally.
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        // Parsing happens on the OkHttp thread; only the view work that follows is
                        // posted to the UI thread.
                        JSONObject jsonObject = new JSONObject(stringResponse);

                        // "lines" holds the cart lines left after the removal. Its length becomes
                        // the stored count and picks between home navigation and a totals refresh.
                        // A missing key throws JSONException, and then no UI runnable is posted.
                        JSONArray jsonarray = jsonObject.getJSONArray("lines");

                        // The subtotal string is stored as "cartamount" only while lines remain.
                        String MRP = jsonObject.getString("subtotal_after_discounts");

                        // Views, preferences tied to the screen and fragment transactions must be
                        // touched on the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismiss the progress dialog on the UI thread
                                progressDialog.getDialog().dismiss();
                                // Drops the line from the local store and from the adapter list by
                                // its id.
                                removeLocalItem(cartItemId);
                                // This code already runs on the UI thread, so runOnUiThread
                                // executes the banner code at once, before the preference writes
                                // below.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Show success message and slide animation
                                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertSubText.setText("Item removed from cart");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                        // Handler() binds to the main looper here. After 2000 ms
                                        // the banner slides down if nothing has hidden it
                                        // meanwhile.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The visibility check keeps the slide-down from
                                                // replaying on a banner that is already gone.
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        }, 2000);
                                    }
                                });

                                // Example: removing one of three lines leaves "lines" with 2
                                // entries, so "cartamount" takes the new subtotal and "cartcount"
                                // becomes "2". Removing the last line gives 0, so the local cart
                                // is cleared instead.
                                if(jsonarray.length() > 0) {
                                    SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                    editor.putString("cartamount", "" + MRP);
                                    editor.apply();
                                }
                                else
                                {
                                    SplashActivity.sharedInstance.clearCart();
                                }

                                // Update the cart count in shared preferences
                                SharedPreferences.Editor editor1 = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                // The count is stored as a string, e.g. "0" once the cart is
                                // empty.
                                editor1.putString("cartcount", "" + jsonarray.length());
                                editor1.apply();

                                // An empty cart leaves this screen for the home screen; otherwise
                                // the totals shown on the review screen are refreshed.
                                if(jsonarray.length() == 0)
                                {
                                    // Navigate to the home fragment if the cart is empty
                                    AppCompatActivity mainActivity = (AppCompatActivity) activity;
                                    HomeFragment myFragment = new HomeFragment();
                                    FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
                                    // Replaces whatever frame_container shows with a new
                                    // HomeFragment tagged "Home_Fragment".
                                    ft.replace(R.id.frame_container, myFragment ,  "Home_Fragment");
                                    // Added to the back stack, so Back returns to the screen shown
                                    // before.
                                    ft.addToBackStack(null);
                                    ft.commit();

                                }
                                else
                                {
                                    // Load updated cart totals
                                    if(isNetworkAvailable()) {
                                        try {
                                            // Runs a second asynchronous request. It returns right
                                            // away and updates the ReviewOrderFragment views when
                                            // its response arrives.
                                            loadCartTotals();
                                        } catch (IOException e) {
                                            // The IOException is only logged, with an empty tag;
                                            // the user sees no message.
                                            Log.e("", "error in getting response get request with query string okhttp");
                                        }

                                    }
                                    else
                                    {
                                        // Show no internet connection message
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Show message with slide animation
                                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                                // The totals are not refreshed offline, though the
                                                // removal itself has already succeeded.
                                                ViewPager_Activity.alertSubText.setText("No internet connection");
                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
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

                    } catch (JSONException e) {
                        // On a parse error nothing is posted to the UI thread, so count, amount
                        // and navigation stay unchanged.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    // Copied into a final local so the lambda can use it after onResponse returns.
                    final int code = response.code();
                    activity.runOnUiThread(() -> {
                        progressDialog.getDialog().dismiss();
                        // 204 carries no body to parse, so only the local removal happens.
                        // "cartcount", "cartamount", navigation and totals are left as they were.
                        if (code == 204) {
                            removeLocalItem(cartItemId);
                        }
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        // Example: 404 shows "Could not remove item", while 204 shows the same
                        // text as a normal removal.
                        ViewPager_Activity.alertSubText.setText(code == 204 ? "Item removed from cart" : "Could not remove item");
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(() -> {
                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    });
                }

            }

            @Override
            public void onFailure(Call c, IOException e) {
                // getMessage() can be null, in which case the exception's toString() is shown
                // instead.
                final String errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                // Handle failure on UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dismiss and the banner are posted as two separate runnables, so the
                        // dialog closes first.
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorMessage);
                View view = activity.findViewById(android.R.id.content);
                // Only an exact match with this host-resolution message becomes "Check your
                // internet connection". Any other message is shown verbatim.
                final String finalErrorMessage = errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname") ? "Check your internet connection" : errorMessage;
                // Show failure message and slide animation
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalErrorMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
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
     * POSTs an empty JSON object with the stored token to the totals endpoint. On 200 or 201 it
     * writes five money values into the static ReviewOrderFragment views. Other status codes are
     * ignored, and no progress dialog is shown.
     */
    public void loadCartTotals() throws IOException {
        // Refresh the cart totals
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Build the URL for fetching cart totals
        HttpUrl url = HttpUrl.parse(ApiUrls.cartTotalsUrl)
                .newBuilder()
                .build();


        // Add an interceptor to include authorization token in the request
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Same token interceptor as in deleteCartItem, reading prefs at send time.
                    Request original = chain.request();
                    Request requestWithUserAgent = original
                            .newBuilder()
                            .method(original.method(), original.body())
                            .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                            .build();

                    return chain.proceed(requestWithUserAgent);
                });
        client.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);


        // Create an empty JSON object for the request body
        JSONObject cartdata = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // The body sent is the two characters "{}".
        RequestBody body1 = RequestBody.create(JSON, cartdata.toString());
        Request.Builder request = new Request.Builder()
                .post(body1)
                .url(url)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");

        // Enqueue the request for asynchronous execution
        OkHttpClient client1 = client.build();
        client1.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) throws IOException {
                final String stringResponse = response.body().string();
                // No else branch: any other status leaves the shown totals unchanged and shows no
                // message.
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        // Only the outer parse can fail here; missing keys surface later inside
                        // the runnable.
                        JSONObject jsonObject = new JSONObject(stringResponse);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The views are updated in order. If a key is missing, the
                                    // views set before it keep their new values and the rest keep
                                    // their old ones.
                                    try {
                                        // Each value is parsed as a float and shown with two
                                        // decimals after the currency, e.g. "12.5" becomes
                                        // currency + " 12.50". Locale.ENGLISH keeps "." as the
                                        // decimal separator whatever the device locale. The
                                        // Total adds the tip and the charity, as the order does.
                                        ReviewOrderFragment.grandTotalText.setText(ReviewOrderFragment.amount(jsonObject.getString("incl_tax"), CheckoutSession.tipAmount, CheckoutSession.charityAmount));
                                        // Update the cart totals in the UI
                                        ReviewOrderFragment.subtotalText.setText(ApiUrls.currency + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonObject.getString("subtotal_after_discounts"))));
                                        ReviewOrderFragment.subtotalText.setText(ApiUrls.currency + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonObject.getString("subtotal_after_discounts"))));
                                        // Example: "shipping_charge" "7" is shown as currency + "
                                        // 7.00".
                                        ReviewOrderFragment.deliveryChargeText.setText(ApiUrls.currency + String.format(Locale.ENGLISH, " %.2f",Float.valueOf(jsonObject.getString("shipping_charge"))));
                                        ReviewOrderFragment.vatText.setText(ApiUrls.currency + String.format(Locale.ENGLISH, " %.2f",Float.valueOf(jsonObject.getString("tax_amount"))));
                                        // "taxable_amount" uses the same two-decimal format as the
                                        // other totals.
                                        ReviewOrderFragment.taxableAmountText.setText(ApiUrls.currency + String.format(Locale.ENGLISH, " %.2f",Float.valueOf(jsonObject.getString("taxable_amount"))));

                                    } catch (JSONException e) {
                                        // A missing key is only logged.
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }
                                }
                            });

                    } catch (JSONException e1) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }

            @Override
            public void onFailure(Call c, IOException e) {
                // String.valueOf turns a null message into the text "null", which is then shown as
                // is.
                final String errorMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", errorMessage);
                View view = activity.findViewById(android.R.id.content);
                // The same exact-match check as in deleteCartItem swaps the host-resolution
                // message for a friendlier text.
                final String finalErrorMessage = errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname") ? "Check your internet connection" : errorMessage;

                // Show failure message and slide animation
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalErrorMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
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
     * Returns true as soon as Wi-Fi, then mobile, then the active network reports a connection. It
     * is false only when all three lookups give null or not connected.
     */
    public boolean isNetworkAvailable() {
        // Check for network connectivity
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // connectivityManager comes from the context passed to the constructor.
        NetworkInfo networkInfo;
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }


    @Override
    public int getItemCount() {
        // Return the number of items in the cart
        return cartItems.size();
    }

    /**
     * The click listener captures this position. Because removeItem calls notifyDataSetChanged,
     * the remaining rows are rebound and their listeners get the new positions.
     */
    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        // Bind data from CartItem to the corresponding views
        Glide.with(context)
                .load(ApiUrls.imageBaseUrl + cartItems.get(position).getImage())
                .into(holder.productImage);

        holder.nameText.setText(cartItems.get(position).getName());

        // Example: a quantity of 3 shows "Quantity: 3".
        holder.quantityText.setText("Quantity: " + cartItems.get(position).getQuantity());

        // Update unit text based on the item's unit
        if (cartItems.get(position).getUom().equals("ea")) {
            // "ea" is shown as "Each"; any other unit is shown unchanged.
            holder.unitText.setText("Each");
        } else {
            holder.unitText.setText(cartItems.get(position).getUom());
        }

        // Example: a price of "4.5" gives currency + " " + " 4.50", i.e. the currency followed by
        // two spaces and "4.50".
        holder.priceText.setText(ApiUrls.currency + " " + (String.format(Locale.ENGLISH, " %.2f", Float.valueOf(cartItems.get(position).getPrice())).toString()));

        // Set click listener for the remove button
        holder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Handle remove button click
                if (isNetworkAvailable()) {
                    // The product id is used as the cart line id in the DELETE URL and again to
                    // find the row to remove.
                    try {
                        // Attempt to delete the cart item from the server
                        deleteCartItem(cartItems.get(position).getProductId());
                    } catch (IOException e) {
                        // Only logged; the progress dialog may already be showing at this point.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    // Show no internet connection message
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Show message with slide animation
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            // Same banner pattern as elsewhere: slide up, show the text, slide
                            // down after 2000 ms if still visible.
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("No internet connection");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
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

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.newrevieworders_cartitem, parent, false);
        CartViewHolder holder = new CartViewHolder(view);
        return holder;
    }

    /**
     * Removes the line from the local store first, then from the adapter list. Only the first row
     * whose product id matches is removed; if none matches, the list is left as it is.
     */
    private void removeLocalItem(String cartItemId) {
        SplashActivity.sharedInstance.deleteCartItem(cartItemId);
        // Remove the item from the cart in the UI
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getProductId().equals(cartItemId)) {
                removeItem(i);
                return;
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every row rather than animating one removal. This also
     * refreshes the positions captured by the click listeners.
     */
    public void removeItem(int position) {
        cartItems.remove(position);
        notifyDataSetChanged(); // Refresh the RecyclerView
    }


    /**
     * Caches the row's views once per inflated layout, so binding does no repeated findViewById.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {
        TextView unitText, quantityText, nameText, priceText;
        ImageView productImage, removeButton;

        public CartViewHolder(View itemView) {
            super(itemView);
            // unitText, quantityText, nameText and productImage map to the ids text, size, tv and
            // iv respectively.
            unitText = (TextView) itemView.findViewById(R.id.text);
            quantityText = (TextView) itemView.findViewById(R.id.size);
            nameText = (TextView) itemView.findViewById(R.id.tv);
            productImage = (ImageView) itemView.findViewById(R.id.iv);
            removeButton = (ImageView) itemView.findViewById(R.id.remove);
            priceText = (TextView) itemView.findViewById(R.id.price);
        }
    }

}
