/*
 * Shows recipes in a grid, loading them 15 per page from the recipes API and fetching the next
 * page when the grid is scrolled to its end. loadRecipes sets loading and enqueues an OkHttp call.
 * Its RecipesCallback writes recipes and hasMore back into this fragment and posts
 * RecipesUpdateRunnable to fill the grid. The fragment also handles the sort and home menu items,
 * back and menu buttons that pop the back stack, a cart button that asks for sign-in when no token
 * is stored, and a search icon. It also handles camera permission prompts and barcode scan results
 * that open a recipe or product detail.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.Manifest;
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cart.RecipeListAdapter6;
import fragments.RecipeDetailFragment;
import com.google.android.gms.vision.barcode.Barcode;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.gms.common.api.CommonStatusCodes;

import models.Recipe;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.HttpUrl;

import org.jsoup.Jsoup;

public class ViewMoreRecipesFragment extends Fragment implements ScrollEdgeCheck {

    /**
     * Set in onCreateView; the helper runnables reach it through RecipesCallback to load
     * animations, build dialogs and post work to the UI thread.
     */
    ViewPager_Activity activity;
    ImageView iconImage;
    /**
     * sheetList and applyText are assigned by ErrorSheetRunnable from each bottom sheet it shows.
     */
    TextView titleText, backText, sheetList, applyText;
    AppCompatImageView menuButton;
    GridView recipeGrid;
    SharedPreferences prefs;
    /**
     * Holds only the latest page, because RecipesCallback replaces this list on each reply.
     */
    List<Recipe> recipes;
    /**
     * Created by RecipesUpdateRunnable for page 1 and appended to for later pages.
     */
    RecipeListAdapter6 adapter;
    FrameLayout cartButton;
    /**
     * hasMore starts true so the first scroll to the end may fetch. loadRecipes sets loading, and
     * RecipesUpdateRunnable clears it after the page is shown, or RecipesCallback when a page
     * fails to parse.
     */
    boolean hasMore = true, loading = false;
    /**
     * Static, so it refers to the badge of the most recently created view of this fragment.
     */
    public static TextView cartBadge;
    /**
     * Request code that onActivityResult compares against to recognise scan results.
     */
    private int scanRequestCode = 1;
    /**
     * Last page requested. It is reset to 0 in onCreateView and incremented before each
     * loadRecipes call, so the first request asks for page 1.
     */
    int page = 0;

    public ViewMoreRecipesFragment() {
    }

    /**
     * Parses the title as HTML with Jsoup and keeps only its text, so "Mac &amp; Cheese" becomes
     * "Mac & Cheese".
     */
    public static String decodeTitle(String title){
            return Jsoup.parse(title).text();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the activity to rebuild its options menu; setHasOptionsMenu lets this fragment's
        // onOptionsItemSelected receive item clicks.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Sort adds SortOptionsFragment on top with add rather than replace, so this fragment
        // stays beneath it, and then falls through to return false. Only home returns true, after
        // popping the back stack when it has an entry.
        switch (item.getItemId()) {
            case R.id.action_sort:

                SortOptionsFragment sb = new SortOptionsFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.frame_container, sb);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;

            case android.R.id.home:

                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
                return true;
        }
        return false;
    }
    @Override
    public boolean isAtEdge() {
        menuButton.performClick();
        return true;
    }
    /**
     * Stores the boolean under key in the private "camera_pref" preferences; commit writes
     * synchronously.
     */
    public static void saveCameraPref(Context context, String key, Boolean allowed) {
        SharedPreferences prefs = context.getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, allowed);
        editor.commit();
    }
    private void showCameraDialog() {

        // Shown again after a camera denial. DONT ALLOW finishes the whole activity, and ALLOW
        // requests the camera again with code 100, which onRequestPermissionsResult handles.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("App needs to access the Camera.");

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "DONT ALLOW",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();

                    }
                });


        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ALLOW",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestPermissions(
                                new String[]{Manifest.permission.CAMERA}, 100);
                    }
                });
        alertDialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 100, the camera request, is handled. For each denied permission, the dialog is
        // shown again while the system still allows a rationale; otherwise the "ALLOWED" pref is
        // saved as true.
        switch (requestCode) {
            case 100:
                boolean showRationale;
                for (int i = 0; i < permissions.length; i++) {
                    String perm = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);

                        if (showRationale) {
                            showCameraDialog();
                        } else if (!showRationale) {

                            saveCameraPref(activity,"ALLOWED",true);

                        }
                    }
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for scanRequestCode are handled here. A success with data reads the Barcode
        // extra, a success without data shows a toast, and any other result code is only logged
        // with its status name.
        if (requestCode == scanRequestCode) {

            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {

                    final Barcode barcode = data.getParcelableExtra("Barcode");

                    // Text containing "recipes/" opens the recipe detail. Any other text is passed
                    // as Title to the product detail, with an empty Url.
                    if (barcode.displayValue.contains("recipes/")){
                        // Example: text ending "recipes/42/" gives "42/" after the +8 (the length
                        // of "recipes/"). Dropping the trailing slash gives Pk "42".
                        Bundle bd = new Bundle();

                        // recipe id follows "recipes/", without a trailing slash
                        String pk = barcode.displayValue.substring(barcode.displayValue.indexOf("recipes/") + 8).trim();
                        // Only one trailing slash is removed; text without one is kept as it is.
                        if (pk.endsWith("/"))
                            pk = pk.substring(0, pk.length() - 1);
                        bd.putString("Pk", pk);

                        // Replaces this fragment with the detail view and adds the change to the
                        // back stack, so back returns to the grid.
                        RecipeDetailFragment fragobj = new RecipeDetailFragment();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        fragobj.setArguments(bd);
                        ft.replace(R.id.frame_container, fragobj, "RecipeSingleFragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                    else {
                        Bundle bd = new Bundle();

                        bd.putString("Title", barcode.displayValue);
                        bd.putString("Url", "");

                        ProductDetailFragment fragobj = new ProductDetailFragment();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        fragobj.setArguments(bd);
                        ft.replace(R.id.frame_container, fragobj, "DepartmentProductDetailed_Fragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    }} else
                    Toast.makeText(activity, R.string.no_barcode_captured, Toast.LENGTH_SHORT).show();
            } else {
                Log.e("", String.format(getString(R.string.barcode_error_format),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so no layout params from a container are applied to the
        // root view.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_viewmore_recipes, null, false);

        activity = (ViewPager_Activity) getActivity();
        titleText = (TextView) rootView.findViewById(R.id.title);
        // The fragment must be created with arguments, because getArguments() is read here without
        // a null check.
        titleText.setText(getArguments().getString("Title"));
        // Reset so the initial load below asks for page 1 again whenever the view is recreated.
        page = 0;
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        recipeGrid = (GridView) rootView.findViewById(R.id.gr_gridView);
        iconImage = (ImageView) rootView.findViewById(R.id.img_icon);
        menuButton = (AppCompatImageView) rootView.findViewById(R.id.img_menu);
        cartButton = (FrameLayout) rootView.findViewById(R.id.img_cart);


        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        cartBadge = rootView.findViewById(R.id.badges);
        // Shows the stored "cartcount", or "0" when none is stored.
        cartBadge.setText(prefs.getString("cartcount","0"));
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                // A TOKEN of "0" is the default when none is stored and is treated as signed out.
                // The dialog's SIGN IN starts Login_Activity and finishes this activity; with a
                // token, the cart fragment replaces this one on the back stack.
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent myIntent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(myIntent);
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

                    ShoppingCartFragment fragment = new ShoppingCartFragment();
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_container, fragment, "ShoppingCart_fragment");
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            }
        });

        // The menu button and the back text both pop the back stack, and only log when it is
        // empty.
        menuButton.setOnClickListener(new View.OnClickListener() {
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

        // Opens recipe search from the touch listener; returning false leaves the touch event
        // unconsumed.
        iconImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                RecipeSearchFragment fr = new RecipeSearchFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fr, "SearchRecipesFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return false;
            }
        });

        recipeGrid.setOnScrollListener(new AbsListView.OnScrollListener()  {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // next page once the end of the grid is reached
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (totalItemCount >= 15 && !loading && hasMore) {
                        try {
                            loadRecipes(++page);
                        } catch (IOException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                    }
                }}
        });

        // Initial load when the view is created, taking page from 0 to 1.
        if (!loading) {
            try {
                loadRecipes(++page);
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        }
        return rootView;
    }

    public void loadRecipes(int page) throws IOException {

        // Set first, so scroll callbacks that arrive while the request is pending skip loading.
        loading = true;

        // For example, page 2 adds the query parameters page=2 and page_size=15. The size matches
        // the 15-item threshold in the scroll listener.
        HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.RECIPES).newBuilder();
        urlBuilder.addQueryParameter("page", page + "");
        urlBuilder.addQueryParameter("page_size", "15");
        HttpUrl url = urlBuilder.build();

        // A new client is built for each call. Its interceptor adds "Authorization: Token <TOKEN>"
        // to each request, reading prefs at send time and using "0" when no token is stored.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request request1 = chain.request();
            Request.Builder builder1 = request1.newBuilder();
            builder1.method(request1.method(), request1.body());
            builder1.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            return chain.proceed(builder1.build());
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        Request.Builder builderq = new Request.Builder();
        builderq.url(url);
        builderq.header("Accept", "application/json");
        builderq.header("Content-Type", "application/json");
        Request request = builderq.build();

        Call response = client.newCall(request);
        // enqueue returns at once and the reply arrives on an OkHttp thread. The callback gets
        // this page number so that page 1 builds a new adapter.
        response.enqueue(new RecipesCallback(this, page)); // passing page value to callback
    }
}
