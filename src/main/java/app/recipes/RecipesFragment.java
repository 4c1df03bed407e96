/*
 * Builds the recipes home screen inside the host ViewPager_Activity: two horizontal product rows,
 * several recipe rows, a featured recipe card with a save toggle, and a grid of weekly recipes.
 * onCreateView looks up every view and fills each product row either from the network
 * (loadFirstCategory, loadSecondCategory) or from the SplashActivity cache, depending on static
 * flags on ViewPager_Activity. It then calls setupRecyclers, which reads only cached lists. The
 * network loaders run on OkHttp worker threads, write results into the cache and pass adapter
 * updates back to the UI thread with runOnUiThread. Saving or unsaving the featured recipe goes
 * through addToSaved and removeFromSaved, which show a progress dialog and report the outcome in
 * the activity's shared alert banner, while most click handlers swap another fragment into
 * R.id.frame_container.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CategoryAdapter2;
import app.cart.CuisineAdapter;
import app.cart.CuisineListAdapter;
import app.cart.ProductAdapter3;
import app.cart.RecipeListAdapter3;
import app.cart.RecipeListAdapter4;
import app.cart.RecipeListAdapter5;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import models.Category;
import models.Product;
import models.Recipe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

import static JavaClasses.ApiUrls.addSavedRecipeUrl;
import static JavaClasses.ApiUrls.featuredProductsUrl;
import static JavaClasses.ApiUrls.productsUrl;
import static JavaClasses.ApiUrls.removeSavedRecipeUrl;
import static com.soltelio.choithramsnew.ViewPager_Activity.alertLayout;
import static com.soltelio.choithramsnew.ViewPager_Activity.alertSubText;
import static com.soltelio.choithramsnew.ViewPager_Activity.bottomNavigation;
import static com.soltelio.choithramsnew.ViewPager_Activity.cartItems;
import static com.soltelio.choithramsnew.ViewPager_Activity.isFilterApplied;
import static com.soltelio.choithramsnew.ViewPager_Activity.searchQuery;
import static com.soltelio.choithramsnew.ViewPager_Activity.selectedBrands;
import static com.soltelio.choithramsnew.ViewPager_Activity.selectedStore;
import static com.soltelio.choithramsnew.ViewPager_Activity.sortOptions;
import static com.soltelio.choithramsnew.ViewPager_Activity.wishItems;
import com.github.florent37.viewanimator.ViewAnimator;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.bumptech.glide.Glide;
import com.google.android.gms.vision.barcode.Barcode;
import fragments.RecipeDetailFragment;

/**
 * Recipes home screen: product rows, recipe rows, a featured recipe card and a saved-recipes grid.
 * isAtEdge comes from ScrollEdgeCheck.
 */
public class RecipesFragment extends Fragment implements ScrollEdgeCheck {
    /**
     * Host activity, cast once in onCreateView. Every listener and network callback reaches the
     * shared bottom bar, alert banner and preferences through it, so it stays null until the view
     * has been created.
     */
    ViewPager_Activity activity;
    /**
     * Request code compared in onActivityResult to recognise a barcode scan result; results
     * carrying any other code go to the superclass.
     */
    private int barcodeRequestCode = 1;
    /**
     * Adapter for the grid of weekly recipes, rebuilt each time setupRecyclers runs.
     */
    RecipeListAdapter3 gridAdapter;
    /**
     * Progress dialog shared by addToSaved and removeFromSaved. It is static, so each call
     * replaces the instance, and a callback dismisses whatever dialog the field holds when that
     * callback runs, not necessarily the one its own call opened.
     */
    private static ProgressDialogHelper loadingDialog;
    FrameLayout cartLayout;
    AppCompatImageView menuIcon;
    ImageView searchIcon, recipeImage, favWhiteIcon, favFilledIcon;
    TextView relatedMoreText, babyMoreText, worldMoreText, backText, italianMoreText, homeBakingMoreText, editorsMoreText;
    TextView productNameText, cartBadge, cuisineText, cookTimeText, applyText, sheetListText;
    /**
     * babyRecycler and babyTwoRecycler hold the products from the two loaders; the other rows hold
     * recipe lists set up in onCreateView and setupRecyclers.
     */
    RecyclerView babyRecycler, babyTwoRecycler, occasionRecycler, categoryRecycler, cuisineRecycler, filterRecycler, courseRecycler;
    /**
     * The product row adapters are public and static, so the latest instance built by onCreateView
     * or by a loader stays reachable through the class after this fragment's view is gone.
     */
    public static ProductAdapter3 babyAdapter;
    public static ProductAdapter3 babyTwoAdapter;
    /**
     * Preferences file "MyPrefsFile". It is read again before each sign-in check and inside every
     * request interceptor, so a token stored after this view was created is still picked up.
     */
    SharedPreferences prefs;
    /**
     * Holds whichever cached product list fills a row in onCreateView; the loaders build their own
     * local lists instead of using this field.
     */
    List<Product> products;
    /**
     * cuisineList is reassigned several times in setupRecyclers as a scratch reference. filterList
     * is the cuisine list with an "All" entry put in front. recipeList holds the featured recipes,
     * and its last element is the recipe shown on the featured card.
     */
    List<Recipe> cuisineList;
    List<Recipe> filterList;
    List<Recipe> recipeList;
    GridView gridView;


    /**
     * Shows or hides a view with an alpha animation. Any running animation is cancelled and its
     * listener removed first, so a new fade does not reuse an earlier fade-out's end handler.
     * Showing sets VISIBLE at once and animates alpha to 1. Hiding animates alpha to 0 and applies
     * the requested visibility, such as GONE or INVISIBLE, only in onAnimationEnd.
     */
    public static void fadeView(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }

