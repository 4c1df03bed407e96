/*
 * Lists the recipes of one cuisine in a grid, loading them 15 per page from ApiUrls.RECIPES_URL.
 * loadRecipes sets loading, shows the static progress dialog and enqueues an OkHttp call with a
 * RecipeCallback. That callback fills items and posts UpdateListTask, which creates or extends the
 * adapter and clears loading. The grid's scroll listener asks for the next page whenever the end
 * is visible and no load is running. The toolbar views open the cart after a sign-in check, open
 * the recipe search or pop the back stack, and onActivityResult turns a scanned barcode into a
 * recipe or product detail screen.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cart.RecipeListAdapter3;
import models.Recipe;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.jsoup.Jsoup;
import com.google.android.gms.vision.barcode.Barcode;
import fragments.RecipeDetailFragment;

public class RecipeListFragment3 extends Fragment implements ScrollEdgeCheck{

    /**
     * Holds the recipes of the most recent page only; RecipeCallback replaces it on each response
     * and UpdateListTask reads it.
     */
    List<Recipe> items;
    /**
     * Static, so it refers to the badge of the most recently created view.
     */
    public static TextView cartBadge;
    SharedPreferences prefs;
    String  recipeId, title;
    GridView gridView;
    ViewPager_Activity activity;
    Toolbar toolbar;
    ImageView icon;
    TextView titleText;
    /**
     * applyView and listViewBtmSheet are assigned by ErrorSheetTask from the bottom sheet it
     * shows.
     */
    TextView applyView;
    TextView listViewBtmSheet;
    FrameLayout cartLayout;
    TextView backText;
    RecipeListAdapter3 adapter;
    AppCompatImageView menuButton;
    /**
     * Checked together with loading before each scroll-triggered load.
     */
    boolean hasMoreItems = true;
    /**
     * The request code that onActivityResult matches for the barcode scan result.
     */
    private int scanRequestCode = 1;
    /**
     * The last page requested. It starts from the "Page" argument and is pre-incremented, so an
     * argument of 0 makes the first request page 1.
     */
    int currentPage = 0;
    /**
     * True from loadRecipes until UpdateListTask, or a parse failure in RecipeCallback, clears it.
     * It gates the scroll listener so that one page is not requested twice.
     */
    boolean loading = false;
    /**
     * Static and replaced by each loadRecipes call; RecipeCallback and UpdateListTask dismiss
     * whichever dialog it holds when they handle page 1.
     */
    static ProgressDialogHelper progressDialog;
    public RecipeListFragment3() {
    }
    @Override
    public boolean isAtEdge() {
        // Answers the edge check by clicking the menu image, whose listener pops the back stack
        // when it has entries, and always reports true.
        menuButton.performClick();
        return true;
    }
    public void loadRecipes(int page) throws IOException {



        // Each call creates a new dialog that overwrites the static field, so later dismissals
        // reach only the newest one.
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");

        // Set before the call is enqueued, so scroll events that arrive meanwhile do not start
        // another load.
        loading = true;
        if (page == 1) {
           // For page 1 the new dialog is dismissed through runOnUiThread, which runs the action
           // at once when called on the UI thread, as it is from onCreateView and the scroll
           // listener.
           activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.getDialog().dismiss();
                }
            });
        }
        // For example, page 2 gives ?page=2&page_size=15&cuisine= followed by recipeId; the 15
        // matches the threshold in the scroll listener.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.RECIPES_URL).newBuilder();
        urlBuilder.addQueryParameter("page", page + "");
        urlBuilder.addQueryParameter("page_size", "15");
        urlBuilder.addQueryParameter("cuisine", recipeId);
        HttpUrl url = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Rebuilds each request with its own method and body and passes it on unchanged.
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder builder1 = original.newBuilder();
            Request request = builder1.method(original.method(), original.body()).build();
            return chain.proceed(request);
        });
        // Connect, read and write each time out after 30 seconds, and a timeout ends in
        // RecipeCallback.onFailure.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();

        Request.Builder builder2 = new Request.Builder();
        builder2.url(url);
        builder2.header("Accept", "application/json");
        builder2
                .header("Content-Type", "application/json");
        Request request = builder2.build();
        final Call call = client.newCall(request);
        // The call is asynchronous and returns at once. RecipeCallback receives the page number so
        // it knows whether to build or extend the adapter.
        call.enqueue(new RecipeCallback(this, page));
    }
        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan request is handled here; any other code falls through to the super call.
        if(requestCode == scanRequestCode)
        {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The result carries the Barcode parcel under the "Barcode" extra; its
                    // displayValue holds the scanned text.
                    Barcode barcode=data.getParcelableExtra("Barcode");
                    int ind=0;
                    String value="";
                    // Text containing "recipes/" is treated as a recipe link and opens
                    // RecipeDetailFragment with the extracted pk. Any other text opens
                    // ProductDetailFragment with the raw text as its title.
                    if(barcode.displayValue.contains("recipes/")){
                        ind=barcode.displayValue.indexOf("recipes/");
                        // 8 is the length of "recipes/". The next line drops a trailing slash,
                        // e.g. "…recipes/42/" gives "42/" and then "42".
                        value=barcode.displayValue.substring(ind+8).trim();
                        if(value.endsWith("/"))
                            value=value.substring(0,value.length()-1);
                    }
                    else{
                        Bundle bundle= new Bundle();
                        bundle.putString("Title",barcode.displayValue);
                        bundle.putString("Url","");
                        Fragment searchBarFragment = new ProductDetailFragment();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        searchBarFragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.frame_container,searchBarFragment,"DepartmentProductDetailed_Fragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        // Returns so the recipe-detail transaction below is not also committed.
                        return;
                    }
                    Bundle bundle= new Bundle();
                    // value is the pk parsed above; when nothing follows "recipes/", it is an
                    // empty string.
                    bundle.putString("Pk",value);
                    Fragment searchBarFragment = new RecipeDetailFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    searchBarFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frame_container,searchBarFragment,"RecipeSingleFragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else Toast.makeText(activity, R.string.no_barcode_captured, Toast.LENGTH_SHORT).show();
            } else Log.e("", String.format(getString(R.string.barcode_error_format),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
        }
        else {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Explains why the camera is needed. DONT ALLOW finishes the host activity, and ALLOW asks for
     * CAMERA with request code 100, which onRequestPermissionsResult matches.
     */
    private void showCameraPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.setMessage("App needs to access the Camera.");
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "DONT ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Fragment.requestPermissions routes the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        100);

            }
        });
        alert.show();

    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


            switch (requestCode) {
                case 100:
                    // Only denied entries are acted on; granted ones need nothing further here.
                    for(int i = 0, len = permissions.length; i < len; i++) {
                        String permission = permissions[i];

                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                            if (showRationale) {
                                // explain the need for the camera and ask again
                                showCameraPermissionDialog();
                            } else if (!showRationale) {
                                // When no rationale is to be shown, the flag "ALLOWED" is stored
                                // as true in the camera_pref preferences.
                                saveCameraFlag(activity, "ALLOWED", true);
                            }
                        }
                    }
                    break;
            }

        }
    public static void saveCameraFlag(Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }
    /**
     * Parses the text as HTML and returns only its text, so tags are dropped and entities decoded.
     * For example, "Mac &amp; Cheese" becomes "Mac & Cheese" and "<b>Soup</b>" becomes "Soup".
     */
    public static String decodeTitle(String title) {
        return Jsoup.parse(title).text();
    }
    public static void fadeView(final View view, final int visibility) {


        // Cancels any fade in progress before starting the new one, so the last call decides the
        // final alpha and visibility.
        view.animate().cancel();

        // The listener stays on the view's animator across animations. Clearing it stops an
        // earlier fade-out's end callback from also running after this fade-in and hiding the
        // view.
        view.animate().setListener(null);

        if (visibility == View.VISIBLE) {

            view.animate().alpha(1.0f).start();
            // Made visible immediately so the alpha change can be seen. For example, a view left
            // at alpha 0 and GONE by a fade-out fades back to 1.
            view.setVisibility(View.VISIBLE);

        } else {

            // the target visibility is applied once the fade-out has finished
            Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    view.setVisibility(visibility);
                }
            };

            view.animate().setListener(listener).alpha(0.0f).start();
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds the activity's options menu; setHasOptionsMenu makes this fragment receive item
        // clicks in onOptionsItemSelected.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

    }
