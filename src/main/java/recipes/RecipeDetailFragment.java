/*
 * Shows one recipe in full. The recipe key, title and favourite flag come from the fragment
 * arguments, and the full recipe is fetched asynchronously with OkHttp; the parsed results go into
 * public static lists and fields, then fill the header, the ingredient list and the related-recipe
 * carousel on the UI thread. The favourite icons call saveRecipe or removeSavedRecipe. The send
 * button opens a bottom-sheet picker over selectableItems, and addToCart posts the checked
 * products and pushes the new basket line count into every cart badge it can reach. Every request
 * first replaces the shared static progress dialog and reports its outcome through
 * ViewPager_Activity's slide-up alert banner, which hides itself after two seconds if still
 * visible.
 */
package recipes;

import static android.content.Context.MODE_PRIVATE;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.IngredientsListAdapter;
import app.cart.ProductAdapter2;
import app.cart.RecipeListAdapter4;

import com.bumptech.glide.Glide;
import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import models.Recipe;
import models.RecipeItem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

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
import app.recipes.DirectionsFragment;
import app.recipes.HomeFragment;
import app.recipes.NutritionFragment2;
import app.recipes.RecipeListFragment;
import app.recipes.RecipeListFragment2;
import app.recipes.RecipeListFragment3;
import app.recipes.SearchRecipeResultsFragment;
import app.recipes.ShoppingCartFragment;
import app.recipes.ViewMoreRecipesFragment;
import app.recipes.ViewMoreRecipesFragment2;
import app.recipes.CategoryFragment;

/**
 * Implements ScrollEdgeCheck so the host can call isAtEdge; here that call pops one back-stack
 * entry and always answers true.
 */
public class RecipeDetailFragment extends Fragment implements ScrollEdgeCheck {

    /**
     * Cart badge in this screen's toolbar. It starts from the "cartcount" preference and is
     * rewritten by addToCart with the basket's line count.
     */
    TextView badgeText;
    /**
     * Reassigned from the same "MyPrefsFile" file in many places. The OkHttp interceptors read
     * "TOKEN" from it at send time, and "0" (the default when the key is absent) is treated as
     * signed out.
     */
    SharedPreferences prefs;

    /**
     * Cart icon container. A tap opens ShoppingCartFragment when signed in, otherwise the sign-in
     * prompt.
     */
    FrameLayout cartLayout;

    /**
     * Host activity, cast in onCreateView. The fragment therefore only works inside
     * ViewPager_Activity; any other host throws ClassCastException at that cast.
     */
    ViewPager_Activity activity;
    /**
     * Static, so it holds the latest picker sheet. The send button replaces it on every tap, and
     * the add button's listener dismisses whichever instance is current.
     */
    public static BottomSheetDialog bottomSheetDialog;
    /**
     * Product image URL per parsed ingredient, with "0" for ingredients that have no linked
     * product. It stays index-aligned with ingredients for every fully parsed entry.
     */
    public static
    ArrayList<String> imageUrls;
    /**
     * Image URLs of in-stock products only, appended in step with selectedProductPks so index i of
     * both refers to the same product. It is handed to ProductAdapter2 with the picker.
     */
    public static
    ArrayList<String> selectedImageUrls;
    /**
     * Holds "0" for each ingredient without a product and the product pk for each in-stock one;
     * out-of-stock products add nothing. Because of that gap, it is not index-aligned with
     * ingredients.
     */
    public static
    ArrayList<String> productPks;
    /**
     * Filled with in-stock pks during loading, then rebuilt from the checked rows of
     * ProductAdapter2.products when the user adds to cart. addToCart pairs index i of this list
     * with index i of orderQuantities, so the two lists must always be filled together.
     */
    public static
    ArrayList<String> selectedProductPks;

    /**
     * Header image. It carries the shared-element transition name and receives the Glide load once
     * details arrive.
     */
    AppCompatImageView recipeImage;
    /**
     * Content block that becomes visible only after a successful detail response.
     */
    LinearLayout startLayout;

    /**
     * Ingredient name per parsed ingredient, with the placeholder "0" for ingredients that have no
     * product. It is index-aligned with ingredients.
     */
    public static
    ArrayList<String> names;

    public static
    ArrayList<String> unusedNames;
    /**
     * Product minimum quantity per ingredient, "0" when no product is linked; index-aligned with
     * ingredients.
     */
    public static
    ArrayList<String> minQuantities;
    /**
     * Product price per ingredient, "0" when no product is linked; index-aligned with ingredients.
     */
    public static
    ArrayList<String> prices;

    /**
     * Raw "amount" text of every ingredient, whether or not a product is linked.
     */
    public static
    ArrayList<String> amounts;

    /**
     * Holds "" for ingredients without a product and the product's amount for in-stock products
     * only. Like productPks, it skips out-of-stock items.
     */
    public static ArrayList<String> displayAmounts;
    /**
     * Product favourite flag per ingredient ("0" when no product is linked), index-aligned with
     * ingredients.
     */
    public static ArrayList<String> favourites;
    /**
     * Holds the ingredient's rating, or "0" when the rating is JSON null or no product is linked;
     * one entry per ingredient.
     */
    public static ArrayList<String> ratings;
    /**
     * Product organic flag per ingredient, "" when no product is linked.
     */
    public static ArrayList<String> organicFlags;
    /**
     * Product origin country code per ingredient, the literal "null" when no product is linked.
     */
    public static ArrayList<String> originCodes;
    /**
     * Product hint per ingredient, "" when no product is linked.
     */
    public static ArrayList<String> hints;
    /**
     * Ratings for product-backed ingredients only, "0" when the rating is JSON null, so this list
     * is shorter than ratings whenever some ingredients lack a product.
     */
    public static
    ArrayList<String> ratingValues;

    /**
     * The selected* lists, orderQuantities and selectedProductPks are appended in one block for
     * each in-stock product, so the same index describes the same product across all of them after
     * a load.
     */
    public static ArrayList<String> selectedMinQuantities;
    public static ArrayList<String> selectedFavourites;
    /**
     * Allocated afresh on each load; this class never adds to it.
     */
    public static ArrayList<String> unusedQuantities;

    /**
     * Quantity to order per selected product. It starts as the product amount from the recipe and
     * is later replaced by the quantities from ProductAdapter2.products.
     */
    public static
    ArrayList<String> orderQuantities;
    public static ArrayList<String> selectedHints;
    public static ArrayList<String> selectedOriginCodes;
    public static ArrayList<String> selectedOrganic;

    /**
     * Product titles of in-stock ingredients, aligned with selectedProductPks after loading.
     */
    public static ArrayList<String> selectedTitles;
    public static ArrayList<String> selectedPrices;
    /**
     * Ingredient amounts of in-stock products, aligned with selectedProductPks after loading.
     */
    public static ArrayList<String> selectedAmounts;


    /**
     * Positions, in the response's ingredients array, of ingredients that have no product. For
     * example, a salt entry at index 0 with a null product adds 0.
     */
    public static List<Integer> indexList;

