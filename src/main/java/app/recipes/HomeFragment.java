/*
 * Builds the store's home screen and keeps it filled. onCreateView binds views and click handlers,
 * then loadHomeData either rebinds every strip from lists held in SplashActivity.sharedInstance,
 * when the last full load ended under a day ago, or calls fetchHomeOffers. That method runs nine
 * nested OkHttp requests, from offers to featured recipes, then loadShippingSettings; each
 * callback parses JSON on a worker thread, stores models in the shared instance, and posts a UI
 * runnable that binds its strip and enqueues the next request. Static fields, ViewPager_Activity
 * statics and MyPrefsFile preferences carry state between steps and screens.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CuisineAdapter;
import app.cart.HomeFurnishingAdapter;
import app.cart.ProductAdapter3;
import app.cart.RecipeListAdapter4;
import app.cart.RecommendationsAdapter;
import models.CategoryItem;
import models.Product;
import models.Recipe;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.gms.vision.barcode.Barcode;
import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import org.jsoup.Jsoup;
import fragments.RecipeDetailFragment;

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

/**
 * Implements ScrollEdgeCheck through isAtEdge, which answers with an exit dialog. Most view and
 * adapter fields are set in onCreateView and read later by the network callbacks, so those
 * callbacks assume the view was created first. Several fields are public static so other classes
 * can reach the adapters, lists and cart badges; being static, they always refer to whichever
 * instance assigned them last.
 */
public class HomeFragment extends Fragment implements ScrollEdgeCheck {

    /**
     * Adapter for the weekly-offers strip. It is replaced, not updated, each time the strip is
     * bound: in the cached path of loadHomeData, in the weekly-offers step of fetchHomeOffers and
     * in loadOfferProducts.
     */
    public static ProductAdapter3 offersAdapter;
    /**
     * Host activity, cast in onCreateView. Every callback uses it for runOnUiThread, preferences,
     * Glide and dialogs, so it must be set before any request in this class starts.
     */
    ViewPager_Activity activity;
    /**
     * Weekly-offer products. Inside the parse loops a local Product variable has the same name and
     * shadows this field, which is why kept items are added through HomeFragment.this.products;
     * the UI step then replaces the field with the list read back from the shared instance.
     */
    List<Product> products;
    /**
     * Holds cooking products despite its name: the cooking-products step parses into it, and the
     * cached path fills it from the shared cooking list. Both homeFurnishingAdapter and
     * cookingAdapter are built on this same list.
     */
    List<Product> homeFurnishingProducts;
    /**
     * Baby products that passed the availability and price filter in the baby-products step, or
     * the shared baby list in the cached path; bound to babyAdapter.
     */
    List<Product> babyProducts;
    /**
     * Read from the shared cooking list at the end of the chain; the cooking adapter itself is
     * built on homeFurnishingProducts, not on this list.
     */
    List<Product> cookingProducts;
    public static ProductAdapter3 babyAdapter;
    /**
     * Adapter for the home-furnishing strip. onCreateView hides that strip and every path sets its
     * header to GONE, yet both paths still bind it with the cooking products.
     */
    public static HomeFurnishingAdapter homeFurnishingAdapter;
    public static ProductAdapter3 cookingAdapter;
    /**
     * Handle on the MyPrefsFile preferences, reassigned in many places, including from OkHttp
     * threads inside the interceptors. The interceptor of registerFcmToken reads this field
     * without reloading it, so it must already be set, which onCreateView and loadShippingSettings
     * both do.
     */
    SharedPreferences prefs;
    ImageView changeAddress;
    ImageView changeAddress1;
    /**
     * Four offer tiles filled in order from the first four entries of the shared offers list:
     * offerImage1 shows entry 0 and offerImage4 entry 3. Their click handlers read the same
     * entries at tap time.
     */
    ImageView offerImage1;
    ImageView offerImage2;
    ImageView offerImage3;
    ImageView offerImage4;
    /**
     * Tile captions: titleText shows the name of offer entry 0, and titleText2 to titleText4 the
     * names of entries 1 to 3.
     */
    AppCompatTextView titleText2;
    AppCompatTextView titleText3;
    AppCompatTextView titleText4;
    TextView titleText;
    /**
     * Cart counters of the two toolbars, public static so code elsewhere can update them.
     * onCreateView seeds both from the cartcount preference and hides them when it is "0".
     */
    public static TextView cartBadge;
    public static TextView cartBadge1;
    TextView slider1Text;
    TextView babyTitle;
    Toolbar toolbar;
    /**
     * Horizontal strips, static so other classes can reach their adapters through them. Each strip
     * gets a new LinearLayoutManager and a new adapter every time its section is bound, rather
     * than having its data updated in place.
     */
    public static RecyclerView categoriesList;
    public static RecyclerView offersList;
    public static RecyclerView babyList;
    public static RecyclerView cookingList;
    public static RecyclerView homeFurnishingList;
    public static RecyclerView worldRecipeList;
    public static RecyclerView exploreRecipeList;
    ImageView inputSearch;
    ImageView inputSearch1;
    ImageView homeScreenImage;
    ImageView featuredImage;
    ImageView favBlack;
    ImageView favWhite;
    LinearLayout recipeBigHeader;
    /**
     * Category tile image URLs, appended only in the cached branch of loadHomeData and passed with
     * categoryList to RecommendationsAdapter in both paths. The fetch path adds nothing of its
     * own, so it passes whatever this list holds at that moment.
     */
    private ArrayList<String> categoryImages = new ArrayList<>();
    private ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Cuisine names for the recipe queries, set in the cuisines step to fixed strings when the
     * response has entries at index 0, 2 and 3. secondCuisine filters the cuisine-recipes request
     * and thirdCuisine the featured-recipes request.
     */
    String firstCuisine;
    String secondCuisine;
    String thirdCuisine;
    /**
     * Categories for the categories strip. The cached path reads them from the shared instance;
     * the fetch path rebuilds this list from the categories response before binding it.
     */
    List<CategoryItem> categoryList;
    /**
     * Scratch list reused by several steps. Each step assigns a new list, so after a full chain it
     * holds the cuisines read back for the world-recipes strip.
     */
    List<Recipe> recipes;
    /**
     * Only element 0 is ever shown, on the big recipe card. The favourite and image click handlers
     * re-read this list from the shared instance before indexing it, so they see the latest
     * featured-recipes response.
     */
    List<Recipe> featuredRecipes;
    public static FrameLayout cartFrame;
    public static FrameLayout cartFrame1;
    LinearLayout reorderLayout;
    TextView repeatOrderText;
    TextView trackOrderText;
    AppCompatTextView viewAllWeekly;
    AppCompatTextView viewAllSliderTwo;
    AppCompatTextView viewMoreCat;
    LinearLayout homeFurnishingHeader;
    AppCompatTextView viewMoreSliderFour;
    AppCompatTextView viewMoreSliderThree;
    AppCompatTextView viewMoreSliderFive;
    LinearLayout cookingHeader;
    LinearLayout worldRecipeHeader;
    LinearLayout babyHeader;
    LinearLayout weeklyHeader;
    LinearLayout categoryHeader;
    LinearLayout categoryBody;
    LinearLayout exploreRecipeHeader;
    TextView productName;
    TextView cookTime;
    ConstraintLayout contentLayout;
    /**
     * Client built in fetchHomeOffers and reused by every later step of the chain, so all steps
     * share its token interceptor and 30-second timeouts. loadShippingSettings, loadOfferProducts
     * and the favourite methods build their own clients instead.
     */
    OkHttpClient httpClient;
    /**
     * Request and URL of the chain step in flight. Each step overwrites both on the UI thread just
     * before enqueuing, so after the chain they only describe the last step.
     */
    Request request;
    HttpUrl requestUrl;
    /**
     * Loading placeholder. Both load paths stop or hide it once they have data to show, and
     * nothing in this class starts it again.
     */
    private ShimmerFrameLayout shimmerView;
    View headerView;
    AppCompatTextView sheetText;

    /**
     * Cuisines list published for other classes. It is set from the shared cuisines in the cached
     * path and again after the featured-recipes step of the chain.
     */
    public static List<Recipe> worldRecipes;
    /**
     * Request code checked in onActivityResult; a result carrying any other code is handed to the
     * superclass.
     */
    private int REQUEST_CODE = 1;
    /**
     * Progress dialog helper, static and replaced on every call of loadShippingSettings,
     * removeFromFavourites and addToFavourites. Their callbacks dismiss whatever helper the field
     * holds when they run, not necessarily the one their own call created.
     */
    private static ProgressDialogHelper loadingDialog;
    Button apply;
    /**
     * Popup entries in text::tag form. They must be filled before createPopupWindow runs, because
     * the popup's adapter is built from this array.
     */
    String[] items;
    PopupWindow popup;
    /**
     * Set to "0" and "" by loadShippingSettings on success, and saved to the PLASTIC_BAG_CHARGE
     * and PLASTIC_BAG_PK preferences at the same time.
     */
    public static String plasticBagCharge;
    public static String plasticBagPk = "";
    public static int selectedIndex;