@Nullable
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

    // Inflated without a parent, so the view is returned for the fragment manager to attach.
    View view1 = getActivity().getLayoutInflater().inflate(R.layout.fragment_viewmore_recipes, null, false);
    // The cast throws ClassCastException unless the host activity is a ViewPager_Activity, which
    // the loading and alert code also need.
    activity = (ViewPager_Activity)getActivity();

    ListView listView = (ListView)view1.findViewById(R.id.lv_listm);
   icon=(ImageView)view1.findViewById(R.id.img_icon);
    titleText=(TextView) view1.findViewById(R.id.title);
    ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

    // Needs arguments with a "Title" string. A missing "Page" int reads as 0, so the first load
    // below asks for page 1.
    title=getArguments().getString("Title");
    currentPage=getArguments().getInt("Page");
    titleText.setText(title);
    gridView = (GridView)view1.findViewById(R.id.gr_gridView);
    cartBadge=(TextView)view1.findViewById(R.id.badges);
    prefs =activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    // The badge and the cuisine id come from MyPrefsFile. recipeId defaults to "0" and is sent as
    // the cuisine query parameter.
    cartBadge.setText(prefs.getString("cartcount", "0"));
    recipeId = prefs.getString("recipeid1", "0");
    menuButton=(AppCompatImageView)view1.findViewById(R.id.img_menu);
    cartLayout=(FrameLayout)view1.findViewById(R.id.img_cart);

    fadeView(ViewPager_Activity.bottomNavigation, View.VISIBLE);
    // Marks the third bottom-navigation item (index 2) as checked while this list is shown.
    ViewPager_Activity.bottomNavigation.getMenu().getItem(2).setChecked(true);
    cartLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            // "0" is the default for a missing TOKEN and means signed out. Signing in starts
            // Login_Activity and finishes this activity.
            if(prefs.getString("TOKEN", "0").equals("0"))
            {

                AlertDialog.Builder  builder =new AlertDialog.Builder(activity);
                builder.setTitle("Sign in required");
                builder.setMessage("Please sign in to view the products");
                builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, Login_Activity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            else
            {
                // When signed in, replaces the container content with the cart and adds the change
                // to the back stack, so back returns here.
                ShoppingCartFragment myFragments = new ShoppingCartFragment();
                FragmentManager manager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame_container,myFragments,"ShoppingCart_fragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    });

    menuButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getFragmentManager();
            final int backStackCount = fragmentManager.getBackStackEntryCount();
            // Pops only when the back stack has entries; otherwise it just logs and nothing
            // changes on screen.
            if (backStackCount > 0) { // fragment is in backstack
                Log.i("ViewPager_Activity", "popping backstack");
                fragmentManager.popBackStack();
            } else // fragment is not in back stack
                Log.i("ViewPager_Activity", "nothing on backstack, calling super");
        }
    });
     backText=(TextView)view1.findViewById(R.id.backtext);
     backText.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getFragmentManager();
            final int backStackCount = fragmentManager.getBackStackEntryCount();
            // The same back navigation as the menu image.
            if (backStackCount > 0) { // fragment is in backstack
                Log.i("ViewPager_Activity", "popping backstack");
                fragmentManager.popBackStack();
            } else // fragment is not in back stack
                Log.i("ViewPager_Activity", "nothing on backstack, calling super");
        }
    });

    // onTouch runs for each touch event it receives, not just a completed tap, and returning false
    // leaves the event unconsumed.
    icon.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Fragment searchBarFragment = new RecipeSearchFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container,searchBarFragment,"SearchRecipesFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            return false;
        }
    });
    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // load the next page once the end of the grid is reached
            if ((firstVisibleItem + visibleItemCount >= totalItemCount) && (totalItemCount >= 15)) {
                // onScroll fires repeatedly while scrolling, and the loading flag lets only one
                // request run per page. For example, 15 items with 10 visible from position 5
                // gives 15 >= 15, so the next page is requested. A first page of fewer than 15
                // items never triggers a load.
                if (!loading && hasMoreItems) {
                    try {
                        loadRecipes(++currentPage);
                    }
                    catch(IOException ex) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        }
    });
    // The initial load when the view is created. Because currentPage is reread from the arguments
    // above, a recreated view starts again from the first page, and UpdateListTask builds a new
    // adapter.
    if (!loading) {
        try {
            loadRecipes(++currentPage);
        } catch(IOException ex) {
            Log.e("", "error in getting response get request with query string okhttp");
        }
    }
    return view1;

}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs for both hiding and showing, and restores the bottom navigation and its third item
        // each time.
        fadeView(ViewPager_Activity.bottomNavigation, View.VISIBLE);
        ViewPager_Activity.bottomNavigation.getMenu().getItem(2).setChecked(true);
    }

    @Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Handle navigation icon press
    int id=item.getItemId();

    // home pops the back stack when it has entries and returns true. action_sort opens
    // SortOptionsFragment on the back stack and, like any other item, returns false.
    switch(id){
        case android.R.id.home:
            FragmentManager fragmentManager = getFragmentManager();
            final int backStackCount = fragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) { // fragment is in backstack
                Log.i("ViewPager_Activity", "popping backstack");
                fragmentManager.popBackStack();
            } else // fragment is not in back stack
                Log.i("ViewPager_Activity", "nothing on backstack, calling super");


            return true;
        case R.id.action_sort:

            SortOptionsFragment searchBarFragment = new SortOptionsFragment();
            FragmentManager fragmentManager1 = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container,searchBarFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        break;
    }

    return false;
}
}