    /**
     * Handles the ScrollEdgeCheck callback by leaving for the home screen. It hides the keyboard,
     * marks the first bottom navigation item and replaces the container with HomeFragment without
     * a back stack entry. It then returns true every time.
     */
    @Override
    public boolean isAtEdge() {
        hideKeyboard(activity);
        bottomNavigation.getMenu().getItem(0).setChecked(true);
        HomeFragment homeFragment = new HomeFragment();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_container, homeFragment);
        ft.commit();
        return true;
    }

    /**
     * Handles a barcode scan result. A successful scan with data reads the "Barcode" extra and
     * routes on its displayValue. A success without data shows a toast. Any other result code is
     * only logged with its status text. Both routes replace the container and add to the back
     * stack, so pressing back returns here.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.barcodeRequestCode) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String variableString = barcode.displayValue;
                    // Values containing "recipes/" open the recipe detail. Anything else is passed
                    // on as a product title with an empty Url.
                    if (variableString.contains("recipes/")) {
                        Bundle data1 = new Bundle();
                        // Text after "recipes/" without a trailing slash is the recipe pk
                        String s = variableString.substring(variableString.indexOf("recipes/") + 8).trim();
                        // Scanned text such as ".../recipes/42/" gives "42/" after "recipes/",
                        // and dropping the trailing slash gives the Pk "42".
                        if (s.endsWith("/"))
                            s = s.substring(0, s.length() - 1);
                        // Only the pk is passed. This detail screen, from the fragments package,
                        // gets no title or image, unlike the recipes.RecipeDetailFragment opened
                        // from the featured card.
                        data1.putString("Pk", s);
                        Fragment fragment = new RecipeDetailFragment();
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        fragment.setArguments(data1);
                        ft.replace(R.id.frame_container, fragment, "RecipeSingleFragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    } else {
                        Bundle data1 = new Bundle();
                        // The whole scanned value goes in as the product title, not a substring of
                        // it. Url is an empty string, so the product screen receives only the
                        // title.
                        data1.putString("Title", barcode.displayValue);
                        data1.putString("Url", "");
                        Fragment fragment = new ProductDetailFragment();
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        fragment.setArguments(data1);
                        ft.replace(R.id.frame_container, fragment, "DepartmentProductDetailed_Fragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                } else {
                    Toast.makeText(this.activity, R.string.no_barcode_captured, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A failed or cancelled scan is written to the log with a formatted status string;
                // nothing is shown to the user.
                Log.e("", String.format(this.getString(R.string.barcode_error_format), CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // invalidateOptionsMenu asks the activity to rebuild its menu, and setHasOptionsMenu(true)
        // lets this fragment receive menu clicks in onOptionsItemSelected.
        this.getActivity().invalidateOptionsMenu();
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The layout is inflated through the activity's inflater with no parent, so layout
        // attributes on the root that depend on a parent are not applied.
        View rootView = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_recipes, null, false);
        // Any host other than ViewPager_Activity fails this cast with a ClassCastException.
        this.activity = (ViewPager_Activity) this.getActivity();
        // fadeView makes the shared bottom bar visible at once and animates its alpha to 1.
        fadeView(bottomNavigation, View.VISIBLE);
        // Index 2 of the bottom navigation is marked as the current tab while this screen is
        // shown; leaving for home marks index 0 instead.
        bottomNavigation.getMenu().getItem(2).setChecked(true);
        favFilledIcon = rootView.findViewById(R.id.singlefavblacks);
        favWhiteIcon = rootView.findViewById(R.id.singlefavwhite);
        cartBadge = rootView.findViewById(R.id.badges);
        this.prefs = this.activity.getSharedPreferences(("MyPrefsFile"), this.activity.MODE_PRIVATE);
        // cartcount is stored as a string, and "0" is both the default and the value that hides
        // the badges below.
        cartBadge.setText(this.prefs.getString("cartcount", "0"));
        menuIcon = rootView.findViewById(R.id.img_menu);
        cuisineText = rootView.findViewById(R.id.cuisineone);
        TextView viewRecipes = rootView.findViewById(R.id.viewallworldrecipes);
        relatedMoreText = rootView.findViewById(R.id.viewallrelatedrecipes);
        babyMoreText = rootView.findViewById(R.id.txt_viewmore_babytodler);
        worldMoreText = rootView.findViewById(R.id.viewallworldrecipes);
        italianMoreText = rootView.findViewById(R.id.viewallitalianecipes);
        homeBakingMoreText = rootView.findViewById(R.id.viewallsliderthree);
        productNameText = rootView.findViewById(R.id.txt_product_name);
        cookTimeText = rootView.findViewById(R.id.cooktime);
        recipeImage = rootView.findViewById(R.id.imageView5);
        cartLayout = rootView.findViewById(R.id.img_cart);
        searchIcon = rootView.findViewById(R.id.img_icon);
        babyRecycler = rootView.findViewById(R.id.categorybaby);
        babyTwoRecycler = rootView.findViewById(R.id.categorybabytwo);
        gridView = rootView.findViewById(R.id.gr_gridView);
        cartBadge.setText(this.prefs.getString("cartcount", "0"));
        ViewPager_Activity.notificationBadge.setText(this.prefs.getString("cartcount", "0"));
        // With a stored count of "3", both the badge on this screen and the activity's
        // notification badge show 3. With "0" or no stored value, both are set to GONE. This block
        // never sets either badge back to VISIBLE.
        if (!(this.prefs.getString("cartcount", "0").equals("0"))) {
            ViewPager_Activity.notificationBadge.setText(this.prefs.getString("cartcount", "0"));
        } else {
            ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
            cartBadge.setVisibility(View.GONE);
        }
        // isSearchActive stays false until loadFirstCategory succeeds and sets it. The first view
        // therefore fetches featured products from the network, and later views build the row from
        // SplashActivity's loadFeaturedProducts.
        if (!ViewPager_Activity.isSearchActive) {
            try {

                // The request is only built and enqueued here, and the row stays empty until the
                // response arrives. The catch only logs; failures of the call itself arrive in the
                // loader's onFailure instead.
                this.loadFirstCategory();
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        } else {
            this.products = new ArrayList<>();
            this.products = SplashActivity.sharedInstance.loadFeaturedProducts();
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // Cached products build the first row directly, with the same adapter type and layout
            // that the loader uses.
            babyRecycler.setLayoutManager(linearLayoutManager1);
            babyAdapter = new ProductAdapter3(activity, products, activity);
            babyRecycler.setAdapter(babyAdapter);
            babyRecycler.setHasFixedSize(true);
        }
        // isLoggedIn acts as a loaded marker for the second product row. loadSecondCategory sets
        // it to true after a successful response, and from then on the row is built from
        // SplashActivity.loadProducts.
        if (!ViewPager_Activity.isLoggedIn) {
            try {
                this.loadSecondCategory();
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        } else {
            this.products = new ArrayList<>();
            this.products = SplashActivity.sharedInstance.loadProducts();
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            babyTwoRecycler.setLayoutManager(linearLayoutManager1);
            babyTwoAdapter = new ProductAdapter3(activity, products, activity);
            babyTwoRecycler.setAdapter(babyTwoAdapter);
            babyTwoRecycler.setHasFixedSize(true);
        }
        // Saving the featured recipe needs a stored token, and "0" is the default meaning none.
        // Choosing SIGN IN starts Login_Activity and finishes the host activity. CANCEL only
        // closes the dialog.
        favWhiteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                prefs = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
                if ((prefs.getString("TOKEN", "0").equals("0"))) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Sign in required");
                    alertDialogBuilder.setMessage("Please sign in to add the products");
                    alertDialogBuilder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            arg0.dismiss();
                            Intent sign_in = new Intent(activity, Login_Activity.class);
                            activity.startActivity(sign_in);
                            activity.finish();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            arg0.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    // recipeList is set by setupRecyclers at the end of onCreateView. When the
                    // featured list is empty, the toggle does nothing.
                    if (recipeList.isEmpty()) {
                        return;
                    }
                    try {
                        // The icons switch before the request is sent. The callbacks in addToSaved
                        // change only the banner and the cache, not these icons.
                        favFilledIcon.setVisibility(View.VISIBLE);
                        favWhiteIcon.setVisibility(View.GONE);
                        // The featured recipe is the last element of recipeList, which is the same
                        // element setupRecyclers shows on the card.
                        addToSaved(recipeList.get(recipeList.size() - 1).getPk(), recipeList.get(recipeList.size() - 1).getTitle());
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
        // Mirror of the save toggle. With a token, it shows the empty icon again and calls
        // removeFromSaved for the same last recipe. Without one, it shows the same sign-in dialog.
        favFilledIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                prefs = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
                if ((prefs.getString("TOKEN", "0").equals("0"))) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Sign in required");
                    alertDialogBuilder.setMessage("Please sign in to add the products");
                    alertDialogBuilder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            arg0.dismiss();
                            Intent sign_in = new Intent(activity, Login_Activity.class);
                            activity.startActivity(sign_in);
                            activity.finish();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            arg0.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    if (recipeList.isEmpty()) {
                        return;
                    }
                    try {
                        favFilledIcon.setVisibility(View.GONE);
                        favWhiteIcon.setVisibility(View.VISIBLE);
                        removeFromSaved(recipeList.get(recipeList.size() - 1).getPk(), recipeList.get(recipeList.size() - 1).getTitle());
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
        // Opens the featured recipe in recipes.RecipeDetailFragment, passing the card recipe's
        // title, pk, short description, image path and favourite string. This is a different class
        // from the fragments.RecipeDetailFragment used for scanned codes.
        recipeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (recipeList.isEmpty()) {
                    return;
                }
                Fragment fragment = new recipes.RecipeDetailFragment();
                Bundle args = new Bundle();
                args.putString("Title", recipeList.get(recipeList.size() - 1).getTitle());
                args.putString("Pk", recipeList.get(recipeList.size() - 1).getPk());
                args.putString("ShortDesc", recipeList.get(recipeList.size() - 1).getShortDescription());
                args.putString("image", recipeList.get(recipeList.size() - 1).getImage());
                args.putString("fav", recipeList.get(recipeList.size() - 1).getFavourite());
                fragment.setArguments(args);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container, fragment, "RecipeSingleFragment");
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        // The cart also needs a stored token. Without one, the same sign-in dialog appears, saying
        // view instead of add. With one, ShoppingCartFragment replaces this screen on the back
        // stack.
        this.cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                prefs = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
                if ((prefs.getString("TOKEN", "0").equals("0"))) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Sign in required");
                    alertDialogBuilder.setMessage("Please sign in to view the products");
                    alertDialogBuilder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            arg0.dismiss();
                            Intent sign_in = new Intent(activity, Login_Activity.class);
                            activity.startActivity(sign_in);
                            activity.finish();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            arg0.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    Fragment fragment = new ShoppingCartFragment();
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.frame_container, fragment, "ShoppingCart_fragment");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        // Search needs no sign-in. RecipeSearchFragment is added to the back stack, so pressing
        // back returns here.
        this.searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Fragment fragment = new RecipeSearchFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container, fragment, "SearchRecipesFragment");
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        // Takes the same route as isAtEdge: home replaces this screen without a back stack entry,
        // and the first bottom tab is marked.
        this.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideKeyboard(activity);
                bottomNavigation.getMenu().getItem(0).setChecked(true);
                Fragment fragment = new HomeFragment();
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container, fragment);
                ft.commit();
            }
        });
        this.backText = rootView.findViewById(R.id.backtext);
        // Pops the fragment back stack when it has entries. When it has none, this only logs and
        // the screen stays where it is.
        this.backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideKeyboard(activity);
                final FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        this.editorsMoreText = rootView.findViewById(R.id.txt_viewmore_editors);
        // The view-more link for the featured section opens ViewMoreRecipesFragment2 with type
        // cuisine. Its title is the featured recipe's cuisine, read from cuisineText as
        // setupRecyclers set it.
        this.editorsMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle data1 = new Bundle();
                data1.putString("Title", cuisineText.getText().toString());
                data1.putString("type", "cuisine");
                // The activity comes from the root view's context rather than the activity field,
                // so the cast needs that context to be an AppCompatActivity.
                FragmentActivity activity1 = ((AppCompatActivity) rootView.getContext());
                Fragment fragment = new ViewMoreRecipesFragment2();
                FragmentManager fm = activity1.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container, fragment, "ViewMoreRecipesFragment");
                ft.addToBackStack(null);
                ft.commit();
                fragment.setArguments(data1);
            }
        });
        // Same destination and arguments as the editors link above, including the title read from
        // cuisineText.
        this.relatedMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle data1 = new Bundle();
                data1.putString("Title", cuisineText.getText().toString());
                data1.putString("type", "cuisine");
                FragmentActivity activity1 = ((AppCompatActivity) rootView.getContext());
                Fragment fragment = new ViewMoreRecipesFragment2();
                FragmentManager fm = activity1.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container, fragment, "ViewMoreRecipesFragment");
                ft.addToBackStack(null);
                ft.commit();
                fragment.setArguments(data1);
            }
        });
        // worldMoreText was found with the same view id as viewRecipes, so both names refer to one
        // view. It opens CategoryFragment with the title "All Cusines" and type cuisine.
        this.worldMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle data1 = new Bundle();
                data1.putString("Title", "All Cusines");
                data1.putString("type", "cuisine");
                FragmentActivity activity1 = ((AppCompatActivity) rootView.getContext());
                Fragment fragment = new CategoryFragment();
                FragmentManager fm = activity1.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container, fragment, "CusineCoarseNewFragment");
                ft.addToBackStack(null);
                ft.commit();
                fragment.setArguments(data1);
            }
        });
        // Opens the product listing for a fixed category code by seeding ViewPager_Activity's
        // static listing state. searchQuery gets the code and selectedStore the title. The brand,
        // cart and wish lists are replaced with new empty lists, and sort is set to popularity
        // alone. ProductListFragment3 receives the same code and title as arguments, starting at
        // page 0.
        this.babyMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle args = new Bundle();
                args.putString("message", "1540");
                args.putString("Title", "Popular Ingredients");
                args.putInt("Page", 0);
                searchQuery = "1540";
                selectedStore = "Popular Ingredients";
                // These assignments replace the shared lists with new objects rather than clearing
                // them, so code still holding the old list objects keeps their contents.
                selectedBrands = new ArrayList<>();
                cartItems = new ArrayList<>();
                sortOptions = new ArrayList<>();
                wishItems = new ArrayList<>();
                sortOptions.add("popularity");
                FragmentActivity activity1 = ((AppCompatActivity) v.getContext());
                Fragment fragment = new ProductListFragment3();
                FragmentManager fm = activity1.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container, fragment, "ProductListingFragment");
                ft.addToBackStack(null);
                ft.commit();
                fragment.setArguments(args);
            }
        });
        // Unlike the cuisine links, this one passes no type key, only a title and page 0.
        this.italianMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle args = new Bundle();
                args.putString("Title", "Italian Recipes");
                args.putInt("Page", 0);
                FragmentActivity activity1 = ((AppCompatActivity) v.getContext());
                Fragment fragment = new ViewMoreRecipesFragment2();
                FragmentManager fm = activity1.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container, fragment, "ViewMoreRecipesFragment");
                ft.addToBackStack(null);
                ft.commit();
                fragment.setArguments(args);
            }
        });
        // Same flow as the popular-ingredients link, with its own category code and the title Home
        // Baking, so it also resets the shared brand, cart, wish and sort lists.
        this.homeBakingMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle args = new Bundle();
                args.putString("message", "1442");
                args.putString("Title", "Home Baking");
                args.putInt("Page", 0);
                searchQuery = "1442";
                selectedStore = "Home Baking";
                selectedBrands = new ArrayList<>();
                cartItems = new ArrayList<>();
                sortOptions = new ArrayList<>();
                wishItems = new ArrayList<>();
                sortOptions.add("popularity");
                FragmentActivity activity1 = ((AppCompatActivity) v.getContext());
                Fragment fragment = new ProductListFragment3();
                FragmentManager fm = activity1.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container, fragment, "ProductListingFragment");
                ft.addToBackStack(null);
                ft.commit();
                fragment.setArguments(args);
            }
        });
        // These rows are looked up here because setupRecyclers, called below, fills them.
        filterRecycler = rootView.findViewById(R.id.categorys);
        categoryRecycler = rootView.findViewById(R.id.category);
        courseRecycler = rootView.findViewById(R.id.category1);
        cuisineRecycler = rootView.findViewById(R.id.category2);
        occasionRecycler = rootView.findViewById(R.id.category3);
        cuisineRecycler.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager6 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(linearLayoutManager6);
        // The three top-level categories are fixed in code with pks "1", "2" and "3", in that
        // display order.
        List<Category> categories = new ArrayList<>();
        Category category = new Category();
        category.setPk("1");
        category.setName("Cuisines");
        categories.add(category);
        category = new Category();
        category.setPk("2");
        category.setName("Courses");
        categories.add(category);
        category = new Category();
        category.setPk("3");
        category.setName("Special Ocassions");
        categories.add(category);
        // selectedCategories is declared after this method, but its initializer runs when the
        // fragment is constructed, so it is already an empty list here.
        CategoryAdapter2 categoryAdapter = new CategoryAdapter2(this.activity, categories, selectedCategories);
        this.categoryRecycler.setAdapter(categoryAdapter);
        this.categoryRecycler.setHasFixedSize(true);
        // The category row fades in over 500 ms with an accelerating curve; setupRecyclers gives
        // the recipe rows the same animation.
        AnimationBuilder animatorBuilder = ViewAnimator.animate(this.categoryRecycler);
        animatorBuilder.fadeIn();
        ViewAnimator animator = animatorBuilder.accelerate();
        animator.duration(500L);
        animator.start();
        this.prefs = activity.getSharedPreferences(("MyPrefsFile"), this.activity.MODE_PRIVATE);
        // Must run after every view lookup above, because it writes to the featured card views,
        // both fav icons, four rows and the grid.
        setupRecyclers();

        return rootView;
    }

    /**
     * Selection list handed to CategoryAdapter2 in onCreateView; this fragment only creates it.
     */
    private ArrayList<String> selectedCategories = new ArrayList<>();

    /**
     * Static, so it needs only an activity. When no view has focus there is no window token to
     * use, and the keyboard is left as it is.
     */
    public static void hideKeyboard(final Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The Up arrow goes home without a back stack entry, marks the first tab and reports the item
     * as handled. Sort opens SortOptionsFragment on the back stack, then breaks out and returns
     * false, as any other item does.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                Fragment fragment = new HomeFragment();
                FragmentManager fm = this.activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container, fragment);
                ft.commit();
                bottomNavigation.getMenu().getItem(0).setChecked(true);
                return true;
            case R.id.action_sort:
                Bundle data = new Bundle();
                Fragment fragments = new SortOptionsFragment();
                FragmentManager fms = getFragmentManager();
                FragmentTransaction fts = fms.beginTransaction();
                fts.replace(R.id.frame_container, fragments);
                fts.addToBackStack(null);
                fts.commit();
                break;
        }
        return false;
    }

    /**
     * Writes one flag to the separate "camera_pref" file. commit writes synchronously on the
     * calling thread, and its boolean result is not checked.
     */
    public static void saveBooleanPref(final Context context, final String key, final Boolean value) {
        final SharedPreferences pref = context.getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // Show Permission Alert.
    private void showCameraPermissionDialog() {
        // DONT ALLOW finishes the whole host activity, not just the dialog. ALLOW requests CAMERA
        // with code 100, the code onRequestPermissionsResult checks.
        final AlertDialog alert = new AlertDialog.Builder(this.activity).create();
        alert.setTitle("Alert");
        alert.setMessage("App needs to access the Camera.");
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "DONT ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                final int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                final int which) {
                dialog.dismiss();
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA}, 100);
            }
        });
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Only results for code 100 are handled. Each denied permission is checked in turn. When
        // the system says a rationale should be shown, the explanation dialog opens again, and its
        // ALLOW button leads back here. Otherwise the ALLOWED flag is written as true to
        // camera_pref. Granted entries are skipped.
        if (requestCode == 100) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                final String permission = permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    final boolean showRationale = ActivityCompat
                            .shouldShowRequestPermissionRationale(this.activity, permission);

                    if (showRationale) {
                        this.showCameraPermissionDialog();
                    } else if (!showRationale) {
                        saveBooleanPref(this.activity, "ALLOWED", true);
                    }
                }
            }
        }
    }

    /**
     * Deletes the saved mark for a recipe on the server and, on success, marks it as not favourite
     * in the SplashActivity cache. It is called from click listeners on the UI thread, where the
     * progress dialog opens. The request runs asynchronously, and every view change in the
     * callbacks is posted back with runOnUiThread. pk is added as a path segment followed by an
     * empty one, so pk "42" gives removeSavedRecipeUrl plus "42/".
     */
    public void removeFromSaved(final String pk, final String title) throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        this.prefs = activity.getSharedPreferences(("MyPrefsFile"), this.activity.MODE_PRIVATE);
        final HttpUrl parse = HttpUrl.parse(removeSavedRecipeUrl);
        final HttpUrl.Builder parsedUrl = parse.newBuilder();
        parsedUrl.addPathSegments(pk + "/");
        final HttpUrl dynamicUrl = parsedUrl.build();
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The interceptor reads the token each time a request passes through it. It adds
        // "Authorization: Token <value>" only when the stored token is not the default "0";
        // otherwise the request goes out with no Authorization header.
        builder.addInterceptor(chain -> {
            final Request original = chain.request();
            final Request.Builder requestBuilder;
            requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            prefs = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
            if (!prefs.getString("TOKEN", "0").equals("0")) {
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            }
            return chain.proceed(requestBuilder.build());
        });
        // Connect, read and write each time out after 30 seconds, and onFailure then runs with the
        // timeout message.
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        final OkHttpClient client = builder.build();
        final JSONObject json = new JSONObject();
        final MediaType JSONTYPE = MediaType.parse("application/json; charset=utf-8");
        final RequestBody body = RequestBody.create(JSONTYPE, json.toString());
        final Request.Builder builder1 = new Request.Builder();
        builder1.url(dynamicUrl);
        builder1.delete();
        builder1.header("Accept", "application/json");
        builder1.header("Content-Type", "application/json");
        Request request1 = builder1.build();
        client.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(final Call arg0, final IOException arg1) {
                // String.valueOf turns a null exception message into "null", so the comparison
                // below never sees a null.
                String text1 = String.valueOf(arg1.getMessage());
                // The progress dialog is dismissed in its own UI runnable. The banner is posted
                // separately, after the message to show has been chosen.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", text1);
                View view = activity.findViewById(android.R.id.content);
                // A host-resolution failure reported with exactly this message is replaced with a
                // plain connectivity hint. Any other message, including other wording of the same
                // failure, is shown as it is.
                if (text1.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    text1 = "Check your internet connection";
                }
                final String finalText = text1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(a);
                        alertSubText.setText(finalText);
                        alertLayout.setVisibility(View.VISIBLE);
                        // The Handler is created inside a UI-thread runnable, so it posts to the
                        // main looper. After 2000 ms the banner slides away, but only if it is
                        // still visible.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(a);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(final Call arg0, final Response arg1) throws IOException {
                // The body is read fully on the worker thread before the status check, so it can
                // be shown in the banner. Status 200, 201 and 204 count as removed. Any other
                // status shows the server text with brackets, braces and parentheses stripped, so
                // {"detail":"Not found."} appears as "detail":"Not found.".
                final String text1 = arg1.body().string();
                View view = activity.findViewById(android.R.id.content);
                if (!(arg1.code() == 200 || arg1.code() == 201 || arg1.code() == 204)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(a);
                            alertSubText.setText(text1.replaceAll("[\\[\\](){}]", ""));
                            alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(a);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    // The cache update runs here on the OkHttp thread, before the banner runnable
                    // is posted. isFilterApplied is reset only on this success path.
                    SplashActivity.sharedInstance.setRecipeFavourite("false", pk);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFilterApplied = false;
                            Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(a);
                            // The message uses the title passed in, so a recipe titled Pasta shows
                            // "Pasta has been removed from your saved recipes list".
                            alertSubText.setText(title + " has been removed from your saved recipes list");
                            alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(a);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks a recipe as saved on the server with a POST to addSavedRecipeUrl plus pk and a
     * trailing slash, built the same way as in removeFromSaved. The loading dialog, token
     * interceptor, timeouts and failure banner work the same way. Success here is status 200 or
     * 204 only. Any other status, 201 included, takes the error branch and shows the stripped
     * server body.
     */
    public void addToSaved(final String pk, final String title) throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        final HttpUrl parse = HttpUrl.parse(addSavedRecipeUrl);
        final HttpUrl.Builder parsedUrl = parse.newBuilder();
        parsedUrl.addPathSegments(pk + "/");
        final HttpUrl dynamicUrl = parsedUrl.build();
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            final Request original = chain.request();
            final Request.Builder requestBuilder;
            requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            prefs = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
            if (!prefs.getString("TOKEN", "0").equals("0")) {
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            }
            return chain.proceed(requestBuilder.build());
        });
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        final OkHttpClient client = builder.build();
        final JSONObject json = new JSONObject();
        final MediaType JSONTYPE = MediaType.parse("application/json; charset=utf-8");
        // json has no fields, so the posted body is the two characters {}.
        final RequestBody body = RequestBody.create(JSONTYPE, json.toString());
        final Request.Builder builder1 = new Request.Builder();
        builder1.url(dynamicUrl);
        builder1.post(body);
        builder1.header("Accept", "application/json");
        builder1.header("Content-Type", "application/json");
        Request request1 = builder1.build();
        client.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(final Call arg0, final IOException arg1) {
                String text1 = String.valueOf(arg1.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", text1);
                View view = activity.findViewById(android.R.id.content);
                if (text1.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    text1 = "Check your internet connection";
                }
                final String finalText = text1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(a);
                        alertSubText.setText(finalText);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(a);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(final Call arg0, final Response arg1) throws IOException {
                final String text1 = arg1.body().string();
                // Unlike removeFromSaved, the dismiss and the banner run in one UI runnable. On
                // success, setRecipeFavourite("true", pk) runs on the UI thread rather than the
                // worker thread.
                if (!(arg1.code() == 200 || arg1.code() == 204)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(a);
                            alertSubText.setText(text1.replaceAll("[\\[\\](){}]", ""));
                            alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(a);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            SplashActivity.sharedInstance.setRecipeFavourite("true", pk);
                            Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(a);
                            // With a title of Pasta, the banner reads "Pasta has been added to
                            // your saved recipes list" and slides away after 2000 ms.
                            alertSubText.setText(title + " has been added to your saved recipes list");
                            alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(a);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills every recipe row, the featured card and the grid from lists already held by
     * SplashActivity.sharedInstance, so nothing here waits on the network. It runs once per
     * onCreateView after all views are looked up, and it returns true in every case.
     */
    public boolean setupRecyclers() {
        cuisineList = new ArrayList<>();
        filterList = new ArrayList<>();
        cuisineList = SplashActivity.sharedInstance.getCuisines();
        filterList = SplashActivity.sharedInstance.getCuisines();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        cuisineRecycler.setLayoutManager(linearLayoutManager);
        CuisineAdapter cuisineAdapter = new CuisineAdapter(activity, cuisineList);
        cuisineRecycler.setAdapter(cuisineAdapter);
        cuisineRecycler.setHasFixedSize(true);
        AnimationBuilder animatorBuilder1 = ViewAnimator.animate(cuisineRecycler);
        animatorBuilder1.fadeIn();
        ViewAnimator animator1 = animatorBuilder1.accelerate();
        animator1.duration(500L);
        animator1.start();
        // A placeholder recipe with empty fields and a space-padded "All" title goes in at index 0
        // of filterList, so the filter row starts with an All entry before the cuisines.
        Recipe recipe = new Recipe();
        recipe.setPk("");
        recipe.setTitle("   All  ");
        recipe.setImage("");
        recipe.setCuisine("");
        recipe.setShortDescription("");
        recipe.setFavourite("");
        recipe.setCookTime("");
        recipe.setCredits("");
        filterList.add(0, recipe);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(linearLayoutManager1);
        CuisineListAdapter cuisineAdapter1 = new CuisineListAdapter(activity, filterList);
        filterRecycler.setAdapter(cuisineAdapter1);
        filterRecycler.setHasFixedSize(true);

        // Weekly recipes fill courseRecycler; the same source is read again at the end for the
        // grid.
        cuisineList = new ArrayList<>();
        cuisineList = SplashActivity.sharedInstance.getWeeklyRecipes();
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        courseRecycler.setLayoutManager(linearLayoutManager2);
        RecipeListAdapter4 cuisineAdapter2 = new RecipeListAdapter4(activity, cuisineList);
        courseRecycler.setAdapter(cuisineAdapter2);
        courseRecycler.setHasFixedSize(true);
        AnimationBuilder animatorBuilder2 = ViewAnimator.animate(courseRecycler);
        animatorBuilder2.fadeIn();
        ViewAnimator animator2 = animatorBuilder2.accelerate();
        animator2.duration(500L);
        animator2.start();

        cuisineList = new ArrayList<>();
        cuisineList = SplashActivity.sharedInstance.getRecipes();
        cuisineList.size();

        // Featured recipes drive the card. recipeList and cuisineList point to the same list, and
        // its last element supplies the cuisine, title, cook time and saved state.
        cuisineList = new ArrayList<>();
        cuisineList = SplashActivity.sharedInstance.getFeaturedRecipes();
        recipeList = cuisineList;

        // With no featured recipes, the card texts and fav icons keep their layout defaults, and
        // the card's click handlers return early.
        if (recipeList.size() > 0) {
            cuisineText.setText(recipeList.get(recipeList.size() - 1).getCuisine());
            productNameText.setText(cuisineList.get(cuisineList.size() - 1).getTitle());
            // A cook time of "30" is shown as "Cook time 30 Mins"; the value is inserted as
            // stored, with no conversion.
            cookTimeText.setText("Cook time " + cuisineList.get(cuisineList.size() - 1).getCookTime() + " Mins");

            // The saved state is a string compared with "true", so any other value, including
            // "false" or an empty string, shows the empty icon.
            if (recipeList.get(recipeList.size() - 1).getFavourite().equals("true")) {
                favFilledIcon.setVisibility(View.VISIBLE);
                favWhiteIcon.setVisibility(View.GONE);
            } else {
                favFilledIcon.setVisibility(View.GONE);
                favWhiteIcon.setVisibility(View.VISIBLE);
            }
        }

        // The occasion row is given the featured list too, the same list behind the card.
        LinearLayoutManager linearLayoutManager4 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        occasionRecycler.setLayoutManager(linearLayoutManager4);
        RecipeListAdapter5 cuisineAdapter4 = new RecipeListAdapter5(activity, cuisineList);
        occasionRecycler.setAdapter(cuisineAdapter4);
        occasionRecycler.setHasFixedSize(true);
        AnimationBuilder animatorBuilder4 = ViewAnimator.animate(occasionRecycler);
        animatorBuilder4.fadeIn();
        ViewAnimator animator4 = animatorBuilder4.accelerate();
        animator4.duration(500L);
        animator4.start();

        if (!recipeList.isEmpty()) {
            // The stored image path is appended to imageBaseUrl, and Glide loads the result into
            // the card asynchronously.
            Glide.with(activity).load(ApiUrls.imageBaseUrl + recipeList.get(recipeList.size() - 1).getImage()).into(recipeImage);
        }

        // The grid shows the weekly recipes, the same source as the course row, through
        // RecipeListAdapter3.
        cuisineList = new ArrayList<>();
        cuisineList = SplashActivity.sharedInstance.getWeeklyRecipes();
        int innt = cuisineList.size();
        gridAdapter = new RecipeListAdapter3(activity, cuisineList, activity);
        gridView.setAdapter(gridAdapter);

        return true;
    }

    /**
     * Fetches featured products and fills the first product row. The call is enqueued, so this
     * returns before any response. On success it replaces the featured-products cache, saves each
     * parsed product, rebuilds babyRecycler on the UI thread and sets
     * ViewPager_Activity.isSearchActive, so later views use the cache. Transport failures show the
     * alert banner.
     */
    public void loadFirstCategory() throws IOException {
        final HttpUrl parse = HttpUrl.parse(featuredProductsUrl);
        final HttpUrl.Builder parsedUrl = parse.newBuilder();
        // The query becomes ?page=1&page_size=10, so this call requests only the first ten items.
        parsedUrl.addQueryParameter("page", "1");
        parsedUrl.addQueryParameter("page_size", "10");
        final HttpUrl dynamicUrl = parsedUrl.build();
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            final Request original = chain.request();
            final Request.Builder requestBuilder;
            requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            prefs = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
            if (!prefs.getString("TOKEN", "0").equals("0")) {
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            }
            return chain.proceed(requestBuilder.build());
        });
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        final OkHttpClient client = builder.build();
        final Request.Builder builder1 = new Request.Builder();
        builder1.url(dynamicUrl);
        builder1.header("Accept", "application/json");
        builder1.header("Content-Type", "application/json");
        Request request1 = builder1.build();
        client.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(final Call arg0, final IOException arg1) {
                // No loading dialog is open for these loads, so a failure only shows the banner
                // with the same host-resolution rewrite used elsewhere.
                final String text1 = String.valueOf(arg1.getMessage());
                Log.w("failure Response", text1);
                View view = activity.findViewById(android.R.id.content);
                String resp = text1;
                if (resp.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    resp = "Check your internet connection";
                }
                final String finalResp = resp;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(a);
                        alertSubText.setText(finalResp);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(a);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(final Call arg0, final Response arg1) throws IOException {
                final String text1 = arg1.body().string();
                // Any status other than 200 or 201 puts the raw response text into a bottom sheet
                // whose apply button only closes it. The row stays empty and isSearchActive stays
                // false, so the next view tries the network again.
                if (!(arg1.code() == 200 || arg1.code() == 201)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                            dialog.setContentView(R.layout.bootmsheet_dialog);
                            // applyText and sheetListText are fields, so each error sheet
                            // overwrites the references held from the previous one.
                            applyText = (TextView) dialog.findViewById(R.id.apply);
                            sheetListText = (TextView) dialog.findViewById(R.id.listViewBtmSheet);
                            sheetListText.setText(text1);
                            applyText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                } else {
                    try {
                        // The response must be an object with a results array; other fields of the
                        // page object are not read.
                        final JSONObject parsed = new JSONObject(text1);
                        final JSONArray jsonArray = parsed.getJSONArray("results");
                        // products is local to this response. It is filled here on the OkHttp worker
                        // thread and read by the runnable below on the UI thread.
                        final List<Product> products = new ArrayList<Product>();
                        // The cache is cleared before parsing. If a JSONException hits midway, the
                        // cache keeps only the products saved before the bad item, and the row is
                        // not rebuilt.
                        SplashActivity.sharedInstance.clearFeaturedProducts();
                        for (int x = 0; x < jsonArray.length(); x++) {
                            final JSONObject jsonObject1 = jsonArray.getJSONObject(x);
                            Product category = new Product();
                            category.setPk(jsonObject1.getString("pk"));
                            category.setUrl(jsonObject1.getString("url"));
                            category.setIsAvailable(jsonObject1.getString("is_available"));
                            category.setName(jsonObject1.getString("title"));
                            category.setPriceNew(jsonObject1.getString("price"));
                            category.setPriceOld(jsonObject1.getString("before_offer_price"));
                            category.setOnOffer(jsonObject1.getString("on_offer"));
                            // image and rating may be JSON null. A null image leaves the product's
                            // image URL unset, and a null rating becomes "0". The other fields are
                            // read with getString, which throws JSONException when a key is
                            // absent.
                            if (!jsonObject1.isNull("image")) {
                                category.setImageUrl(jsonObject1.getJSONObject("image").getString("url"));
                            }
                            if (!jsonObject1.isNull("rating")) {
                                category.setStarRating(jsonObject1.getString("rating"));
                            } else {
                                category.setStarRating("0");
                            }
                            category.setUom(jsonObject1.getString("uom"));
                            category.setMinQty(jsonObject1.getString("minimum_quantity"));
                            category.setMaxQty(jsonObject1.getString("maximum_quantity"));
                            category.setFavourite(jsonObject1.getString("is_favourite"));
                            category.setHint(jsonObject1.getString("hint"));
                            category.setOrigin(jsonObject1.getString("origin_country_code"));
                            category.setIsOrganic(jsonObject1.getString("is_organic"));
                            // Quantity comes from the local cart cache keyed by pk, not from the
                            // server, so a cached "2" shows as 2 and anything equal to "0" stays
                            // 0. The server's is_favourite is written to the favourite cache for
                            // the same pk.
                            String cacheQuantity = SplashActivity.sharedInstance.getCartQuantity(jsonObject1.getString("pk"));
                            SplashActivity.sharedInstance.setFavStatus(jsonObject1.getString("is_favourite"), jsonObject1.getString("pk"));
                            if (!cacheQuantity.equals("0")) {
                                category.setQty(cacheQuantity);
                            } else {
                                category.setQty("0");
                            }
                            products.add(category);
                            SplashActivity.sharedInstance.saveProduct(category);
                        }
                        // The adapter swap and the isSearchActive flag happen together in one UI
                        // runnable after parsing, so the flag is set only when the row was
                        // actually filled.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                babyRecycler.setLayoutManager(linearLayoutManager1);
                                babyAdapter = new ProductAdapter3(activity, products, activity);
                                babyRecycler.setAdapter(babyAdapter);
                                babyRecycler.setHasFixedSize(true);
                                ViewPager_Activity.isSearchActive = true;
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }

            ;

        });
    }

    /**
     * Same request flow as loadFirstCategory, but against productsUrl. It fills babyTwoRecycler
     * and the products cache, and on success sets ViewPager_Activity.isLoggedIn to true, which
     * onCreateView reads as the signal to use the cache.
     */
    public void loadSecondCategory() throws IOException {
        final HttpUrl parse = HttpUrl.parse(productsUrl);
        final HttpUrl.Builder parsedUrl = parse.newBuilder();
        parsedUrl.addQueryParameter("page", "1");
        parsedUrl.addQueryParameter("page_size", "10");
        final HttpUrl dynamicUrl = parsedUrl.build();
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            final Request original = chain.request();
            final Request.Builder requestBuilder;
            requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            prefs = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
            if (!prefs.getString("TOKEN", "0").equals("0")) {
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            }
            return chain.proceed(requestBuilder.build());
        });
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        final OkHttpClient client = builder.build();
        final Request.Builder builder1 = new Request.Builder();
        builder1.url(dynamicUrl);
        builder1.header("Accept", "application/json");
        builder1.header("Content-Type", "application/json");
        Request request1 = builder1.build();
        client.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(final Call arg0, final IOException arg1) {
                final String text1 = String.valueOf(arg1.getMessage());
                Log.w("failure Response", text1);
                View view = activity.findViewById(android.R.id.content);
                String resp = text1;
                if (resp.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    resp = "Check your internet connection";
                }
                final String finalResp = resp;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(a);
                        alertSubText.setText(finalResp);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(a);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(final Call arg0, final Response arg1) throws IOException {
                final String text1 = arg1.body().string();
                if (!(arg1.code() == 200 || arg1.code() == 201)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                            dialog.setContentView(R.layout.bootmsheet_dialog);
                            applyText = (TextView) dialog.findViewById(R.id.apply);
                            sheetListText = (TextView) dialog.findViewById(R.id.listViewBtmSheet);
                            sheetListText.setText(text1);
                            applyText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                } else {
                    try {
                        final JSONObject parsed = new JSONObject(text1);
                        final JSONArray jsonArray = parsed.getJSONArray("results");
                        final List<Product> products = new ArrayList<Product>();
                        // clearProducts empties the cache before parsing, so a JSONException
                        // midway leaves only the items saved before it.
                        SplashActivity.sharedInstance.clearProducts();
                        for (int x = 0; x < jsonArray.length(); x++) {
                            final JSONObject jsonObject1 = jsonArray.getJSONObject(x);
                            Product category = new Product();
                            category.setPk(jsonObject1.getString("pk"));
                            category.setIsAvailable(jsonObject1.getString("is_available"));
                            category.setUrl(jsonObject1.getString("url"));
                            category.setName(jsonObject1.getString("title"));
                            category.setPriceOld(jsonObject1.getString("before_offer_price"));
                            category.setOnOffer(jsonObject1.getString("on_offer"));
                            if (!jsonObject1.isNull("image")) {
                                category.setImageUrl(jsonObject1.getJSONObject("image").getString("url"));
                            }
                            if (!jsonObject1.isNull("rating")) {
                                category.setStarRating(jsonObject1.getString("rating"));
                            } else {
                                category.setStarRating("0");
                            }
                            category.setUom(jsonObject1.getString("uom"));
                            category.setMinQty(jsonObject1.getString("minimum_quantity"));
                            category.setMaxQty(jsonObject1.getString("maximum_quantity"));
                            category.setFavourite(jsonObject1.getString("is_favourite"));
                            category.setHint(jsonObject1.getString("hint"));
                            category.setOrigin(jsonObject1.getString("origin_country_code"));
                            category.setIsOrganic(jsonObject1.getString("is_organic"));
                            String cacheQuantity = SplashActivity.sharedInstance.getCartQuantity(jsonObject1.getString("pk"));
                            // is_favourite is cached for every item, including the ones dropped
                            // below for a null price.
                            SplashActivity.sharedInstance.setFavStatus(jsonObject1.getString("is_favourite"), jsonObject1.getString("pk"));
                            if (!cacheQuantity.equals("0")) {
                                category.setQty(cacheQuantity);
                            } else {
                                category.setQty("0");
                            }
                            // Only products with a non-null price are shown and cached, so with
                            // three results where one has a null price, the row gets two items.
                            // The new price is set only on kept items.
                            if (!jsonObject1.isNull("price")) {
                                category.setPriceNew(jsonObject1.getString("price"));
                                products.add(category);
                                SplashActivity.sharedInstance.saveProductWithPrice(category);
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                babyTwoRecycler.setLayoutManager(linearLayoutManager1);
                                babyTwoAdapter = new ProductAdapter3(activity, products, activity);
                                babyTwoRecycler.setAdapter(babyTwoAdapter);
                                babyTwoRecycler.setHasFixedSize(true);
                                // This is the flag onCreateView checks before calling this method
                                // again.
                                ViewPager_Activity.isLoggedIn = true;
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }

            ;

        });
    }
}
