/*
 * Shows the products of one shopping list, lets the user swipe items out, and sends the selected,
 * available items to the basket. onCreateView reads the list's title, key, share count, permission
 * flag and start page from the arguments, wires the buttons and calls loadProducts. loadProducts
 * requests the list and hands the reply to WishlistProductsCallback, which fills the static
 * parallel lists and the products field and then posts WishlistUpdateListRunnable to build or
 * extend the adapter. A scroll listener asks for more while hasNextPage holds, and the loading
 * flag holds off scroll requests until a reply is parsed. Much state is static (adapter, recycler
 * view, parallel lists, loading dialog), so the helper classes and any other instance of this
 * fragment share it.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;
import JavaClasses.ScrollingLinearLayoutManager;
import JavaClasses.SwipeItemCallback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.cart.WishlistAdapter2;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.button.MaterialButton;

import models.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

public class WishlistFragment2 extends Fragment implements SwipeItemCallback.SwipeListener, ScrollEdgeCheck {

    /**
     * Parallel lists where index i in each one describes the same product. loadProducts swaps in
     * empty lists and WishlistProductsCallback appends one entry per result. The send button then
     * replaces productIds and quantities with only the selected, available items, and sendBasket
     * posts those two lists.
     */
    public static ArrayList<String> productIds, quantities, imageUrls, titles, basketQuantities, prices,
            listQuantities,favourites;
    /**
     * Both come from the arguments in onCreateView; listPk becomes a path segment of the products
     * request, so it must be set before loadProducts runs.
     */
    public static String title,listPk;
    /**
     * badgeView is static so the basket reply can update it; it starts from the stored cartcount
     * and then follows the line count each basket reply returns.
     */
    public static TextView titleView,badgeView;
    SharedPreferences prefs;
    /**
     * Created by WishlistUpdateListRunnable only when page 1 is handled; swipes and the send
     * button read adapter.products, so they need that first page to have arrived.
     */
    public static WishlistAdapter2 adapter;
    Toolbar toolbar;
    public static MaterialButton sendButton;
    /**
     * WishlistProductsCallback sets this from each reply's next field, clearing it only when next
     * is an empty string; once false, the scroll listener stops asking for pages.
     */
    boolean hasNextPage = true;
    /**
     * Pre-incremented before each request, so a Page argument of 0 makes the first call use 1. The
     * number is passed only to WishlistProductsCallback, where 1 selects the path that dismisses
     * the dialog and builds a new adapter.
     */
    int page = 0;
    /**
     * Set by loadProducts and cleared by WishlistUpdateListRunnable or after a parse error; while
     * true, the scroll listener makes no request.
     */
    boolean loading = false;
    public static RecyclerView recyclerView;
    List<Product> products;
    TextView applyButton,backText;
    TextView sharedWithView;
    ViewPager_Activity activity;
    AppCompatImageView menuButton;
    ImageView   editButton;
    ProgressBar progressBar;
    FrameLayout cartFrame;
    /**
     * Static so WishlistProductsCallback and WishlistUpdateListRunnable can dismiss it through the
     * class; it is created anew by sendBasket and by the page-1 request.
     */
    static ProgressDialogHelper loadingDialog;
    ScrollingLinearLayoutManager layoutManager;
    /**
     * Only ever reset to zero, after a send of more than one product.
     */
    int pendingCount;

    /**
     * Shows a view at once with alpha 1, or fades it to alpha 0 and applies the hidden visibility
     * only when that fade ends, so the fade stays visible.
     */
    public static void fadeTo(final View v, final int to) {
        v.animate().cancel();
        // Clearing the old listener first stops an earlier fade-out's end handler from hiding a
        // view that is now being shown again.
        v.animate().setListener(null);
        if (to == View.VISIBLE) {
            v.animate().alpha(1).start();
            v.setVisibility(View.VISIBLE);
        } else {
            v.animate()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // to is GONE or INVISIBLE on this path; setting it only at the end
                            // keeps the view on screen while its alpha drops.
                            v.setVisibility(to);
                        }
                    })
                    .alpha(0)
                    .start();
        }

    }

    /**
     * Called by SwipeItemCallback after a swipe. Only a WishlistAdapter2 row is handled: with
     * permission the product is removed through the static adapter, and without it a banner is
     * shown and the row is left in place.
     */
    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof WishlistAdapter2.WishlistViewHolder) {
            // Only the exact string "true" grants permission; a missing argument or any other
            // value takes the banner path.
            if ("true".equals(getArguments().getString("Your_Permission"))) {
                // remove the item from recycler view

                int adapterPosition = viewHolder.getAdapterPosition();

                // The position indexes the adapter's list (a send to the basket empties the
                // fragment's own one).
                String productPk = adapter.products.get(viewHolder.getAdapterPosition()).getPk();
                adapter.removeProduct(adapterPosition, productPk);
            } else {
                // runOnUiThread runs the block at once when already on the UI thread, as it is for
                // a swipe.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        android.view.animation.Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        activity.alertLayout.startAnimation(slide_up);
                        activity.alertSubText.setText("You dont have permission to do this action");
                        activity.alertLayout.setVisibility(View.VISIBLE);
                        // The Handler posts to the UI thread's looper; after 2000 ms the banner
                        // slides down only if it is still visible, so a banner that was already
                        // hidden is not animated again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    activity.alertLayout.startAnimation(slide_down);
                                    activity.alertLayout.setVisibility(View.GONE);
                                }

                            }
                        }, 2000L);

                    }
                });
            }
        }
    }
    /**
     * Clicking the menu button clears the back stack and opens ProductGridFragment, so reaching
     * the edge leaves this screen; it returns true on every call.
     */
    @Override
    public boolean isAtEdge() {
        menuButton.performClick();
        return true;
    }

    /**
     * Posts the selected product keys and quantities to the basket endpoint and shows a progress
     * dialog until the reply arrives. On 200 or 201 the reply's basket lines count is stored as
     * cartcount and written to all four cart badges, and a banner reports how many products were
     * sent. Failures show either the network message or a generic error. productIds and quantities
     * must already hold the chosen items, as the send button ensures.
     */
    public void sendBasket() {

        // The new dialog replaces the static reference, which every reply path below uses to
        // dismiss it.
        loadingDialog = new ProgressDialogHelper();

        loadingDialog.showProgressWithMessage(activity,"");

        // prefs is read again here because the interceptor looks up the token only when the
        // request runs.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.ADD_TO_BASKET_URL).newBuilder();
        HttpUrl url = urlBuilder.build();
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Adds "Authorization: Token <TOKEN>" to each request, falling back to "Token 0" when no
        // token is stored; the other headers are kept.
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        final OkHttpClient client = clientBuilder.build();
        // Builds a body such as
        // {"products":[{"product":"12","quantity":"2"},{"product":"15","quantity":"1"}]}, one
        // object per index of productIds.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {


            // quantities must be at least as long as productIds, because the same index reads both
            // lists.
            for (int j = 0; j < productIds.size(); j++) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("product", productIds.get(j));
                jsonObject1.put("quantity", quantities.get(j));
                jsonArray.put(jsonObject1);


            }
            jsonObject.put("products", jsonArray);

        } catch (JSONException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }


        RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        // OkHttp runs these callbacks on a background thread, so every dialog and view change
        // below is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null", so the equals check
                // below cannot throw.
                final String myResponse = String.valueOf(e.getMessage());

                // The dialog is dismissed in its own UI-thread task, ahead of the banner task
                // queued below.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingDialog.getDialog().dismiss();


                    }
                });

                Log.w("failure Response", myResponse);

                String message = myResponse;

                final View parentLayout = activity.findViewById(android.R.id.content);
                // One exact host-resolution message is replaced by an advice to check the
                // connection; any other failure text is shown as it is.
                if (myResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {

                    message = "Check your internet connection";

                } else {
                    message = myResponse;

                }
                final String str = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        activity.alertLayout.startAnimation(slide_up);
                        activity.alertSubText.setText(str);
                        activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    activity.alertLayout.startAnimation(slide_down);
                                    activity.alertLayout.setVisibility(View.GONE);
                                }

                            }
                        }, 2000L);

                    }
                });


            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read here before the status check and
                // reused on each path.
                final String myResponse = response.body().string();
                // Only 200 and 201 count as success; any other status goes straight to the generic
                // error banner.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONObject jsonObject = new JSONObject(myResponse);
                        products = new ArrayList<>();
                        JSONObject jsonObject1 = jsonObject.getJSONObject("basket");
                        // Only the length of basket.lines is used, as the new cart count; a
                        // missing basket or lines key throws JSONException and shows the generic
                        // error.
                        final JSONArray jsonArray = jsonObject1.getJSONArray("lines");
                        // The lines array is read here on the background thread and is final so
                        // the UI-thread task can use it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                loadingDialog.getDialog().dismiss();


                                SharedPreferences prefs = activity.getSharedPreferences(
                                        "MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();

                                // Stored as a string, because onCreateView reads cartcount back as
                                // a string into badgeView.
                                editor.putString("cartcount", "" + jsonArray.length());
                                editor.apply();
                                // With zero lines all four badges are hidden and their text is
                                // left unchanged; otherwise each one shows the count, for example
                                // 4 lines gives "4".
                                if (jsonArray.length() > 0) {
                                    activity.notificationBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    badgeView.setVisibility(View.VISIBLE);
                                    activity.notificationBadge.setText("" + jsonArray.length());
                                    HomeFragment.cartBadge.setText("" + jsonArray.length());
                                    HomeFragment.cartBadge1.setText("" + jsonArray.length());
                                    badgeView.setText("" + jsonArray.length());
                                } else {
                                    activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                    badgeView.setVisibility(View.GONE);
                                }
                                final View parentLayout = activity.findViewById(android.R.id.content);

                                // The banner text depends on how many products were sent. One
                                // product gives the singular text, and three give a text that
                                // starts with 3. When productIds is empty, no banner is shown.
                                if (WishlistFragment2.productIds.size() == 1) {
                                    // This runs already on the UI thread, so runOnUiThread
                                    // executes the block at once rather than queueing it.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                                    R.anim.slide_up);
                                            activity.alertLayout.startAnimation(slide_up);
                                            activity.alertSubText.setText("1 Product has been added to cart");
                                            activity.alertLayout.setVisibility(View.VISIBLE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                                R.anim.slide_down);
                                                        activity.alertLayout.startAnimation(slide_down);
                                                        activity.alertLayout.setVisibility(View.GONE);
                                                    }

                                                }
                                            }, 2000L);

                                        }
                                    });

                                } else if (WishlistFragment2.productIds.size() > 1) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                                    R.anim.slide_up);
                                            activity.alertLayout.startAnimation(slide_up);

                                            try {
                                                Integer numeric = Integer.valueOf(WishlistFragment2.productIds.size());
                                                activity.alertSubText.setText(numeric + " Producs has been added to cart");
                                                // The counter is cleared only when more than one
                                                // product was sent.
                                                pendingCount = 0;
                                            } catch (NumberFormatException e) {
                                                activity.alertSubText.setText(WishlistFragment2.productIds.size() + " Products has been added to cart");
                                            }


                                            activity.alertLayout.setVisibility(View.VISIBLE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                                R.anim.slide_down);
                                                        activity.alertLayout.startAnimation(slide_down);
                                                        activity.alertLayout.setVisibility(View.GONE);
                                                    }

                                                }
                                            }, 2000L);

                                        }
                                    });

                                }


                            }
                        });


                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        // A malformed success body and a status other than 200 or 201 both end in
                        // the same generic error banner.
                        showBasketError();
                    }
                } else {
                    showBasketError();
                }
            }
        });
    }

    /** Closes the dialog and shows the basket error in the alert banner. */
    private void showBasketError() {
        // Callers run on OkHttp's background thread, so the work is posted to the UI thread.
        // loadingDialog must already exist, which sendBasket ensures.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadingDialog.getDialog().dismiss();


                Animation slide_up = AnimationUtils.loadAnimation(activity,
                        R.anim.slide_up);
                activity.alertLayout.startAnimation(slide_up);
                activity.alertSubText.setText("Something went wrong, please try again later");
                activity.alertLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.alertLayout.getVisibility() == View.VISIBLE) {
                            Animation slide_down = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_down);
                            activity.alertLayout.startAnimation(slide_down);
                            activity.alertLayout.setVisibility(View.GONE);
                        }

                    }
                }, 2000L);

            }
        });
    }



    /**
     * Requests the list's products and passes the reply, together with the page number, to
     * WishlistProductsCallback. Every call first swaps in empty parallel lists, so they hold only
     * the items of the latest reply. Page 1 also shows the loading dialog. The page value does not
     * enter the URL; it only reaches the callback.
     */
    public void loadProducts(final int page) {
        productIds = new ArrayList<>();
        quantities = new ArrayList<>();
        imageUrls = new ArrayList<>();
        titles = new ArrayList<>();
        basketQuantities = new ArrayList<>();
        prices = new ArrayList<>();
        listQuantities = new ArrayList<>();
        favourites=new ArrayList<>();
        // Set before the request goes out so the scroll listener cannot start a second one;
        // WishlistUpdateListRunnable or the parse-error path clears it.
        loading = true;
        // Only page 1 shows the dialog, and only the page-1 paths in WishlistProductsCallback and
        // WishlistUpdateListRunnable dismiss it.
        if (page == 1) {


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadingDialog = new ProgressDialogHelper();

                    loadingDialog.showProgressWithMessage(activity, "");


                }
            });

        }

        // The URL is LISTS_URL followed by listPk and "products", plus page_size=100. For listPk
        // "42" the path ends in 42/products?page_size=100; addPathSegments splits the text on each
        // slash.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.LISTS_URL).newBuilder();
        urlBuilder.addQueryParameter("page_size", "100");

        urlBuilder.addPathSegments(listPk + "/products");

        HttpUrl url = urlBuilder.build();
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            // prefs here is the field that onCreateView sets before its first call to this method.
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        final OkHttpClient client = clientBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        // The callback receives this fragment so it can write hasNextPage, products and loading
        // back onto it.
        client.newCall(request).enqueue(new WishlistProductsCallback(this, page));


    }



    /**
     * Enabling the options menu is what routes menu and home clicks to onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();

        setHasOptionsMenu(true);
    }
    /**
     * Set together with applyButton by WishlistErrorSheetRunnable each time it builds an error
     * sheet.
     */
    TextView sheetListView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate our custom layout.

        final View layout = getActivity().getLayoutInflater().inflate(R.layout.activity_wishlist, null, false);
        // The host must be a ViewPager_Activity; its alert banner, badges and bottom navigation
        // are used throughout.
        activity = (ViewPager_Activity) getActivity();


        titleView = layout.findViewById(R.id.title);
        editButton =  layout.findViewById(R.id.edit);
          sharedWithView = layout.findViewById(R.id.sharedwith);

        ((androidx.appcompat.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        layoutManager = new ScrollingLinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false,1000);
        Bundle bundle = new Bundle();

        this.progressBar =  layout.findViewById(R.id.progressBar);
        getArguments().getString("Your_Permission");
        title = getArguments().getString("Title");

        // A Page argument of 0, or a missing one, makes the first request below use page 1, which
        // is the page that builds the adapter.
        page = getArguments().getInt("Page");
        listPk = getArguments().getString("Pk");

        // For example, Title "Groceries" and Size "5" give "Groceries (5)".
        titleView.setText(title+" ("+getArguments().getString("Size")+")");
        // A missing Share value or "0" shows no members, "1" uses the singular wording, and any
        // other value, such as "3", gives "Shared with (3) members.".
        if(getArguments().getString("Share")==null||getArguments().getString("Share").equals("0")) {
           sharedWithView.setText("No members.");
       }else{

            if (getArguments().getString("Share").equals("1")) {
                sharedWithView.setText("Shared with (" + getArguments().getString("Share") + ")" + " member.");
            }else{
                sharedWithView.setText("Shared with (" + getArguments().getString("Share") + ")" + " members.");
            }
        }
         recyclerView = layout.findViewById(R.id.recycler);
         this.cartFrame = layout.findViewById(R.id.img_cart);
        this.badgeView =   layout.findViewById(R.id.badges);
        this.prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The badge starts from the last stored cartcount, or "0" when none is stored, until a
        // basket reply updates it.
        badgeView.setText(prefs.getString("cartcount", "0"));


         menuButton = (AppCompatImageView)layout.findViewById(R.id.img_menu);
          sendButton = (MaterialButton) layout.findViewById(R.id.send);


        // The activity's bottom navigation fades out while this screen is open.
        this.fadeTo(ViewPager_Activity.bottomNavigation, View.GONE);

        // These are filled with empty lists up front so the swipe and send handlers never see null
        // before loadProducts replaces them again.
        productIds = new ArrayList<>();
        quantities = new ArrayList<>();
        imageUrls = new ArrayList<>();
        titles = new ArrayList<>();
        basketQuantities = new ArrayList<>();
        prices = new ArrayList<>();
        listQuantities = new ArrayList<>();
        favourites=new ArrayList<>();


        // 4 is ItemTouchHelper.LEFT, so only left swipes are enabled; the drag flags are 0.
        int swipeFlags = 4;
        SwipeItemCallback itemTouchCallBack1 = new SwipeItemCallback(0, swipeFlags, this);
       ItemTouchHelper itemTouchHelper1 = new ItemTouchHelper(itemTouchCallBack1);
        itemTouchHelper1.attachToRecyclerView(recyclerView);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // popBackStack only queues a pop, so the entry count stays fixed during the loop
                // and one pop is queued for each entry.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
                ProductGridFragment gridViewListFragment = new ProductGridFragment();
                FragmentTransaction transaction = activity
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(
                        R.id.frame_container, gridViewListFragment, "GridViewListView_Fragment");
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });
        this.cartFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                // A stored token of "0", or no token at all, is treated as signed out; signing in
                // starts Login_Activity and finishes this activity.
                if (prefs.getString("TOKEN", "0").equals("0")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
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
                ShoppingCartFragment shoppingCartFragment = new ShoppingCartFragment();
                FragmentTransaction transaction2 = activity
                        .getSupportFragmentManager().beginTransaction();
                transaction2.replace(
                        R.id.frame_container, shoppingCartFragment, "ShoppingCart_fragment");
                transaction2.addToBackStack(null);
                transaction2.commit();
            }

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact permission string "true" allows a send; any other value shows the
                // banner instead.
                if ("true".equals(getArguments().getString("Your_Permission"))) {

                    // productIds and quantities are rebuilt from the adapter's rows, keeping a
                    // product only when both isSelected and isAvailable are "true". For example,
                    // from three rows with one unavailable, two keys and quantities are kept.
                    if (adapter.products.size() > 0) {
                        productIds = new ArrayList<>();
                        quantities = new ArrayList<>();

                        for (int j = 0; j < adapter.products.size(); j++) {
                            if (adapter.products.get(j).getIsSelected().equals("true")) {
                                if (adapter.products.get(j).getIsAvailable().equals("true")) {
                                    productIds.add(adapter.products.get(j).getPk());
                                    quantities.add(adapter.products.get(j).getQty());
                                }
                            }
                        }
                    }
                    // When no product qualifies, no request is made and nothing is shown.
                    if (productIds.size() > 0) {
                        sendBasket();
                    }
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            activity.alertLayout.startAnimation(slide_up);
                            activity.alertSubText.setText("You dont have permission to do this action");
                            activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        activity.alertLayout.startAnimation(slide_down);
                                        activity.alertLayout.setVisibility(View.GONE);
                                    }

                                }
                            }, 2000L);

                        }
                    });
                }

            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing follows the same "true" permission rule; WishlistEditFragment receives
                // the list key as "PK".
                if("true".equals(getArguments().getString("Your_Permission"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PK", listPk);
                    Fragment shoppingListEditFragment = new WishlistEditFragment();
                    FragmentTransaction transaction = activity
                            .getSupportFragmentManager().beginTransaction();
                    transaction.replace(
                            R.id.frame_container, shoppingListEditFragment, "EditShoppingListFragment");
                    transaction.addToBackStack(null);
                    transaction.commit();

                    // commit only schedules the transaction, so the arguments are in place before
                    // the fragment is created.
                    shoppingListEditFragment.setArguments(bundle);
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            activity.alertLayout.startAnimation(slide_up);
                            activity.alertSubText.setText("You dont have permission to do this action");
                            activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        activity.alertLayout.startAnimation(slide_down);
                                        activity.alertLayout.setVisibility(View.GONE);
                                    }

                                }
                            }, 2000L);

                        }
                    });
                }
            }
        });
        backText = (TextView)layout.findViewById(R.id.backtext);
          backText.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  // One entry is popped per tap; with an empty back stack only a log line is
                  // written.
                  FragmentManager manager = getFragmentManager();
                  if (manager.getBackStackEntryCount() > 0) {
                      // here we simply pop the backstack
                      Log.i("ViewPager_Activity", "popping backstack");
                      manager.popBackStack();
                  } else {
                      Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                  }
              }
          });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // The variable named firstVisibleItem holds the total item count. For example,
                // with 100 items and the last visible row at 95, 100 <= 100 holds and the next
                // page is requested.
                int firstVisibleItem = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // load the next page once the scroll position comes within five items of the count
                if (!loading) {

                    if ((firstVisibleItem) <= (lastVisibleItem + 5)) {
                        if (!loading) {

                            if (hasNextPage) {
                                loadProducts(++page);

                            } else {
                                // With no next page, loading is set and stays true, so later
                                // scrolls skip this check altogether.
                                loading = true;
                            }
                        }
                    }
                }
            }

        });


        // This first request runs whatever the scroll state is; with the default Page of 0 it
        // becomes page 1.
        loadProducts(++page);





        return layout;
    }
    /**
     * Home pops one back-stack entry and reports the event handled. The sort action opens
     * SortOptionsFragment but returns false, as does every other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {

            FragmentManager manager = getFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                // here we simply pop the backstack
                Log.i("ViewPager_Activity", "popping backstack");
                manager.popBackStack();
            } else {
                Log.i("ViewPager_Activity", "nothing on backstack, calling super");

            }
            return true;

        }
        if (id == R.id.action_sort) {
            SortOptionsFragment sortFragment = new SortOptionsFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, sortFragment);
            transaction.addToBackStack(null);
            transaction.commit();


            return false;

        }


        return false;

    }
}
