/*
 * Binds a wishlist of products into RecyclerView rows and turns the row buttons into authenticated
 * OkHttp calls against the wishlist endpoints. The plus button runs sendPostRequest, the minus
 * button runs sendAddRequest, which posts a negative quantity or deletes the product once its
 * quantity reaches zero, and removeProduct runs sendDeleteRequest. sendPostRequest and
 * sendAddRequest read currentProductId, and all three read WishlistFragment2.listPk, to build the
 * URL path. Replies arrive on a background thread and are handed to the UI thread, which replaces
 * or removes rows in the static products list, updates WishlistFragment2's title and id lists, and
 * slides ViewPager_Activity's alert in for 2000 ms.
 */
package app.cart;

import JavaClasses.ApiUrls;
import JavaClasses.AppDatabaseHelper;
import JavaClasses.ProgressDialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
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

import models.Product;
import app.recipes.ProductDetailFragment;
import app.recipes.WishlistFragment2;

import com.bumptech.glide.load.DecodeFormat;
import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are always bound from the static products list. Click listeners are attached again on each
 * bind and capture that bind's position, while the two check boxes read their position back from
 * the view tag.
 */
public class WishlistAdapter2 extends RecyclerView.Adapter<WishlistAdapter2.WishlistViewHolder>{

    /**
     * Static, so the inflater comes from the context of the most recently built adapter;
     * onCreateViewHolder inflates every row with it.
     */
    private static LayoutInflater inflater;
    /**
     * Static and public: the constructor assigns it, so building another adapter swaps the list
     * seen by every instance, and other classes can reach the same list directly.
     */
    public static List<Product> products;
    /**
     * Scratch quantity for the plus and minus handlers, reset to 0 and then set to the row's
     * quantity plus or minus its minimum step before each request.
     */
    double total = 0;
    /**
     * Product key that sendPostRequest and sendAddRequest put into their URL path; both click
     * handlers assign it from the tapped row before calling them, and being static it holds the
     * last tapped product across instances.
     */
    public static String currentProductId = "";
    /**
     * URL last built by sendDeleteRequest or sendAddRequest; sendPostRequest keeps its URL in a
     * local instead.
     */
    HttpUrl url;
    /**
     * Reloaded from the private MyPrefsFile store at the start of each request and click; the
     * request interceptors read the TOKEN entry from this field when the call actually runs.
     */
    SharedPreferences prefs;
    Activity activity;
    /**
     * Static, so one loading dialog is tracked across instances; sendPostRequest and
     * sendAddRequest create and show a new one, and their callbacks dismiss the one the field
     * holds at that moment, on success, error status and failure alike.
     */
    static ProgressDialogHelper loadingDialog;
    /**
     * Compared with equals("true") by the two check boxes and the plus and minus buttons; any
     * other value shows the permission alert instead, and a null value would throw on the first
     * such click.
     */
    String permissionFlag;
    public static BottomSheetDialog bottomSheet;





    /**
     * The activity is kept for preferences, dialogs, UI-thread posting and fragment transactions;
     * the context only supplies the inflater.
     */
    public WishlistAdapter2(Context context, List<Product>products, Activity activity,String permissionFlag){

        inflater = LayoutInflater.from(context);
        // products is static, so this assignment goes to the shared list rather than to a
        // per-instance field.
        this.products = products;
        this.permissionFlag = permissionFlag;
        this.activity = activity;
    }



    /**
     * Returns the count of digits before the decimal point as a string, taken from the text of
     * String.valueOf(doubleNum). For 12.0 the text is "12.0", the first token is "12" and the
     * result is "2". NaN and infinite values print without a '.', so the second nextToken throws
     * NoSuchElementException.
     */
    public static String integerDigitCount(double doubleNum) {
        String val = String.valueOf(doubleNum), nonDecimal, decimal;
        StringTokenizer stringTokenizer = new StringTokenizer(val, ".");
        nonDecimal = stringTokenizer.nextToken();
        decimal = stringTokenizer.nextToken();

        int nonDecimalDigitsNum = nonDecimal.length(), decimalDigitsNum = decimal.length();
        // A leading zero is not counted, so 0.0 gives "0" and 0.75 also gives "0";
        // onBindViewHolder then leaves a whole quantity of zero as its stored text.
        if (nonDecimal.charAt(0) == '0') {
            nonDecimalDigitsNum = nonDecimal.length() - 1;
        }
        if (decimalDigitsNum != 1) {
            if (decimal.charAt(decimal.length() - 1) == '0') {
                decimalDigitsNum = decimal.length() - 1;
            }
        }
        // Callers compare the result with "1", "2" and "3" to choose how many leading characters
        // of the quantity string to keep.
        return String.valueOf(nonDecimalDigitsNum);
    }

