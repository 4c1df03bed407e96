/*
 * Shows the saved recipes in a grid that loads 15 items per page as the user scrolls, with header
 * buttons for back, search and cart and a sort menu item. onCreateView wires the views and asks
 * for page 1, and the scroll listener asks for later pages. loadPage sends each request with the
 * stored token. RecipeListCallback and its runnables fill the grid, sharing loading, hasMore and
 * recipes with this fragment and the progress dialog through a static field. Barcode scan results
 * and camera permission answers also arrive here and open recipe detail, product detail or a
 * permission dialog.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cart.RecipeListAdapter;
import models.Recipe;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.HttpUrl;

import org.jsoup.Jsoup;
import com.google.android.gms.vision.barcode.Barcode;
import fragments.RecipeDetailFragment;

public class RecipeListFragment extends Fragment implements ScrollEdgeCheck {

    GridView recipeGrid;
    RecipeListAdapter adapter;
    /**
     * Set by RecipeListCallback and read by RecipeListUpdateListRunnable to build or extend the
     * adapter.
     */
    List<Recipe> recipes;
    TextView backText;
    LinearLayout emptyView;
    /**
     * Static so the callback and runnables can reach it. loadPage replaces it with a new helper on
     * every call, and only page 1's helper shows a dialog.
     */
    static ProgressDialogHelper progressHelper;
    Button exploreButton;
    FrameLayout cartButton;
    /**
     * Last page requested. It is reset to 0 in onCreateView and pre-incremented before each
     * loadPage, so the first request is for page 1.
     */
    int pageNumber=0;
    /**
     * Set when a request starts and cleared by UpdateListRunnable after a page is shown, or by
     * RecipeListCallback when a page fails to parse. The scroll listener asks for no page while
     * it is true.
     */
    boolean loading = false;
    /**
     * Public and static; filled in onCreateView from the "cartcount" preference, or "0" when that
     * key is unset.
     */
    public static TextView badgeCount;

    public RecipeListFragment() {
    }

    /**
     * Jsoup parses the title as HTML and text() keeps only the text, so tags are dropped and
     * entities decoded: "Chili &amp; Lime <b>Soup</b>" becomes "Chili & Lime Soup".
     */
    public static String cleanTitle(String title) {
        title = Jsoup.parse(title).text();
        return title;
    }
    /**
     * Writes one boolean to the "camera_pref" file; commit() writes synchronously on the calling
     * thread.
     */
    public static void savePreference(Context context,String key,Boolean pref) {
        SharedPreferences prefs = context.getSharedPreferences("camera_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, pref);
        editor.commit();
    }
    /**
     * ALLOW asks for the camera again with request code 100, which brings the answer back to
     * onRequestPermissionsResult; DONT ALLOW finishes the whole activity.
     */
    private void showCameraPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("App needs to access the Camera.");
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "DONT ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        100);
            }
        });
        alertDialog.show();
    }
    /**
     * Reaching the edge is handled as a press of the menu icon, which pops the back stack when it
     * has entries; the result is always true.
     */
    @Override
    public boolean isAtEdge() {
        menuIcon.performClick();
        return true;
    }

    /**
     * Cancelling and clearing the listener first stops an unfinished fade-out from hiding a view
     * that is now being shown. Showing sets VISIBLE at once and fades alpha to 1. Hiding fades
     * alpha to 0 and applies the given visibility only when that animation ends.
     */
    public static void fadeVisibility(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) { view.setVisibility(visibility); }
            }).alpha(0f).start();
        }
    }

    ImageView searchIcon;
    ViewPager_Activity activity;
    TextView titleText;
    private int scanRequestCode = 1;
    /**
     * Set by RecipeListCallback from the response's "next" field; once it is false the scroll
     * listener requests nothing more.
     */
    boolean hasMore = true;

    /**
     * Sets loading and sends one page request asynchronously, and the answer arrives in
     * RecipeListCallback. For page 2 the query gets page=2 and page_size=15 added to
     * savedRecipesUrl. Only page 1 shows a progress dialog, with an empty message.
     */
    public void loadPage(int page) throws IOException {
        progressHelper = new ProgressDialogHelper();
        loading = true;
        if(page == 1) {
            progressHelper.showProgressWithMessage(activity, "");
        }
        // HttpUrl.parse returns null for a URL it cannot parse, so savedRecipesUrl must be a full
        // http or https URL.
        HttpUrl.Builder httpBuider = HttpUrl.parse(ApiUrls.savedRecipesUrl).newBuilder();
        httpBuider.addQueryParameter("page", ""+page);
        httpBuider.addQueryParameter("page_size", "15");
        HttpUrl httpUrl = httpBuider.build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every request through this client gets the header "Authorization: Token <TOKEN>", using
        // "0" when no token is saved in prefs.
        builder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder =originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request req = requestBuilder.build();
            return chain.proceed(req);
        });
        OkHttpClient client = builder.build();
        // Connect, read and write timeouts are 30 s each; when one runs out the call ends in
        // RecipeListCallback.onFailure.
        client = builder.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();
        Request.Builder requestBuilder=new Request.Builder();
        requestBuilder.url(httpUrl);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Request request=requestBuilder.build();
        // enqueue returns at once, so loading stays true until the callback or one of its
        // runnables clears it.
        client.newCall(request).enqueue(new RecipeListCallback(this, page));
    }
    AppCompatImageView menuIcon;
    TextView sheetText, applyText;

    SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu(true) makes this fragment receive onOptionsItemSelected for the home
        // and sort items.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        final View rootView = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_viewmore_recipes, null, false);
        activity = (ViewPager_Activity) getActivity();
        titleText = (TextView) rootView.findViewById(R.id.title);
        titleText.setText("Saved recipes");
        // Reset so that each new view starts again from page 1.
        pageNumber = 0;
        // "MyPrefsFile" supplies the token read by the request interceptor and the cart count
        // shown on the badge.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        recipeGrid = (GridView) rootView.findViewById(R.id.gr_gridView);
        searchIcon = (ImageView) rootView.findViewById(R.id.img_icon);
        menuIcon = (AppCompatImageView) rootView.findViewById(R.id.img_menu);
        cartButton = (FrameLayout) rootView.findViewById(R.id.img_cart);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty);
        exploreButton = (Button) rootView.findViewById(R.id.explorerecipe);
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        badgeCount = (TextView) rootView.findViewById(R.id.badges);
        badgeCount.setText(prefs.getString("cartcount", "0"));
        // The menu icon and the back text both pop the back stack; when it is empty, nothing
        // happens beyond the log line.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        // Opens RecipesFragment in frame_container and adds the transaction to the back stack, so
        // back returns to this list.
        exploreButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View click) {
                RecipesFragment fragment = new RecipesFragment();
                FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
                transaction1.replace(R.id.frame_container, fragment, "Recipes_NewFragment");
                transaction1.addToBackStack(null);
                transaction1.commit();
            }
        });
        backText = (TextView) rootView.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        // Opens the search on ACTION_DOWN only, once per touch. Returning false lets the view
        // still handle the event.
        searchIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                RecipeSearchFragment fragment = new RecipeSearchFragment();
                FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
                transaction1.replace(R.id.frame_container, fragment, "SearchRecipesFragment");
                transaction1.addToBackStack(null);
                transaction1.commit();
                return false;
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A token of "0", the default for a missing key, counts as signed out, and the
                // dialog's SIGN IN button opens Login_Activity and finishes this activity.
                // Otherwise the cart opens through the activity's support fragment manager.
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String status = prefs.getString("TOKEN", "0");
                if (status.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);

                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent i = new Intent(activity, Login_Activity.class);
                            activity.startActivity(i);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                else {
                    ShoppingCartFragment fragment = new ShoppingCartFragment();
                    FragmentTransaction transaction1 = activity.getSupportFragmentManager().beginTransaction();
                    transaction1.replace(R.id.frame_container, fragment, "ShoppingCart_fragment");
                    transaction1.addToBackStack(null);
                    transaction1.commit();
                }
            }
        });

        recipeGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //this method is needed even though you don't need to code anything inside
            }

            // The first test holds once the end of the list is visible. So a scroll callback there
            // asks for the next page once 15 items (one full page) are loaded, no request is in
            // flight and more pages remain.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if((firstVisibleItem+visibleItemCount >= totalItemCount) && (totalItemCount>=15)){
                    if (loading) {
                    } else if (!hasMore) {
                    }
                    else{
                        try {
                            // Pre-increment: after page 1 has loaded, pageNumber becomes 2 before
                            // the call, so each request takes the next number.
                            loadPage(++pageNumber);
                        } catch (IOException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                    }
                }
            }
        });
        // The first load runs only when no request is in flight; otherwise the view is returned
        // without starting a new request.
        if (!loading)
        try {
            loadPage(++pageNumber);
        } catch (IOException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }
        return rootView;
    }

    /**
     * Whether the fragment is being hidden or shown, the shared bottom navigation fades in and its
     * item at index 2 is checked.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        fadeVisibility(ViewPager_Activity.bottomNavigation,
                View.VISIBLE);
        ViewPager_Activity.bottomNavigation.getMenu().getItem(2).setChecked(true);
    }
    /**
     * Home pops the back stack and returns true. Sort opens SortOptionsFragment, then falls
     * through to default, so that case returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
                return true;
            case R.id.action_sort:
                Bundle bundle = new Bundle();
                SortOptionsFragment fragment = new SortOptionsFragment();
                FragmentTransaction transaction1 = this.getFragmentManager().beginTransaction();
                transaction1.replace(R.id.frame_container, fragment);
                transaction1.addToBackStack(null);
                transaction1.commit();
            default: break;
        }

        return false;
    }
    /**
     * Only request code 1 is handled. SUCCESS with data opens a screen, SUCCESS without data shows
     * a toast, and any other result is logged with its status name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == scanRequestCode) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    // A scan containing "recipes/" opens recipe detail. Any other scanned text is
                    // passed as a product title.
                    if (barcode.displayValue.contains("recipes/")) {
                        Bundle bundle = new Bundle();
                        // 8 is the length of "recipes/". For "shop/recipes/42/" the text after it
                        // is "42/". pk then drops the trailing slash and gives "42".
                        String recipeTitle = barcode.displayValue.substring(barcode.displayValue.indexOf("recipes/") + 8).trim();
                        String pk = recipeTitle;
                        if (pk.endsWith("/"))
                            pk = pk.substring(0, pk.length() - 1);
                        bundle.putString("Pk", pk);
                        RecipeDetailFragment fragment = new RecipeDetailFragment();
                        FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
                        fragment.setArguments(bundle);
                        transaction1.replace(R.id.frame_container, fragment, "RecipeSingleFragment");
                        transaction1.addToBackStack(null);
                        transaction1.commit();
                    }
                    else{
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", barcode.displayValue);
                        bundle.putString("Url", "");
                        ProductDetailFragment fragment = new ProductDetailFragment();
                        FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
                        fragment.setArguments(bundle);
                        transaction1.replace(R.id.frame_container, fragment, "DepartmentProductDetailed_Fragment");
                        transaction1.addToBackStack(null);
                        transaction1.commit();
                    }
                } else {
                    Toast.makeText(activity, R.string.no_barcode_captured, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e("", String.format(getString(R.string.barcode_error_format), CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Code 100 matches the request made from showCameraPermissionDialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case 100:
                int i = 0;
                for (String permission : permissions) {
                    // grantResults is read at the same index i as each permission in the loop.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        if (showRationale) {
                            showCameraPermissionDialog();
                        } else if (!showRationale) {
                            // user denied and chose never ask again; remember it
                            savePreference(activity, "ALLOWED", true);
                        }
                    }
                    i++;
                }
        }
    }

}