    /**
     * Handles taps in the popup list. It plays a 10 ms fade on the tapped row, dismisses the
     * popup, then reads back the text and tag that buildItemAdapter put on the row. The cast to
     * AppCompatTextView relies on each row being the view that adapter creates.
     */
    public class PopupItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            Animation a = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            a.setDuration(10);
            view.startAnimation(a);
            popup.dismiss();
            AppCompatTextView tv = (AppCompatTextView) view;
            String selectedItemText = tv.getText().toString();
            // getTag() must be non-null here. buildItemAdapter sets the tag from the part after
            // ::, so the entry "Milk::2" gives the text "Milk" and the tag "2".
            String selectedItemTag = tv.getTag().toString();
        }
    }

    /**
     * Stores a boolean under the given key in the private camera_pref preferences file. commit()
     * writes synchronously and returns only once the value is on disk, unlike apply(), so this
     * call blocks its thread briefly.
     */
    public static void setCameraPref(
            Context context,
            String key,
            Boolean allowed) {
        SharedPreferences myPrefs = context.getSharedPreferences(
                "camera_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putBoolean(key, allowed);
        prefsEditor.commit();
    }

    /**
     * Wraps items in an ArrayAdapter whose rows are new gray AppCompatTextViews rather than the
     * simple_list_item_1 layout passed to the constructor. Each entry is split on ::, the left
     * part shown as the row text and the right part kept as the row's tag for
     * PopupItemClickListener.
     */
    private ArrayAdapter<String> buildItemAdapter(String[] items) {
        return new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row;

                // Each entry needs a :: separator. "Eggs::1" splits into ["Eggs", "1"]; an entry
                // without the separator yields a one-element array, and reading item[1] then
                // throws ArrayIndexOutOfBoundsException.
                String[] item = getItem(position).split("::");
                String text = item[0];
                String tag = item[1];
                // A new row view is built on every call; the recycled convertView passed in is not
                // reused.
                AppCompatTextView tv = new AppCompatTextView(activity);

                tv.setBackgroundColor(Color.WHITE);
                tv.setTextAppearance(activity, R.style.iET);
                tv.setText(text);
                tv.setTag(tag);
                Typeface.createFromAsset(activity.getAssets(), "ApercuLight.otf");
                // setPadding takes raw pixels, so these 10 px of padding look smaller on dense
                // screens.
                int leftRightPadding = 10;
                int topBottomPadding = 10;
                tv.setPadding(leftRightPadding, topBottomPadding, leftRightPadding,
                        topBottomPadding);
                tv.setTextColor(Color.GRAY);

                row = tv;

                return row;
            }

        };
    }

    /**
     * Explains the camera need before asking again. DONT ALLOW finishes the host activity; ALLOW
     * asks the system for CAMERA with request code 100, whose answer arrives in
     * onRequestPermissionsResult.
     */
    private void showCameraPermissionAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .create();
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
                // Calling requestPermissions on the fragment routes the answer to this fragment's
                // onRequestPermissionsResult, where case 100 handles it.
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        100);
            }
        });
        alertDialog.show();
    }

    /**
     * Fades a view in or out with its ViewPropertyAnimator. Any running fade is cancelled and its
     * listener cleared first, so an end listener left by an earlier fade-out cannot set the view
     * to GONE after a fade-in has begun.
     */
    public static void fadeView(final View v, final int visibility) {

        v.animate().cancel();
        v.animate().setListener(null);

        // Fade-in: visibility is set at once so the alpha animation can be seen. The animation
        // starts from the view's current alpha, so a view already at 1 shows no change.
        if (visibility == View.VISIBLE) {
            v.animate().alpha(1f).start();
            v.setVisibility(View.VISIBLE);
        } else {
            // Fade-out: the requested visibility, any value other than VISIBLE, is applied only
            // when the alpha animation ends, so the view keeps its place in the layout while it
            // fades.
            v.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    v.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }

    /**
     * Closes the soft keyboard of the given activity. When no view has focus there is no window
     * token to pass, and the call does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Parses the string as HTML with Jsoup and returns its visible text, with tags removed,
     * entities decoded and whitespace collapsed; for example "<b>Pasta</b> &amp; Sauce" gives
     * "Pasta & Sauce". The chain uses it for recipe titles.
     */
    public static String extractText(String html) {
        String text = Jsoup.parse(html).text();
        return text;
    }

    /**
     * Chooses between the cached and the network path from the ONCE_A_DAY timestamp, which only
     * the featured-recipes step of fetchHomeOffers writes. With a stamp under a day old it binds
     * every section from SplashActivity.sharedInstance and returns; with an older stamp it plays
     * fade-ins and then fetches; with no stamp it fetches straight away. It returns true on every
     * path.
     */
    public boolean loadHomeData() {
        SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        settings.edit();
        // A stored 0, or no entry at all, means no full chain has finished yet; a finished chain
        // stores its completion time in milliseconds.
        long lastRun = settings.getLong("ONCE_A_DAY", 0L);
        // Worked example: a stamp taken at 10:00 and a call at 16:00 give 21,600,000 ms, below
        // 86,400,000 (24 × 60 × 60 × 1000), so the cached branch runs. A call at 10:01 the
        // following day gives 86,460,000, and the chain runs instead. A clock set back gives a
        // negative difference, which also counts as fresh.
        long timeSinceLastRun = System.currentTimeMillis() - lastRun;
        if (lastRun != 0L) {
            // Cached data less than a day old is shown without reloading it
            if (timeSinceLastRun < 86400000L) {
                // With isHomeSelected set, only the weekly offers are refetched over the network.
                // loadOfferProducts clears the flag once it has bound them, so the next cached
                // load binds the shared list directly.
                if (ViewPager_Activity.isHomeSelected) {
                    loadOfferProducts();
                } else {
                    // Binds the cached weekly offers. The header follows the list size: shown for
                    // one or more products, gone for none.
                    products = new ArrayList<>();
                    products = SplashActivity.sharedInstance.getWeeklyOffers();
                    if (products.size() > 0)
                        weeklyHeader.setVisibility(View.VISIBLE);
                    else
                        weeklyHeader.setVisibility(View.GONE);
                    LinearLayoutManager horizontalLayoutManagaer
                            = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                    offersList.setLayoutManager(horizontalLayoutManagaer);
                    offersAdapter = new ProductAdapter3(activity,
                            products, activity);
                    offersList.setAdapter(offersAdapter);
                    offersList.setHasFixedSize(true);
                }
                // Cached path: the home image fades in over 300 ms and every section header is set
                // up front, since no request in this path will reveal them later. The
                // home-furnishing header stays gone, as in the fetch path.
                homeScreenImage.setVisibility(View.VISIBLE);
                AnimationBuilder homeAnimation = ViewAnimator.animate(homeScreenImage);
                homeAnimation.fadeIn();
                ViewAnimator homeAnimator = homeAnimation.accelerate();
                homeAnimator.duration(300L);
                homeAnimator.start();
                homeFurnishingHeader.setVisibility(View.GONE);
                cookingHeader.setVisibility(View.VISIBLE);
                worldRecipeHeader.setVisibility(View.VISIBLE);
                exploreRecipeHeader.setVisibility(View.VISIBLE);
                recipeBigHeader.setVisibility(View.VISIBLE);
                babyHeader.setVisibility(View.VISIBLE);
                // Sets the weekly header from the shared list whichever branch ran above; when
                // loadOfferProducts is still in flight, its callback sets the header again once
                // the fresh list arrives.
                products = new ArrayList<>();
                products = SplashActivity.sharedInstance.getWeeklyOffers();
                if (products.size() > 0)
                    weeklyHeader.setVisibility(View.VISIBLE);
                else
                    weeklyHeader.setVisibility(View.GONE);
                categoryHeader.setVisibility(View.VISIBLE);
                categoryBody.setVisibility(View.VISIBLE);
                // Both the shimmer placeholder and the constraint layout are hidden in the cached
                // path, as fetchHomeOffers also does before its first request.
                shimmerView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                // Twelve image URLs are appended in the same order as twelve names, and
                // RecommendationsAdapter receives the URLs together with categoryList. Entries are
                // added, not replaced, so each pass through this branch on the same instance
                // lengthens both lists by twelve.
                categoryImages.add("https://www.store.example/media/images/root-category-fruits.original.jpg");
                categoryNames.add("Fresh Fruits");
                categoryImages.add("https://www.store.example/media/images/root-category-cooking-ingredients.original.jpg");
                categoryNames.add("Cooking & Ingredients");
                categoryImages.add("https://www.store.example/media/images/root-category-bakery.original.jpg");
                categoryNames.add("Breakfast & Snacking");
                categoryImages.add("https://www.store.example/media/images/root-category-frozen.original.jpg");
                categoryNames.add("Frozen Food");
                categoryImages.add("https://www.store.example/media/images/root-category-beverages.original.jpg");
                categoryNames.add("Beverages");
                categoryImages.add("https://www.store.example/media/images/root-category-health-beauty.original.jpg");
                categoryNames.add("Health & Beauty");
                categoryImages.add("https://www.store.example/media/images/root-category-baby-care.original.jpg");
                categoryNames.add("Baby Care");
                categoryImages.add("https://www.store.example/media/images/root-category-household.original.jpg");
                categoryNames.add("Household");
                categoryImages.add("https://www.store.example/media/images/root-category-pet-food.original.jpg");
                categoryNames.add("Pet Food");
                categoryImages.add("https://www.store.example/media/images/root-category-kiosk.original.jpg");
                categoryNames.add("Kiosk");
                categoryImages.add("https://www.store.example/media/images/root-category-home-and-life.original.jpg");
                categoryNames.add("Home & Life");
                categoryImages.add("https://www.store.example/media/images/root-category-home-and-life.original.jpg");
                categoryNames.add("Office");
                // Categories come from the shared instance as the last categories step of the
                // chain stored them.
                categoryList = new ArrayList<>();
                categoryList = SplashActivity.sharedInstance.getCategories();
                LinearLayoutManager horizontalLayoutManagaer
                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                categoriesList.setLayoutManager(horizontalLayoutManagaer);
                RecommendationsAdapter categoryAdapter = new RecommendationsAdapter(activity, categoryList, categoryImages);
                categoriesList.setAdapter(categoryAdapter);
                categoriesList.setHasFixedSize(true);
                // Baby strip from the shared list stored by the last baby-products step, already
                // filtered to available, priced items.
                babyProducts = new ArrayList<>();
                babyProducts = SplashActivity.sharedInstance.getBabyProducts();
                LinearLayoutManager horizontalLayoutManagaer2
                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                babyList.setLayoutManager(horizontalLayoutManagaer2);
                babyAdapter = new ProductAdapter3(activity,
                        babyProducts, activity);
                babyList.setAdapter(babyAdapter);
                babyList.setHasFixedSize(true);
                SplashActivity.sharedInstance.getCuisines();
                // Offers as the last chain stored them: the seasonal and special entries first
                // when their flags were set, then the dynamic offers, then every category appended
                // by the categories step. The four tiles read indexes 0 to 3, so the list needs at
                // least four entries; with fewer, get throws IndexOutOfBoundsException.
                List<CategoryItem> categoryItems1 = SplashActivity.sharedInstance.getOffers();
                // Tile image by type: dynamic loads imageBaseUrl plus the stored image path;
                // special and seasonal have no server image and load the bundled offers or
                // seasonals drawable; any other type, which means a category whose slug was stored
                // as its type, also loads imageBaseUrl plus its image. Example: seasonal, dynamic,
                // category A, category B fill the tiles with seasonals, server, server, server.
                if (categoryItems1.get(0).getType().equals("dynamic")) {
                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems1.get(0).getImage()).into(offerImage1);
                } else if (categoryItems1.get(0).getType().equals("special") || categoryItems1.get(0).getType().equals("seasonal")) {
                    if (categoryItems1.get(0).getType().equals("special")) {
                        Glide.with(activity).load(R.drawable.offers).into(offerImage1);
                    }
                    if (categoryItems1.get(0).getType().equals("seasonal")) {
                        Glide.with(activity).load(R.drawable.seasonals).into(offerImage1);
                    }
                } else {
                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems1.get(0).getImage()).into(offerImage1);
                }
                // Same choice for entry 1, shown on the second tile.
                if (categoryItems1.get(1).getType().equals("dynamic")) {
                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems1.get(1).getImage()).into(offerImage2);
                } else if (categoryItems1.get(1).getType().equals("special") || categoryItems1.get(1).getType().equals("seasonal")) {
                    if (categoryItems1.get(1).getType().equals("special")) {
                        Glide.with(activity).load(R.drawable.offers).into(offerImage2);
                    }
                    if (categoryItems1.get(1).getType().equals("seasonal")) {
                        Glide.with(activity).load(R.drawable.seasonals).into(offerImage2);
                    }
                } else {
                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems1.get(1).getImage()).into(offerImage2);
                }

                // Entry 2 on the third tile. With both pseudo-offers flagged and no dynamic
                // offers, this is the first category.
                if (categoryItems1.get(2).getType().equals("dynamic")) {
                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems1.get(2).getImage()).into(offerImage3);
                } else if (categoryItems1.get(2).getType().equals("special") || categoryItems1.get(2).getType().equals("seasonal")) {
                    if (categoryItems1.get(2).getType().equals("special")) {
                        Glide.with(activity).load(R.drawable.offers).into(offerImage3);
                    }
                    if (categoryItems1.get(2).getType().equals("seasonal")) {
                        Glide.with(activity).load(R.drawable.seasonals).into(offerImage3);
                    }
                } else {
                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems1.get(2).getImage()).into(offerImage3);
                }

                // Entry 3 on the fourth tile; the same three-way choice applies.
                if (categoryItems1.get(3).getType().equals("dynamic")) {
                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems1.get(3).getImage()).into(offerImage4);
                } else if (categoryItems1.get(3).getType().equals("special") || categoryItems1.get(3).getType().equals("seasonal")) {
                    if (categoryItems1.get(3).getType().equals("special")) {
                        Glide.with(activity).load(R.drawable.offers).into(offerImage4);
                    }
                    if (categoryItems1.get(3).getType().equals("seasonal")) {
                        Glide.with(activity).load(R.drawable.seasonals).into(offerImage4);
                    }
                } else {
                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems1.get(3).getImage()).into(offerImage4);
                }

                // Captions use each entry's name: the seasonal_offer_name text, "Special Offers",
                // the dynamic offer's name or the category's name.
                titleText.setText(categoryItems1.get(0).getName());
                titleText2.setText(categoryItems1.get(1).getName());
                titleText3.setText(categoryItems1.get(2).getName());
                titleText4.setText(categoryItems1.get(3).getName());
                // The world-recipes strip shows the cuisines list. Each cuisine is stored as a
                // Recipe whose pk, title and cuisine all hold the cuisine's name.
                recipes = new ArrayList<>();
                recipes = SplashActivity.sharedInstance.getCuisines();
                LinearLayoutManager horizontalLayoutManagaer3
                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                worldRecipeList.setLayoutManager(horizontalLayoutManagaer3);
                CuisineAdapter worldAdapter = new CuisineAdapter(activity,
                        recipes);
                worldRecipeList.setAdapter(worldAdapter);
                worldRecipeList.setHasFixedSize(true);
                // The explore strip shows the weekly recipes stored by the weekly-recipes step;
                // recipes is reassigned to that list for it.
                recipes = new ArrayList<>();
                recipes = SplashActivity.sharedInstance.getWeeklyRecipes();
                LinearLayoutManager horizontalLayoutManagaer4
                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                exploreRecipeList.setLayoutManager(horizontalLayoutManagaer4);
                RecipeListAdapter4 exploreAdapter = new RecipeListAdapter4(activity,
                        recipes);
                exploreRecipeList.setAdapter(exploreAdapter);
                exploreRecipeList.setHasFixedSize(true);
                // The stored cooking products feed both the home-furnishing adapter, whose strip
                // and header stay hidden, and the cooking adapter below.
                homeFurnishingProducts = new ArrayList<>();
                homeFurnishingProducts = SplashActivity.sharedInstance.getCookingProducts();
                LinearLayoutManager horizontalLayoutManagaer5
                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                homeFurnishingList.setLayoutManager(horizontalLayoutManagaer5);
                homeFurnishingAdapter = new HomeFurnishingAdapter(activity,
                        homeFurnishingProducts, activity);
                homeFurnishingList.setAdapter(homeFurnishingAdapter);
                homeFurnishingList.setHasFixedSize(true);
                SplashActivity.sharedInstance.getCookingProducts();
                LinearLayoutManager horizontalLayoutManagaer6
                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                cookingList.setLayoutManager(horizontalLayoutManagaer6);
                // The cooking strip is built on the same homeFurnishingProducts list as the hidden
                // home-furnishing strip.
                cookingAdapter = new ProductAdapter3(activity,
                        homeFurnishingProducts, activity);
                cookingList.setAdapter(cookingAdapter);
                cookingList.setHasFixedSize(true);
                // Publishes the cuisines list through the static worldRecipes field for other
                // classes.
                worldRecipes = SplashActivity.sharedInstance.getCuisines();
                featuredRecipes = new ArrayList<>();
                featuredRecipes = SplashActivity.sharedInstance.getFeaturedRecipes();
                // The big card shows the first featured recipe only. Its favourite flag is the
                // string form of the server's is_favourite, so only the exact text "true" shows
                // favBlack; anything else shows favWhite.
                if (featuredRecipes.size() > 0) {
                    if (featuredRecipes.get(0).getFavourite().equals("true")) {
                        favBlack.setVisibility(View.VISIBLE);
                        favWhite.setVisibility(View.GONE);
                    } else {
                        favBlack.setVisibility(View.GONE);
                        favWhite.setVisibility(View.VISIBLE);
                    }
                    Glide.with(activity).load(ApiUrls.imageBaseUrl + featuredRecipes.get(0).getImage()).into(featuredImage);
                    productName.setText(featuredRecipes.get(0).getTitle());
                    // Cook time is shown as the server sent it; a cook_time of 25 reads "Cook time
                    // 25 Mins".
                    cookTime.setText("Cook time " + featuredRecipes.get(0).getCookTime() + " Mins");
                    return true;
                }
                // With an empty featured list only the image view is hidden; the method still
                // returns true.
                featuredImage.setVisibility(View.GONE);
                return true;
            }
            // Stale stamp: the reorder row, home image and first slider title fade in over 300 ms
            // with an accelerating curve while the chain loads the data.
            AnimationBuilder reorderAnimation = ViewAnimator.animate(reorderLayout);
            reorderAnimation.fadeIn();
            ViewAnimator reorderAnimator = reorderAnimation.accelerate();
            reorderAnimator.duration(300L);
            reorderAnimator.start();
            AnimationBuilder homeAnimation = ViewAnimator.animate(homeScreenImage);
            homeAnimation.fadeIn();
            ViewAnimator homeAnimator = homeAnimation.accelerate();
            homeAnimator.duration(300L);
            homeAnimator.start();
            AnimationBuilder sliderAnimation = ViewAnimator.animate(slider1Text);
            sliderAnimation.fadeIn();
            ViewAnimator sliderAnimator = sliderAnimation.accelerate();
            sliderAnimator.duration(300L);
            sliderAnimator.start();
        }
        // Reached with no stamp or a stale one. fetchHomeOffers only enqueues work, so true is
        // returned before any data arrives.
        fetchHomeOffers();
        return true;
    }

    /**
     * Refreshes every home section through nine chained requests and then loadShippingSettings.
     * Each step's onResponse runs on an OkHttp worker thread, parses the body, stores models in
     * SplashActivity.sharedInstance and posts a UI runnable that binds that step's strip and
     * enqueues the next request, so steps never overlap and each starts only after the previous
     * one parsed. Most non-2xx answers show their body in a bottom sheet, later JSON errors are
     * only logged, and either stops the chain; an IOException goes to showChainFailure.
     */
    public void fetchHomeOffers() {
        // The constraint layout is hidden and the shimmer stopped before the first request;
        // nothing in this method turns either back on.
        contentLayout.setVisibility(View.GONE);
        shimmerView.stopShimmer();
        // The bottom navigation is hidden for the whole chain. It is shown again at 990, after the
        // weekly recipes step succeeds, or when any request of the chain fails with an IO error.
        // Other failures before that point leave it hidden.
        ViewPager_Activity.bottomNavigation.setVisibility(View.GONE);
        httpClient = new OkHttpClient();
        final OkHttpClient.Builder client2 = new OkHttpClient.Builder();
        // Interceptor applied to every chain request. It reads the TOKEN preference per request
        // and adds "Authorization: Token <value>" unless the value is the "0" default, so
        // signed-out users send no Authorization header. Passing the original method and body
        // keeps each request otherwise unchanged.
        client2.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            // Reloading preferences on each request means a token stored while the chain runs is
            // used by the next step. The assignment also overwrites the prefs field from the
            // OkHttp thread.
            prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            if (!prefs.getString("TOKEN", "0").equals("0"))
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed(requestBuilder.build());
        });
        client2.build();
        // 30-second connect, read and write limits. A request that exceeds one fails with a
        // timeout, which is an IOException and therefore reaches onFailure.
        client2.connectTimeout(30L, TimeUnit.SECONDS);
        client2.readTimeout(30L, TimeUnit.SECONDS);
        client2.writeTimeout(30L, TimeUnit.SECONDS);

        httpClient = client2.build();
        // First step: home offers, first page of up to 30 entries, so the URL gains
        // ?page=1&page_size=30.
        HttpUrl.Builder httpBuider = HttpUrl.get(ApiUrls.homeOffersUrl).newBuilder();
        httpBuider.addQueryParameter("page", "1");
        httpBuider.addQueryParameter("page_size", "30");

        requestUrl = httpBuider.build();

        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(requestUrl);
        // Each request asks for JSON; every step of the chain sets these same two headers.
        reqBuilder.header("Accept", "application/json");
        reqBuilder.header("Content-Type", "application/json");

        request = reqBuilder.build();
        // enqueue runs the call on OkHttp's dispatcher thread, so onResponse must not touch views
        // directly; that is why every view change below sits in runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check because it can be consumed only
                // once, and the error branches show it to the user.
                final String myResponse = response.body().string();
                // Only 200 and 201 count as success; any other code, 401 included, goes to the
                // error branch at the end of this callback.
                if (response.code() == 200 || response.code() == 201) {
                    // Offers are cleared before parsing so the tiles reflect only this response;
                    // if parsing throws midway, the list keeps just the entries added before the
                    // throw. selectedPriceRanges is rebuilt with one index per dynamic offer, so
                    // three offers give [0, 1, 2].
                    SplashActivity.sharedInstance.clearOffers();
                    ViewPager_Activity.selectedPriceRanges = new ArrayList<>();
                    categoryList = new ArrayList<>();
                    try {
                        JSONObject rootobject = new JSONObject(myResponse);
                        // The flags are read with getString, which turns a JSON boolean into
                        // "true" or "false". A missing key throws JSONException, which lands in
                        // the dialog of the catch below.
                        if (rootobject.getString("is_seasonal_offer").equals("true")) {
                            // Seasonal pseudo-offer: id and type "seasonal", no image and an empty
                            // slug, with its name taken from seasonal_offer_name. Tapping its tile
                            // passes the empty slug as message and "seasonal" as Slug.
                            CategoryItem categories = new CategoryItem();
                            categories.setId("seasonal");
                            categories.setImage("");
                            categories.setName(rootobject.getString("seasonal_offer_name"));
                            categories.setType("seasonal");
                            categories.setSlug("");
                            SplashActivity.sharedInstance.addOffer(categories);
                        }
                        // Special pseudo-offer with the fixed name "Special Offers". It is added
                        // after the seasonal one, so with both flags set it fills the second tile.
                        if (rootobject.getString("is_special_offer").equals("true")) {
                            CategoryItem categories = new CategoryItem();
                            categories.setId("special");
                            categories.setImage("");
                            categories.setName("Special Offers");
                            categories.setType("special");
                            categories.setSlug("");
                            SplashActivity.sharedInstance.addOffer(categories);
                        }
                        // Dynamic offers keep their response order after the pseudo-offers. The
                        // offer's name serves as both id and name; the background image path is
                        // set only when offer_mobile_background is not null.
                        JSONArray jsonArray = rootobject.getJSONArray("dynamic_offers");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ViewPager_Activity.selectedPriceRanges.add(i);
                            JSONObject obj = jsonArray.getJSONObject(i);
                            CategoryItem categories = new CategoryItem();
                            categories.setId(obj.getString("name"));
                            if (!obj.isNull("offer_mobile_background"))
                                categories.setImage(obj.getJSONObject("offer_mobile_background").getString("url"));
                            categories.setName(obj.getString("name"));
                            categories.setType("dynamic");
                            categories.setSlug(obj.getString("slug"));
                            SplashActivity.sharedInstance.addOffer(categories);
                        }
                        // The next request is set up on the UI thread. This fixes the step order
                        // and ensures every offer is stored before the categories step appends to
                        // the same shared offers list.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Categories: first page of up to 30 entries.
                                HttpUrl.Builder httpBuider = HttpUrl.get(ApiUrls.categoriesUrl).newBuilder();
                                httpBuider.addQueryParameter("page", "1");
                                httpBuider.addQueryParameter("page_size", "30");

                                requestUrl = httpBuider.build();

                                final Request.Builder reqBuilder = new Request.Builder();
                                reqBuilder.url(requestUrl);
                                reqBuilder.header("Accept", "application/json");
                                reqBuilder.header("Content-Type", "application/json");

                                request = reqBuilder.build();
                                httpClient.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Same pattern as the offers step: read the body once,
                                        // then check for 200 or 201.
                                        final String myResponse = response.body().string();
                                        if (response.code() == 200 || response.code() == 201) {
                                            // categoryList is recreated for this response, while
                                            // the shared categories list is only appended to here.
                                            categoryList = new ArrayList<>();
                                            try {
                                                JSONObject rootobject = new JSONObject(myResponse);
                                                JSONArray results = rootobject.getJSONArray("results");
                                                for (int i = 0; i < results.length(); i++) {
                                                    JSONObject obj = results.getJSONObject(i);
                                                    // Each category is stored three times: in the shared
                                                    // categories, in the shared offers after the offer
                                                    // entries, and in categoryList. Its slug goes into
                                                    // the type field and its depth into the slug field,
                                                    // so a category with slug "beverages" gets type
                                                    // "beverages", matches none of dynamic, special or
                                                    // seasonal, and its tile opens ProductListFragment3
                                                    // with its pk.
                                                    CategoryItem categories = new CategoryItem();
                                                    categories.setId(obj.getString("pk"));
                                                    if (!obj.isNull("image_thumbnail"))
                                                        categories.setImage(obj.getJSONObject("image_thumbnail").getString("url"));
                                                    categories.setName(obj.getString("name"));
                                                    categories.setType(obj.getString("slug"));
                                                    categories.setSlug(obj.getString("depth"));
                                                    SplashActivity.sharedInstance.addCategory(categories);
                                                    SplashActivity.sharedInstance.addOffer(categories);
                                                    categoryList.add(categories);
                                                }
                                                // UI step for categories: fades in the home image
                                                // and the categories strip over 300 ms, then
                                                // requests the weekly offers.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        homeScreenImage.setVisibility(View.VISIBLE);
                                                        AnimationBuilder homeAnimation = ViewAnimator.animate(homeScreenImage);
                                                        homeAnimation.fadeIn();
                                                        ViewAnimator homeAnimator = homeAnimation.accelerate();
                                                        homeAnimator.duration(300L);
                                                        homeAnimator.start();
                                                        LinearLayoutManager horizontalLayoutManagaer
                                                                = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                                        categoriesList.setLayoutManager(horizontalLayoutManagaer);
                                                        // categoryImages is passed in whatever state it
                                                        // holds; this path appends nothing to it.
                                                        RecommendationsAdapter categoryAdapter = new RecommendationsAdapter(activity, categoryList, categoryImages);
                                                        categoriesList.setAdapter(categoryAdapter);
                                                        categoriesList.setHasFixedSize(true);
                                                        AnimationBuilder listAnimation = ViewAnimator.animate(categoriesList);
                                                        listAnimation.fadeIn();
                                                        ViewAnimator listAnimator = listAnimation.accelerate();
                                                        listAnimator.duration(300L);
                                                        listAnimator.start();
                                                        // Weekly offers are requested without paging
                                                        // parameters.
                                                        requestUrl = HttpUrl.get(ApiUrls.weeklyOffersUrl).newBuilder().build();

                                                        final Request.Builder reqBuilder = new Request.Builder();
                                                        reqBuilder.url(requestUrl);
                                                        reqBuilder.header("Accept", "application/json");
                                                        reqBuilder.header("Content-Type", "application/json");

                                                        request = reqBuilder.build();
                                                        httpClient.newCall(request).enqueue(new Callback() {
                                                            @Override
                                                            public void onResponse(Call call, Response response) throws IOException {
                                                                final String myResponse = response.body().string();
                                                                if (response.code() == 200 || response.code() == 201) {
                                                                    try {
                                                                        JSONObject rootobject = new JSONObject(myResponse);
                                                                        // The weekly-offers body is an object whose products
                                                                        // array holds the items; a body without that key
                                                                        // throws JSONException.
                                                                        JSONArray jsonArray1 = rootobject.getJSONArray("products");
                                                                        // The field is reset and the shared weekly offers
                                                                        // cleared before the loop, so both end up holding
                                                                        // only the items this response keeps.
                                                                        products = new ArrayList<>();
                                                                        SplashActivity.sharedInstance.clearWeeklyOffers();
                                                                        for (int i = 0; i < jsonArray1.length(); i++) {
                                                                            JSONObject obj = jsonArray1.getJSONObject(i);
                                                                            // This local Product is also named products and
                                                                            // shadows the field inside the loop; the field is
                                                                            // reached as HomeFragment.this.products when an item
                                                                            // is kept.
                                                                            Product products = new Product();
                                                                            products.setPk(obj.getString("pk"));
                                                                            products.setUrl(obj.getString("url"));
                                                                            products.setName(obj.getString("title"));
                                                                            products.setIsAvailable(obj.getString("is_available"));
                                                                            products.setPriceOld(obj.getString("before_offer_price"));
                                                                            products.setOnOffer(obj.getString("on_offer"));
                                                                            if (!obj.isNull("image"))
                                                                                products.setImageUrl(obj.getJSONObject("image").getString("url"));
                                                                            // A null rating is stored as "0", so every card has
                                                                            // a rating value to show.
                                                                            if (!obj.isNull("rating"))
                                                                                products.setStarRating(obj.getString("rating"));
                                                                            else
                                                                                products.setStarRating("0");
                                                                            products.setUom(obj.getString("uom"));
                                                                            products.setMinQty(obj.getString("minimum_quantity"));
                                                                            products.setMaxQty(obj.getString("maximum_quantity"));
                                                                            products.setFavourite(obj.getString("is_favourite"));
                                                                            products.setHint(obj.getString("hint"));
                                                                            products.setOrigin(obj.getString("origin_country_code"));
                                                                            products.setIsOrganic(obj.getString("is_organic"));
                                                                            // Items are kept only when is_available is "true"
                                                                            // and price is not null. Example: A available with a
                                                                            // price, B available with a null price and C
                                                                            // unavailable leave one kept item, A.
                                                                            if (obj.getString("is_available").equals("true")) {
                                                                                // Quantity mirrors the cart entry for this pk, so a
                                                                                // product already in the cart shows its count; "0"
                                                                                // means it is not in the cart.
                                                                                String qty = SplashActivity.sharedInstance.getCartQuantity(obj.getString("pk"));
                                                                                if (!qty.equals("0"))
                                                                                    products.setQty(qty);
                                                                                else
                                                                                    products.setQty("0");
                                                                                if (!obj.isNull("price")) {
                                                                                    products.setPriceNew(obj.getString("price"));
                                                                                    // The favourite flag is passed to the shared
                                                                                    // instance by pk, and only for kept items.
                                                                                    SplashActivity.sharedInstance.setFavStatus(obj.getString("is_favourite"),
                                                                                            obj.getString("pk"));
                                                                                    HomeFragment.this.products.add(products);
                                                                                    SplashActivity.sharedInstance.addWeeklyOffer(products);
                                                                                }
                                                                            }
                                                                        }
                                                                        activity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // The strip is rebuilt from the shared weekly offers
                                                                                // read back here, not from the field list filled in
                                                                                // the loop.
                                                                                products = new ArrayList<>();
                                                                                products = SplashActivity.sharedInstance.getWeeklyOffers();
                                                                                LinearLayoutManager horizontalLayoutManagaer
                                                                                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                                                                offersList.setLayoutManager(horizontalLayoutManagaer);
                                                                                offersAdapter = new ProductAdapter3(activity,
                                                                                        products, activity);
                                                                                offersList.setAdapter(offersAdapter);
                                                                                offersList.setHasFixedSize(true);
                                                                                // This step only ever shows the header; an empty
                                                                                // response leaves it as it was.
                                                                                if (products.size() > 0)
                                                                                    weeklyHeader.setVisibility(View.VISIBLE);
                                                                                AnimationBuilder offersAnimation = ViewAnimator.animate(headerView, offersList);
                                                                                offersAnimation.fadeIn();
                                                                                ViewAnimator offersAnimator = offersAnimation.accelerate();
                                                                                offersAnimator.duration(300L);
                                                                                offersAnimator.start();
                                                                                // Baby products: first page of up to 6 items.
                                                                                HttpUrl.Builder httpBuider = HttpUrl.get(ApiUrls.babyProductsUrl).newBuilder();
                                                                                httpBuider.addQueryParameter("page", "1");
                                                                                httpBuider.addQueryParameter("page_size", "6");
                                                                                requestUrl = httpBuider.build();

                                                                                final Request.Builder reqBuilder = new Request.Builder();
                                                                                reqBuilder.url(requestUrl);
                                                                                reqBuilder.header("Accept", "application/json");
                                                                                reqBuilder.header("Content-Type", "application/json");

                                                                                request = reqBuilder.build();
                                                                                httpClient.newCall(request).enqueue(new Callback() {
                                                                                    @Override
                                                                                    public void onResponse(Call call, Response response) throws IOException {
                                                                                        final String myResponse = response.body().string();
                                                                                        if (response.code() == 200 || response.code() == 201) {
                                                                                            try {
                                                                                                JSONObject rootobject = new JSONObject(myResponse);
                                                                                                JSONArray results = rootobject.getJSONArray("results");
                                                                                                // Same availability and price filter as the weekly
                                                                                                // offers; the shared baby list is cleared first, so
                                                                                                // it ends up with this response's kept items only.
                                                                                                babyProducts = new ArrayList<>();
                                                                                                SplashActivity.sharedInstance.clearBabyProducts();
                                                                                                for (int i = 0; i < results.length(); i++) {
                                                                                                    JSONObject obj = results.getJSONObject(i);
                                                                                                    Product products = new Product();
                                                                                                    products.setPk(obj.getString("pk"));
                                                                                                    products.setIsAvailable(obj.getString("is_available"));
                                                                                                    products.setUrl(obj.getString("url"));
                                                                                                    products.setName(obj.getString("title"));
                                                                                                    products.setPriceOld(obj.getString("before_offer_price"));
                                                                                                    products.setOnOffer(obj.getString("on_offer"));
                                                                                                    if (!obj.isNull("image"))
                                                                                                        products.setImageUrl(obj.getJSONObject("image").getString("url"));
                                                                                                    if (!obj.isNull("rating"))
                                                                                                        products.setStarRating(obj.getString("rating"));
                                                                                                    else
                                                                                                        products.setStarRating("0");
                                                                                                    products.setUom(obj.getString("uom"));
                                                                                                    products.setMinQty(obj.getString("minimum_quantity"));
                                                                                                    products.setMaxQty(obj.getString("maximum_quantity"));
                                                                                                    products.setFavourite(obj.getString("is_favourite"));
                                                                                                    products.setHint(obj.getString("hint"));
                                                                                                    products.setOrigin(obj.getString("origin_country_code"));
                                                                                                    products.setIsOrganic(obj.getString("is_organic"));
                                                                                                    if (obj.getString("is_available").equals("true")) {
                                                                                                        String qty = SplashActivity.sharedInstance.getCartQuantity(obj.getString("pk"));
                                                                                                        if (!qty.equals("0"))
                                                                                                            products.setQty(qty);
                                                                                                        else
                                                                                                            products.setQty("0");
                                                                                                        if (!obj.isNull("price")) {
                                                                                                            products.setPriceNew(obj.getString("price"));
                                                                                                            SplashActivity.sharedInstance.setFavStatus(obj.getString("is_favourite"),
                                                                                                                    obj.getString("pk"));
                                                                                                            babyProducts.add(products);
                                                                                                            SplashActivity.sharedInstance.addBabyProduct(products);
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                                activity.runOnUiThread(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        // The placeholders are hidden again here, once the
                                                                                                        // baby strip has data.
                                                                                                        contentLayout.setVisibility(View.GONE);
                                                                                                        shimmerView.stopShimmer();
                                                                                                        LinearLayoutManager horizontalLayoutManagaer
                                                                                                                = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                                                                                        babyList.setLayoutManager(horizontalLayoutManagaer);
                                                                                                        babyAdapter = new ProductAdapter3(activity,
                                                                                                                babyProducts, activity);
                                                                                                        babyList.setAdapter(babyAdapter);
                                                                                                        babyList.setHasFixedSize(true);
                                                                                                        // The baby header is shown even when no product
                                                                                                        // passed the filter.
                                                                                                        babyHeader.setVisibility(View.VISIBLE);
                                                                                                        AnimationBuilder babyAnimation = ViewAnimator.animate(headerView, babyList);
                                                                                                        babyAnimation.fadeIn();
                                                                                                        ViewAnimator babyAnimator = babyAnimation.accelerate();
                                                                                                        babyAnimator.duration(300L);
                                                                                                        babyAnimator.start();
                                                                                                        // Cuisines are requested without paging parameters.
                                                                                                        requestUrl = HttpUrl.get(ApiUrls.cuisinesUrl).newBuilder().build();

                                                                                                        final Request.Builder reqBuilder = new Request.Builder();
                                                                                                        reqBuilder.url(requestUrl);
                                                                                                        reqBuilder.header("Accept", "application/json");
                                                                                                        reqBuilder.header("Content-Type", "application/json");

                                                                                                        request = reqBuilder.build();
                                                                                                        httpClient.newCall(request).enqueue(new Callback() {
                                                                                                            @Override
                                                                                                            public void onResponse(Call call, Response response) throws IOException {
                                                                                                                final String myResponse = response.body().string();
                                                                                                                if (response.code() == 200 || response.code() == 201) {
                                                                                                                    try {
                                                                                                                        JSONObject rootobject = new JSONObject(myResponse);
                                                                                                                        JSONArray results = rootobject.getJSONArray("results");
                                                                                                                        // The cuisines list and shared cuisines are reset.
                                                                                                                        // editor is declared final because the
                                                                                                                        // featured-recipes step, four requests later, uses
                                                                                                                        // this same editor to store ONCE_A_DAY.
                                                                                                                        recipes = new ArrayList<>();
                                                                                                                        SplashActivity.sharedInstance.clearCuisines();
                                                                                                                        final SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                                                                                                        for (int i = 0; i < results.length(); i++) {
                                                                                                                            JSONObject obj = results.getJSONObject(i);
                                                                                                                            Recipe recipe = new Recipe();
                                                                                                                            // A cuisine has no pk of its own here; its name
                                                                                                                            // fills pk, title and cuisine.
                                                                                                                            recipe.setPk(obj.getString("name"));
                                                                                                                            // Indexes 0, 2 and 3 store fixed names and index 1
                                                                                                                            // stores nothing, so a response of four or more
                                                                                                                            // cuisines sets all three. With two cuisines only
                                                                                                                            // firstCuisine is set, and secondCuisine and
                                                                                                                            // thirdCuisine keep the values of an earlier run,
                                                                                                                            // null on a new instance, when they reach the recipe
                                                                                                                            // queries.
                                                                                                                            if (i == 0) {
                                                                                                                                firstCuisine = "American";
                                                                                                                                editor.putString("recipeid1", "American");
                                                                                                                            }
                                                                                                                            if (i == 2) {
                                                                                                                                secondCuisine = "Italian";
                                                                                                                                editor.putString("recipeid2", "Italian");
                                                                                                                            }
                                                                                                                            if (i == 3) {
                                                                                                                                thirdCuisine = "French";
                                                                                                                                editor.putString("recipeid3", "French");
                                                                                                                            }
                                                                                                                            // commit() runs on every iteration and writes
                                                                                                                            // synchronously on this worker thread.
                                                                                                                            editor.commit();
                                                                                                                            recipe.setTitle(obj.getString("name"));
                                                                                                                            if (!obj.isNull("image"))
                                                                                                                                recipe.setImage(obj.getJSONObject("image").getString("url"));
                                                                                                                            recipe.setCuisine(obj.getString("name"));
                                                                                                                            recipes.add(recipe);
                                                                                                                            SplashActivity.sharedInstance.addCuisine(recipe);
                                                                                                                        }
                                                                                                                        // UI step for cuisines: shows the category section
                                                                                                                        // and redraws the four tiles from the shared offers,
                                                                                                                        // which now also hold the categories appended two
                                                                                                                        // steps earlier.
                                                                                                                        activity.runOnUiThread(new Runnable() {
                                                                                                                            @Override
                                                                                                                            public void run() {
                                                                                                                                categoryHeader.setVisibility(View.VISIBLE);
                                                                                                                                categoryBody.setVisibility(View.VISIBLE);
                                                                                                                                List<CategoryItem> categoryItems = SplashActivity.sharedInstance.getOffers();
                                                                                                                                // The drawables are boxed as Integer so Glide's
                                                                                                                                // load(Integer) overload treats them as resource
                                                                                                                                // ids.
                                                                                                                                Integer seasonalDrawable = R.drawable.seasonals;
                                                                                                                                Integer offersDrawable = R.drawable.offers;
                                                                                                                                // Same type-to-image rule as the cached path; tile
                                                                                                                                // order follows the shared offers list.
                                                                                                                                if (categoryItems.get(0).getType().equals("dynamic")) {
                                                                                                                                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems.get(0).getImage()).into(offerImage1);
                                                                                                                                } else if (categoryItems.get(0).getType().equals("special") || categoryItems.get(0).getType().equals("seasonal")) {
                                                                                                                                    if (categoryItems.get(0).getType().equals("special")) {
                                                                                                                                        Glide.with(activity).load(offersDrawable).into(offerImage1);
                                                                                                                                    }
                                                                                                                                    if (categoryItems.get(0).getType().equals("seasonal")) {
                                                                                                                                        Glide.with(activity).load(seasonalDrawable).into(offerImage1);
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems.get(0).getImage()).into(offerImage1);
                                                                                                                                }
                                                                                                                                if (categoryItems.get(1).getType().equals("dynamic")) {
                                                                                                                                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems.get(1).getImage()).into(offerImage2);
                                                                                                                                } else if (categoryItems.get(1).getType().equals("special") || categoryItems.get(1).getType().equals("seasonal")) {
                                                                                                                                    if (categoryItems.get(1).getType().equals("special")) {
                                                                                                                                        Glide.with(activity).load(offersDrawable).into(offerImage2);
                                                                                                                                    }
                                                                                                                                    if (categoryItems.get(1).getType().equals("seasonal")) {
                                                                                                                                        Glide.with(activity).load(seasonalDrawable).into(offerImage2);
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems.get(1).getImage()).into(offerImage2);
                                                                                                                                }

                                                                                                                                if (categoryItems.get(2).getType().equals("dynamic")) {
                                                                                                                                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems.get(2).getImage()).into(offerImage3);
                                                                                                                                } else if (categoryItems.get(2).getType().equals("special") || categoryItems.get(2).getType().equals("seasonal")) {
                                                                                                                                    if (categoryItems.get(2).getType().equals("special")) {
                                                                                                                                        Glide.with(activity).load(offersDrawable).into(offerImage3);
                                                                                                                                    }
                                                                                                                                    if (categoryItems.get(2).getType().equals("seasonal")) {
                                                                                                                                        Glide.with(activity).load(seasonalDrawable).into(offerImage3);
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems.get(2).getImage()).into(offerImage3);
                                                                                                                                }

                                                                                                                                if (categoryItems.get(3).getType().equals("dynamic")) {
                                                                                                                                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems.get(3).getImage()).into(offerImage4);
                                                                                                                                } else if (categoryItems.get(3).getType().equals("special") || categoryItems.get(3).getType().equals("seasonal")) {
                                                                                                                                    if (categoryItems.get(3).getType().equals("special")) {
                                                                                                                                        Glide.with(activity).load(offersDrawable).into(offerImage4);
                                                                                                                                    }
                                                                                                                                    if (categoryItems.get(3).getType().equals("seasonal")) {
                                                                                                                                        Glide.with(activity).load(seasonalDrawable).into(offerImage4);
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    Glide.with(activity).load(ApiUrls.imageBaseUrl + categoryItems.get(3).getImage()).into(offerImage4);
                                                                                                                                }

                                                                                                                                // Captions follow the same four entries as the
                                                                                                                                // tiles.
                                                                                                                                titleText.setText(categoryItems.get(0).getName());
                                                                                                                                titleText2.setText(categoryItems.get(1).getName());
                                                                                                                                titleText3.setText(categoryItems.get(2).getName());
                                                                                                                                titleText4.setText(categoryItems.get(3).getName());
                                                                                                                                // Cuisine recipes: first page of up to 10, filtered
                                                                                                                                // by secondCuisine, so after a four-cuisine response
                                                                                                                                // the query carries cuisine=Italian.
                                                                                                                                HttpUrl.Builder httpBuider = HttpUrl.get(ApiUrls.recipesUrl).newBuilder();
                                                                                                                                httpBuider.addQueryParameter("page", "1");
                                                                                                                                httpBuider.addQueryParameter("page_size", "10");
                                                                                                                                httpBuider.addQueryParameter("cuisine", secondCuisine);
                                                                                                                                requestUrl = httpBuider.build();

                                                                                                                                final Request.Builder reqBuilder = new Request.Builder();
                                                                                                                                reqBuilder.url(requestUrl);
                                                                                                                                reqBuilder.header("Accept", "application/json");
                                                                                                                                reqBuilder.header("Content-Type", "application/json");

                                                                                                                                request = reqBuilder.build();
                                                                                                                                httpClient.newCall(request).enqueue(new Callback() {
                                                                                                                                    @Override
                                                                                                                                    public void onResponse(Call call, Response response) throws IOException {
                                                                                                                                        final String myResponse = response.body().string();
                                                                                                                                        if (response.code() == 200 || response.code() == 201) {
                                                                                                                                            try {
                                                                                                                                                // The shared cuisine recipes are cleared before
                                                                                                                                                // parsing, and the recipes field is rebuilt in the
                                                                                                                                                // same loop.
                                                                                                                                                SplashActivity.sharedInstance.clearCuisineRecipes();
                                                                                                                                                JSONObject rootobject = new JSONObject(myResponse);
                                                                                                                                                JSONArray results = rootobject.getJSONArray("results");
                                                                                                                                                recipes = new ArrayList<>();
                                                                                                                                                for (int i = 0; i < results.length(); i++) {
                                                                                                                                                    JSONObject obj = results.getJSONObject(i);
                                                                                                                                                    Recipe recipe = new Recipe();
                                                                                                                                                    recipe.setPk(obj.getString("pk"));
                                                                                                                                                    // Titles may contain markup, so extractText keeps
                                                                                                                                                    // only their text.
                                                                                                                                                    recipe.setTitle(extractText(obj.getString("title")));
                                                                                                                                                    if (!obj.isNull("main_image"))
                                                                                                                                                        recipe.setImage(obj.getJSONObject("main_image").getString("url"));
                                                                                                                                                    recipe.setShortDescription(obj.getString("short_description"));
                                                                                                                                                    // cuisine must be a JSON object with a name;
                                                                                                                                                    // anything else throws JSONException and stops the
                                                                                                                                                    // chain with a log entry.
                                                                                                                                                    recipe.setCuisine(obj.getJSONObject("cuisine").getString("name"));
                                                                                                                                                    recipe.setCookTime(obj.getString("cook_time"));
                                                                                                                                                    recipe.setServing(obj.getString("serving"));
                                                                                                                                                    recipe.setShortDescription(obj.getString("short_description"));
                                                                                                                                                    recipe.setFavourite(obj.getString("is_favourite"));
                                                                                                                                                    recipes.add(recipe);
                                                                                                                                                    SplashActivity.sharedInstance.addCuisineRecipe(recipe);
                                                                                                                                                    // Each recipe's is_favourite is recorded in the
                                                                                                                                                    // shared instance by pk; addToFavourites and
                                                                                                                                                    // removeFromFavourites update the same record.
                                                                                                                                                    SplashActivity.sharedInstance.setRecipeFavourite(obj.getString("is_favourite"),
                                                                                                                                                            obj.getString("pk"));
                                                                                                                                                }
                                                                                                                                                activity.runOnUiThread(new Runnable() {
                                                                                                                                                    @Override
                                                                                                                                                    public void run() {
                                                                                                                                                        // Weekly recipes: first page of up to 6.
                                                                                                                                                        HttpUrl.Builder httpBuider = HttpUrl.get(ApiUrls.weeklyRecipesUrl).newBuilder();
                                                                                                                                                        httpBuider.addQueryParameter("page", "1");
                                                                                                                                                        httpBuider.addQueryParameter("page_size", "6");
                                                                                                                                                        requestUrl = httpBuider.build();

                                                                                                                                                        final Request.Builder reqBuilder = new Request.Builder();
                                                                                                                                                        reqBuilder.url(requestUrl);
                                                                                                                                                        reqBuilder.header("Accept", "application/json");
                                                                                                                                                        reqBuilder.header("Content-Type", "application/json");

                                                                                                                                                        request = reqBuilder.build();
                                                                                                                                                        httpClient.newCall(request).enqueue(new Callback() {
                                                                                                                                                            @Override
                                                                                                                                                            public void onResponse(Call call, Response response) throws IOException {
                                                                                                                                                                final String myResponse = response.body().string();
                                                                                                                                                                if (response.code() == 200 || response.code() == 201) {
                                                                                                                                                                    try {
                                                                                                                                                                        // Unlike the other steps, this body is a bare JSON
                                                                                                                                                                        // array rather than an object with a results key.
                                                                                                                                                                        JSONArray jsonArray = new JSONArray(myResponse);
                                                                                                                                                                        recipes = new ArrayList<>();
                                                                                                                                                                        // The shared weekly recipes are cleared before the
                                                                                                                                                                        // loop, so the cached path later shows only this
                                                                                                                                                                        // response.
                                                                                                                                                                        SplashActivity.sharedInstance.clearWeeklyRecipes();
                                                                                                                                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                                                                                                                                            JSONObject obj = jsonArray.getJSONObject(i);
                                                                                                                                                                            Recipe recipe = new Recipe();
                                                                                                                                                                            recipe.setPk(obj.getString("pk"));
                                                                                                                                                                            recipe.setTitle(extractText(obj.getString("title")));

                                                                                                                                                                            if (!obj.isNull("main_image"))
                                                                                                                                                                                recipe.setImage(obj.getJSONObject("main_image").getString("url"));
                                                                                                                                                                            recipe.setCuisine(obj.getJSONObject("cuisine").getString("name"));
                                                                                                                                                                            recipe.setCookTime(obj.getString("cook_time"));
                                                                                                                                                                            recipe.setServing(obj.getString("serving"));
                                                                                                                                                                            recipe.setShortDescription(obj.getString("short_description"));
                                                                                                                                                                            recipe.setFavourite(obj.getString("is_favourite"));
                                                                                                                                                                            recipes.add(recipe);
                                                                                                                                                                            SplashActivity.sharedInstance.addWeeklyRecipe(recipe);
                                                                                                                                                                            SplashActivity.sharedInstance.setRecipeFavourite(obj.getString("is_favourite"),
                                                                                                                                                                                    obj.getString("pk"));
                                                                                                                                                                        }
                                                                                                                                                                        activity.runOnUiThread(new Runnable() {
                                                                                                                                                                            @Override
                                                                                                                                                                            public void run() {
                                                                                                                                                                                ViewPager_Activity.bottomNavigation.setVisibility(View.VISIBLE);
                                                                                                                                                                                LinearLayoutManager horizontalLayoutManagaer
                                                                                                                                                                                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                                                                                                                                                                // The explore strip shows the weekly recipes just
                                                                                                                                                                                // parsed, and its header is made visible regardless
                                                                                                                                                                                // of how many there are.
                                                                                                                                                                                exploreRecipeList.setLayoutManager(horizontalLayoutManagaer);
                                                                                                                                                                                RecipeListAdapter4 exploreAdapter = new RecipeListAdapter4(activity,
                                                                                                                                                                                        recipes);
                                                                                                                                                                                exploreRecipeList.setAdapter(exploreAdapter);
                                                                                                                                                                                exploreRecipeList.setHasFixedSize(true);
                                                                                                                                                                                exploreRecipeHeader.setVisibility(View.VISIBLE);
                                                                                                                                                                                // Cooking products: first page of up to 6.
                                                                                                                                                                                HttpUrl.Builder httpBuider = HttpUrl.get(ApiUrls.cookingProductsUrl).newBuilder();
                                                                                                                                                                                httpBuider.addQueryParameter("page", "1");
                                                                                                                                                                                httpBuider.addQueryParameter("page_size", "6");
                                                                                                                                                                                requestUrl = httpBuider.build();

                                                                                                                                                                                final Request.Builder reqBuilder6 = new Request.Builder();
                                                                                                                                                                                reqBuilder6.url(requestUrl);
                                                                                                                                                                                reqBuilder6.header("Accept", "application/json");
                                                                                                                                                                                reqBuilder6.header("Content-Type", "application/json");

                                                                                                                                                                                request = reqBuilder6.build();
                                                                                                                                                                                httpClient.newCall(request).enqueue(new Callback() {
                                                                                                                                                                                    @Override
                                                                                                                                                                                    public void onResponse(Call call, Response response) throws IOException {
                                                                                                                                                                                        final String myResponse = response.body().string();
                                                                                                                                                                                        if (response.code() == 200 || response.code() == 201) {
                                                                                                                                                                                            try {
                                                                                                                                                                                                // The shared cooking products are cleared before
                                                                                                                                                                                                // parsing; kept items go both there and into
                                                                                                                                                                                                // homeFurnishingProducts.
                                                                                                                                                                                                SplashActivity.sharedInstance.clearCookingProducts();
                                                                                                                                                                                                JSONObject rootobject = new JSONObject(myResponse);
                                                                                                                                                                                                JSONArray results = rootobject.getJSONArray("results");
                                                                                                                                                                                                homeFurnishingProducts = new ArrayList<>();
                                                                                                                                                                                                for (int i = 0; i < results.length(); i++) {
                                                                                                                                                                                                    JSONObject obj = results.getJSONObject(i);
                                                                                                                                                                                                    Product products = new Product();
                                                                                                                                                                                                    products.setPk(obj.getString("pk"));
                                                                                                                                                                                                    products.setIsAvailable(obj.getString("is_available"));
                                                                                                                                                                                                    products.setUrl(obj.getString("url"));
                                                                                                                                                                                                    products.setName(obj.getString("title"));
                                                                                                                                                                                                    products.setPriceOld(obj.getString("before_offer_price"));
                                                                                                                                                                                                    products.setOnOffer(obj.getString("on_offer"));
                                                                                                                                                                                                    if (!obj.isNull("image"))
                                                                                                                                                                                                        products.setImageUrl(obj.getJSONObject("image").getString("url"));
                                                                                                                                                                                                    if (!obj.isNull("rating"))
                                                                                                                                                                                                        products.setStarRating(obj.getString("rating"));
                                                                                                                                                                                                    else
                                                                                                                                                                                                        products.setStarRating("0");
                                                                                                                                                                                                    products.setUom(obj.getString("uom"));
                                                                                                                                                                                                    products.setMinQty(obj.getString("minimum_quantity"));
                                                                                                                                                                                                    products.setMaxQty(obj.getString("maximum_quantity"));
                                                                                                                                                                                                    products.setFavourite(obj.getString("is_favourite"));
                                                                                                                                                                                                    products.setHint(obj.getString("hint"));
                                                                                                                                                                                                    products.setOrigin(obj.getString("origin_country_code"));
                                                                                                                                                                                                    products.setIsOrganic(obj.getString("is_organic"));
                                                                                                                                                                                                    // Same filter as the other product steps: available
                                                                                                                                                                                                    // and priced items only.
                                                                                                                                                                                                    if (obj.getString("is_available").equals("true")) {
                                                                                                                                                                                                        String qty = SplashActivity.sharedInstance.getCartQuantity(obj.getString("pk"));
                                                                                                                                                                                                        if (!qty.equals("0"))
                                                                                                                                                                                                            products.setQty(qty);
                                                                                                                                                                                                        else
                                                                                                                                                                                                            products.setQty("0");
                                                                                                                                                                                                        if (!obj.isNull("price")) {
                                                                                                                                                                                                            products.setPriceNew(obj.getString("price"));
                                                                                                                                                                                                            SplashActivity.sharedInstance.setFavStatus(obj.getString("is_favourite"),
                                                                                                                                                                                                                    obj.getString("pk"));
                                                                                                                                                                                                            homeFurnishingProducts.add(products);
                                                                                                                                                                                                            SplashActivity.sharedInstance.addCookingProduct(products);
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                                activity.runOnUiThread(new Runnable() {
                                                                                                                                                                                                    @Override
                                                                                                                                                                                                    public void run() {
                                                                                                                                                                                                        // Binds the cooking products to the home-furnishing
                                                                                                                                                                                                        // strip, which stays hidden with its header set to
                                                                                                                                                                                                        // GONE.
                                                                                                                                                                                                        LinearLayoutManager horizontalLayoutManagaer
                                                                                                                                                                                                                = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                                                                                                                                                                                        homeFurnishingList.setLayoutManager(horizontalLayoutManagaer);
                                                                                                                                                                                                        homeFurnishingAdapter = new HomeFurnishingAdapter(activity,
                                                                                                                                                                                                                homeFurnishingProducts, activity);
                                                                                                                                                                                                        homeFurnishingList.setAdapter(homeFurnishingAdapter);
                                                                                                                                                                                                        homeFurnishingList.setHasFixedSize(true);
                                                                                                                                                                                                        homeFurnishingHeader.setVisibility(View.GONE);
                                                                                                                                                                                                        // Featured recipes: first page of up to 10 recipes
                                                                                                                                                                                                        // of thirdCuisine. Whichever recipe comes first in
                                                                                                                                                                                                        // that response becomes the big card.
                                                                                                                                                                                                        HttpUrl.Builder httpBuider = HttpUrl.get(ApiUrls.recipesUrl).newBuilder();
                                                                                                                                                                                                        httpBuider.addQueryParameter("page", "1");
                                                                                                                                                                                                        httpBuider.addQueryParameter("page_size", "10");
                                                                                                                                                                                                        httpBuider.addQueryParameter("cuisine", thirdCuisine);
                                                                                                                                                                                                        requestUrl = httpBuider.build();

                                                                                                                                                                                                        final Request.Builder reqBuilder2 = new Request.Builder();
                                                                                                                                                                                                        reqBuilder2.url(requestUrl);
                                                                                                                                                                                                        reqBuilder2.header("Accept", "application/json");
                                                                                                                                                                                                        reqBuilder2.header("Content-Type", "application/json");

                                                                                                                                                                                                        request = reqBuilder2.build();
                                                                                                                                                                                                        httpClient.newCall(request).enqueue(new Callback() {
                                                                                                                                                                                                            @Override
                                                                                                                                                                                                            public void onResponse(Call call, Response response) throws IOException {
                                                                                                                                                                                                                final String myResponse = response.body().string();
                                                                                                                                                                                                                if (response.code() == 200 || response.code() == 201) {
                                                                                                                                                                                                                    try {
                                                                                                                                                                                                                        // The shared featured recipes are cleared before the
                                                                                                                                                                                                                        // loop.
                                                                                                                                                                                                                        SplashActivity.sharedInstance.clearFeaturedRecipes();
                                                                                                                                                                                                                        JSONObject rootobject = new JSONObject(myResponse);
                                                                                                                                                                                                                        JSONArray results = rootobject.getJSONArray("results");
                                                                                                                                                                                                                        recipes = new ArrayList<>();
                                                                                                                                                                                                                        for (int i = 0; i < results.length(); i++) {
                                                                                                                                                                                                                            JSONObject obj = results.getJSONObject(i);
                                                                                                                                                                                                                            Recipe recipe = new Recipe();
                                                                                                                                                                                                                            recipe.setPk(obj.getString("pk"));
                                                                                                                                                                                                                            recipe.setTitle(extractText(obj.getString("title")));
                                                                                                                                                                                                                            if (!obj.isNull("main_image"))
                                                                                                                                                                                                                                recipe.setImage(obj.getJSONObject("main_image").getString("url"));
                                                                                                                                                                                                                            recipe.setShortDescription(obj.getString("short_description"));
                                                                                                                                                                                                                            recipe.setCuisine(obj.getJSONObject("cuisine").getString("name"));
                                                                                                                                                                                                                            recipe.setCookTime(obj.getString("cook_time"));
                                                                                                                                                                                                                            recipe.setServing(obj.getString("serving"));
                                                                                                                                                                                                                            recipe.setShortDescription(obj.getString("short_description"));
                                                                                                                                                                                                                            recipe.setFavourite(obj.getString("is_favourite"));
                                                                                                                                                                                                                            recipes.add(recipe);
                                                                                                                                                                                                                            SplashActivity.sharedInstance.addFeaturedRecipe(recipe);
                                                                                                                                                                                                                            SplashActivity.sharedInstance.setRecipeFavourite(obj.getString("is_favourite"),
                                                                                                                                                                                                                                    obj.getString("pk"));
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                        activity.runOnUiThread(new Runnable() {
                                                                                                                                                                                                                            @Override
                                                                                                                                                                                                                            public void run() {
                                                                                                                                                                                                                                // The card is filled only when the response had
                                                                                                                                                                                                                                // recipes; with none, the card keeps what it showed
                                                                                                                                                                                                                                // before, and the image is not hidden as in the
                                                                                                                                                                                                                                // cached path.
                                                                                                                                                                                                                                featuredRecipes = new ArrayList<>();
                                                                                                                                                                                                                                featuredRecipes = SplashActivity.sharedInstance.getFeaturedRecipes();
                                                                                                                                                                                                                                if (featuredRecipes.size() > 0) {
                                                                                                                                                                                                                                    recipeBigHeader.setVisibility(View.VISIBLE);
                                                                                                                                                                                                                                    Glide.with(activity).load(ApiUrls.imageBaseUrl + featuredRecipes.get(0).getImage()).into(featuredImage);
                                                                                                                                                                                                                                    productName.setText(featuredRecipes.get(0).getTitle());
                                                                                                                                                                                                                                    cookTime.setText("Cook time " + featuredRecipes.get(0).getCookTime() + " Mins");
                                                                                                                                                                                                                                    if (featuredRecipes.get(0).getFavourite().equals("true")) {
                                                                                                                                                                                                                                        favBlack.setVisibility(View.VISIBLE);
                                                                                                                                                                                                                                        favWhite.setVisibility(View.GONE);
                                                                                                                                                                                                                                    } else {
                                                                                                                                                                                                                                        favBlack.setVisibility(View.GONE);
                                                                                                                                                                                                                                        favWhite.setVisibility(View.VISIBLE);
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                worldRecipes = SplashActivity.sharedInstance.getCuisines();
                                                                                                                                                                                                                                SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                                                                                                                                                                                                                settings.getLong("ONCE_A_DAY", 0L);
                                                                                                                                                                                                                                // Stores the completion time through the editor
                                                                                                                                                                                                                                // created in the cuisines step, so loadHomeData
                                                                                                                                                                                                                                // takes the cached path for the next 86,400,000 ms.
                                                                                                                                                                                                                                // Example: a chain ending at time T makes any load
                                                                                                                                                                                                                                // before T + 86,400,000 use the shared lists.
                                                                                                                                                                                                                                long now = System.currentTimeMillis();
                                                                                                                                                                                                                                editor.putLong("ONCE_A_DAY", now);
                                                                                                                                                                                                                                editor.commit();
                                                                                                                                                                                                                                // The world-recipes strip is rebuilt from the shared
                                                                                                                                                                                                                                // cuisines stored by the cuisines step.
                                                                                                                                                                                                                                worldRecipeHeader.setVisibility(View.VISIBLE);
                                                                                                                                                                                                                                recipes = new ArrayList<>();
                                                                                                                                                                                                                                recipes = SplashActivity.sharedInstance.getCuisines();
                                                                                                                                                                                                                                LinearLayoutManager horizontalLayoutManagaer2
                                                                                                                                                                                                                                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                                                                                                                                                                                                                worldRecipeList.setLayoutManager(horizontalLayoutManagaer2);
                                                                                                                                                                                                                                CuisineAdapter worldAdapter = new CuisineAdapter(activity,
                                                                                                                                                                                                                                        recipes);
                                                                                                                                                                                                                                worldRecipeList.setAdapter(worldAdapter);
                                                                                                                                                                                                                                worldRecipeList.setHasFixedSize(true);
                                                                                                                                                                                                                                // The cooking strip uses homeFurnishingProducts, the
                                                                                                                                                                                                                                // list this chain's cooking-products step filled;
                                                                                                                                                                                                                                // cookingProducts is read from the shared cooking
                                                                                                                                                                                                                                // list.
                                                                                                                                                                                                                                cookingHeader.setVisibility(View.VISIBLE);
                                                                                                                                                                                                                                cookingProducts = new ArrayList<>();
                                                                                                                                                                                                                                cookingProducts = SplashActivity.sharedInstance.getCookingProducts();
                                                                                                                                                                                                                                LinearLayoutManager horizontalLayoutManagaer3
                                                                                                                                                                                                                                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                                                                                                                                                                                                                cookingList.setLayoutManager(horizontalLayoutManagaer3);
                                                                                                                                                                                                                                cookingAdapter = new ProductAdapter3(activity,
                                                                                                                                                                                                                                        homeFurnishingProducts, activity);
                                                                                                                                                                                                                                cookingList.setAdapter(cookingAdapter);
                                                                                                                                                                                                                                cookingList.setHasFixedSize(true);
                                                                                                                                                                                                                                // Last step: shipping settings load with their own
                                                                                                                                                                                                                                // client and progress dialog, after every strip is
                                                                                                                                                                                                                                // bound.
                                                                                                                                                                                                                                loadShippingSettings();
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                        });

                                                                                                                                                                                                                    } catch (JSONException e) {
                                                                                                                                                                                                                        // A parse error in the featured-recipes step is only
                                                                                                                                                                                                                        // logged: the card, the world and cooking strips and
                                                                                                                                                                                                                        // the timestamp are not updated, so the next load of
                                                                                                                                                                                                                        // this screen fetches again.
                                                                                                                                                                                                                        Log.e("", "error in getting response get request with query string okhttp");
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                } else {
                                                                                                                                                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                                                                                                                                                        @Override
                                                                                                                                                                                                                        public void run() {
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    });
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }

                                                                                                                                                                                                            @Override
                                                                                                                                                                                                            public void onFailure(Call call, IOException e) {
                                                                                                                                                                                                                // A network failure here leaves the card and the
                                                                                                                                                                                                                // later strips as they were; the bottom navigation,
                                                                                                                                                                                                                // already shown by the weekly-recipes step, is set
                                                                                                                                                                                                                // visible again.
                                                                                                                                                                                                                showChainFailure(e);
                                                                                                                                                                                                            }
                                                                                                                                                                                                        });
                                                                                                                                                                                                    }
                                                                                                                                                                                                });
                                                                                                                                                                                            } catch (JSONException e) {
                                                                                                                                                                                                // A cooking-products parse error ends the chain with
                                                                                                                                                                                                // a log entry; the featured card, shipping settings
                                                                                                                                                                                                // and timestamp are skipped.
                                                                                                                                                                                                Log.e("", "error in getting response get request with query string okhttp");
                                                                                                                                                                                            }
                                                                                                                                                                                        } else {
                                                                                                                                                                                            // Non-2xx from the cooking-products step: the raw
                                                                                                                                                                                            // body appears in a bottom sheet and the chain
                                                                                                                                                                                            // stops.
                                                                                                                                                                                            activity.runOnUiThread(new Runnable() {
                                                                                                                                                                                                @Override
                                                                                                                                                                                                public void run() {
                                                                                                                                                                                                    // The sheet's apply button and text view are looked
                                                                                                                                                                                                    // up each time and stored in the shared apply and
                                                                                                                                                                                                    // sheetText fields; apply only closes the sheet.
                                                                                                                                                                                                    final BottomSheetDialog errorSheet = new BottomSheetDialog(activity);
                                                                                                                                                                                                    errorSheet.setContentView(R.layout.bootmsheet_dialog);
                                                                                                                                                                                                    apply = (Button) errorSheet.findViewById(R.id.apply);
                                                                                                                                                                                                    sheetText = (AppCompatTextView) errorSheet.findViewById(R.id.listViewBtmSheet);
                                                                                                                                                                                                    sheetText.setText(myResponse);
                                                                                                                                                                                                    apply.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                                                                        @Override
                                                                                                                                                                                                        public void onClick(View view) {
                                                                                                                                                                                                            errorSheet.dismiss();
                                                                                                                                                                                                        }
                                                                                                                                                                                                    });
                                                                                                                                                                                                    errorSheet.show();
                                                                                                                                                                                                }
                                                                                                                                                                                            });
                                                                                                                                                                                        }
                                                                                                                                                                                    }

                                                                                                                                                                                    @Override
                                                                                                                                                                                    public void onFailure(Call call, IOException e) {
                                                                                                                                                                                        // The cooking-products request failed to connect or
                                                                                                                                                                                        // timed out; the chain ends here.
                                                                                                                                                                                        showChainFailure(e);
                                                                                                                                                                                    }
                                                                                                                                                                                });
                                                                                                                                                                            }
                                                                                                                                                                        });
                                                                                                                                                                    } catch (JSONException e) {
                                                                                                                                                                        // Weekly-recipes parse error: logged only, and the
                                                                                                                                                                        // explore, cooking and featured sections keep their
                                                                                                                                                                        // earlier content.
                                                                                                                                                                        Log.e("", "error in getting response get request with query string okhttp");
                                                                                                                                                                    }
                                                                                                                                                                } else {
                                                                                                                                                                    // Non-2xx from the weekly-recipes step; the body
                                                                                                                                                                    // text is shown in the same kind of sheet.
                                                                                                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                                                                                                        @Override
                                                                                                                                                                        public void run() {
                                                                                                                                                                            final BottomSheetDialog errorSheet = new BottomSheetDialog(activity);
                                                                                                                                                                            errorSheet.setContentView(R.layout.bootmsheet_dialog);
                                                                                                                                                                            apply = (Button) errorSheet.findViewById(R.id.apply);
                                                                                                                                                                            sheetText = (AppCompatTextView) errorSheet.findViewById(R.id.listViewBtmSheet);
                                                                                                                                                                            sheetText.setText(myResponse);
                                                                                                                                                                            apply.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                                                @Override
                                                                                                                                                                                public void onClick(View view) {
                                                                                                                                                                                    errorSheet.dismiss();
                                                                                                                                                                                }
                                                                                                                                                                            });
                                                                                                                                                                            errorSheet.show();
                                                                                                                                                                        }
                                                                                                                                                                    });
                                                                                                                                                                }
                                                                                                                                                            }

                                                                                                                                                            @Override
                                                                                                                                                            public void onFailure(Call call, IOException e) {
                                                                                                                                                                // The weekly-recipes request failed to connect or
                                                                                                                                                                // timed out.
                                                                                                                                                                showChainFailure(e);
                                                                                                                                                            }
                                                                                                                                                        });
                                                                                                                                                    }
                                                                                                                                                });
                                                                                                                                            } catch (JSONException e) {
                                                                                                                                                // Cuisine-recipes parse error. The shared cuisine
                                                                                                                                                // recipes were cleared first, so they keep only
                                                                                                                                                // recipes parsed before the error.
                                                                                                                                                Log.e("", "error in getting response get request with query string okhttp");
                                                                                                                                            }
                                                                                                                                        } else {
                                                                                                                                            // Non-2xx from the cuisine-recipes request; the body
                                                                                                                                            // is shown verbatim.
                                                                                                                                            activity.runOnUiThread(new Runnable() {
                                                                                                                                                @Override
                                                                                                                                                public void run() {
                                                                                                                                                    final BottomSheetDialog errorSheet = new BottomSheetDialog(activity);
                                                                                                                                                    errorSheet.setContentView(R.layout.bootmsheet_dialog);
                                                                                                                                                    apply = (Button) errorSheet.findViewById(R.id.apply);
                                                                                                                                                    sheetText = (AppCompatTextView) errorSheet.findViewById(R.id.listViewBtmSheet);
                                                                                                                                                    sheetText.setText(myResponse);
                                                                                                                                                    apply.setOnClickListener(new View.OnClickListener() {
                                                                                                                                                        @Override
                                                                                                                                                        public void onClick(View view) {
                                                                                                                                                            errorSheet.dismiss();
                                                                                                                                                        }
                                                                                                                                                    });
                                                                                                                                                    errorSheet.show();
                                                                                                                                                }
                                                                                                                                            });
                                                                                                                                        }
                                                                                                                                    }

                                                                                                                                    @Override
                                                                                                                                    public void onFailure(Call call, IOException e) {
                                                                                                                                        showChainFailure(e);
                                                                                                                                    }
                                                                                                                                });
                                                                                                                            }
                                                                                                                        });
                                                                                                                    } catch (JSONException e) {
                                                                                                                        // Cuisines parse error: the cuisine names set so far
                                                                                                                        // stay in the fields and preferences, and the later
                                                                                                                        // steps never run.
                                                                                                                        Log.e("", "error in getting response get request with query string okhttp");
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    // Non-2xx from the cuisines request.
                                                                                                                    activity.runOnUiThread(new Runnable() {
                                                                                                                        @Override
                                                                                                                        public void run() {
                                                                                                                            final BottomSheetDialog errorSheet = new BottomSheetDialog(activity);
                                                                                                                            errorSheet.setContentView(R.layout.bootmsheet_dialog);
                                                                                                                            apply = (Button) errorSheet.findViewById(R.id.apply);
                                                                                                                            sheetText = (AppCompatTextView) errorSheet.findViewById(R.id.listViewBtmSheet);
                                                                                                                            sheetText.setText(myResponse);
                                                                                                                            apply.setOnClickListener(new View.OnClickListener() {
                                                                                                                                @Override
                                                                                                                                public void onClick(View view) {
                                                                                                                                    errorSheet.dismiss();
                                                                                                                                }
                                                                                                                            });
                                                                                                                            errorSheet.show();
                                                                                                                        }
                                                                                                                    });
                                                                                                                }
                                                                                                            }

                                                                                                            @Override
                                                                                                            public void onFailure(Call call, IOException e) {
                                                                                                                showChainFailure(e);
                                                                                                            }
                                                                                                        });
                                                                                                    }
                                                                                                });
                                                                                            } catch (JSONException e) {
                                                                                                // Baby-products parse error, logged only; the baby
                                                                                                // strip keeps its previous adapter.
                                                                                                Log.e("", "error in getting response get request with query string okhttp");
                                                                                            }
                                                                                        } else {
                                                                                            // Non-2xx from the baby-products request.
                                                                                            activity.runOnUiThread(new Runnable() {
                                                                                                @Override
                                                                                                public void run() {
                                                                                                    final BottomSheetDialog errorSheet = new BottomSheetDialog(activity);
                                                                                                    errorSheet.setContentView(R.layout.bootmsheet_dialog);
                                                                                                    apply = (Button) errorSheet.findViewById(R.id.apply);
                                                                                                    sheetText = (AppCompatTextView) errorSheet.findViewById(R.id.listViewBtmSheet);
                                                                                                    sheetText.setText(myResponse);
                                                                                                    apply.setOnClickListener(new View.OnClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(View view) {
                                                                                                            errorSheet.dismiss();
                                                                                                        }
                                                                                                    });
                                                                                                    errorSheet.show();
                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onFailure(Call call, IOException e) {
                                                                                        showChainFailure(e);
                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                                    } catch (JSONException e) {
                                                                        // Weekly-offers parse error. The shared weekly
                                                                        // offers were cleared before the loop, so they keep
                                                                        // only items parsed before the error.
                                                                        Log.e("", "error in getting response get request with query string okhttp");
                                                                    }
                                                                } else {
                                                                    // Non-2xx from the weekly-offers request.
                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            final BottomSheetDialog errorSheet = new BottomSheetDialog(activity);
                                                                            errorSheet.setContentView(R.layout.bootmsheet_dialog);
                                                                            apply = (Button) errorSheet.findViewById(R.id.apply);
                                                                            sheetText = (AppCompatTextView) errorSheet.findViewById(R.id.listViewBtmSheet);
                                                                            sheetText.setText(myResponse);
                                                                            apply.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    errorSheet.dismiss();
                                                                                }
                                                                            });
                                                                            errorSheet.show();
                                                                        }
                                                                    });
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(Call call, IOException e) {
                                                                showChainFailure(e);
                                                            }
                                                        });
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                // Categories parse error; categories already
                                                // appended to the shared lists stay there.
                                                Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                        } else {
                                            // Non-2xx from the categories request.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final BottomSheetDialog errorSheet = new BottomSheetDialog(activity);
                                                    errorSheet.setContentView(R.layout.bootmsheet_dialog);
                                                    apply = (Button) errorSheet.findViewById(R.id.apply);
                                                    sheetText = (AppCompatTextView) errorSheet.findViewById(R.id.listViewBtmSheet);
                                                    sheetText.setText(myResponse);
                                                    apply.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            errorSheet.dismiss();
                                                        }
                                                    });
                                                    errorSheet.show();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        showChainFailure(e);
                                    }
                                });
                            }
                        });
                    } catch (JSONException e) {
                        // A JSON error in the first step, such as a missing flag or dynamic_offers
                        // key, opens a dialog that cannot be dismissed by tapping outside it or by
                        // Back. This catch covers only the offers parsing; every later step
                        // catches its own errors.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog = new Dialog(activity);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setContentView(R.layout.glitch);
                                TextView header = (TextView) dialog.findViewById(R.id.wishlistname);
                                header.setText("Something went wrong!");
                                TextView dialogButton = (TextView) dialog.findViewById(R.id.proceed);
                                TextView dialogButton1 = (TextView) dialog.findViewById(R.id.cancel);
                                TextView text = (TextView) dialog.findViewById(R.id.users);
                                text.setText("Sorry, some technical error occured, We are fixing it up");
                                // Proceed closes the dialog, restarts at SplashActivity and
                                // finishes this activity.
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Intent mainactivity = new Intent(activity,
                                                SplashActivity.class);
                                        startActivity(mainactivity);
                                        activity.finish();
                                    }
                                });
                                // Cancel finishes the activity and ends the process with
                                // System.exit(0).
                                dialogButton1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        activity.finish();
                                        System.exit(0);
                                    }
                                });
                                dialog.show();
                                // The window size is set after show(), once the dialog's window
                                // exists, so the dialog spans the screen width and wraps its
                                // content height.
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                        });

                    }

                } else {
                    // First-step error branch. Only this step checks for an expired session: a
                    // body containing exactly {"detail":"Invalid token."}, with no spaces, sets
                    // LOGOUT to "1", opens Login_Activity and finishes this activity. Any other
                    // body, for example an HTML error page, is shown in the bottom sheet.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myResponse.contains("{\"detail\":\"Invalid token.\"}")) {
                                SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("LOGOUT", "1");
                                // apply() writes to disk in the background, but the new value is
                                // visible to readers in this process at once.
                                editor.apply();
                                Intent mainactivity = new Intent(activity,
                                        Login_Activity.class);
                                startActivity(mainactivity);
                                activity.finish();
                            } else {
                                final BottomSheetDialog errorSheet = new BottomSheetDialog(activity);
                                errorSheet.setContentView(R.layout.bootmsheet_dialog);
                                apply = (Button) errorSheet.findViewById(R.id.apply);
                                sheetText = (AppCompatTextView)
                                        errorSheet.findViewById(R.id.listViewBtmSheet);
                                sheetText.setText(myResponse);
                                apply.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        errorSheet.dismiss();
                                    }
                                });
                                errorSheet.show();
                            }
                        }
                    });
                }
            }

            // An IO failure of any request ends the chain, shows the bottom navigation again and
            // displays the error message.
            @Override
            public void onFailure(Call call, IOException e) {
                showChainFailure(e);
            }

        });
    }

    /**
     * Shared IOException handler for every chain step. It shows the bottom navigation again,
     * slides the activity's alert bar up with the exception message, and after 2000 ms slides it
     * down if it is still visible. The message is taken before posting, so the runnable only needs
     * the final string.
     */
    private void showChainFailure(IOException e) {
        final String message = e.getMessage();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewPager_Activity.bottomNavigation.setVisibility(View.VISIBLE);
                Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                ViewPager_Activity.alertLayout.startAnimation(a);
                ViewPager_Activity.alertSubText.setText(message);
                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                // A Handler built without a looper binds to the current thread's looper, which is
                // the main thread here because this code runs inside runOnUiThread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The visibility check skips the slide-down when the bar is already
                        // hidden, for example by the timer of an earlier alert.
                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                            Animation b = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                            ViewPager_Activity.alertLayout.startAnimation(b);
                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * Posts {"token": <FCMTOKEN>} to the FCM token URL and, on 200 or 201, stores NEWFCM as "no"
     * so loadShippingSettings stops calling it. Unlike the chain's interceptor, this one always
     * sends the Authorization header, "Token 0" when no token is stored, and reads the prefs field
     * without reloading it.
     */
    public void registerFcmToken() {
        final String url = ApiUrls.fcmTokenUrl;

        final OkHttpClient.Builder client2 = new OkHttpClient.Builder();
        client2.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed(requestBuilder.build());
        });
        client2.build();
        client2.connectTimeout(30L, TimeUnit.SECONDS);
        client2.readTimeout(30L, TimeUnit.SECONDS);
        client2.writeTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient client = client2.build();
        JSONObject jsonObj2 = new JSONObject();
        try {
            // When FCMTOKEN is absent from preferences the default "0" is sent as the token.
            jsonObj2.put("token", prefs.getString("FCMTOKEN", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                jsonObj2.toString());
        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        reqBuilder.post(body);
        reqBuilder.header("Accept", "application/json");
        reqBuilder.header("Content-Type", "application/json");

        client.newCall(reqBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is drained and ignored; only the status code decides the outcome.
                response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("NEWFCM", "no");
                    editor.commit();
                    editor.apply();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is only logged; NEWFCM keeps its value, so the next successful settings
                // load tries again.
                Log.w("failure Response", String.valueOf(e.getMessage()));
            }

        });
    }

    /**
     * ScrollEdgeCheck hook that asks whether to exit. YES finishes the activity and ends the
     * process with System.exit(0); NO just closes the dialog. The dialog does not block, so true
     * is returned for every call before the user answers.
     */
    @Override
    public boolean isAtEdge() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Exit Storefront?");
        builder.setMessage("Are you sure you want to exit from Storefront");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
                System.exit(0);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        return true;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them from
     * saved state.
     */
    public HomeFragment() {
    }

    /**
     * Loads store settings behind a progress dialog. On success it sets
     * ViewPager_Activity.minimumOrderAmount from SHIPPING_CHARGES_BELLOW and selectedLocation from
     * SHIPPING_INCL_TAX, stores fixed plastic-bag values in preferences and, when NEWFCM is "yes",
     * calls registerFcmToken. The success, error-code, parse-error and network-failure branches
     * each dismiss the dialog; the failure branch also shows the alert bar.
     */
    public void loadShippingSettings() {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // Settings are fetched with a plain GET: no query parameters and no body.
        HttpUrl requestUrl = HttpUrl.get(ApiUrls.settingsUrl).newBuilder().build();

        final OkHttpClient.Builder client2 = new OkHttpClient.Builder();
        // Same conditional token interceptor as the chain, reading the prefs field set just above.
        client2.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            if (!prefs.getString("TOKEN", "0").equals("0"))
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed(requestBuilder.build());
        });
        client2.build();
        client2.connectTimeout(30L, TimeUnit.SECONDS);
        client2.readTimeout(30L, TimeUnit.SECONDS);
        client2.writeTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient client = client2.build();
        MediaType.get("application/json; charset=utf-8");

        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(requestUrl);
        reqBuilder.header("Accept", "application/json");
        reqBuilder.header("Content-Type", "application/json");

        client.newCall(reqBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONObject rootobject = new JSONObject(myResponse);
                        // Double.valueOf parses the value's text, so "50" becomes 50.0. The value
                        // is read with getString, so a JSON number works as well as a quoted one.
                        ViewPager_Activity.minimumOrderAmount = Double.valueOf(rootobject.getString("SHIPPING_CHARGES_BELLOW"));
                        ViewPager_Activity.selectedLocation = rootobject.getString("SHIPPING_INCL_TAX");
                        // The plastic-bag values are fixed here rather than read from the
                        // response: charge "0" and an empty pk.
                        plasticBagCharge = "0";
                        plasticBagPk = "";
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                // Saved on the UI thread with commit(), and the dialog is
                                // dismissed right after.
                                editor.putString("PLASTIC_BAG_CHARGE", plasticBagCharge);
                                editor.putString("PLASTIC_BAG_PK", plasticBagPk);
                                editor.commit();
                                loadingDialog.getDialog().dismiss();
                                // NEWFCM defaults to "no", so only an explicit "yes" triggers the
                                // token upload.
                                if (prefs.getString("NEWFCM", "no").equals("yes")) {
                                    registerFcmToken();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // If SHIPPING_INCL_TAX is missing, minimumOrderAmount has already been
                        // updated before the throw; the dialog is still dismissed.
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                            }
                        });
                    }
                } else {
                    // Non-2xx: the dialog is dismissed and nothing else changes.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null", so the equals check below
                // cannot throw.
                final String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                String displaytext = "";
                // Only the exact resolver message for the store host is mapped to the friendlier
                // text; any other message, such as a timeout, is shown as it is.
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    displaytext = "Check your internet connection";
                } else {
                    displaytext = message;
                }
                final String finalDisplaytext = displaytext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(a);
                        ViewPager_Activity.alertSubText.setText(finalDisplaytext);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Same 2000 ms auto-hide as showChainFailure, without touching the bottom
                        // navigation.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation b = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(b);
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
     * Refreshes only the weekly offers; the cached path calls it when isHomeSelected is set. It
     * parses and filters like the chain's weekly step, then on the UI thread clears
     * isHomeSelected, rebinds the strip from the shared list and sets the header from the list
     * size. Non-2xx answers and parse errors change nothing on screen; IO failures show the alert
     * bar.
     */
    public void loadOfferProducts() {
        // No paging parameters, as in the chain's weekly-offers step.
        final HttpUrl requestUrl = HttpUrl.get(ApiUrls.weeklyOffersUrl).newBuilder().build();

        final OkHttpClient.Builder client2 = new OkHttpClient.Builder();
        client2.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            if (!prefs.getString("TOKEN", "0").equals("0"))
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed(requestBuilder.build());
        });
        client2.build();
        client2.connectTimeout(30L, TimeUnit.SECONDS);
        client2.readTimeout(30L, TimeUnit.SECONDS);
        client2.writeTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient client = client2.build();

        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(requestUrl);
        reqBuilder.header("Accept", "application/json");
        reqBuilder.header("Content-Type", "application/json");

        client.newCall(reqBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONObject rootobject = new JSONObject(myResponse);
                        JSONArray jsonArray1 = rootobject.getJSONArray("products");
                        // The field is reset and the shared list cleared before the loop; a parse
                        // error partway leaves the shared list with only the items parsed so far.
                        products = new ArrayList<>();
                        SplashActivity.sharedInstance.clearWeeklyOffers();
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject obj = jsonArray1.getJSONObject(i);
                            Product products = new Product();
                            products.setPk(obj.getString("pk"));
                            products.setUrl(obj.getString("url"));
                            products.setName(obj.getString("title"));
                            products.setIsAvailable(obj.getString("is_available"));
                            products.setPriceOld(obj.getString("before_offer_price"));
                            products.setOnOffer(obj.getString("on_offer"));
                            if (!obj.isNull("image"))
                                products.setImageUrl(obj.getJSONObject("image").getString("url"));
                            if (!obj.isNull("rating"))
                                products.setStarRating(obj.getString("rating"));
                            else
                                products.setStarRating("0");
                            products.setUom(obj.getString("uom"));
                            products.setMinQty(obj.getString("minimum_quantity"));
                            products.setMaxQty(obj.getString("maximum_quantity"));
                            products.setFavourite(obj.getString("is_favourite"));
                            products.setHint(obj.getString("hint"));
                            products.setOrigin(obj.getString("origin_country_code"));
                            products.setIsOrganic(obj.getString("is_organic"));
                            if (obj.getString("is_available").equals("true")) {
                                String qty = SplashActivity.sharedInstance.getCartQuantity(obj.getString("pk"));
                                if (!qty.equals("0"))
                                    products.setQty(qty);
                                else
                                    products.setQty("0");
                                if (!obj.isNull("price")) {
                                    products.setPriceNew(obj.getString("price"));
                                    SplashActivity.sharedInstance.setFavStatus(obj.getString("is_favourite"),
                                            obj.getString("pk"));
                                    // HomeFragment.this reaches the field hidden by the local
                                    // named products.
                                    HomeFragment.this.products.add(products);
                                    SplashActivity.sharedInstance.addWeeklyOffer(products);
                                }
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the flag once the fresh list is bound makes the next
                                // cached load bind the shared list directly.
                                ViewPager_Activity.isHomeSelected = false;
                                products = new ArrayList<>();
                                products = SplashActivity.sharedInstance.getWeeklyOffers();
                                LinearLayoutManager horizontalLayoutManagaer
                                        = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                offersList.setLayoutManager(horizontalLayoutManagaer);
                                offersAdapter = new ProductAdapter3(activity,
                                        products, activity);
                                offersList.setAdapter(offersAdapter);
                                offersList.setHasFixedSize(true);
                                // Unlike the chain's weekly step, an empty list hides the header
                                // here.
                                if (products.size() > 0)
                                    weeklyHeader.setVisibility(View.VISIBLE);
                                else
                                    weeklyHeader.setVisibility(View.GONE);

                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf guards against a null message before the equals check.
                final String message = String.valueOf(e.getMessage());
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                String displaytext = "";
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    displaytext = "Check your internet connection";
                } else {
                    displaytext = message;
                }
                final String finalDisplaytext = displaytext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(a);
                        ViewPager_Activity.alertSubText.setText(finalDisplaytext);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation b = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(b);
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
     * Deletes a saved recipe on the server. The URL is removeFavouriteRecipeUrl plus pk and a
     * trailing slash, so pk "42" adds the segments "42" and "" and the path ends in "/42/". On
     * 200, 201 or 204 it marks the recipe "false" in the shared instance and shows "<title> has
     * been removed…"; any other code shows the response text with brackets stripped.
     */
    public void removeFromFavourites(String pk, String title) {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder httpBuider = HttpUrl.get(ApiUrls.removeFavouriteRecipeUrl).newBuilder();
        // addPathSegments splits its argument on /, so a pk containing slashes adds several
        // segments.
        httpBuider.addPathSegments(pk + "/");
        final HttpUrl requestUrl = httpBuider.build();

        final OkHttpClient.Builder client2 = new OkHttpClient.Builder();
        client2.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            if (!prefs.getString("TOKEN", "0").equals("0"))
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed(requestBuilder.build());
        });
        client2.build();
        client2.connectTimeout(30L, TimeUnit.SECONDS);
        client2.readTimeout(30L, TimeUnit.SECONDS);
        client2.writeTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient client = client2.build();
        JSONObject jsonObj2 = new JSONObject();

        RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                jsonObj2.toString());
        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(requestUrl);
        // The DELETE request is sent without a body.
        reqBuilder.delete();
        reqBuilder.header("Accept", "application/json");
        reqBuilder.header("Content-Type", "application/json");

        client.newCall(reqBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                activity.findViewById(android.R.id.content);
                // 204 No Content is accepted along with 200 and 201, since a delete may answer
                // with an empty body.
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    // This shared-state update runs on the OkHttp thread, between the two posted
                    // UI runnables.
                    SplashActivity.sharedInstance.setRecipeFavourite("false", pk);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A successful removal also resets ViewPager_Activity.isFilterApplied
                            // to false.
                            ViewPager_Activity.isFilterApplied = false;
                            Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(a);
                            ViewPager_Activity.alertSubText.setText(title + " has been removed from your saved recipes list");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation b = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(b);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });

                } else {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(a);
                            // The regex drops the characters [ ] ( ) { }, so {"detail":"Not
                            // found."} is shown as "detail":"Not found.".
                            ViewPager_Activity.alertSubText.setText(myResponse.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation b = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(b);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                    // The dialog is dismissed in a separate runnable, queued after the alert one.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                final String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                String displaytext = "";
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    displaytext = "Check your internet connection";
                } else {
                    displaytext = message;
                }
                final String finalDisplaytext = displaytext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(a);
                        ViewPager_Activity.alertSubText.setText(finalDisplaytext);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation b = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(b);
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
     * Saves a recipe on the server with a POST of an empty JSON object, {}, to
     * addFavouriteRecipeUrl plus pk and a trailing slash. Only 200 and 204 count as success: the
     * recipe is marked "true" in the shared instance and "<title> has been added…" is shown. Every
     * other code, 201 included, shows the response text with brackets stripped.
     */
    public void addToFavourites(String pk, String title) {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        HttpUrl.Builder httpBuider = HttpUrl.get(ApiUrls.addFavouriteRecipeUrl).newBuilder();
        httpBuider.addPathSegments(pk + "/");
        final HttpUrl requestUrl = httpBuider.build();

        final OkHttpClient.Builder client2 = new OkHttpClient.Builder();
        client2.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            if (!prefs.getString("TOKEN", "0").equals("0"))
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed(requestBuilder.build());
        });
        client2.build();
        client2.connectTimeout(30L, TimeUnit.SECONDS);
        client2.readTimeout(30L, TimeUnit.SECONDS);
        client2.writeTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient client = client2.build();
        JSONObject jsonObj2 = new JSONObject();

        // OkHttp requires a body for POST, so the empty JSON object is sent as a two-byte JSON
        // body.
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                jsonObj2.toString());
        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(requestUrl);
        reqBuilder.post(body);
        reqBuilder.header("Accept", "application/json");
        reqBuilder.header("Content-Type", "application/json");

        client.newCall(reqBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                if (response.code() == 200 || response.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            // Unlike removeFromFavourites, the shared favourite flag is updated
                            // here on the UI thread.
                            SplashActivity.sharedInstance.setRecipeFavourite("true", pk);
                            Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(a);
                            ViewPager_Activity.alertSubText.setText(title + " has been added to your saved recipes list");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation b = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(b);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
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
                            Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(a);
                            // Same bracket stripping as in removeFromFavourites.
                            ViewPager_Activity.alertSubText.setText(myResponse.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation b = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(b);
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
                final String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                String displaytext = "";
                // Same resolver-message mapping as the other failure handlers.
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    displaytext = "Check your internet connection";
                } else {
                    displaytext = message;
                }
                final String finalDisplaytext = displaytext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(a);
                        ViewPager_Activity.alertSubText.setText(finalDisplaytext);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation b = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(b);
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
     * Handles a scan result returned for REQUEST_CODE. A successful result with data routes by the
     * scanned text: text containing "recipes/" opens the fragments-package RecipeDetailFragment
     * with the id after it as Pk, and any other text opens ProductDetailFragment. Missing data
     * shows a toast, and a non-success code is logged with its status name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The extra is read under the "Barcode" key as a Barcode object; its
                    // displayValue is the decoded text.
                    Barcode barcode = (Barcode) data.getParcelableExtra("Barcode");
                    if (barcode.displayValue.contains("recipes/")) {
                        Bundle bundle = new Bundle();
                        // The check at 2076 looks for "recipes/", so indexOf always finds it and
                        // the cut starts right after the slash.
                        String barcodeUrl = barcode.displayValue.substring(barcode.displayValue.indexOf("recipes/") + 8).trim();
                        String barcodeUrl2 = barcode.displayValue.substring(barcode.displayValue.indexOf("recipes/") + 8).trim();
                        // This keeps the text after "recipes/" without a trailing slash. The text
                        // ".../recipes/42/" gives "42/", which becomes "42", and ".../recipes/42"
                        // gives "42".
                        if (barcodeUrl2.endsWith("/"))
                            barcodeUrl = barcodeUrl.substring(0, barcodeUrl2.length() - 1);
                        bundle.putString("Pk", barcodeUrl);
                        // This RecipeDetailFragment is the one imported from the fragments
                        // package; the featured card opens recipes.RecipeDetailFragment instead.
                        Fragment f = new RecipeDetailFragment();
                        FragmentTransaction t = getFragmentManager().beginTransaction();
                        f.setArguments(bundle);
                        // replace plus addToBackStack lets Back return to the home screen; the tag
                        // names the fragment for later lookup.
                        t.replace(R.id.frame_container, f, "RecipeSingleFragment");
                        t.addToBackStack(null);
                        t.commit();
                    } else {
                        // Scanned text without "recipes/" is passed as the product title with an
                        // empty Url, for ProductDetailFragment to resolve.
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", barcode.displayValue);
                        bundle.putString("Url", "");
                        Fragment f = new ProductDetailFragment();
                        FragmentTransaction t = getFragmentManager().beginTransaction();
                        f.setArguments(bundle);
                        t.replace(R.id.frame_container, f, "DepartmentProductDetailed_Fragment");
                        t.addToBackStack(null);
                        t.commit();
                    }
                } else {
                    // SUCCESS with null data means no barcode came back.
                    Toast.makeText(activity, R.string.no_barcode_captured, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Other result codes are logged with CommonStatusCodes.getStatusCodeString, which
                // turns the code into its constant name.
                Log.e("", String.format(getString(R.string.barcode_error_format),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Inflates the layout, binds every view field and click handler, builds the popup and calls
     * loadHomeData last, because both load paths write into the views found here. It also makes
     * the host's bottom navigation visible with item 0 checked and seeds the cart badges from
     * preferences.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Inflated without a parent, so the root's layout_* attributes are not resolved against
        // the container.
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_homes, null,
                false);
        // The host must be a ViewPager_Activity; any other activity throws ClassCastException
        // here.
        activity = (ViewPager_Activity) getActivity();
        fadeView(ViewPager_Activity.bottomNavigation, View.VISIBLE);
        // Checks the first bottom-navigation item, so coming back to this screen highlights it.
        ViewPager_Activity.bottomNavigation.getMenu().getItem(0).setChecked(true);
        LinearLayout newLayout = (LinearLayout) view.findViewById(R.id.newlayout);
        LinearLayout oldLayout = (LinearLayout) view.findViewById(R.id.oldlayout);
        reorderLayout = (LinearLayout) view.findViewById(R.id.rt);
        shimmerView = view.findViewById(R.id.shimmer_view_container);
        contentLayout = view.findViewById(R.id.constraintlayout);
        repeatOrderText = view.findViewById(R.id.repeatorder);
        productName = view.findViewById(R.id.txt_product_name);
        cookTime = view.findViewById(R.id.cooktime);
        featuredImage = view.findViewById(R.id.imageView5);
        favBlack = view.findViewById(R.id.singlefavblacks);
        favWhite = view.findViewById(R.id.singlefavwhite);
        categoriesList = view.findViewById(R.id.categorys);
        offersList = view.findViewById(R.id.categoryoffers);
        babyList = view.findViewById(R.id.categorybaby);
        exploreRecipeList = view.findViewById(R.id.explorerecipe);
        worldRecipeList = view.findViewById(R.id.categoryworldrecipe);
        cookingList = view.findViewById(R.id.categorycooking);
        homeFurnishingList = view.findViewById(R.id.categoryhomefurnishing);
        // The home-furnishing strip is hidden from the start; later binds fill it but never show
        // it.
        homeFurnishingList.setVisibility(View.GONE);
        viewAllWeekly = view.findViewById(R.id.viewallweekly);
        viewAllSliderTwo = view.findViewById(R.id.viewallslidertwo);
        viewMoreCat = view.findViewById(R.id.viewmorecat);
        viewMoreSliderThree = view.findViewById(R.id.viewmoresliderthree);
        viewMoreSliderFour = view.findViewById(R.id.viewmoresliderfour);
        viewMoreSliderFive = view.findViewById(R.id.viewmoresliderfive);
        cartBadge = view.findViewById(R.id.badges);
        cartBadge1 = view.findViewById(R.id.badges1);
        slider1Text = view.findViewById(R.id.slider1);
        babyTitle = view.findViewById(R.id.slider2);
        // The second slider title is fixed to "Baby" in code.
        babyTitle.setText("Baby");
        changeAddress = view.findViewById(R.id.changeaddress);
        changeAddress1 = view.findViewById(R.id.changeaddress1);
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Both badges show cartcount as stored. When it is "0" or absent, both badges and the
        // activity's notification badge are hidden; any other value, for example "3", is also
        // copied to the notification badge.
        cartBadge.setText(prefs.getString("cartcount", "0"));
        cartBadge1.setText(prefs.getString("cartcount", "0"));
        if (!prefs.getString("cartcount", "0").equals("0")) {
            ViewPager_Activity.notificationBadge.setText(prefs.getString("cartcount", "0"));
        } else {
            ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
            cartBadge.setVisibility(View.GONE);
            cartBadge1.setVisibility(View.GONE);
        }
        toolbar = view.findViewById(R.id.toolbar);
        // The fragment's toolbar becomes the activity's action bar each time the view is created.
        activity.setSupportActionBar(toolbar);
        inputSearch = view.findViewById(R.id.inputsearch);
        inputSearch1 = view.findViewById(R.id.inputsearch1);
        homeScreenImage = view.findViewById(R.id.homescreen);
        homeFurnishingHeader = view.findViewById(R.id.homefurnishingheader);
        cookingHeader = view.findViewById(R.id.getcookingheader);
        worldRecipeHeader = view.findViewById(R.id.worldrecipeheader);
        exploreRecipeHeader = view.findViewById(R.id.explorerecipeheader);
        recipeBigHeader = view.findViewById(R.id.recipebigheader);
        categoryHeader = view.findViewById(R.id.categoryheader);
        categoryBody = view.findViewById(R.id.categorybody);
        babyHeader = view.findViewById(R.id.babyheader);
        weeklyHeader = view.findViewById(R.id.weeklyheader);
        trackOrderText = view.findViewById(R.id.trackorder);
        offerImage1 = view.findViewById(R.id.imageView1);
        offerImage2 = view.findViewById(R.id.imageView2);
        offerImage3 = view.findViewById(R.id.imageView3);
        offerImage4 = view.findViewById(R.id.imageView4);
        titleText = view.findViewById(R.id.tvName);
        titleText2 = view.findViewById(R.id.tvName2);
        titleText3 = view.findViewById(R.id.tvName3);
        titleText4 = view.findViewById(R.id.tvName4);
        cartFrame = view.findViewById(R.id.img_cart);
        cartFrame1 = view.findViewById(R.id.img_cart1);
        // Add-favourite handler for the featured card. Signed-out users, whose TOKEN is still "0",
        // get the sign-in dialog. Otherwise the icons swap at once, before the server answers, and
        // addToFavourites runs for featured recipe 0, read fresh from the shared instance; an
        // empty featured list makes get(0) throw.
        favWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                featuredRecipes = SplashActivity.sharedInstance.getFeaturedRecipes();
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    // SIGN IN opens Login_Activity and finishes the host activity.
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mainactivity = new Intent(activity,
                                    Login_Activity.class);
                            activity.startActivity(mainactivity);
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
                    favBlack.setVisibility(View.VISIBLE);
                    favWhite.setVisibility(View.GONE);
                    addToFavourites(featuredRecipes.get(0).getPk(), featuredRecipes.get(0).getTitle());
                }
            }
        });
        // Mirror of the add handler: the icons swap back at once and removeFromFavourites runs for
        // featured recipe 0, behind the same sign-in check.
        favBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                featuredRecipes = SplashActivity.sharedInstance.getFeaturedRecipes();
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mainactivity = new Intent(activity,
                                    Login_Activity.class);
                            activity.startActivity(mainactivity);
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
                    favBlack.setVisibility(View.GONE);
                    favWhite.setVisibility(View.VISIBLE);
                    removeFromFavourites(featuredRecipes.get(0).getPk(), featuredRecipes.get(0).getTitle());
                }
            }
        });
        // Opens the product grid on top of this screen; the context is the activity the tapped
        // view belongs to.
        viewMoreCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FragmentActivity context = (AppCompatActivity) view.getContext();
                ProductGridFragment nextFragment = new ProductGridFragment();
                FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                t.replace(R.id.frame_container, nextFragment, "GridViewListView_Fragment");
                t.addToBackStack(null);
                t.commit();
            }
        });
        // Track-order needs a stored token; signed in, it opens MyOrdersFragment.
        trackOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mainactivity = new Intent(activity,
                                    Login_Activity.class);
                            activity.startActivity(mainactivity);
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
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    MyOrdersFragment nextFragment = new MyOrdersFragment();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "MyOrders_Fragment");
                    t.addToBackStack(null);
                    t.commit();
                }
            }
        });
        // Repeat-order opens the same MyOrdersFragment behind the same sign-in check.
        repeatOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mainactivity = new Intent(activity,
                                    Login_Activity.class);
                            activity.startActivity(mainactivity);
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
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    MyOrdersFragment nextFragment = new MyOrdersFragment();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "MyOrders_Fragment");
                    t.addToBackStack(null);
                    t.commit();
                }
            }
        });
        // Address icon: sign-in check, then AddressFragment.
        changeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mainactivity = new Intent(activity,
                                    Login_Activity.class);
                            activity.startActivity(mainactivity);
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
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    AddressFragment nextFragment = new AddressFragment();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "MyAddress_Fragment");
                    t.addToBackStack(null);
                    t.commit();
                }
            }
        });
        // Second address icon. It uses the stored activity's fragment manager, which is the same
        // one as long as the view belongs to this host.
        changeAddress1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mainactivity = new Intent(activity,
                                    Login_Activity.class);
                            activity.startActivity(mainactivity);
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

                    AddressFragment nextFragment = new AddressFragment();
                    FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "MyAddress_Fragment");
                    t.addToBackStack(null);
                    t.commit();
                }
            }
        });
        // Cart icon of the second toolbar: sign-in check with "view" wording, then
        // ShoppingCartFragment.
        cartFrame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mainactivity = new Intent(activity,
                                    Login_Activity.class);
                            activity.startActivity(mainactivity);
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

                    ShoppingCartFragment nextFragment = new ShoppingCartFragment();
                    FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "ShoppingCart_fragment");
                    t.addToBackStack(null);
                    t.commit();
                }
            }
        });
        // Cart icon of the first toolbar, with the same behaviour.
        cartFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mainactivity = new Intent(activity,
                                    Login_Activity.class);
                            activity.startActivity(mainactivity);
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

                    ShoppingCartFragment nextFragment = new ShoppingCartFragment();
                    FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "ShoppingCart_fragment");
                    t.addToBackStack(null);
                    t.commit();
                }
            }
        });
        // Tile 1 tap, reading entry 0 of the shared offers at tap time. Offer types open
        // ProductListingFragment with message = slug, Title = name and Slug = type, and set the
        // search globals to "0". Categories open ProductListFragment3 with message = pk and set
        // searchQuery and selectedStore to pk and name. Both reset brands, cart items and wish
        // items and seed sortOptions with "popularity".
        offerImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                List<CategoryItem> categoryItems = SplashActivity.sharedInstance.getOffers();
                if (categoryItems.get(0).getType().equals("dynamic") ||
                        categoryItems.get(0).getType().equals("special") || categoryItems.get(0).getType().equals("seasonal")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", categoryItems.get(0).getSlug());
                    bundle.putString("Title", categoryItems.get(0).getName());
                    bundle.putString("Slug", categoryItems.get(0).getType());
                    bundle.putInt("Page", 0);
                    ViewPager_Activity.searchQuery = "0";
                    ViewPager_Activity.selectedStore = "0";
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    Fragment nextFragment = new ProductListingFragment();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                    t.addToBackStack(null);
                    t.commit();
                    // commit() only schedules the transaction, so arguments set right after it are
                    // in place before the fragment is created.
                    nextFragment.setArguments(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", categoryItems.get(0).getId());
                    bundle.putString("Title", categoryItems.get(0).getName());
                    bundle.putInt("Page", 0);
                    ViewPager_Activity.searchQuery = categoryItems.get(0).getId();
                    ViewPager_Activity.selectedStore = categoryItems.get(0).getName();
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    Fragment nextFragment = new ProductListFragment3();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                    t.addToBackStack(null);
                    t.commit();
                    nextFragment.setArguments(bundle);
                }

            }
        });
        // Tile 2, entry 1, with the same routing.
        offerImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                List<CategoryItem> categoryItems = SplashActivity.sharedInstance.getOffers();
                if (categoryItems.get(1).getType().equals("dynamic") ||
                        categoryItems.get(1).getType().equals("special") || categoryItems.get(1).getType().equals("seasonal")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", categoryItems.get(1).getSlug());
                    bundle.putString("Title", categoryItems.get(1).getName());
                    bundle.putString("Slug", categoryItems.get(1).getType());
                    bundle.putInt("Page", 0);
                    ViewPager_Activity.searchQuery = "0";
                    ViewPager_Activity.selectedStore = "0";
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    Fragment nextFragment = new ProductListingFragment();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                    t.addToBackStack(null);
                    t.commit();
                    nextFragment.setArguments(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", categoryItems.get(1).getId());
                    bundle.putString("Title", categoryItems.get(1).getName());
                    bundle.putInt("Page", 0);
                    ViewPager_Activity.searchQuery = categoryItems.get(1).getId();
                    ViewPager_Activity.selectedStore = categoryItems.get(1).getName();
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    Fragment nextFragment = new ProductListFragment3();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                    t.addToBackStack(null);
                    t.commit();
                    nextFragment.setArguments(bundle);
                }

            }
        });
        // Tile 3, entry 2, with the same routing; Page is put before Slug, which makes no
        // difference to the bundle.
        offerImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                List<CategoryItem> categoryItems = SplashActivity.sharedInstance.getOffers();
                if (categoryItems.get(2).getType().equals("dynamic") ||
                        categoryItems.get(2).getType().equals("special") || categoryItems.get(2).getType().equals("seasonal")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", categoryItems.get(2).getSlug());
                    bundle.putString("Title", categoryItems.get(2).getName());
                    bundle.putInt("Page", 0);
                    bundle.putString("Slug", categoryItems.get(2).getType());
                    ViewPager_Activity.searchQuery = "0";
                    ViewPager_Activity.selectedStore = "0";
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    Fragment nextFragment = new ProductListingFragment();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                    t.addToBackStack(null);
                    t.commit();
                    nextFragment.setArguments(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", categoryItems.get(2).getId());
                    bundle.putString("Title", categoryItems.get(2).getName());
                    bundle.putInt("Page", 0);
                    ViewPager_Activity.searchQuery = categoryItems.get(2).getId();
                    ViewPager_Activity.selectedStore = categoryItems.get(2).getName();
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    Fragment nextFragment = new ProductListFragment3();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                    t.addToBackStack(null);
                    t.commit();
                    nextFragment.setArguments(bundle);
                }

            }
        });
        // Tile 4, entry 3, with the same routing.
        offerImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                List<CategoryItem> categoryItems = SplashActivity.sharedInstance.getOffers();
                if (categoryItems.get(3).getType().equals("dynamic") ||
                        categoryItems.get(3).getType().equals("special") || categoryItems.get(3).getType().equals("seasonal")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", categoryItems.get(3).getSlug());
                    bundle.putString("Title", categoryItems.get(3).getName());
                    bundle.putInt("Page", 0);
                    bundle.putString("Slug", categoryItems.get(3).getType());
                    ViewPager_Activity.searchQuery = "0";
                    ViewPager_Activity.selectedStore = "0";
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    Fragment nextFragment = new ProductListingFragment();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                    t.addToBackStack(null);
                    t.commit();
                    nextFragment.setArguments(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", categoryItems.get(3).getId());
                    bundle.putString("Title", categoryItems.get(3).getName());
                    bundle.putInt("Page", 0);
                    ViewPager_Activity.searchQuery = categoryItems.get(3).getId();
                    ViewPager_Activity.selectedStore = categoryItems.get(3).getName();
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    FragmentActivity context = (AppCompatActivity) view.getContext();
                    Fragment nextFragment = new ProductListFragment3();
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                    t.addToBackStack(null);
                    t.commit();
                    nextFragment.setArguments(bundle);
                }

            }
        });
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Keeps the soft keyboard hidden when this window gains focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Opens CategoryFragment in cuisine mode with the title "All Cusines".
        viewMoreSliderFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Bundle bundle = new Bundle();
                bundle.putString("Title", "All Cusines");
                bundle.putString("type", "cuisine");
                FragmentActivity context = (AppCompatActivity) view.getContext();
                Fragment nextFragment = new CategoryFragment();
                FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                t.replace(R.id.frame_container, nextFragment, "CusineCoarseNewFragment");
                t.addToBackStack(null);
                t.commit();
                nextFragment.setArguments(bundle);
            }
        });
        // Baby view-all uses the fixed id string "1482" for both message and searchQuery, and
        // opens ProductListFragment3 as a category tile does.
        viewAllSliderTwo.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(final View view) {
                                                   Bundle bundle = new Bundle();
                                                   bundle.putString("message", "1482");
                                                   bundle.putString("Title", "Baby");
                                                   bundle.putInt("Page", 0);
                                                   ViewPager_Activity.searchQuery = "1482";
                                                   ViewPager_Activity.selectedStore = "Baby";
                                                   ViewPager_Activity.selectedBrands = new ArrayList<>();
                                                   ViewPager_Activity.cartItems = new ArrayList<>();
                                                   ViewPager_Activity.sortOptions = new ArrayList<>();
                                                   ViewPager_Activity.wishItems = new ArrayList<>();
                                                   ViewPager_Activity.sortOptions.add("popularity");
                                                   FragmentActivity context = (AppCompatActivity) view.getContext();
                                                   Fragment nextFragment = new ProductListFragment3();
                                                   FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                                                   t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                                                   t.addToBackStack(null);
                                                   t.commit();
                                                   nextFragment.setArguments(bundle);
                                               }
                                           }
        );
        // Weekly view-all opens the special-offers listing: message "0", Slug "special", and the
        // same global reset as an offer tile.
        viewAllWeekly.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(final View view) {
                                                 Bundle bundle = new Bundle();
                                                 bundle.putString("message", "0");
                                                 bundle.putString("Title", "Special Offers");
                                                 bundle.putString("Slug", "special");
                                                 bundle.putInt("Page", 0);
                                                 ViewPager_Activity.searchQuery = "0";
                                                 ViewPager_Activity.selectedStore = "0";
                                                 ViewPager_Activity.selectedBrands = new ArrayList<>();
                                                 ViewPager_Activity.cartItems = new ArrayList<>();
                                                 ViewPager_Activity.sortOptions = new ArrayList<>();
                                                 ViewPager_Activity.wishItems = new ArrayList<>();
                                                 ViewPager_Activity.sortOptions.add("popularity");
                                                 FragmentActivity context = (AppCompatActivity) view.getContext();
                                                 Fragment nextFragment = new ProductListingFragment();
                                                 FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                                                 t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                                                 t.addToBackStack(null);
                                                 t.commit();
                                                 nextFragment.setArguments(bundle);
                                             }
                                         }
        );
        // Cooking view-more uses the fixed id string "1406" with the title "Get Cooking", routed
        // like a category tile.
        viewMoreSliderFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Bundle bundle = new Bundle();
                bundle.putString("message", "1406");
                bundle.putString("Title", "Get Cooking");
                bundle.putInt("Page", 0);
                ViewPager_Activity.selectedStore = "Get Cooking";
                ViewPager_Activity.searchQuery = "1406";
                ViewPager_Activity.selectedBrands = new ArrayList<>();
                ViewPager_Activity.cartItems = new ArrayList<>();
                ViewPager_Activity.sortOptions = new ArrayList<>();
                ViewPager_Activity.wishItems = new ArrayList<>();
                ViewPager_Activity.sortOptions.add("popularity");
                FragmentActivity context = (AppCompatActivity) view.getContext();
                Fragment nextFragment = new ProductListFragment3();
                FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                t.replace(R.id.frame_container, nextFragment, "ProductListingFragment");
                t.addToBackStack(null);
                t.commit();
                nextFragment.setArguments(bundle);
            }
        });
        // Weekly-recipes view-more opens ViewMoreRecipesFragment2 with only a title and a page.
        viewMoreSliderThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Bundle bundle = new Bundle();
                bundle.putString("Title", "Weekly Recipes");
                bundle.putInt("Page", 0);
                FragmentActivity context = (AppCompatActivity) view.getContext();
                Fragment nextFragment = new ViewMoreRecipesFragment2();
                FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
                t.replace(R.id.frame_container, nextFragment, "ViewMoreRecipesFragment");
                t.addToBackStack(null);
                t.commit();
                nextFragment.setArguments(bundle);
            }
        });
        // Featured card tap opens recipes.RecipeDetailFragment with the title, pk, short
        // description, image path and favourite flag of featured recipe 0; an empty list makes
        // get(0) throw.
        featuredImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                featuredRecipes = SplashActivity.sharedInstance.getFeaturedRecipes();
                Fragment f = new recipes.RecipeDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Title", featuredRecipes.get(0).getTitle());
                bundle.putString("Pk", featuredRecipes.get(0).getPk());
                bundle.putString("ShortDesc", featuredRecipes.get(0).getShortDescription());
                bundle.putString("image", featuredRecipes.get(0).getImage());
                bundle.putString("fav", featuredRecipes.get(0).getFavourite());
                f.setArguments(bundle);
                FragmentTransaction t = getFragmentManager().beginTransaction();
                t.replace(R.id.frame_container, f, "RecipeSingleFragment");
                t.addToBackStack(null);
                t.commit();
            }
        });

        ScrollView sc = (ScrollView) view.findViewById(R.id.ScrollView1);

        // Popup entries use text::tag strings that buildItemAdapter splits; "Onions::4" shows
        // Onions and tags the row "4".
        List<String> itemList = new ArrayList<>();
        itemList.add("Eggs" + "::" + "1");
        itemList.add("Milk" + "::" + "2");
        itemList.add("Bread" + "::" + "3");
        itemList.add("Onions" + "::" + "4");
        itemList.add("Tomatoes" + "::" + "5");

        items = new String[itemList.size()];
        itemList.toArray(items);

        // Built after items is filled, because the popup's adapter is created from that array.
        popup = createPopupWindow();
        inputSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) return false;
                ProductSearchFragment searchFragment = new ProductSearchFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, searchFragment, "ProductListingFragment");
                ft.addToBackStack(null);
                ft.commit();
                // onTouch runs for every MotionEvent of a gesture; only ACTION_DOWN opens the
                // search, so one tap adds one fragment. Returning false leaves each event unconsumed.
                return false;
            }
        });
        // Second search icon, with the same ACTION_DOWN rule as the first.
        inputSearch1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) return false;
                ProductSearchFragment searchFragment = new ProductSearchFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, searchFragment, "ProductListingFragment");
                ft.addToBackStack(null);
                ft.commit();
                return false;
            }
        });
        // Called last, because both load paths touch the views and listeners set up above.
        loadHomeData();
        return view;
    }

    /**
     * Builds a focusable popup holding a ListView of items, 40 px narrower than the display and as
     * tall as its content; a display 1080 px wide gives a 1040 px popup. Taps go to
     * PopupItemClickListener. This method only builds the popup and does not show it.
     */
    public PopupWindow createPopupWindow() {
        final PopupWindow popupWindow = new PopupWindow(activity);

        // let's give a listview to the popupwindow
        LayoutInflater inflater = getLayoutInflater();
        View popupLayout = inflater.inflate(R.layout.popuplayout, null);
        ListView lv = (ListView) popupLayout.findViewById(R.id.listview);
        lv.setAdapter(buildItemAdapter(items));
        AppCompatTextView popupTitle = popupLayout.findViewById(R.id.listviewheader);

        // set the item click listener
        lv.setOnItemClickListener(new HomeFragment.PopupItemClickListener());

        // some other visual settings
        Display display = activity.getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        popupWindow.setFocusable(true);
        popupWindow.setWidth(width - 40);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // set the list view as pop up window content
        popupWindow.setContentView(popupLayout);

        return popupWindow;
    }

    /**
     * Runs when a hide or show transaction changes this fragment's visibility; on becoming visible
     * it fades the bottom navigation back in and closes the keyboard.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fadeView(ViewPager_Activity.bottomNavigation, View.VISIBLE);
            hideKeyboard(activity);
        }
    }

    /**
     * Handles only request code 100 from showCameraPermissionAlert. For each denied permission: if
     * the system says a rationale should be shown, the alert is shown again; if not, TRUE is
     * stored under ALLOWED in camera_pref. Granted permissions cause no action.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // permissions and grantResults are parallel arrays, so index i of one matches
                // index i of the other.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                permission);
                        if (showRationale) {
                            showCameraPermissionAlert();
                        } else if (!showRationale) {
                            setCameraPref(activity, "ALLOWED", Boolean.TRUE);
                        }
                    }
                }
            }
        }
    }
}