    /**
     * Deletes productId from the wishlist named by WishlistFragment2.listPk; on success it clears
     * the product's favourite flag, removes its row by key, drops the id from
     * WishlistFragment2.productIds and refreshes the title count, and on any other outcome shows
     * the reply or error text in the alert.
     */
    public void sendDeleteRequest(int position,String productId) throws IOException {
        // Reloaded here because the interceptor below reads TOKEN from this field when the call
        // runs, not when it is built.
        prefs = activity.getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.wishlistDeleteUrl).newBuilder();
        // addPathSegments splits the string on '/', so listPk 5 and product 42 append 5, products
        // and 42 to the base path of wishlistDeleteUrl, and the trailing slash keeps the URL
        // ending in '/'.
        urlBuilder.addPathSegments(WishlistFragment2.listPk+"/products/"+productId+"/");
        url = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Each request gets an Authorization header of "Token " plus the stored token, or "Token
        // 0" when no TOKEN entry exists.
        builder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();

            // Copying the original method and body keeps the DELETE as it was while the header is
            // added on top.
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization","Token "+prefs.getString("TOKEN","0"));

            // Build the new request with the authorization header
            Request authorizedRequest = requestBuilder.build();
            return chain.proceed(authorizedRequest);
        });
        // Connect, read and write each give up after 30 seconds, and the timeout then reaches
        // onFailure as an IOException.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        client = builder.build();

        JSONObject jsonBody = new JSONObject();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());

        Request.Builder requestBuilders = new Request.Builder();
        requestBuilders.url(url);
        // DELETE is sent with no body; the JSON Accept and Content-Type headers are still added.
        requestBuilders.delete();
        requestBuilders.addHeader("Accept", "application/json");
        requestBuilders.addHeader("Content-Type", "application/json");
         // enqueue returns at once and runs the call on OkHttp's own threads, so each callback
         // below posts its view work through runOnUiThread.
         client.newCall(requestBuilders.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read in full here, on the callback thread, because the error branch
                // needs its text later inside a Runnable, after the response could no longer be
                // read.
                String content = response.body().string();
                final View view = activity.findViewById(android.R.id.content);
                // 200, 201 and 204 count as success; any other status goes to the else branch and
                // shows the server's reply text.
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // SplashActivity.sharedInstance must already be set when this reply
                            // arrives, as setFavStatus is called on it directly.
                            AppDatabaseHelper sharedInstance = SplashActivity.sharedInstance;
                            // The favourite flag is cleared for the productId passed to this method.
                            sharedInstance.setFavStatus("false",productId);
                            // Setting the adapter again makes the RecyclerView drop its current
                            // row views and bind them from scratch.
                            WishlistFragment2.recyclerView.setAdapter(WishlistFragment2.adapter);
                            // The row is found by productId, as earlier removals may have shifted
                            // its index.
                            for (int i = 0; i < WishlistFragment2.adapter.products.size(); i++) {
                                // Keys are compared with equals, so the match needs getPk to
                                // return the same string form as productId.
                                if (WishlistFragment2.adapter.products.get(i).getPk().equals(productId)) {
                                    // removeProductAt notifies on its own; break stops the loop
                                    // right after, so no index shifted by the removal is read.
                                    WishlistFragment2.adapter.removeProductAt(i);
                                    break;
                                }
                            }
                            // Rebinds this adapter's rows from the list as it stands after the
                            // removal.
                            notifyDataSetChanged();
                            WishlistFragment2.titleView.setText(WishlistFragment2.title + " (" + products.size() + ")");
                            // The id leaves WishlistFragment2.productIds as well, so that
                            // collection no longer holds the deleted product.
                            WishlistFragment2.productIds.remove(productId);
                            // Replaces the title set two lines above, so the count shown is the
                            // number of rows left in products.
                            WishlistFragment2.titleView.setText(WishlistFragment2.title + " (" + products.size() + ")");
                        }
                    });

                    // Posted after the list update, so on the UI queue the alert appears once the
                    // rows have changed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // slide_up brings the alert in; the Handler below slides it back out
                            // 2000 ms later.
                            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("Product  has been removed from your wishlist");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // The Handler is built inside a UI-thread Runnable, so it binds to the
                            // main Looper and the delayed hide also runs on the UI thread.
                            final Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // If the alert has already been hidden by then, the slide_down
                                    // animation is skipped.
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });


                }else{
                    // A non-success status shows the server's reply as the alert text.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            // Brackets, braces and parentheses are stripped, so {"detail":"Not
                            // found."} shows as "detail":"Not found." with the quotes kept.
                            ViewPager_Activity.alertSubText.setText(content.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            final Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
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

            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage() can be null for an IOException, and then the exception's own text
                // is used instead.
                final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                // Logged under the tag "failure Response" before the text is adapted for the
                // alert.
                Log.w("failure Response", message);
                final View view = activity.findViewById(android.R.id.content);
                String mssg1;
                // Only this exact host-resolution text becomes the offline message; any other
                // wording, such as a timeout message, is shown as it came.
                if(message.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    mssg1 = "Check your internet connection";
                }else {
                    mssg1 = message;
                }
                final String finalMssg = mssg1;

                // onFailure also runs on an OkHttp thread, so the alert is posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMssg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        final Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation1);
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
     * Serves the minus button: product arrives already carrying the reduced quantity, and the
     * request either lowers the wishlist quantity of currentProductId by one minimum step or
     * deletes it. On success row position is replaced with product and, when deleting, then
     * removed; errors and failures show their text in the alert.
     */
    public void sendAddRequest(int position, Product product) throws IOException {
        // A new dialog replaces the static one before showing; the callback dismisses whichever
        // dialog the field then holds.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity,"");

        prefs = activity.getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
        // Both the DELETE and the POST here go to the delete base URL, with currentProductId
        // rather than product.getPk() in the path; the minus handler sets the two to the same key
        // just before calling.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.wishlistDeleteUrl).newBuilder();
        urlBuilder.addPathSegments(WishlistFragment2.listPk + "/products/" + currentProductId + "/");

        url = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();

            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization","Token "+prefs.getString("TOKEN","0"));

            // Build the new request with the authorization header
            Request authorizedRequest = requestBuilder.build();
            return chain.proceed(authorizedRequest);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        client = builder.build();

        JSONObject jsonBody = new JSONObject();
        // Only a quantity of zero removes the product; any other takes one step off it. The minus
        // button formats its result with "" + double, so reaching zero yields "0.0" (1.0 minus
        // 1.0). "0" covers a quantity stored without a decimal part. Only these two spellings
        // remove, so "-0.5" stays.
        boolean removing = product.getQty().equals("0") || product.getQty().equals("0.0");
        try {
            // The body carries the step as a negative string, so minQty "1.0" gives
            // {"quantity":"-1.0"} and minQty "0.5" gives {"quantity":"-0.5"}.
            jsonBody.put("quantity", "-" + product.getMinQty());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());

        Request.Builder requestBuilders = new Request.Builder();
        requestBuilders.url(url);
        // With removing, DELETE goes out with no body; otherwise the POST carries the negative
        // quantity built above.
        if (removing) requestBuilders.delete(); else requestBuilders.post(body);
        requestBuilders.addHeader("Accept", "application/json");
        requestBuilders.addHeader("Content-Type", "application/json");
         client.newCall(requestBuilders.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String content = response.body().string();

                final View view = activity.findViewById(android.R.id.content);
                // Success codes are the same as in sendDeleteRequest: 200, 201 and 204.
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed first, on the UI thread, before the rows
                            // change.
                            loadingDialog.getDialog().dismiss();
                            // The row is first replaced with the reduced product and then, when
                            // removing, taken out, so a quantity of "0.0" does not stay on screen.
                            updateProductAt(position, product);
                            notifyDataSetChanged();
                            if(removing) {
                                // Removes the row at the same position just updated, so a list of
                                // 5 rows becomes 4 and the title below reads "(4)".
                                WishlistAdapter2.this.removeProductAt(position);
                                WishlistFragment2.titleView.setText(WishlistFragment2.title + " (" + products.size() + ")");
                                int total = WishlistFragment2.productIds.size();
                            }
                        }
                    });

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            // The same removed-from-wishlist wording is shown whether the row was
                            // deleted or only its quantity lowered.
                            ViewPager_Activity.alertSubText.setText(product.getName() + " has been removed from you wishlist");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            final Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });
                }else{
                    // The dialog is dismissed on the UI thread before the reply text is shown.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            // Same stripping as in sendDeleteRequest: brackets, braces and
                            // parentheses go, quotes and colons stay.
                            ViewPager_Activity.alertSubText.setText(content.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            final Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });

                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", message);
                final View view = activity.findViewById(android.R.id.content);
                String mssg1;
                // Same exact-match check as in sendDeleteRequest; other failure texts pass through
                // unchanged.
                if(message.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    mssg1 = "Check your internet connection";
                }else {
                    mssg1 = message;
                }
                final String finalMssg = mssg1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMssg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        final Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation1);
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
     * Swaps the product at position for the given one by removing it and inserting the new one at
     * that index; position must lie between 0 and size minus 1, or remove throws
     * IndexOutOfBoundsException. notifyDataSetChanged then rebinds every visible row.
     */
    public void updateProductAt(int position, Product product) {
        products.remove(position);
        products.add(position,product);
        notifyDataSetChanged();
    }
    /**
     * Adds newProducts to the end of the shared static list, so all earlier rows keep their
     * positions.
     */
    public void appendProducts(List<Product> newProducts) {
        products.addAll(newProducts);
        notifyDataSetChanged();
    }

    /**
     * Serves the plus button: POSTs to the add base URL for currentProductId, and on success
     * replaces row position with product, which the plus handler built with the increased
     * quantity. Errors and failures show their text in the alert.
     */
    public void sendPostRequest(int position, Product product) throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity,"");

        prefs = activity.getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
        // Unlike the other two requests, this URL is kept in a local and not in the url field.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.wishlistAddUrl).newBuilder();
        urlBuilder.addPathSegments(WishlistFragment2.listPk+"/products/"+currentProductId+"/");
        HttpUrl postUrl = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();

            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization","Token "+prefs.getString("TOKEN","0"));

            // Build the new request with the authorization header
            Request authorizedRequest = requestBuilder.build();
            return chain.proceed(authorizedRequest);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        client = builder.build();

        JSONObject jsonBody = new JSONObject();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The body is the empty object "{}", so the URL path alone tells the server which product
        // to add.
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());
        Request.Builder requestBuilders = new Request.Builder();
        requestBuilders.url(postUrl);
        requestBuilders.method("POST", body);
        requestBuilders.post(body);
        requestBuilders.addHeader("Accept", "application/json");
        requestBuilders.addHeader("Content-Type", "application/json");
         client.newCall(requestBuilders.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String content = response.body().string();
                final View view = activity.findViewById(android.R.id.content);

                // Only 200 and 204 are treated as success here; 201 and every other status take
                // the error branch and show the reply text.
                if (response.code() == 200 || response.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            // The row at position takes the increased quantity, so its badge shows
                            // the new value on rebind.
                            updateProductAt(position, product);
                            notifyDataSetChanged();
                        }
                    });

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText(product.getName()+" "+"has been added to your wishlist");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            final Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });

                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText(content.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            final Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });

                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                // The dialog is dismissed on the UI thread before the failure text is worked out.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                final View view = activity.findViewById(android.R.id.content);
                String mssg1;
                if(message.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    mssg1 = "Check your internet connection";
                }else {
                    mssg1 = message;
                }
                final String finalMssg = mssg1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMssg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        final Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation1);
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
     * Tries Wi-Fi, then mobile data, then whatever network is active, and returns true at the
     * first one reporting isConnected. getNetworkInfo returns null when the device lacks that kind
     * of network, hence each null check.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi != null && mWifi.isConnected()) {
            return true;
        }

        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        }

        // The active network also covers other transports, such as Ethernet, that the two typed
        // checks miss.
        mWifi = connManager.getActiveNetworkInfo();
        return mWifi != null && mWifi.isConnected();
    }

    @Override
    public WishlistViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.carts_list_item, parent, false);

        return new WishlistViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(final WishlistViewHolder holder, final int position) {

        // OR-ing the strike-through flag keeps the view's other paint flags and changes nothing
        // when a recycled row already has it.
        holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.descriptionText.setText(products.get(position).getName());
        // Only the exact string "true" shows the normal controls; any other value, including
        // "True", shows the out-of-stock layout.
        if(products.get(position).getIsAvailable().equals("true")){
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.outOfStockLayout.setVisibility(View.GONE);
        }else{
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
        }


        // The unit code "ea" is shown as "Each"; any other unit is shown as stored.
        if(products.get(position).getUom().equals("ea")){
            holder.uomText.setText("Each");
        }else {
            holder.uomText.setText(products.get(position).getUom());
        }

        // Prices are parsed with Float.valueOf and printed with two decimals in Locale.ENGLISH, so
        // the separator stays '.' on any device; "12.5" shows as "Was " followed by the currency
        // and " 12.50".
        holder.oldPriceText.setText("Was "+ApiUrls.currency+String.format(Locale.ENGLISH," %.2f",Float.valueOf(products.get(position).getPriceOld())));
        holder.newPriceText.setText(ApiUrls.currency+String.format(Locale.ENGLISH," %.2f",Float.valueOf(products.get(position).getPriceNew())));

        holder.quantityText.setText(String.format(Locale.ENGLISH," %.2f",Float.valueOf(products.get(position).getQty()+"")));



        // A whole quantity is shown without its ".0" by cutting the stored string to its integer
        // digits: "3.0" shows "3" and "12.0" shows "12". The cut relies on the stored string
        // starting with those digits.
        if(Double.valueOf(products.get(position).getQty())%1==0) {
            // Only counts of 1 to 3 are cut, so "1000.0" falls to the last branch and shows in
            // full, and "0.0" gives a count of "0" and also shows as stored.
            if (integerDigitCount(Double.valueOf(products.get(position).getQty())).equals("1")) {
                holder.quantityText.setText(products.get(position).getQty().substring(0, 1));
            } else if (integerDigitCount(Double.valueOf(products.get(position).getQty())).equals("2")) {
                holder.quantityText.setText(products.get(position).getQty().substring(0, 2));
            } else if (integerDigitCount(Double.valueOf(products.get(position).getQty())).equals("3")) {
                holder.quantityText.setText(products.get(position).getQty().substring(0, 3));
            } else {
                holder.quantityText.setText(products.get(position).getQty() + "");
            }
        }else{
            // A fractional quantity such as "1.5" shows as " 1.50", with the leading space that
            // the format string adds.
            holder.quantityText.setText(String.format(Locale.ENGLISH," %.2f",Float.valueOf(products.get(position).getQty()+"")));
        }


        if(Double.valueOf(products.get(position).getMinQty().toString())%1==0) {
            if ((holder.quantityText.getText().toString() + ".0").equals(products.get(position).getMinQty()) || (holder.quantityText.getText().toString().equals("0"))) {
            }
        }else{
            if (holder.quantityText.getText().toString().equals(products.get(position).getMinQty()) || holder.quantityText.getText().toString().equals("0")) {
            }
        }
        if(holder.quantityText.getText().toString().equals("0.0")){
        }
        // The minus button is shown on every row, whatever the quantity.
        holder.minusButton.setVisibility(View.VISIBLE);

        // A zero quantity, shown as "0" or "0.0", hides the badge here; the availability check
        // further down still decides its final visibility.
        if(holder.quantityText.getText().toString().equals("0") || holder.quantityText.getText().toString().equals("0.0")){
            holder.badgeText.setVisibility(View.GONE);
        }else{
            // Badge text size shrinks with length: "3" gets 12, "12" gets 11, "123" gets 10, "
            // 1.50" (five characters) gets 9 and "1000.0" gets 8.
            if(holder.quantityText.getText().toString().length() == 1){
                holder.badgeText.setTextSize(12);
            }else if(holder.quantityText.getText().toString().length() == 2){
                holder.badgeText.setTextSize(11);
            }else if(holder.quantityText.getText().toString().length() == 3){
                holder.badgeText.setTextSize(10);
            }else if(holder.quantityText.getText().toString().length() == 4 || holder.quantityText.getText().toString().length() == 5){
                holder.badgeText.setTextSize(9);
            }else{
                holder.badgeText.setTextSize(8);
            }

            holder.badgeText.setVisibility(View.VISIBLE);
            // The badge repeats the quantity text exactly, including any leading space.
            holder.badgeText.setText(holder.quantityText.getText().toString());
        }
        // This check runs last, so an available product shows its badge even when the zero check
        // above hid it, and an unavailable one never shows it.
        if(products.get(position).getIsAvailable().equals("true")) {
            holder.badgeText.setVisibility(View.VISIBLE);
        }else{
            holder.badgeText.setVisibility(View.GONE);
        }

        // Load the product image at reduced size with a half-size thumbnail
        RequestOptions requestOptions = new RequestOptions().format(DecodeFormat.PREFER_RGB_565).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The image URL is the base image URL followed by the product's url string, with no
        // separator added between them.
        RequestBuilder requestBuilder = Glide.with(activity).load(ApiUrls.imageBaseUrl+products.get(position).getUrl()).apply(requestOptions);
        requestBuilder.thumbnail(0.5F);
        ((RequestBuilder) ((RequestBuilder) requestBuilder.dontAnimate()).override(200, 400)).into(holder.productImage);

        // Both branches set both price views, so a recycled row never keeps the other row's offer
        // colour or old-price visibility.
        if(products.get(position).getOnOffer().equals("true")){
            holder.oldPriceText.setVisibility(View.VISIBLE);

            holder.newPriceText.setTextColor(Color.parseColor("#E8104A"));
        }else{
            holder.oldPriceText.setVisibility(View.GONE);
            holder.newPriceText.setTextColor(Color.parseColor("#000000"));
        }


        // The position goes into each box's tag, and the box listeners read it back with
        // v.getTag() to find the row to change.
        holder.checkBox.setTag(position);
        holder.uncheckedBox.setTag(position);

        // A row shows as selected only when it is both selected and available; every other case
        // shows the empty box.
        if(products.get(position).getIsSelected().equals("true")&&products.get(position).getIsAvailable().equals("true")){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.uncheckedBox.setVisibility(View.GONE);
        }else{
            holder.checkBox.setVisibility(View.GONE);
            holder.uncheckedBox.setVisibility(View.VISIBLE);
        }

        // Unavailable rows hide both boxes and show the alternate unchecked box instead.
        if(products.get(position).getIsAvailable().equals("false")){
            holder.checkBox.setVisibility(View.GONE);
            holder.uncheckedBox.setVisibility(View.GONE);
            holder.uncheckedAltBox.setVisibility(View.VISIBLE);
        }


        // Tapping the ticked box deselects the row: its values leave WishlistFragment2's lists and
        // the row is replaced by a copy whose isSelected is "false".
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(permissionFlag.equals("true")) {
                    // Availability is read at the bound position while the row to change comes
                    // from the tag; both hold the index set during this bind.
                    if (products.get(position).getIsAvailable().equals("true")) {
                        int selectedPosition = (int) v.getTag();
                        holder.checkBox.setVisibility(View.GONE);
                        holder.uncheckedBox.setVisibility(View.VISIBLE);
                        // Only productIds is checked for null; when it is set, the other six
                        // collections are used as well.
                        if (WishlistFragment2.productIds != null) {
                            // Each collection loses its entry by matching value rather than by
                            // index.
                            WishlistFragment2.productIds.remove(products.get(selectedPosition).getPk());
                            WishlistFragment2.quantities.remove(products.get(selectedPosition).getQty());
                            WishlistFragment2.imageUrls.remove(products.get(selectedPosition).getUrl());
                            WishlistFragment2.titles.remove(products.get(selectedPosition).getName());
                            WishlistFragment2.basketQuantities.remove(products.get(selectedPosition).getQty());
                            WishlistFragment2.listQuantities.remove(products.get(selectedPosition).getMinQty());
                            WishlistFragment2.favourites.remove(products.get(selectedPosition).getFavourite());

                            int total = WishlistFragment2.productIds.size();
                        }

                        // A new Product is built rather than the existing one changed; only the
                        // fields copied here carry over, so others such as hint and origin keep a
                        // new Product's initial values.
                        Product product = new Product();

                        product.setPk(products.get(selectedPosition).getPk());
                        product.setIsAvailable(products.get(selectedPosition).getIsAvailable());
                        product.setCategory(products.get(selectedPosition).getCategory());
                        product.setName(products.get(selectedPosition).getName());
                        product.setPriceNew(products.get(selectedPosition).getPriceNew());
                        product.setPriceOld(products.get(selectedPosition).getPriceOld());
                        product.setOnOffer(products.get(selectedPosition).getOnOffer());
                        product.setUom(products.get(selectedPosition).getUom());
                        product.setMaxQty(products.get(selectedPosition).getMaxQty());
                        product.setUrl(products.get(selectedPosition).getUrl());
                        product.setFavourite(products.get(selectedPosition).getFavourite());
                        product.setQty(products.get(selectedPosition).getQty());
                        product.setMinQty(products.get(selectedPosition).getMinQty());
                        product.setMaxQty(products.get(selectedPosition).getMaxQty());
                        product.setIsSelected("false");


                        // replaceProductAt notifies, so the row rebinds showing the empty box.
                        replaceProductAt(selectedPosition, product);
                        notifyDataSetChanged();

                    }
                }else{
                    // Without permission only the alert is shown; the row and the lists stay
                    // unchanged.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("You dont have permission to do this action");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            final Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });




        // Tapping the empty box selects the row: its values are appended to WishlistFragment2's
        // lists, and the row becomes a copy whose isSelected is "true".
        holder.uncheckedBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(permissionFlag.equals("true")) {
                    if (products.get(position).getIsAvailable().equals("true")) {
                        int selectedPosition = (int) v.getTag();
                        // The seven collections each gain one entry in the same call, so their
                        // sizes grow in step.
                        if (WishlistFragment2.productIds != null) {
                            WishlistFragment2.imageUrls.add(products.get(selectedPosition).getUrl());
                            WishlistFragment2.titles.add(products.get(selectedPosition).getName());
                            WishlistFragment2.basketQuantities.add(products.get(selectedPosition).getQty());
                            WishlistFragment2.productIds.add(products.get(selectedPosition).getPk());
                            WishlistFragment2.quantities.add(products.get(selectedPosition).getQty());
                            WishlistFragment2.listQuantities.add(products.get(selectedPosition).getMinQty());
                            WishlistFragment2.favourites.add(products.get(selectedPosition).getFavourite());

                        }


                        Product product = new Product();

                        product.setPk(products.get(selectedPosition).getPk());
                        product.setCategory(products.get(selectedPosition).getCategory());
                        product.setIsAvailable(products.get(selectedPosition).getIsAvailable());
                        product.setName(products.get(selectedPosition).getName());
                        product.setPriceNew(products.get(selectedPosition).getPriceNew());
                        product.setPriceOld(products.get(selectedPosition).getPriceOld());
                        product.setOnOffer(products.get(selectedPosition).getOnOffer());
                        product.setUom(products.get(selectedPosition).getUom());
                        product.setMaxQty(products.get(selectedPosition).getMaxQty());
                        product.setUrl(products.get(selectedPosition).getUrl());
                        product.setFavourite(products.get(selectedPosition).getFavourite());
                        product.setQty(products.get(selectedPosition).getQty());
                        product.setMinQty(products.get(selectedPosition).getMinQty());
                        product.setMaxQty(products.get(selectedPosition).getMaxQty());
                        product.setIsSelected("true");


                        replaceProductAt(selectedPosition, product);
                        notifyDataSetChanged();

                    }
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("You dont have permission to do this action");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            final Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });


        // The plus button asks for sign-in when no token is stored, checks connectivity, then
        // calls sendPostRequest with a copy of the row whose quantity is raised by one minimum
        // step.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(permissionFlag.equals("true")) {
                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    // A missing TOKEN reads as "0", and a stored "0" is treated the same way, as
                    // signed out.
                    if (prefs.getString("TOKEN", "0").equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        builder.setTitle("Sign in required");
                        builder.setMessage("Please sign in to add the products");
                        builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Login_Activity is started and this activity finished, so back
                                // does not return to this screen.
                                Intent intent = new Intent(activity, Login_Activity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    } else {
                        if (isNetworkAvailable()) {
                            try {
                                total = 0;
                                currentProductId = products.get(position).getPk();
                                // For quantity "2.0" and minimum step "1.0", total becomes 3.0 and
                                // the copy below carries the string "3.0".
                                total = Double.valueOf(products.get(position).getQty());
                                total = total + Double.valueOf(products.get(position).getMinQty());

                                // The copy goes into the static
                                // ViewPager_Activity.selectedCategory, replacing whatever an
                                // earlier tap left there.
                                ViewPager_Activity.selectedCategory = new Product();

                                ViewPager_Activity.selectedCategory.setPk(products.get(position).getPk());
                                ViewPager_Activity.selectedCategory.setCategory(products.get(position).getCategory());
                                ViewPager_Activity.selectedCategory.setIsAvailable(products.get(position).getIsAvailable());
                                ViewPager_Activity.selectedCategory.setName(products.get(position).getName());
                                ViewPager_Activity.selectedCategory.setPriceNew(products.get(position).getPriceNew());
                                ViewPager_Activity.selectedCategory.setPriceOld(products.get(position).getPriceOld());
                                ViewPager_Activity.selectedCategory.setOnOffer(products.get(position).getOnOffer());
                                ViewPager_Activity.selectedCategory.setUom(products.get(position).getUom());
                                ViewPager_Activity.selectedCategory.setMaxQty(products.get(position).getMaxQty());
                                ViewPager_Activity.selectedCategory.setUrl(products.get(position).getUrl());
                                ViewPager_Activity.selectedCategory.setQty("" + total);
                                ViewPager_Activity.selectedCategory.setFavourite(products.get(position).getFavourite());
                                ViewPager_Activity.selectedCategory.setMinQty(products.get(position).getMinQty());
                                ViewPager_Activity.selectedCategory.setMaxQty(products.get(position).getMaxQty());
                                ViewPager_Activity.selectedCategory.setIsSelected(products.get(position).getIsSelected());


                                // currentProductId is set again just before the request, since
                                // sendPostRequest builds its URL from it.
                                currentProductId = products.get(position).getPk();

                                sendPostRequest(position, ViewPager_Activity.selectedCategory);
                            } catch (IOException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }

                        } else {
                            // No request is sent while offline; the alert says so instead.
                            View view = activity.findViewById(android.R.id.content);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText("No internet connection");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    final Handler handler1 = new Handler();
                                    handler1.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    }
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("You dont have permission to do this action");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            final Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });

        // The minus button follows the same sign-in, permission and network checks as plus, then
        // calls sendAddRequest with a copy whose quantity is lowered by one minimum step.
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(permissionFlag.equals("true")) {
                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    if (prefs.getString("TOKEN", "0").equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        builder.setTitle("Sign in required");
                        builder.setMessage("Please sign in to add the products");
                        builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, Login_Activity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    } else {
                        if (isNetworkAvailable()) {
                            try {
                                total = 0;
                                currentProductId = products.get(position).getPk();
                                total = Double.valueOf(products.get(position).getQty());
                                // For quantity "1.0" and step "1.0", total is 0.0 and the copy
                                // carries "0.0", which makes sendAddRequest delete the product;
                                // for "3.0" it carries "2.0" and a negative-quantity POST is sent.
                                total = total - Double.valueOf(products.get(position).getMinQty());

                                Product product = new Product();

                                product.setPk(products.get(position).getPk());
                                product.setCategory(products.get(position).getCategory());
                                product.setIsAvailable(products.get(position).getIsAvailable());
                                product.setName(products.get(position).getName());
                                product.setPriceNew(products.get(position).getPriceNew());
                                product.setPriceOld(products.get(position).getPriceOld());
                                product.setOnOffer(products.get(position).getOnOffer());
                                product.setUom(products.get(position).getUom());
                                product.setMaxQty(products.get(position).getMaxQty());
                                product.setUrl(products.get(position).getUrl());
                                product.setFavourite(products.get(position).getFavourite());
                                // Concatenating a double keeps its decimal part, so the quantity
                                // becomes "2.0" rather than "2".
                                product.setQty("" + total);
                                product.setMinQty(products.get(position).getMinQty());
                                product.setMaxQty(products.get(position).getMaxQty());
                                product.setIsSelected(products.get(position).getIsSelected());


                                currentProductId = products.get(position).getPk();

                                sendAddRequest(position, product);
                            } catch (IOException e) {
                                // As on the plus path, errors of the call itself reach the
                                // onFailure callback of sendAddRequest rather than this catch.
                                Log.e("", "error in getting response get request with query string okhttp");
                            }

                        } else {
                            View view = activity.findViewById(android.R.id.content);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText("No internet connection");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    final Handler handler1 = new Handler();
                                    handler1.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }

                    }
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("You dont have permission to do this action");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            final Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });



        holder.quantityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Opens ProductDetailFragment for this row, passing its values as string arguments and
        // moving the product image across as a shared element.
        holder.descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records the product key in the static ViewPager_Activity.selectedCuisine before
                // the detail screen opens.
                ViewPager_Activity.selectedCuisine = products.get(position).getPk();

                // The activity passed to the constructor must be an AppCompatActivity, or this
                // cast throws ClassCastException.
                FragmentActivity activity = (AppCompatActivity) WishlistAdapter2.this.activity;
                Bundle bundle = new Bundle();
                bundle.putString("Title","");
                bundle.putString("Name", products.get(position).getName());
                bundle.putString("is_available", products.get(position).getIsAvailable());
                bundle.putString("price_New", products.get(position).getPriceNew());
                bundle.putString("price_Old", products.get(position).getPriceOld());
                bundle.putString("price_Uom", products.get(position).getUom());
                bundle.putString("Url", products.get(position).getUrl());
                bundle.putString("price_onoffer", products.get(position).getOnOffer());
                // The same name from ViewCompat.getTransitionName(holder.productImage) goes into the bundle, to newInstance
                // and to addSharedElement. Keep the three in step when changing any one of them.
                bundle.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                bundle.putString("pk", products.get(position).getPk());
                bundle.putString("on_offer", products.get(position).getOnOffer());
                bundle.putString("Favourite", products.get(position).getFavourite());
                bundle.putString("qty",products.get(position).getQty());
                bundle.putString("min_qty",products.get(position).getMinQty());
                bundle.putString("max_qty",products.get(position).getMaxQty());
                bundle.putString("hint",products.get(position).getHint());
                bundle.putString("origin",products.get(position).getOrigin());
                bundle.putString("isorganic",products.get(position).getIsOrganic());
                bundle.putString("starrating",products.get(position).getStarRating());
                bundle.putString("uom",products.get(position).getUom());

                // The detail screen receives the adapter label "FullWishListItemsAdapter" and the
                // position as a string, such as "3".
                bundle.putString("Adapter", "FullWishListItemsAdapter");
                bundle.putString("position",""+position);

                Fragment fragment = ProductDetailFragment.newInstance(ViewCompat.getTransitionName(holder.productImage));

                fragment.setArguments(bundle);
                final FragmentTransaction ft2 = activity.getSupportFragmentManager().beginTransaction();
                // The listing fragment is hidden, not removed, so popping the back stack shows it
                // again with its state.
                ft2.hide(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                // The detail fragment is added into frame_container under its own tag, above the
                // hidden listing.
                ft2.add(R.id.frame_container, fragment, "DepartmentProductDetailed_Fragment");
                ft2.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                // addToBackStack makes back undo the whole transaction, removing the detail
                // fragment and showing the listing again.
                ft2.addToBackStack(null);
                ft2.commit();

            }
        });

    }


    /**
     * Holds the views of one carts_list_item row, looked up once when the holder is created so
     * every later bind reuses them.
     */
    public class WishlistViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout foregroundLayout;

        LinearLayout normalLayout;
        LinearLayout outOfStockLayout;
        TextView quantityText;
        TextView badgeText;
        AppCompatImageView uncheckedBox;
        AppCompatImageView uncheckedAltBox;
        AppCompatImageView checkBox;
        AppCompatImageView productImage;
        AppCompatTextView uomText;
        AppCompatTextView descriptionText;
        AppCompatTextView newPriceText;
        AppCompatTextView oldPriceText;
        AppCompatImageView addButton;
        AppCompatImageView minusButton;


        /**
         * Each id must exist in carts_list_item; a missing one leaves its field null and the first
         * bind that touches it throws.
         */
        public WishlistViewHolder(View itemView) {
            super(itemView);
            normalLayout = itemView.findViewById(R.id.normal);
            outOfStockLayout = itemView.findViewById(R.id.outofstock);
            uncheckedBox = itemView.findViewById(R.id.nochk);
            uncheckedAltBox = itemView.findViewById(R.id.nochks);
            checkBox = itemView.findViewById(R.id.chk);
            quantityText = itemView.findViewById(R.id.edt_qty);
            badgeText = itemView.findViewById(R.id.badges);
            uomText = itemView.findViewById(R.id.uom);
            descriptionText = itemView.findViewById(R.id.txt_prd_desc);
            newPriceText = itemView.findViewById(R.id.txt_prd_price_new);
            oldPriceText = itemView.findViewById(R.id.txt_prd_price_old);
            productImage = itemView.findViewById(R.id.img_prod);
            addButton = itemView.findViewById(R.id.img_prd_price_add);
            minusButton = itemView.findViewById(R.id.img_prd_price_minus);
            RelativeLayout backgroundLayout = itemView.findViewById(R.id.view_background);

            foregroundLayout = itemView.findViewById(R.id.view_foreground);
        }
    }








    /**
     * Same steps as updateProductAt; the check box listeners use this one to swap in the copy with
     * the new selection flag.
     */
    public void replaceProductAt(int position, Product product) {
        products.remove(position);
        products.add(position,product);
        notifyDataSetChanged();
    }

    /**
     * Drops the row at position, shifting every later row up by one; position must be in range,
     * and the notify rebinds all rows.
     */
    public void removeProductAt(int position) {
        products.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Entry point for deleting a product by key: starts sendDeleteRequest and returns at once,
     * while the outcome shows later through that request's callbacks.
     */
    public void removeProduct(int position,String productId){
        try {
            sendDeleteRequest(position,productId);
        } catch (IOException e) {
            Log.e("","error in getting response get request with query string okhttp");
        }
    }






}