    /**
     * Every parsed ingredient in response order. IngredientsListAdapter renders it once loading
     * finishes.
     */
    public static List<RecipeItem> ingredients;
    /**
     * Product-backed ingredients, both in stock and out of stock, each with a checked flag of
     * "true" or "false". The send button's picker lists these, and it shows the "no ingredients"
     * banner when this list is empty.
     */
    public static List<RecipeItem> selectableItems;

    public static TextView labelText;
    /**
     * Text view inside the error sheet that shows the raw server body when the detail request
     * fails.
     */
    public static TextView messageText;
    /**
     * Dismiss control of the error sheet shown on a failed detail request.
     */
    public static TextView applyText;
    /**
     * Adapter of the picker's list, rebuilt on each send-button tap from the current
     * selectableItems.
     */
    public static ProductAdapter2 cartAdapter;
    /**
     * Horizontal carousel filled from SplashActivity.sharedInstance.getRecipes() rather than from
     * this recipe's response.
     */
    RecyclerView relatedRecycler;

    /**
     * Vertical list of this recipe's ingredients.
     */
    RecyclerView ingredientsRecycler;

    /**
     * The framework recreates fragments through this public no-argument constructor, so state must
     * travel in the arguments bundle rather than constructor parameters.
     */
    public RecipeDetailFragment() {
    }

    /**
     * Stores only the shared-element name. onCreateView also reads "Pk", "Title" and "fav" from
     * the same bundle and calls equalsIgnoreCase on "fav", so callers of this factory must add
     * those keys to getArguments() before the fragment is shown.
     */
    public static RecipeDetailFragment newInstance(final String transitionName) {
        final RecipeDetailFragment f = new RecipeDetailFragment();
        final Bundle args = new Bundle();
        args.putString("transition_name", transitionName);
        f.setArguments(args);
        return f;
    }

    /**
     * List view inside the picker sheet, looked up on each send-button tap.
     */
    ListView bottomSheetList;

    /**
     * Returns the full display height in pixels, for example 1920 on a 1080x1920 screen.
     * expandBottomSheet uses it to make the picker sheet fill the window.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Kept as a field so the reflective title tint can reach it after setup.
     */
    CollapsingToolbarLayout collapsingToolbar;

    // Recolours the collapsed title through the toolbar's private text helper
    private void tintCollapsedTitle(CollapsingToolbarLayout collapsingToolbar) {
        try {
            // Reads the private field mCollapsingTextHelper and then its mTextPaint by name. If
            // the library lacks either field or the cast fails, the catch below swallows the
            // exception and the title keeps its default colour.
            Field field = collapsingToolbar.getClass().getDeclaredField("mCollapsingTextHelper");
            field.setAccessible(true);
            Object object = field.get(collapsingToolbar);
            Field tpf = object.getClass().getDeclaredField("mTextPaint");
            tpf.setAccessible(true);
            TextPaint paint = (TextPaint) tpf.get(object);
            int color = getResources().getColor(R.color.white);
            paint.setColor(color);
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();
        // Holds back the enter transition. On API 21 and above, the shared element then uses the
        // platform fade transition instead of the default move.
        postponeEnterTransition();
        getActivity().invalidateOptionsMenu();
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the filter menu to the host's options menu. onOptionsItemSelected returns false for
        // its items, so they fall through to other handlers.
        inflater.inflate(R.menu.filter, menu);
    }

    public static TextView titleText, cuisineText;
    public static TextView servingsText, prepTimeText, cookTimeText;

    /**
     * Recipe identity from the arguments. recipePk and recipeTitle are reused by loadRecipeDetails
     * and the favourite listeners.
     */
    public static String recipePk, recipeTitle, imageUrl, favouriteFlag;
    /**
     * Header values filled from the detail response on the OkHttp thread and shown on the UI
     * thread afterwards.
     */
    public static String servings, prepTime, cookTime, cuisine, credits, difficulty;

    public static MaterialButton sendButton, instructionsButton;
    /**
     * Static counter of ingredients without a product. It is incremented on every load and never
     * reset in this class, so it keeps growing across screens.
     */
    public static int addedCount = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.main_activity, null, false);
        activity = (ViewPager_Activity) getActivity();
        prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        // Fades the activity's bottom navigation out and sets it GONE once the fade ends.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);

        // "Pk" goes straight into the detail URL path, so a missing value makes the request build
        // fail.
        recipePk = getArguments().getString("Pk");
        recipeTitle = getArguments().getString("Title");
        getArguments().getString("ShortDesc");
        getArguments().getString("image");
        favouriteFlag = getArguments().getString("fav");

        // These lists are allocated before any request, so listeners and adapters see empty lists
        // rather than null. loadRecipeDetails later clears and replaces most of them.
        bottomSheetDialog = new BottomSheetDialog(activity);
        productPks = new ArrayList<>();
        displayAmounts = new ArrayList<>();
        imageUrls = new ArrayList<>();
        names = new ArrayList<String>();
        minQuantities = new ArrayList<String>();
        prices = new ArrayList<String>();

        amounts = new ArrayList<String>();
        favourites = new ArrayList<String>();
        ratings = new ArrayList<String>();
        organicFlags = new ArrayList<String>();
        originCodes = new ArrayList<String>();
        hints = new ArrayList<String>();


        selectedProductPks = new ArrayList<>();
        selectedMinQuantities = new ArrayList<String>();

        selectedImageUrls = new ArrayList<>();
        selectedTitles = new ArrayList<String>();
        selectedPrices = new ArrayList<String>();
        selectedAmounts = new ArrayList<String>();
        selectedFavourites = new ArrayList<String>();
        orderQuantities = new ArrayList<String>();
        ratingValues = new ArrayList<String>();
        selectedHints = new ArrayList<String>();
        selectedOriginCodes = new ArrayList<String>();
        selectedOrganic = new ArrayList<String>();

        ingredientsRecycler = view.findViewById(R.id.categoryingredients);
        viewAllRelatedText = view.findViewById(R.id.viewallrelatedrecipes);

        relatedRecycler = view.findViewById(R.id.category1);

        final String transitionName = getArguments().getString("transition_name");
        titleText = view.findViewById(R.id.tit);
        TextView slugText = view.findViewById(R.id.title);
        nutritionButton = view.findViewById(R.id.nutritions);
        sendButton = view.findViewById(R.id.send);
        instructionsButton = view.findViewById(R.id.instructions);
        favoriteWhiteIcon = view.findViewById(R.id.img_fav_white);
        favoriteBlackIcon = view.findViewById(R.id.img_fav_black);
        cuisineText = view.findViewById(R.id.t1);

        recipeImage = view.findViewById(R.id.imageView1);
        startLayout = view.findViewById(R.id.start);

        // The title and cuisine views fade in over 300 ms; the cuisine text itself is set only
        // after the response arrives.
        AnimationBuilder titleAnimatorBuilder = ViewAnimator.animate(titleText);
        titleAnimatorBuilder.fadeIn();
        titleAnimatorBuilder.duration(300);
        titleAnimatorBuilder.start();

        AnimationBuilder cuisineAnimatorBuilder = ViewAnimator.animate(cuisineText);
        cuisineAnimatorBuilder.fadeIn();
        cuisineAnimatorBuilder.duration(300);
        cuisineAnimatorBuilder.start();

        // Makes the detail toolbar the action bar and suppresses its default title, because the
        // recipe title is shown in titleText instead.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolBar_detail);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(null);

