/*
 * Shows the recipes of one cuisine in a paged grid and handles this screen's navigation.
 * onCreateView reads the title, the starting page and the cuisine id from the arguments and
 * preferences, then loadRecipes fetches 15 recipes per page with OkHttp. RecipeResponseCallback
 * fills recipes and UpdateRecipeListRunnable updates recipeAdapter. The shared loading flag keeps
 * one request in flight: loadRecipes sets it, the callbacks clear it, and the scroll listener asks
 * for another page only while it is false. The fragment also routes barcode-scan results to recipe
 * or product detail screens, asks again for the camera permission, and opens the sort and search
 * screens.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.cart.RecipeListAdapter3;
import fragments.RecipeDetailFragment;
import models.Recipe;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jsoup.Jsoup;

public class ViewMoreRecipesFragment2 extends Fragment implements ScrollEdgeCheck {
    /**
     * Holds only the latest page from the server and is replaced on each successful response;
     * RecipeListAdapter3 receives it through its constructor or through addRecipes.
     */
    List<Recipe> recipes;
    GridView  gridView;
    TextView titleView,backText,applyButton,sheetText;
    ImageView searchIcon;
    ListView listView;
    /**
     * Static, and recreated on each loadRecipes call; the callbacks reach the progress dialog
     * through it to dismiss it for page 1.
     */
    static  ProgressDialogHelper loadingHelper;
    ViewPager_Activity activity;
    RecipeListAdapter3 recipeAdapter;
    Toolbar toolbar;
    public static TextView badgeView;
    String title;
    boolean hasMore = true;//for grid view pagination
    /**
     * Request code that onActivityResult matches for barcode scan results.
     */
    private int scanRequestCode=1;
    SharedPreferences prefs;
    AppCompatImageView menuButton;
    /**
     * The last page requested. It starts from the Page argument and is increased before each load,
     * so an argument of 0 makes the first request page 1.
     */
    int pageNumber = 0;
    /**
     * True while a page request is in flight; the scroll listener and the initial load both read
     * it.
     */
    boolean loading = false;
    /**
     * Cuisine id sent as the cuisine query parameter, read from the preference key recipeid3 with
     * a default of "0".
     */
    String cuisine = "";

    @Override
    public boolean isAtEdge() {
        // Treats reaching the edge as a press of the menu button, which pops the back stack when
        // it has entries, and always reports true.
        menuButton.performClick();
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the activity to rebuild its options menu and declares that this fragment adds
        // items, so onOptionsItemSelected receives sort and home.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }
    public ViewMoreRecipesFragment2() {
    }
    public static  void setViewVisible(final  View view, final  int visibility) {
        // Cancelling the animation and clearing the listener first stops an earlier fade-out's end
        // listener from hiding the view after this call has made it visible.
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1.0f).start();
            // A fade-in shows the view at once and lets alpha rise to 1.
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A fade-out keeps the view shown until alpha reaches 0, then applies the
                    // requested visibility, for example GONE.
                    view.setVisibility(visibility);
                }
            }).alpha(0.0f).start();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the fragment manager attaches the returned
        // view.
        View view =getActivity().getLayoutInflater().inflate(R.layout.fragment_viewmore_recipes,null,false);
        activity = (ViewPager_Activity) getActivity();
        listView = (ListView) view.findViewById(R.id.lv_listm);
        searchIcon=view.findViewById(R.id.img_icon);
        titleView=view.findViewById(R.id.title);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // getArguments must not be null; a missing Page key reads as 0.
        title=getArguments().getString("Title");
        pageNumber = getArguments().getInt("Page");
        titleView.setText(title);
        gridView = (GridView) view.findViewById(R.id.gr_gridView);
        badgeView =view.findViewById(R.id.badges);
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        cuisine=prefs.getString("recipeid3","0");
        // The cart badge shows the count saved under cartcount, or 0 if none is saved.
        badgeView.setText(prefs.getString("cartcount","0"));
        menuButton=(AppCompatImageView)view.findViewById(R.id.img_menu);
        //show bottom navigation
        setViewVisible(ViewPager_Activity.bottomNavigation, View.VISIBLE);
        // Item index 2 of the bottom navigation is marked as the current section, both here and in
        // onHiddenChanged.
        ViewPager_Activity.bottomNavigation.getMenu().getItem(2).setChecked(true);
        // The menu button and the back text both pop one back-stack entry; with an empty stack
        // they only log.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        backText = (TextView) view.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        // Opens the search screen on the back stack so that back returns here; returning false
        // leaves the touch unconsumed.
        searchIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Fragment fragment = new RecipeSearchFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container,fragment,"SearchRecipesFragment");
                ft.addToBackStack(null);
                ft.commit();
                return false;
            }
        });
        //pagination on scroll
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only load the next page once at least one full page (15 items, the page_size) is
                // in the grid, the end of the grid is visible and no request is in flight. loading
                // is set in loadRecipes and cleared after an update or a page that fails to parse.
                boolean loadMore = (firstVisibleItem +visibleItemCount >= totalItemCount);

                if(loadMore && totalItemCount >= 15 && !loading && hasMore) {
                    try {
                        pageNumber ++;
                        loadRecipes(pageNumber);
                    } catch ( IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
        // Starts the first load when the view is built; on a fresh fragment loading is false, so
        // page pageNumber + 1 is fetched.
        if(!loading){
            try {
                pageNumber ++;
                loadRecipes(pageNumber);
            } catch ( IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        return view;
    }
    public void loadRecipes(int page) throws IOException {
        // Each call makes a new helper and replaces the static one that the callbacks use to
        // dismiss the dialog.
        loadingHelper=new ProgressDialogHelper();
        // Set before the request is enqueued, so the scroll listener cannot start a second request
        // while this one is pending.
        loading = true;
        // Only the first page shows a blocking progress dialog; later pages load behind the grid.
        if (page == 1) {
            loadingHelper.showProgressWithMessage(activity, "");
        }
        // Adds the page, page_size 15 and cuisine query parameters to recipesUrl, for example
        // page=2&page_size=15&cuisine=0.
        HttpUrl.Builder builder = HttpUrl.get(ApiUrls.recipesUrl).newBuilder();
        builder.addQueryParameter("page", ""+page);
        builder.addQueryParameter("page_size", "15");
        builder.addQueryParameter("cuisine", cuisine);
        HttpUrl url = builder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The interceptor rebuilds each request with the same method and body and passes it on
        // down the chain.
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder builders = original.newBuilder();
            builders.method(original.method(),original.body());
            Request request = builders.build();
            return chain.proceed(request);
        });
            // Connect, read and write each time out after 30 seconds; a timeout arrives as an
            // IOException in RecipeResponseCallback.onFailure.
            clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();
        Request.Builder rBuilder = new Request.Builder();
        rBuilder.url(url);
        rBuilder.header("Accept", "application/json");
        rBuilder.header("Content-Type", "application/json");
        Call call = client.newCall(rBuilder.build());
        // enqueue runs asynchronously and calls back on an OkHttp worker thread, so this method
        // returns before any data arrives.
        call.enqueue(new RecipeResponseCallback(this, page));
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        /**
         * if bottom navigation menu item is not visible show it and make menu item active
         * **/
        setViewVisible(ViewPager_Activity.bottomNavigation,View.VISIBLE);
        ViewPager_Activity.bottomNavigation.getMenu().getItem(2).setChecked(true);

    }
    /**
     * Writes one boolean to the camera_pref file; commit writes synchronously and its result is
     * ignored.
     */
    public static void saveBoolean(Context context, String key, Boolean value) {    // Save Boolean Preference
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * Explains why the camera is needed. DONT ALLOW closes the activity, and ALLOW requests CAMERA
     * again with code 100, which onRequestPermissionsResult handles.
     */
    private  void showCameraPermissionDialog(){
        final AlertDialog alertDialog=new AlertDialog.Builder(activity).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("App needs to access the Camera.");
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "DONT ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestPermissions(new String[]{Manifest.permission.CAMERA},100);
            }
        });
        alertDialog.show();
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only code 100, the camera request, is handled; permissions and grantResults are read
        // with the same index.
        if (requestCode == 100) {
            int permit = permissions.length;
            for (int i = 0; i < permit; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // While the system still allows a rationale, the dialog is shown again. When
                    // it does not, for example after the user chose not to be asked again, ALLOWED
                    // is saved as true in camera_pref.
                    boolean temp = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    if (temp) {
                        showCameraPermissionDialog();
                    }
                     else if (!temp) {
                        saveBoolean(activity, "ALLOWED",true);
                    }
                }
            }

        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for scanRequestCode with a SUCCESS code are used; any other result code is
        // logged with its formatted status string.
        if (requestCode == scanRequestCode) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                // A null intent means no barcode was returned, and a toast says so.
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    // A scan whose text contains recipes/ opens the recipe detail; any other text
                    // is treated as a product.
                    if(barcode.displayValue.contains("recipes/")){
                        Bundle bundle = new Bundle();
                        // Takes the text after "recipes/" (8 characters). A trailing slash is
                        // then dropped; for example "…recipes/42/" gives "42/" and then "42".
                        String url=barcode.displayValue.substring(barcode.displayValue.indexOf("recipes/") +8).trim();//this is the pk used in getting recipe details
                        String url2=barcode.displayValue.substring(barcode.displayValue.indexOf("recipes/")+8).trim();
                        // url and url2 hold the same text; if it ends with a slash, its last
                        // character is removed.
                        String val=url2.endsWith("/") ? url.substring(0, url2.length() - 1) : url;//drop the trailing slash '/'
                        bundle.putString("Pk", val);
                        Fragment fragment = new RecipeDetailFragment();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        fragment.setArguments(bundle);
                        // Replacing frame_container and adding to the back stack lets back return
                        // to this list.
                        ft.replace(R.id.frame_container, fragment, "RecipeSingleFragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    }else{
                        Bundle bundle = new Bundle();
                        // A barcode without "recipes/" is used directly as the product title, with
                        // an empty Url.
                        bundle.putString("Title", barcode.displayValue);
                        bundle.putString("Url", "");
                        Fragment fragment = new ProductDetailFragment();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        fragment.setArguments(bundle);
                        ft.replace(R.id.frame_container, fragment, "DepartmentProductDetailed_Fragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    }

                } else Toast.makeText(activity, R.string.no_barcode_captured, Toast.LENGTH_SHORT).show();
            }
            else{
                String error = String.format(getString(R.string.barcode_error_format),
                        CommonStatusCodes.getStatusCodeString(resultCode));
                Log.e("", error);
            }

        } else super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sort opens SortOptionsFragment and then returns false; home pops one back-stack entry
        // and returns true; any other item returns false.
        switch (id) {
            case R.id.action_sort:
                Bundle bundle = new Bundle();
                Fragment fragment = new SortOptionsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, fragment);
                ft.addToBackStack(null);
                ft.commit();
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
    public static String cleanText(String s) {
        // Jsoup.parse followed by text() strips tags, decodes entities and collapses whitespace,
        // so for example "Pasta &amp; <b>Peas</b>" becomes "Pasta & Peas".
        String cleanText = Jsoup.parse(s).text();
        return cleanText;
    }

}
