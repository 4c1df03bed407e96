/*
 * Shows a paged grid of recipes, with navigation to search, cart, sort and barcode results.
 * onCreateView wires the header buttons and requests page 1; loadPage sends one OkHttp request per
 * page to MoreRecipesCallback, which fills recipes and hasMore, and UpdateListRunnable then shows
 * them on the UI thread and clears loading. The scroll listener asks for the next page only when
 * the grid is scrolled to its end, at least 15 items are shown, no request is pending and the last
 * reply had a next page. Barcode scan results and camera permission answers are also handled here.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cart.RecipeListAdapter;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.gms.common.api.CommonStatusCodes;

import models.Recipe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.jsoup.Jsoup;
import com.google.android.gms.vision.barcode.Barcode;
import fragments.RecipeDetailFragment;

public class MoreRecipesFragment  extends Fragment implements ScrollEdgeCheck {
    GridView recipeGrid;
    RecipeListAdapter adapter;
    /**
     * Holds only the most recently parsed page, replaced by MoreRecipesCallback each time; the
     * adapter keeps the items gathered so far.
     */
    List<Recipe> recipes;
    TextView backText;
    AppCompatImageView menuButton;
    ImageView searchButton;
    FrameLayout cartButton;
    /**
     * Static, so the badge view can be reached without a fragment instance; it is replaced each
     * time a view is created.
     */
    public static TextView cartBadge;
    TextView titleText;
    /**
     * The host activity, captured in onCreateView; the callbacks post their UI work to it.
     */
    ViewPager_Activity activity;
    SharedPreferences prefs;
    TextView applyButton,sheetText;
    /**
     * Set from the last reply's "next" field; when false the scroll listener stops requesting
     * pages.
     */
    boolean hasMore=true;
    /**
     * Request code that onActivityResult matches to recognise a barcode scan result.
     */
    private int barcodeRequestCode = 1;
    /**
     * Made visible by UpdateListRunnable when page 1 comes back empty.
     */
    LinearLayout emptyView;
    /**
     * Number of the last page requested; it is pre-incremented before each loadPage call, so the
     * first request is page 1.
     */
    int currentPage=0;
    /**
     * True from loadPage until UpdateListRunnable or a parse error clears it; the scroll listener
     * and the initial load start no new request while it is set, so recipes is not overwritten
     * before it is shown.
     */
    boolean loading=false;
    List<Double> doubleList = new ArrayList<>() ;
    List<Double> doubleList1 = new ArrayList<>();
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_viewmore_recipes, null, false);
        // The host must be a ViewPager_Activity, or this cast throws ClassCastException.
        activity = (ViewPager_Activity) getActivity();

        titleText=(TextView)v.findViewById(R.id.title);
        // Arguments must be set with a "Title" string; without any arguments getArguments()
        // returns null and this line throws.
        titleText.setText(getArguments().getString("Title"));
        // Reset on every view creation, so coming back from the back stack reloads from page 1 and
        // builds a fresh adapter.
        currentPage=0;
        prefs=activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        recipeGrid=(GridView)v.findViewById(R.id.gr_gridView);
        searchButton=(ImageView) v.findViewById(R.id.img_icon);
        menuButton = (AppCompatImageView) v.findViewById(R.id.img_menu);
        cartButton = (FrameLayout) v.findViewById(R.id.img_cart);
        emptyView = (LinearLayout)v.findViewById(R.id.empty);
        // Shows the bottom navigation and checks its third item, as onHiddenChanged also does.
        setVisibilityAnimated(ViewPager_Activity.bottomNavigation,View.VISIBLE);
        ViewPager_Activity.bottomNavigation.getMenu().getItem(2).setChecked(true);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        cartBadge = (TextView) v.findViewById(R.id.badges);
        // The badge starts from the cached "cartcount" preference, or "0" when none is stored.
        cartBadge.setText(prefs.getString("cartcount", "0"));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the previous screen if there is one; with an empty back stack only a log
                // line is written.
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });

        backText=(TextView)v.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same back handling as the menu button.
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });

        searchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Runs on touch events rather than clicks: it opens the recipe search screen on
                // the back stack and returns false, so the touch is not consumed.
                RecipeSearchFragment fragInfo=new RecipeSearchFragment();
                FragmentTransaction xfragmentTransaction = getFragmentManager().beginTransaction();
                xfragmentTransaction.replace(R.id.frame_container,fragInfo,"SearchRecipesFragment");
                xfragmentTransaction.addToBackStack(null);
                xfragmentTransaction.commit();
                return false;
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefs are read again, so a sign-in or sign-out made after the view was created
                // is seen.
                prefs=activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                // A stored TOKEN of "0", or no TOKEN at all, means signed out: the user is asked
                // to sign in before the cart opens.
                if(prefs.getString("TOKEN","0").equals("0")){
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(
                            activity);
                    builder2.setTitle("Sign in required");
                    builder2.setMessage("Please sign in to view the products");
                    builder2.setPositiveButton("SIGN IN",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    // Signing in starts the login screen and finishes this
                                    // activity.
                                    Intent i = new Intent(activity,
                                            Login_Activity.class);
                                    activity.startActivity(i);
                                    activity.finish();
                                }
                            });
                    builder2.setNegativeButton("CANCEL",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder2.show();

                }
                else{
                    // When signed in, the cart screen replaces this one and goes on the back
                    // stack, so back returns here.
                    Fragment fragInfo=new ShoppingCartFragment();
                    FragmentTransaction xfragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    xfragmentTransaction.replace(R.id.frame_container,fragInfo,"ShoppingCart_fragment");
                    xfragmentTransaction.addToBackStack(null);
                    xfragmentTransaction.commit();
                }
            }
        });
        recipeGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Ignores callbacks until the visible range reaches the end of the items.
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    return;
                }
                else if(totalItemCount<15){
                    return;
                }
                // For example, 15 items with items 10 to 14 visible give 10 + 5 = 15, which is not
                // below 15, so page 2 loads if no request is pending and hasMore is true.
                if (loading||!hasMore) {
                    //end of list
                    return;
                }
                else {
                    try {
                        // currentPage advances before the request is sent and stays advanced
                        // whatever the reply.
                        loadPage(++currentPage);
                    }catch (IOException e){
                        Log.e("","error in getting response get request with query string okhttp");
                    }

                }
            }
        });
        // Loads page 1 (currentPage goes from 0 to 1) unless a request is already pending.
        if (!loading) {

            try {
                loadPage(++currentPage);
            }catch (IOException e){
                Log.e("","error in getting response get request with query string okhttp");
            }

        }

        return v;
    }
    public static void setVisibilityAnimated(final View view, final int visibility) {
        // Cancels any running fade and clears its listener before the new fade starts.
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            // Showing sets VISIBLE at once and fades alpha to 1; hiding fades alpha to 0 first and
            // applies the requested visibility only when that fade ends.
            view.animate().alpha(1.0F).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0.0F).start();
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs both when the fragment is hidden and when it is shown; either way it re-shows the
        // bottom navigation and checks its third item.
        super.onHiddenChanged(hidden);
        setVisibilityAnimated(ViewPager_Activity.bottomNavigation,View.VISIBLE);
        ViewPager_Activity.bottomNavigation.getMenu().getItem(2).setChecked(true);
    }
    /**
     * Marks a request as pending and asks the recipe list endpoint for the given page of 15 items;
     * MoreRecipesCallback handles the reply off the UI thread and is told the page number.
     */
    public void loadPage(int page) throws IOException {
        loading = true;

        HttpUrl.Builder queryUrl = HttpUrl.parse(ApiUrls.RECIPE_LIST)
                .newBuilder();
        // For page 2 the query gains page=2 and page_size=15.
        queryUrl.addQueryParameter("page", ""+page);
        queryUrl.addQueryParameter("page_size", "15");

        HttpUrl url = queryUrl
                .build();
        // A new client is built for every page, each with the token interceptor and 30-second
        // connect, read and write timeouts.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Adds the saved token to every request when the user is signed in
        clientBuilder.addInterceptor(chain -> {
                    Request original=chain.request();
                    Request.Builder requestBuilder=original.newBuilder();
                    requestBuilder.method(original.method(),original.body());
                    // Method and body are copied from the original request; the token goes out as
                    // "Token <value>" only when TOKEN is stored and is not "0".
                    if(!prefs.getString("TOKEN","0").equals("0")) {
                        requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                    }
                    Request request=requestBuilder.build();
                    return chain.proceed(request);
                });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        final OkHttpClient client = clientBuilder.build();

        // Accept and Content-Type ask for JSON; this GET request carries no body.
        final Request.Builder request = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json");

        // enqueue returns at once; the callback runs later on an OkHttp worker thread.
        client.newCall(request.build()).enqueue(new MoreRecipesCallback(this, page));

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan containing "recipes/" opens that recipe's detail screen. Any other scan opens a
        // product screen titled with the scanned text and an empty "Url".
        if (requestCode == barcodeRequestCode) {
            if (resultCode ==
                    CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // A result that carries data is expected to hold a Barcode parcelable under
                    // "Barcode".
                    Barcode barcode= data.getParcelableExtra("Barcode");
                    if(barcode.displayValue.contains("recipes/")){

                        Bundle bundle = new Bundle();
                        // Takes the text after "recipes/" and drops a trailing slash. For
                        // example, ".../recipes/42/" gives "42".
                        String pk=barcode.displayValue.substring(barcode.displayValue.indexOf("recipes/") + 8).trim();
                        String dummy=pk.endsWith("/") ? pk.substring(0,pk.length()-1) : pk;
                        bundle.putString("Pk", dummy);

                        Fragment fragInfo=new RecipeDetailFragment();
                        FragmentTransaction xfragmentTransaction = getFragmentManager().beginTransaction();
                        fragInfo.setArguments(bundle);
                        xfragmentTransaction.replace(R.id.frame_container,fragInfo,"RecipeSingleFragment");
                        xfragmentTransaction.addToBackStack(null);
                        xfragmentTransaction.commit();

                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", barcode.displayValue);
                        bundle.putString("Url", "");

                        Fragment fragInfo = new ProductDetailFragment();
                        FragmentTransaction xfragmentTransaction = getFragmentManager().beginTransaction();
                        fragInfo.setArguments(bundle);
                        xfragmentTransaction.replace(R.id.frame_container, fragInfo, "DepartmentProductDetailed_Fragment");
                        xfragmentTransaction.addToBackStack(null);
                        xfragmentTransaction.commit();
                    }
                } else {
                    // A success result with no Intent means no barcode was captured.
                    Toast.makeText(activity, R.string.no_barcode_captured, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other result code is only logged, using the status code's name.
                Log.e("", String.format(getString(R.string.barcode_error_format),CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();
        // Opts in to options menu callbacks, so onOptionsItemSelected receives the home and sort
        // items.
        setHasOptionsMenu(true);
    }
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Home pops the back stack the same way the header back buttons do and reports the
                // item as handled.
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }

                return true;

            case R.id.action_sort:
                // Sort opens SortOptionsFragment on the back stack without arguments; control then
                // leaves the switch and false is returned.
                Bundle bundle = new Bundle();
                Fragment fragInfo1=new SortOptionsFragment();
                FragmentTransaction xfragmentTransaction = getFragmentManager().beginTransaction();
                xfragmentTransaction.replace(R.id.frame_container, fragInfo1);
                xfragmentTransaction.addToBackStack(null);
                xfragmentTransaction.commit();

        }
        return false;
    }
    @Override
    public boolean isAtEdge() {
        // Treats reaching the edge as a back action by clicking the menu button, which pops the
        // back stack, and always reports true.
        menuButton.performClick();
        return true;
    }

    public static String sanitizeTitle(String title) {
        // Parses the title as HTML and keeps only its text, so tags are dropped and entities
        // decoded; for example "Mac &amp; <b>Cheese</b>" becomes "Mac & Cheese".
        return Jsoup.parse(title).text();
    }
    public static void saveBooleanPref(Context context, String key, Boolean value) {
        // Writes to the "camera_pref" file, kept apart from "MyPrefsFile"; commit() writes
        // synchronously.
        SharedPreferences sp = context.getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 100, the code that showCameraDialog uses when it asks for the
        // camera again.
        switch (requestCode) {
            case 100: {
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    // Granted entries need nothing; for each denied one, a permission that still
                    // allows a rationale gets the explanation dialog, and any other denied one
                    // stores ALLOWED as true in camera_pref.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        if (showRationale) {
                            showCameraDialog();
                        } else if (!showRationale) {
                            saveBooleanPref(activity, "ALLOWED", true);
                        }
                    }
                }
            }
        }
    }
    private void showCameraDialog(){
        // DONT ALLOW closes the whole activity, while ALLOW asks for the camera again with code
        // 100, which brings the answer back to onRequestPermissionsResult.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .create();
        dialog.setTitle("Alert");
        dialog.setMessage("App needs to access the Camera.");

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "DONT ALLOW",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "ALLOW",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestPermissions(new String[]{Manifest.permission.CAMERA}
                                    ,100);
                    }
                });
        dialog.show();
    }
}