        badgeText = view.findViewById(R.id.badges);
        prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Shows the last stored basket size, "0" when nothing has been stored yet.
        badgeText.setText(prefs.getString("cartcount", "0"));
        menuButton = view.findViewById(R.id.img_menu);
        servingsText = view.findViewById(R.id.serving);
        prepTimeText = view.findViewById(R.id.preptime);
        cookTimeText = view.findViewById(R.id.cooktime);

        cartLayout = view.findViewById(R.id.img_cart);

        // The transition name must match the shared view on the source screen for the image
        // animation to pair them; views only support transition names from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recipeImage.setTransitionName(transitionName);
        }
        // Only "true", in any case, shows the filled icon; any other string shows the outline
        // icon.
        if (favouriteFlag.equalsIgnoreCase("true")) {
            favoriteWhiteIcon.setVisibility(View.GONE);
            favoriteBlackIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteWhiteIcon.setVisibility(View.VISIBLE);
            favoriteBlackIcon.setVisibility(View.GONE);
        }
        // The content scrim turns white on collapse, and the built-in collapsing title stays
        // disabled.
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing);
        collapsingToolbar.setContentScrimColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white));
        collapsingToolbar.setTitleEnabled(false);
        collapsingToolbar.setEnabled(false);

        collapsingToolbar.setTitleEnabled(false);

        titleText.setText(recipeTitle);

        tintCollapsedTitle(collapsingToolbar);

        // Only enqueues the request and returns at once. The IOException branch covers synchronous
        // setup errors, which are just logged.
        try {
            loadRecipeDetails();
        } catch (IOException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }

        // Opens more recipes only for signed-in users; a stored token of "0" means signed out and
        // shows the sign-in prompt instead.
        viewAllRelatedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    // After starting Login_Activity, the host activity is finished, so this screen
                    // is not resumed when the user comes back from login.
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent loginIntent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(loginIntent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // Opens ViewMoreRecipesFragment2 with the title "More Recipes" and page 0. The
                    // arguments are attached after commit, which only schedules the transaction,
                    // so they are in place before the fragment is created.
                    Bundle bundle = new Bundle();
                    bundle.putString("Title", "More Recipes");
                    bundle.putInt("Page", 0);
                    // This local activity shadows the field and is taken from the clicked view's
                    // context.
                    FragmentActivity activity = (androidx.appcompat.app.AppCompatActivity) view.getContext();
                    androidx.fragment.app.Fragment myFragment = new ViewMoreRecipesFragment2();
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_container, myFragment, "ViewMoreRecipesFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                    myFragment.setArguments(bundle);
                }
            }
        });

        // Cart access follows the same token rule: signed-out users get the sign-in prompt,
        // signed-in users get ShoppingCartFragment pushed onto the back stack.
        cartLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent loginIntent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(loginIntent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    Fragment fragment = new ShoppingCartFragment();
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_container, fragment, "ShoppingCart_fragment");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        // Acts as a back button. It pops one back-stack entry when there is one and otherwise only
        // logs, so the activity is never finished from here.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fragmentManager.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }

        });

        // Shown as a dialog through the child fragment manager, so the directions dialog belongs
        // to this fragment's lifecycle.
        instructionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DirectionsFragment fragment = new DirectionsFragment();
                FragmentManager fm = getChildFragmentManager();
                fragment.show(fm, "Recipe_DirectionFragment");
            }

        });
        // Nutrition dialog, shown through the child fragment manager like the directions dialog.
        nutritionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NutritionFragment2 fragment = new NutritionFragment2();
                FragmentManager fm = getChildFragmentManager();
                fragment.show(fm, "Recipe_NutritionalFragment");
            }

        });

        // Builds a fresh picker sheet on every tap, so its views and listeners never carry state
        // from a previous tap.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the progress dialog opened by the most recent request; loadingDialog is
                // static and is first set by loadRecipeDetails in onCreateView.
                loadingDialog.getDialog().dismiss();
                bottomSheetDialog = new BottomSheetDialog(activity);
                bottomSheetDialog.setContentView(R.layout.bottomrecipelayout);
                prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                bottomSheetList = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                TextView cancelText = bottomSheetDialog.findViewById(R.id.cancel);
                MaterialButton addCartBtn = bottomSheetDialog.findViewById(R.id.send);
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                    }
                });
                // The sheet is dismissed before the token check, so a signed-out user sees only
                // the sign-in prompt.
                addCartBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                        if (prefs.getString("TOKEN", "0").equals("0")) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                            builder.setTitle("Sign in required");
                            builder.setMessage("Please sign in to add the products");
                            builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent loginIntent = new Intent(activity, Login_Activity.class);
                                    activity.startActivity(loginIntent);
                                    activity.finish();
                                }
                            });
                            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            // Rebuilds the selection from ProductAdapter2.products, keeping rows
                            // whose checked string is exactly "true". Pk and quantity are appended
                            // together, so for rows checked true, false, true the two lists each
                            // get two entries in row order. Nothing is sent when no row is
                            // checked.
                            if (ProductAdapter2.products.size() > 0) {
                                selectedProductPks.clear();
                                orderQuantities.clear();
                                for (int i = 0; i < ProductAdapter2.products.size(); i++) {
                                    if (ProductAdapter2.products.get(i).getChecked().equals("true")) {
                                        selectedProductPks.add(ProductAdapter2.products.get(i).getPk());
                                        orderQuantities.add(ProductAdapter2.products.get(i).getQuantity());
                                    }
                                }
                                if (selectedProductPks.size() > 0) {
                                    try {
                                        addToCart();
                                    } catch (IOException e) {
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }
                                }
                            }
                        }
                    }
                });
                // selectableItems is assigned by loadRecipeDetails. When it is empty, the picker
                // is skipped and a two-second banner explains that no ingredients are available.
                if (selectableItems.size() > 0) {
                    // The adapter receives the item list along with the pk and image lists, so
                    // selections shown in the picker start from the in-stock products found at
                    // load time.
                    cartAdapter = new ProductAdapter2(activity, selectedProductPks, selectedImageUrls, activity, selectableItems);
                    bottomSheetList.setAdapter(cartAdapter);
                    // Enlarges the sheet to full screen height before showing it, so long
                    // ingredient lists open fully expanded.
                    expandBottomSheet(bottomSheetDialog);
                    bottomSheetDialog.show();
                } else {
                    View parentLayout = activity.findViewById(android.R.id.content);
                    // Already on the UI thread here, so runOnUiThread runs the banner code
                    // immediately.
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {

                                    Animation animation =
                                            AnimationUtils.loadAnimation(
                                                    activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText("Sorry no ingredients available for the moment");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    // Slides the banner back down after 2000 ms, but only if it is
                                    // still visible, so a banner already hidden is not animated
                                    // again.
                                    Handler h = new Handler();
                                    h.postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation =
                                                                AnimationUtils.loadAnimation(
                                                                        activity,
                                                                        R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            },
                                            2000);
                                }
                            });

                }
            }
        });

        // Saving a favourite swaps the icons before the request is sent. A failed request leaves
        // the filled icon showing, with the error only in the banner.
        favoriteWhiteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent loginIntent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(loginIntent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    try {
                        favoriteBlackIcon.setVisibility(View.VISIBLE);
                        favoriteWhiteIcon.setVisibility(View.GONE);
                        saveRecipe(recipePk, recipeTitle);
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });

        // Removing a favourite also swaps the icons first and then sends the delete request.
        favoriteBlackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent loginIntent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(loginIntent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    try {
                        favoriteBlackIcon.setVisibility(View.GONE);
                        favoriteWhiteIcon.setVisibility(View.VISIBLE);
                        removeSavedRecipe(recipePk, recipeTitle);
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });

        return view;
    }

    /**
     * Image view used as the back control; it has the same pop behaviour as the home menu item.
     */
    AppCompatImageView menuButton;
    AppCompatTextView nutritionButton;
    ImageView favoriteBlackIcon, favoriteWhiteIcon;

    /**
     * Instruction steps parsed from the response, each with its text and its image URL or the
     * literal "null".
     */
    public static List<RecipeItem> recipeSteps;
    /**
     * Nutrition rows built from the response, in a fixed order with value and unit joined into one
     * string.
     */
    public static List<RecipeItem> nutritionItems;
    /**
     * A single progress dialog slot shared by all requests. Each request overwrites it, and
     * callbacks dismiss whichever dialog is current when they run.
     */
    private static ProgressDialogHelper loadingDialog;

    /**
     * Sends DELETE to removeSavedRecipeUrl with pk plus "/" appended. For pk "42", addPathSegments
     * adds "42" and an empty segment, giving a trailing slash. On 200, 201 or 204, the cached
     * favourite flag for pk becomes "false".
     */
    public void removeSavedRecipe(String pk, String title) throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String postUrl = ApiUrls.removeSavedRecipeUrl;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(postUrl).newBuilder();
        urlBuilder.addPathSegments(pk + "/");
        HttpUrl url = urlBuilder.build();

        // A new client is built for each call. Its interceptor adds "Authorization: Token <TOKEN>"
        // read from prefs when the request is sent, and each timeout is 30 seconds.
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();

        JSONObject jsonObject = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());


        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // delete() without an argument sends the request with no body.
        builder.delete();

        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");


        Request request = builder.build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks on a background thread, which is why all view work below is
        // posted through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a missing exception message into the text "null", so the
                // comparison below cannot throw.
                String error = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", error);
                final View parentLayout = activity.findViewById(android.R.id.content);
                String errors = error;
                // Replaces one exact host-resolution failure message with a connection hint; every
                // other failure message is shown verbatim.
                if (errors.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    errors = "Check your internet connection";
                }
                final String message = errors;
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {

                                Animation animation =
                                        AnimationUtils.loadAnimation(
                                                activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                ViewPager_Activity.alertSubText.setText(message);
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                Handler h = new Handler();
                                h.postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation animation =
                                                            AnimationUtils.loadAnimation(
                                                                    activity,
                                                                    R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        },
                                        2000);
                            }
                        });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body can be read only once, so it is captured here before either branch uses
                // it.
                final String resultResponse = response.body().string();
                final View parentLayout = activity.findViewById(android.R.id.content);
                // 204 counts as success here because a delete may return no content.
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {

                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.getDialog().dismiss();
                                    // Updates the app-wide cached favourite state, so other
                                    // screens built from SplashActivity's data show the recipe as
                                    // not saved.
                                    SplashActivity.sharedInstance.setRecipeFavourite("false", pk);
                                    Animation animation =
                                            AnimationUtils.loadAnimation(
                                                    activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText(title + " has been removed from your saved recipes list");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    Handler h = new Handler();
                                    h.postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation =
                                                                AnimationUtils.loadAnimation(
                                                                        activity,
                                                                        R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            },
                                            2000);
                                }
                            });

                } else {
                    // Strips brackets, braces and parentheses from the raw error body; for example
                    // {"detail":["x"]} becomes "detail":"x".
                    final String errors = resultResponse.replaceAll("[\\[\\](){}]", "");

                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Animation animation =
                                            AnimationUtils.loadAnimation(
                                                    activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText(errors);
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    Handler h = new Handler();
                                    h.postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation =
                                                                AnimationUtils.loadAnimation(
                                                                        activity,
                                                                        R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            },
                                            2000);
                                }
                            });
                    loadingDialog.getDialog().dismiss();
                }

            }
        });
    }

    /**
     * Reset during parsing and replaced on the UI thread by the recipes cached in SplashActivity
     * for the related carousel.
     */
    List<Recipe> products;
    /**
     * "View all" link under the related recipes; it requires a stored token.
     */
    TextView viewAllRelatedText;

    /**
     * Posts the selected products to addToBasketUrl as
     * {"products":[{"product":pk,"quantity":q},...]}. For example, pks ["7","9"] with quantities
     * ["1","2"] give two objects in that order. On success, the basket's line count is stored and
     * pushed to every reachable badge.
     */
    public void addToCart() throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String postUrl = ApiUrls.addToBasketUrl;
        HttpUrl url = HttpUrl.parse(postUrl).newBuilder().build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();

        JSONArray keys = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        try {
            // The loop length comes from selectedProductPks, so orderQuantities must hold at least
            // as many entries; the send button fills both lists together.
            for (int i = 0; i < selectedProductPks.size(); i++) {
                JSONObject jsonProduct = new JSONObject();
                jsonProduct.put("product", selectedProductPks.get(i));
                jsonProduct.put("quantity", orderQuantities.get(i));
                keys.put(jsonProduct);
            }
            jsonObject.put("products", keys);
        } catch (JSONException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());


        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);


        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");


        Request request = builder.build();
        Call call = client.newCall(request);
        // On failure, the progress dialog is dismissed on the UI thread before the error banner is
        // posted.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = String.valueOf(e.getMessage());
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                            }
                        });
                Log.w("failure Response", error);
                final View parentLayout = activity.findViewById(android.R.id.content);
                String errors = error;
                if (errors.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    errors = "Check your internet connection";
                }
                final String message = errors;
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {

                                Animation animation =
                                        AnimationUtils.loadAnimation(
                                                activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                ViewPager_Activity.alertSubText.setText(message);
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                Handler h = new Handler();
                                h.postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation animation =
                                                            AnimationUtils.loadAnimation(
                                                                    activity,
                                                                    R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        },
                                        2000);
                            }
                        });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String resultResponse = response.body().string();
                // Only 200 and 201 count as success; the body must contain basket.lines, whose
                // length becomes the new cart count.
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        final JSONObject resultObject = new JSONObject(resultResponse);

                        JSONObject basket = resultObject.getJSONObject("basket");
                        // Cleared here for the carousel; the basket lines are not copied into it.
                        products = new ArrayList<Recipe>();
                        final JSONArray array = basket.getJSONArray("lines");
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.getDialog().dismiss();

                                        SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                                        // Persists the count as text, for example three basket
                                        // lines store "3", so the next screen's badge starts from
                                        // it.
                                        editor.putString("cartcount", array.length() + "");
                                        editor.apply();

                                        // This screen's badge, both HomeFragment badges and the
                                        // activity badge are updated only when badgeText exists;
                                        // the badges of other fragments are written only if their
                                        // static views are non-null.
                                        if (badgeText != null) {

                                            badgeText.setText(array.length() + "");
                                            HomeFragment.cartBadge.setText(array.length() + "");
                                            HomeFragment.cartBadge1.setText(array.length() + "");
                                            ViewPager_Activity.notificationBadge.setText(array.length() + "");
                                        }

                                        if (RecipeListFragment2.badgeView != null) {
                                            RecipeListFragment2.badgeView.setText(array.length() + "");
                                        }
                                        if (RecipeListFragment3.cartBadge != null) {
                                            RecipeListFragment3.cartBadge.setText(array.length() + "");
                                        }
                                        if (RecipeListFragment.badgeCount != null) {
                                            RecipeListFragment.badgeCount.setText(array.length() + "");
                                        }

                                        if (ViewMoreRecipesFragment.cartBadge != null) {
                                            ViewMoreRecipesFragment.cartBadge.setText(array.length() + "");
                                        }
                                        if (ViewMoreRecipesFragment2.badgeView != null) {
                                            ViewMoreRecipesFragment2.badgeView.setText(array.length() + "");
                                        }

                                        if (CategoryFragment.badgesText != null) {
                                            CategoryFragment.badgesText.setText(array.length() + "");
                                        }

                                        if (SearchRecipeResultsFragment.badgesView != null) {
                                            SearchRecipeResultsFragment.badgesView.setText(array.length() + "");
                                        }

                                        View parentLayout = activity.findViewById(android.R.id.content);
                                        try {
                                            // getString throws when "errors" is absent, which
                                            // lands in the catch below and shows no message at
                                            // all; when present it returns text, so the block
                                            // always runs.
                                            if (resultObject.getString("errors") != null) {
                                                // Keeping only letters, digits, underscores and
                                                // dashes reduces an empty error list "[]" to "",
                                                // which counts as full success. A message such as
                                                // ["Out of stock"] becomes "Outofstock", which is
                                                // non-empty and opens the out-of-stock sheet.
                                                String errors = resultObject.getString("errors").replaceAll("[^a-zA-Z0-9_-]", "");
                                                if (errors.equals("")) {
                                                    // The message counts the products sent, not the
                                                    // lines the server returned: one sent product gives
                                                    // the singular text, and two or more give "N
                                                    // Products".
                                                    if (selectedProductPks.size() == 1) {
                                                        activity.runOnUiThread(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        Animation animation =
                                                                                AnimationUtils.loadAnimation(
                                                                                        activity, R.anim.slide_up);
                                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                        ViewPager_Activity.alertSubText.setText("1 Product has been added to cart");
                                                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                                                        Handler h = new Handler();
                                                                        h.postDelayed(
                                                                                new Runnable() {
                                                                                    public void run() {
                                                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                                            Animation animation =
                                                                                                    AnimationUtils.loadAnimation(
                                                                                                            activity,
                                                                                                            R.anim.slide_down);
                                                                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                                                        }
                                                                                    }
                                                                                },
                                                                                2000);
                                                                    }
                                                                });

                                                    } else if (selectedProductPks.size() > 1) {
                                                        activity.runOnUiThread(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        Animation animation =
                                                                                AnimationUtils.loadAnimation(
                                                                                        activity, R.anim.slide_up);
                                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                        ViewPager_Activity.alertSubText.setText(selectedProductPks.size() + " Products has been added to cart");
                                                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                                                        Handler h = new Handler();
                                                                        h.postDelayed(
                                                                                new Runnable() {
                                                                                    public void run() {
                                                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                                            Animation animation =
                                                                                                    AnimationUtils.loadAnimation(
                                                                                                            activity,
                                                                                                            R.anim.slide_down);
                                                                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                                                        }
                                                                                    }
                                                                                },
                                                                                2000);
                                                                    }
                                                                });

                                                    }

                                                } else {

                                                    // Any server error text opens a sheet that cannot be
                                                    // cancelled by touch or back, so the user must press
                                                    // proceed to close it.
                                                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
                                                    bottomSheetDialog.setContentView(R.layout.outofstock);
                                                    bottomSheetDialog.setCanceledOnTouchOutside(false);
                                                    bottomSheetDialog.setCancelable(false);
                                                    TextView proceedText = bottomSheetDialog.findViewById(R.id.proceed);
                                                    TextView subText = bottomSheetDialog.findViewById(R.id.sub);
                                                    TextView descText = bottomSheetDialog.findViewById(R.id.desc);
                                                    // This line still reports every sent product as
                                                    // added; the description below holds the server's
                                                    // error text.
                                                    subText.setText(selectedProductPks.size() + " Products has been added to cart.");
                                                    // Re-reads the unfiltered errors value, because the
                                                    // filtered copy removed the spaces and punctuation
                                                    // needed for display.
                                                    errors = resultObject.getString("errors").toString();
                                                    descText.setText(errors.replaceAll("[\\[\\](){}]", ""));

                                                    proceedText.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            bottomSheetDialog.dismiss();

                                                        }
                                                    });
                                                    bottomSheetDialog.show();
                                                }
                                            }

                                        } catch (JSONException e) {
                                            Log.e("", "error in getting response get request with query string okhttp");
                                        }
                                    }
                                });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }


                } else {

                    // Any status other than 200 or 201 shows a fixed apology instead of the
                    // server's body.
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {

                                    loadingDialog.getDialog().dismiss();
                                    Animation animation =
                                            AnimationUtils.loadAnimation(
                                                    activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText("Sorry we could not add the items.Some technical error occured, we are working on it");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    Handler h = new Handler();
                                    h.postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation =
                                                                AnimationUtils.loadAnimation(
                                                                        activity,
                                                                        R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            },
                                            2000);
                                }
                            });

                }

            }
        });
    }

    /**
     * Posts the empty JSON object "{}" to saveRecipeUrl with pk plus "/" appended. Only 200 and
     * 204 count as success, so a 201 reply is shown as an error.
     */
    public void saveRecipe(String pk, String title) throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");

        String postUrl = ApiUrls.saveRecipeUrl;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(postUrl).newBuilder();
        urlBuilder.addPathSegments(pk + "/");
        HttpUrl url = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Unlike the detail request, this interceptor always adds the Authorization header; the
        // favourite listeners only call it after checking for a token.
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();

        JSONObject jsonObject = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());


        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);


        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");


        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = String.valueOf(e.getMessage());
                // The progress dialog is dismissed on the UI thread before the error text is
                // prepared.
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                            }
                        });
                Log.w("failure Response", error);
                final View parentLayout = activity.findViewById(android.R.id.content);
                String errors = error;
                // Same one-message replacement as the other requests; other failure texts pass
                // through unchanged.
                if (errors.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    errors = "Check your internet connection";
                }
                final String message = errors;
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {

                                Animation animation =
                                        AnimationUtils.loadAnimation(
                                                activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                ViewPager_Activity.alertSubText.setText(message);
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                Handler h = new Handler();
                                h.postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation animation =
                                                            AnimationUtils.loadAnimation(
                                                                    activity,
                                                                    R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        },
                                        2000);
                            }
                        });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String resultResponse = response.body().string();
                // On success, the progress dialog closes and the cached favourite flag for pk
                // becomes "true" before the confirmation banner.
                if (response.code() == 200 || response.code() == 204) {

                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.getDialog().dismiss();
                                    //OK FOR SAVE! SUCCESS
                                    SplashActivity.sharedInstance.setRecipeFavourite("true", pk);
                                    Animation animation =
                                            AnimationUtils.loadAnimation(
                                                    activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText(title + " has been added to your saved recipes list");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    Handler h = new Handler();
                                    h.postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation =
                                                                AnimationUtils.loadAnimation(
                                                                        activity,
                                                                        R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            },
                                            2000);
                                }
                            });

                } else {
                    // Same bracket stripping as the other error paths; the progress dialog is then
                    // dismissed inside the posted runnable.
                    final String errors = resultResponse.replaceAll("[\\[\\](){}]", "");

                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.getDialog().dismiss();
                                    Animation animation =
                                            AnimationUtils.loadAnimation(
                                                    activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText(errors);
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    Handler h = new Handler();
                                    h.postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation =
                                                                AnimationUtils.loadAnimation(
                                                                        activity,
                                                                        R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            },
                                            2000);
                                }
                            });
                }

            }
        });
    }


    /**
     * Fetches recipeDetailUrl with recipePk appended as path segments and no trailing slash added.
     * It publishes ingredients, steps, nutrition and the parallel static lists, then fills the
     * views on the UI thread. Other screens and the picker rely on these lists after it completes.
     */
    public void loadRecipeDetails() throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        String postUrl = ApiUrls.recipeDetailUrl;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(postUrl).newBuilder();
        urlBuilder.addPathSegments(recipePk);
        HttpUrl url = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            // Reads the token at send time and adds the header only when the token is not "0", so
            // signed-out users can still load recipe details.
            prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            if (!prefs.getString("TOKEN", "0").equals("0")) {
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            }

            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();

        Request.Builder builder = new Request.Builder();
        // No method is set, so OkHttp sends a GET.
        builder.url(url);

        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");


        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", error);
                final View parentLayout = activity.findViewById(android.R.id.content);
                String errors = error;
                if (errors.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    errors = "Check your internet connection";
                }
                final String message = errors;
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {

                                Animation animation =
                                        AnimationUtils.loadAnimation(
                                                activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                ViewPager_Activity.alertSubText.setText(message);
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                Handler h = new Handler();
                                h.postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation animation =
                                                            AnimationUtils.loadAnimation(
                                                                    activity,
                                                                    R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        },
                                        2000);
                            }
                        });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String resultResponse = response.body().string();
                // The progress dialog is dismissed before parsing starts, so it is gone even if
                // parsing fails later.
                if (response.code() == 200 || response.code() == 201) {
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.getDialog().dismiss();
                                }
                            });
                    try {

                        JSONObject resultObject = new JSONObject(resultResponse);
                        // The "ingredients" and "instruction_steps" arrays are required; if either
                        // is missing, the outer catch logs the error and nothing is shown.
                        JSONArray array = resultObject.getJSONArray("ingredients");

                        final JSONArray instructionArray = resultObject.getJSONArray("instruction_steps");

                        products = new ArrayList<Recipe>();
                        ingredients = new ArrayList<RecipeItem>();
                        nutritionItems = new ArrayList<RecipeItem>();
                        recipeSteps = new ArrayList<RecipeItem>();
                        selectableItems = new ArrayList<RecipeItem>();

                        // Reparses the same body for header fields; "main_image" and "cuisine"
                        // must be objects with "url" and "name".
                        final JSONObject jsonObject = new JSONObject(resultResponse);
                        imageUrl = jsonObject.getJSONObject("main_image").getString("url");
                        credits = jsonObject.getString("credits");
                        servings = jsonObject.getString("serving");
                        prepTime = jsonObject.getString("prepare_time");
                        cookTime = jsonObject.getString("cook_time");
                        cuisine = jsonObject.getJSONObject("cuisine").getString("name");
                        difficulty = jsonObject.getString("difficulty");

                        // Clearing before reassigning empties the old list objects, so any other
                        // holder of those references also sees them empty.
                        displayAmounts.clear();
                        productPks.clear();
                        imageUrls.clear();
                        names.clear();
                        prices.clear();
                        minQuantities.clear();
                        ingredients.clear();
                        amounts.clear();
                        favourites.clear();

                        // Fresh lists mean repeated loads never append to a previous recipe's
                        // data.
                        productPks = new ArrayList<>();
                        displayAmounts = new ArrayList<>();
                        indexList = new ArrayList<>();
                        imageUrls = new ArrayList<String>();
                        names = new ArrayList<String>();
                        minQuantities = new ArrayList<String>();
                        prices = new ArrayList<String>();
                        ingredients = new ArrayList<RecipeItem>();
                        amounts = new ArrayList<String>();
                        favourites = new ArrayList<String>();
                        ratings = new ArrayList<String>();
                        organicFlags = new ArrayList<String>();
                        originCodes = new ArrayList<String>();
                        hints = new ArrayList<String>();

                        selectedProductPks = new ArrayList<>();
                        selectedMinQuantities = new ArrayList<String>();

                        selectedImageUrls = new ArrayList<>();
                        unusedNames = new ArrayList<String>();
                        selectedTitles = new ArrayList<String>();
                        selectedPrices = new ArrayList<String>();
                        selectedAmounts = new ArrayList<String>();
                        selectedFavourites = new ArrayList<String>();
                        orderQuantities = new ArrayList<String>();
                        ratingValues = new ArrayList<String>();
                        selectedHints = new ArrayList<String>();
                        unusedQuantities = new ArrayList<String>();
                        selectedOriginCodes = new ArrayList<String>();
                        selectedOrganic = new ArrayList<String>();

                        // A bad ingredient or step stops the parsing of the remaining ones
                        try {
                            // The per-ingredient lists imageUrls, names, amounts, favourites,
                            // minQuantities, ratings, organicFlags, originCodes, hints and prices
                            // get exactly one entry per fully parsed ingredient in both branches,
                            // so their index matches ingredients. Example: salt (no product),
                            // tomato (in stock), basil (out of stock) give three ingredients, two
                            // selectableItems, one selectedProductPks entry, and an indexList of
                            // [0].
                            for (int i = 0; i < array.length(); i++) {
                                final JSONObject object = array.getJSONObject(i);
                                final RecipeItem item = new RecipeItem();

                                // A JSON null "product" is JSONObject.NULL, which equals null, so
                                // ingredients without a product take this placeholder branch.
                                if (object.get("product").equals(null)) {
                                    item.setName(object.getString("name"));
                                    item.setDisplayAmount("0");

                                    // Placeholders are "0", "" or "null" rather than Java null, so
                                    // adapters can compare them as strings without null checks.
                                    item.setQuantity("");
                                    item.setImage("0");
                                    item.setPk("0");
                                    item.setChecked("0");
                                    item.setAmount(object.getString("amount"));
                                    item.setFavourite("0");
                                    displayAmounts.add("");
                                    productPks.add("0");
                                    imageUrls.add("0");
                                    names.add("0");
                                    amounts.add(object.getString("amount"));
                                    favourites.add("0");
                                    minQuantities.add("0");

                                    ratings.add("0");
                                    organicFlags.add("");
                                    originCodes.add("null");
                                    hints.add("");
                                    prices.add("0");
                                    ingredients.add(item);
                                    // Records the ingredient's position in the response array and
                                    // bumps the static counter.
                                    indexList.add(i);
                                    addedCount++;
                                } else {
                                    // A product-backed ingredient must have product.amount,
                                    // product.price and detail fields title, uom,
                                    // minimum_quantity, image_original.url, pk, is_available,
                                    // is_favourite, hint, origin_country_code and is_organic. Any
                                    // missing one throws and stops the remaining ingredients and
                                    // the steps.
                                    item.setName(object.getString("name"));
                                    item.setProductTitle(object.getJSONObject("product").getJSONObject("detail").getString("title"));
                                    item.setDisplayAmount(object.getJSONObject("product").getString("amount"));

                                    item.setQuantity(object.getJSONObject("product").getString("amount"));
                                    item.setUom(object.getJSONObject("product").getJSONObject("detail").getString("uom"));
                                    item.setMinQuantity(object.getJSONObject("product").getJSONObject("detail").getString("minimum_quantity"));

                                    // The test reads the ingredient's own "rating". When it is
                                    // present, detail.rating must also exist, but the later
                                    // setRating call overwrites it, so the item ends with the
                                    // ingredient's rating.
                                    if (!object.isNull("rating")) {
                                        item.setRating(object.getJSONObject("product").getJSONObject("detail").getString("rating"));
                                        ratingValues.add(object.getString("rating"));
                                        ratings.add(object.getString("rating"));
                                        item.setRating(object.getString("rating"));
                                    } else {
                                        ratingValues.add("0");
                                        ratings.add("0");
                                        item.setRating("0");
                                    }
                                    item.setImage(object.getJSONObject("product").getJSONObject("detail").getJSONObject("image_original").getString("url"));
                                    item.setPk(object.getJSONObject("product").getJSONObject("detail").getString("pk"));
                                    item.setInStock(object.getJSONObject("product").getJSONObject("detail").getString("is_available"));
                                    item.setAmount(object.getString("amount"));
                                    item.setFavourite(object.getJSONObject("product").getJSONObject("detail").getString("is_favourite"));
                                    item.setHint(object.getJSONObject("product").getJSONObject("detail").getString("hint"));
                                    item.setOrigin(object.getJSONObject("product").getJSONObject("detail").getString("origin_country_code"));
                                    item.setOrganic(object.getJSONObject("product").getJSONObject("detail").getString("is_organic"));

                                    // Only the exact string "true" marks an in-stock product.
                                    // Those are pre-checked and copied into all the selected lists
                                    // together; others stay in selectableItems with checked
                                    // "false".
                                    if (item.getInStock().equals("true")) {
                                        displayAmounts.add(object.getJSONObject("product").getString("amount"));
                                        productPks.add(object.getJSONObject("product").getJSONObject("detail").getString("pk"));
                                        // The initial order quantity is the product amount the
                                        // recipe asks for, matching the pk added on the next line.
                                        orderQuantities.add(object.getJSONObject("product").getString("amount"));
                                        selectedProductPks.add(object.getJSONObject("product").getJSONObject("detail").getString("pk"));
                                        selectedImageUrls.add(object.getJSONObject("product").getJSONObject("detail").getJSONObject("image_original").getString("url"));
                                        selectedTitles.add(object.getJSONObject("product").getJSONObject("detail").getString("title"));
                                        selectedAmounts.add(object.getString("amount"));
                                        selectedFavourites.add(object.getJSONObject("product").getJSONObject("detail").getString("is_favourite"));
                                        selectedMinQuantities.add(object.getJSONObject("product").getJSONObject("detail").getString("minimum_quantity"));
                                        selectedPrices.add(object.getJSONObject("product").getString("price"));
                                        selectedHints.add(object.getJSONObject("product").getJSONObject("detail").getString("hint"));
                                        selectedOriginCodes.add(object.getJSONObject("product").getJSONObject("detail").getString("origin_country_code"));
                                        selectedOrganic.add(object.getJSONObject("product").getJSONObject("detail").getString("is_organic"));
                                        item.setChecked("true");
                                    } else {
                                        item.setChecked("false");
                                    }
                                    imageUrls.add(object.getJSONObject("product").getJSONObject("detail").getJSONObject("image_original").getString("url"));
                                    names.add(object.getString("name"));
                                    amounts.add(object.getString("amount"));
                                    favourites.add(object.getJSONObject("product").getJSONObject("detail").getString("is_favourite"));
                                    minQuantities.add(object.getJSONObject("product").getJSONObject("detail").getString("minimum_quantity"));
                                    prices.add(object.getJSONObject("product").getString("price"));
                                    item.setPrice(object.getJSONObject("product").getString("price"));

                                    organicFlags.add(object.getJSONObject("product").getJSONObject("detail").getString("is_organic"));
                                    originCodes.add(object.getJSONObject("product").getJSONObject("detail").getString("origin_country_code"));
                                    hints.add(object.getJSONObject("product").getJSONObject("detail").getString("hint"));
                                    ingredients.add(item);
                                    // Both in-stock and out-of-stock products go to the picker;
                                    // only in-stock ones start checked.
                                    selectableItems.add(item);
                                    // Caches each product's favourite flag by pk in
                                    // SplashActivity, so product screens built from that cache
                                    // agree with this response.
                                    SplashActivity.sharedInstance.setFavStatus(object.getJSONObject("product").getJSONObject("detail").getString("is_favourite"), object.getJSONObject("product").getJSONObject("detail").getString("pk"));

                                }
                            }
                            // Each step stores its text and its image URL, or the literal "null"
                            // when the image is JSON null.
                            for (int j = 0; j < instructionArray.length(); j++) {
                                JSONObject stepObject = instructionArray.getJSONObject(j);
                                RecipeItem step = new RecipeItem();
                                step.setName(stepObject.getString("text"));
                                step.setQuantity("");
                                if (!stepObject.isNull("image")) {
                                    step.setImage(stepObject.getJSONObject("image").getString("url"));
                                } else {
                                    step.setImage("null");
                                }
                                recipeSteps.add(step);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {

                            products = new ArrayList<Recipe>();
                            // A JSON null value comes back from getString as the text "null",
                            // which is what these checks compare against. Calories has no unit, so
                            // a null gives "0".
                            if (!resultObject.getString("calories").equals("null")) {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Calories");
                                nutritionObject.setQuantity(resultObject.getString("calories"));
                                nutritionItems.add(nutritionObject);
                            } else {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Calories");
                                nutritionObject.setQuantity("0");
                                nutritionItems.add(nutritionObject);
                            }
                            if (!resultObject.getString("fat").equals("null")) {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Fat");
                                // Value and unit are joined; for example fat "12" with fat_unit
                                // "g" gives "12g", and a null fat gives "0g".
                                nutritionObject.setQuantity(resultObject.getString("fat") + resultObject.getString("fat_unit"));
                                nutritionItems.add(nutritionObject);
                            } else {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Fat");
                                nutritionObject.setQuantity("0" + resultObject.getString("fat_unit"));
                                nutritionItems.add(nutritionObject);
                            }
                            // Saturated fat is the one nutrient left out entirely when null. The
                            // list order is calories, fat, optional saturated fat, protein,
                            // carbohydrates, sugar; a missing key throws and keeps only the rows
                            // added so far.
                            if (!resultObject.getString("saturated_fat").equals("null")) {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Saturated fat");
                                nutritionObject.setQuantity(resultObject.getString("saturated_fat") + resultObject.getString("saturated_fat_unit"));
                                nutritionItems.add(nutritionObject);
                            }
                            if (!resultObject.getString("protein").equals("null")) {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Protien");
                                nutritionObject.setQuantity(resultObject.getString("protein") + resultObject.getString("protein_unit"));
                                nutritionItems.add(nutritionObject);
                            } else {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Protien");
                                nutritionObject.setQuantity("0" + resultObject.getString("protein_unit"));
                                nutritionItems.add(nutritionObject);
                            }
                            if (!resultObject.getString("carbohydrates").equals("null")) {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Carbohydrates");
                                nutritionObject.setQuantity(resultObject.getString("carbohydrates") + resultObject.getString("carbohydrates_unit"));
                                nutritionItems.add(nutritionObject);
                            } else {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Carbohydrates");
                                nutritionObject.setQuantity("0" + resultObject.getString("carbohydrates_unit"));
                                nutritionItems.add(nutritionObject);
                            }
                            if (!resultObject.getString("sugars").equals("null")) {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Sugar");
                                nutritionObject.setQuantity(resultObject.getString("sugars") + resultObject.getString("sugars_unit"));
                                nutritionItems.add(nutritionObject);
                            } else {
                                RecipeItem nutritionObject = new RecipeItem();
                                nutritionObject.setName("Sugar");
                                nutritionObject.setQuantity("0" + resultObject.getString("sugars_unit"));
                                nutritionItems.add(nutritionObject);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even if ingredient or nutrition parsing stopped early, showing
                        // whatever was parsed before the failure.
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        startLayout.setVisibility(View.VISIBLE);
                                        // The response's image URL is appended to imageBaseUrl, so
                                        // the server is expected to return a path relative to that
                                        // base.
                                        Glide.with(activity)
                                                .load(ApiUrls.imageBaseUrl + imageUrl).into(recipeImage);
                                        AnimationBuilder imgAnimatorBuilder = ViewAnimator.animate(recipeImage);
                                        imgAnimatorBuilder.fadeIn();
                                        imgAnimatorBuilder.duration(300);
                                        imgAnimatorBuilder.start();

                                        cuisineText.setText(cuisine);
                                        servingsText.setText(servings + "");
                                        // Adds different suffixes: preparation "15" shows "15m",
                                        // while cooking "30" shows "30 Mins".
                                        prepTimeText.setText(prepTime + "m");
                                        cookTimeText.setText(cookTime + " Mins");

                                        AnimationBuilder servingsAnimatorBuilder = ViewAnimator.animate(servingsText);
                                        servingsAnimatorBuilder.fadeIn();
                                        servingsAnimatorBuilder.duration(300);
                                        servingsAnimatorBuilder.start();

                                        AnimationBuilder prepAnimatorBuilder = ViewAnimator.animate(prepTimeText);
                                        prepAnimatorBuilder.fadeIn();
                                        prepAnimatorBuilder.duration(300);
                                        prepAnimatorBuilder.start();

                                        AnimationBuilder cookAnimatorBuilder = ViewAnimator.animate(cookTimeText);
                                        cookAnimatorBuilder.fadeIn();
                                        cookAnimatorBuilder.duration(300);
                                        cookAnimatorBuilder.start();


                                        ingredientsRecycler.setNestedScrollingEnabled(true);
                                        // The adapter receives the ingredients list created by
                                        // this parse, including placeholder entries for items
                                        // without products.
                                        ingredientAdapter = new IngredientsListAdapter(ingredients, activity, activity);
                                        ingredientsRecycler.setAdapter(ingredientAdapter);
                                        ingredientsRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

                                        AnimationBuilder ingredientsAnimatorBuilder = ViewAnimator.animate(ingredientsRecycler);
                                        ingredientsAnimatorBuilder.fadeIn();
                                        ingredientsAnimatorBuilder.duration(500);
                                        ingredientsAnimatorBuilder.start();

                                        products = new ArrayList<Recipe>();
                                        // The related carousel shows the recipes cached in
                                        // SplashActivity, not recipes from this response.
                                        products = SplashActivity.sharedInstance.getRecipes();

                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                        relatedRecycler.setLayoutManager(linearLayoutManager);
                                        RecipeListAdapter4 adapter = new RecipeListAdapter4(activity, products);
                                        relatedRecycler.setAdapter(adapter);
                                        relatedRecycler.setHasFixedSize(true);

                                        AnimationBuilder relatedAnimatorBuilder = ViewAnimator.animate(relatedRecycler);
                                        relatedAnimatorBuilder.fadeIn();
                                        relatedAnimatorBuilder.duration(500);
                                        relatedAnimatorBuilder.start();
                                        // The send button is revealed only here, after a
                                        // successful load, so the picker cannot be opened from
                                        // this path before selectableItems exists.
                                        sendButton.setVisibility(View.VISIBLE);
                                    }
                                });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("", "error in getting response get request with query string okhttp");
                    }


                } else {

                    // Any status other than 200 or 201 shows the raw response body in a bottom
                    // sheet whose apply control closes it.
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.getDialog().dismiss();
                                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
                                    bottomSheetDialog.setContentView(R.layout.bootmsheet_dialog);
                                    applyText = bottomSheetDialog.findViewById(R.id.apply);
                                    messageText = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                                    messageText.setText(resultResponse);
                                    applyText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                        }
                                    });

                                    bottomSheetDialog.show();
                                }
                            });

                }

            }
        });

    }

    IngredientsListAdapter ingredientAdapter;
    /**
     * Looks up the Material bottom sheet container by its library id and sets its height to the
     * full screen height, then forces the expanded state so the sheet opens at full size. The
     * sheet content must already be set, as the send button does before calling this.
     */
    private void expandBottomSheet(BottomSheetDialog d) {
        FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = getScreenHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Cancels any running animation and clears the listener first, because a ViewPropertyAnimator
     * listener stays attached to later animations. Without that, a fade-in following a hide could
     * end by setting the view GONE again.
     */
    public static void animateVisibility(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);

        // Showing sets the visibility at once and fades alpha to 1; hiding fades to 0 and changes
        // the visibility only when the fade ends, so the view stays visible during the fade.
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1).start();
            view.setVisibility(visibility);
        } else {
            view.animate()
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    view.setVisibility(visibility);
                                }
                            })
                    .alpha(0)
                    .start();
        }
    }

    /**
     * Pops one back-stack entry when there is one, otherwise only logs, and always returns true
     * whatever happened.
     */
    @Override
    public boolean isAtEdge() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fragmentManager.popBackStack();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
        }
        return true;

    }

    /**
     * The home item pops one back-stack entry and returns true even when nothing was popped; every
     * other item, including the filter menu's, returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fragmentManager.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
                return true;
            default:
                break;

        }
        return false;
    }

}
