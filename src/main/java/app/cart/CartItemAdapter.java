/*
 * Shows cart lines in a RecyclerView and lets the user remove one, keeping the server basket, the
 * stored preferences and the order-review totals in step. Binding a row wires its remove icon, and
 * when a network is available removeFromCart sends an authorized DELETE for that line, while the
 * click handler also drops the item from the local store via SplashActivity.sharedInstance and
 * from this adapter's list. The DELETE callback records the new line count and subtotal in
 * "MyPrefsFile", then either opens HomeFragment when no lines remain or calls refreshTotals, which
 * re-reads the basket and writes its amounts into ReviewOrderFragment's static text views. Network
 * failures and offline checks show the same slide-up alert on ViewPager_Activity for two seconds.
 * OkHttp callbacks run off the main thread, so each UI change is posted through
 * activity.runOnUiThread.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import models.CartItem;
import app.recipes.HomeFragment;
import app.recipes.ReviewOrderFragment;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import com.bumptech.glide.Glide;
import java.io.IOException;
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

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ItemViewHolder> {
    private LayoutInflater inflater;
    private List<CartItem> items;
    Context context;
    Activity activity;
    /**
     * Static, so one dialog reference is shared by every adapter instance; removeFromCart replaces
     * it on each call and the callbacks dismiss whatever dialog it holds when they run.
     */
    private static ProgressDialogHelper loadingDialog;
    /**
     * Assigned by removeFromCart and refreshTotals before their requests are built; the request
     * interceptors read the token from it only when the call is actually sent.
     */
    SharedPreferences prefs;

    // data is passed into the constructor
    public CartItemAdapter(Context context, List<CartItem> items,Activity activity) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context=context;
        this.activity=activity;

    }

    /**
     * Returns as soon as the request is queued; the dialog shown here stays up until the response
     * or failure callback dismisses it on the UI thread.
     */
    public void removeFromCart(String id) throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.BASKET_LINES_URL).newBuilder();
        // addPathSegments splits on slashes, so an id of "42" yields a path ending in ".../42/"
        // with the trailing slash the endpoint expects.
        urlBuilder.addPathSegments(id+"/");//appending id to url
        HttpUrl url = urlBuilder.build();
        OkHttpClient mClient = new OkHttpClient();//for authorizing token for each call
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each outgoing request is rebuilt with the same method and body plus an Authorization
        // header of "Token " and the stored TOKEN, falling back to "0" when none is saved.
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            return chain.proceed(requestBuilder.build());
        });
        // Connect, read and write each time out after 30 seconds, after which onFailure receives
        // the IOException.
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        mClient = builder.build();
        JSONObject postdata = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, postdata.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.delete();
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        // enqueue runs the call on OkHttp's worker thread, so nothing below may touch views
        // directly.
        mClient.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {//success

                String responsebody = null;
                try {
                    // The body can be read only once, so it is kept as a string before the status
                    // check.
                    responsebody = response.body().string();

                    // Only 200 and 201 count as success; the response must hold a "lines" array
                    // and a "subtotal_after_discounts" value, and if either key is missing a
                    // JSONException is thrown and handled by the catch at the end of this try
                    // block.
                    if (response.code() == 200 || response.code() == 201) {
                        JSONObject jsonObject = new JSONObject(responsebody);
                        JSONArray linesJsonArray = jsonObject.getJSONArray("lines");
                        String cartTotal=jsonObject.getString("subtotal_after_discounts");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                Toast.makeText(activity,"Item deleted from cart",Toast.LENGTH_SHORT).show();
                                // With lines left, the new subtotal is saved as "cartamount"; with
                                // none left, the local cart is cleared instead.
                                if(linesJsonArray.length() >0)
                                {
                                    SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor eé = prefs.edit();
                                    eé.putString("cartamount", "" + cartTotal);
                                    eé.apply();

                                }

                                else
                                {
                                    SplashActivity.sharedInstance.clearCart();
                                }
                                // The count is written in both branches, e.g. three remaining
                                // lines store "3" under "cartcount".
                                SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                                SharedPreferences.Editor editor1 = prefs.edit();
                                editor1.putString("cartcount", "" + linesJsonArray.length());
                                editor1.apply();

                                // An emptied basket replaces the frame_container content with
                                // HomeFragment tagged "Home_Fragment" and puts the transaction on
                                // the back stack so Back returns here.
                                if(linesJsonArray.length() == 0)
                                {
                                    FragmentActivity activity_ = (AppCompatActivity) activity;
                                    HomeFragment fragment = new HomeFragment();
                                    FragmentTransaction fragmentTransaction = activity_.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.frame_container, fragment,"Home_Fragment");
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();

                                }
                                else
                                {
                                    // Connectivity is checked again before the follow-up request,
                                    // since the network may have dropped while the DELETE was in
                                    // flight.
                                    if(isOnline()){
                                        try {
                                            refreshTotals();
                                        } catch (IOException e) {
                                            Log.e("","error in getting response get request with query string okhttp");
                                        }
                                    }
                                    else{
                                        // This already runs on the UI thread, where runOnUiThread
                                        // executes the runnable at once.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                                ViewPager_Activity.alertSubText.setText("No internet connection");
                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                // A Handler built with no arguments uses the current
                                                // thread's looper, here the main one; after 2000 ms
                                                // the alert slides down only if it is still visible.
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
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
                    } else {
                        // Any other status code leaves the cart values in preferences untouched
                        // and only reports the failure.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                Toast.makeText(activity,"Could not delete item from cart",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException ex) {
                    Log.e("","error in getting response get request with query string okhttp");
                }


            }


            // failure response

            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null", so the equals check below
                // cannot throw.
                String message=String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                View contextView =activity.findViewById(android.R.id.content);
                String failureResponse;
                // Only this exact host-resolution message is swapped for a friendlier text; every
                // other exception message is shown to the user unchanged.
                if(message.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname"))
                {
                    failureResponse="Check your internet connection";
                }
                else
                {
                    failureResponse=message;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(failureResponse);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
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
     * Sends an empty JSON object "{}" as a POST to BASKET_URL with the same token header and
     * timeouts, then fills the order-review totals from the reply; unlike removeFromCart it shows
     * no progress dialog.
     */
    public void refreshTotals() throws IOException {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl url = HttpUrl.parse(ApiUrls.BASKET_URL).newBuilder().build();
        OkHttpClient mClient = new OkHttpClient();//for authorizing token for each call
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            return chain.proceed(requestBuilder.build());
        });
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        mClient = builder.build();
        JSONObject postdata = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, postdata.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        mClient.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {//success

                String responsebody = null;
                try {
                    responsebody = response.body().string();

                    // Statuses other than 200 and 201 fall through silently and leave the
                    // displayed totals as they were.
                    if (response.code() == 200 || response.code() == 201) {
                        JSONObject jsonObject = new JSONObject(responsebody);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // response received
                                try {

                                    // Each amount arrives as a string, is parsed to a float and
                                    // printed with two decimals, e.g. "incl_tax" of "12.5" becomes
                                    // CURRENCY + " 12.50"; Locale.ENGLISH keeps a dot as the
                                    // decimal separator whatever the device locale.
                                    ReviewOrderFragment.grandTotalText.setText(ApiUrls.CURRENCY + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonObject.getString("incl_tax"))));
                                    ReviewOrderFragment.subtotalText.setText(ApiUrls.CURRENCY + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonObject.getString("subtotal_after_discounts"))));
                                    ReviewOrderFragment.subtotalText.setText(ApiUrls.CURRENCY + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonObject.getString("subtotal_after_discounts"))));
                                    // "shipping_charge" feeds the delivery line, "tax_amount" the
                                    // VAT line and "taxable_amount" the taxable line.
                                    ReviewOrderFragment.deliveryChargeText.setText(ApiUrls.CURRENCY + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonObject.getString("shipping_charge"))));

                                    ReviewOrderFragment.vatText.setText(ApiUrls.CURRENCY + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonObject.getString("tax_amount"))));

                                    ReviewOrderFragment.taxableAmountText.setText(ApiUrls.CURRENCY + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(jsonObject.getString("taxable_amount"))));

                                } catch (JSONException e) {
                                    Log.e("","error in getting response get request with query string okhttp");
                                }


                            }
                        });

                    }
                } catch (JSONException ex) {
                    Log.e("","error in getting response get request with query string okhttp");
                }

            }

            // failure response

            @Override
            public void onFailure(Call call, IOException e) {
                // The same message handling as in removeFromCart, except no dialog needs
                // dismissing here.
                String message=String.valueOf(e.getMessage());
                Log.w("failure Response", message);
                View contextView =activity.findViewById(android.R.id.content);
                String failureResponse;
                if(message.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname"))
                {
                    failureResponse="Check your internet connection";
                }
                else
                {
                    failureResponse=message;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(failureResponse);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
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
     * Tries Wi-Fi first, then mobile, then whatever network is active, and reports true as soon as
     * one of them is connected; it returns false only when all three are absent or disconnected.
     */
    public boolean isOnline() {//for checking network accessibility
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(netInfo == null || !netInfo.isConnected())
        {
            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(netInfo == null || !netInfo.isConnected())
            {
                netInfo = cm.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnected();
            }
            else
                return true;
        }
        else
            return true;
    }

    // binds the data to the view inside of the viewhloder
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The image address is IMAGE_BASE_URL with the item's image path appended directly, so the
        // path must not repeat the base.
        Glide.with(context).load(ApiUrls.IMAGE_BASE_URL+items.get(position).getImage()).into(holder.imageView);
        holder.nameView.setText(items.get(position).getName());
        // A unit of "ea" is shown as "Each", e.g. quantity 2 reads "2 Each"; any other unit is
        // appended as stored, e.g. "2 kg".
        if(items.get(position).getUom().equals("ea")){
            holder.quantityView.setText(""+items.get(position).getQuantity()+" Each");
        }
        else{
            holder.quantityView.setText(""+items.get(position).getQuantity()+" "+items.get(position).getUom());
        }

        // The concatenated space plus the format's leading space give two spaces, e.g. a price "5"
        // shows CURRENCY followed by "  5.00".
        holder.priceView.setText(ApiUrls.CURRENCY+" "+String.format(Locale.ENGLISH, " %.2f", Float.valueOf(items.get(position).getPrice())));

        // handle click events for the remove button
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline clicks show the alert and return before anything is deleted, so the
                // server, the local store and the list stay unchanged.
                if(isOnline()){
                    try {
                        // Only starts the request; the local deletion and row removal below run
                        // immediately, without waiting for the server's answer.
                        removeFromCart(items.get(position).getProductId());
                    } catch (IOException e) {
                        Log.e("","error in getting response get request with query string okhttp");
                    }
                }
                else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("No internet connection");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }

                    });
                    return;
                }
                // Uses the same product id sent to the server, so the local store and the server
                // basket are told to drop the same line.
                SplashActivity.sharedInstance.deleteCartItem(items.get(position).getProductId());

                removeItem(position);//deleting item from recyclerview

            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the thanksorderitem layout, whose views ItemViewHolder looks up by id.
        View view = inflater.inflate(R.layout.thanksorderitem, parent, false);
        return new ItemViewHolder(view);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }


    // stores and recycles views as they are scrolled off screen
    class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row and reused when the row is recycled for another
         * position.
         */
        TextView quantityView;
        ImageView imageView, removeView;
        TextView priceView;
        TextView nameView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            quantityView =itemView.findViewById(R.id.text);
            priceView =itemView.findViewById(R.id.price);
            nameView=itemView.findViewById(R.id.tv);
            imageView=itemView.findViewById(R.id.iv);
            removeView=itemView.findViewById(R.id.remove);

        }


    }
    /**
     * Removing shifts later items up by one; notifyDataSetChanged rebinds every visible row, so
     * each remove listener picks up its item's new position.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

}
