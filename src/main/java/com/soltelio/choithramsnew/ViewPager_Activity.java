/*
 * Hosts the main screens in one frame container, with a bottom navigation bar that replaces its
 * content with a new fragment for each item and adds every switch to the back stack. It also holds
 * many public static fields that other screens share: selection, filter, search and cart state,
 * plus the navigation bar, badge and alert views. onCreate recreates the brand, cart, sort and
 * wish lists each time it runs. On first creation with both reveal extras present, the container
 * stays invisible until its first layout and is then revealed in a circle from the given point.
 */
package com.soltelio.choithramsnew;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.recipes.HomeFragment;
import app.recipes.ProductGridFragment;
import app.recipes.ProfileFragment;
import app.recipes.RecipesFragment;
import app.recipes.ShoppingCartFragment;

import models.BrandItem;
import models.Category;
import models.Product;

import java.util.ArrayList;
import java.util.List;

public class ViewPager_Activity extends AppCompatActivity {

    public static String cuisineType = "cuisine";
    public static Integer selectedCategoryId;
    public static String selectedSortOption;
    public static Integer selectedSubCategoryId;
    public static List<Product> categories;
    public static Product selectedCategory;
    public static List<Category> banners;
    public static List<Integer> selectedPriceRanges;
    public static List<String> sortOptions;
    public static List<BrandItem> cartItems;
    public static List<BrandItem> wishItems;
    public static List<String> selectedBrands;
    public static LinearLayout alertLayout;
    public static TextView alertSubText;
    /**
     * Intent extra keys for the reveal centre, given in the container's own coordinates.
     */
    public final static String EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X";
    public final static String EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y";
    View container;
    public static String selectedCuisine;
    public static String selectedStore = "";
    public static String selectedLocation = "";
    public static String addressId;
    public static String categoryId, categoryTitle;
    private int revealX;
    private int revealY;

    public static boolean isFilterApplied = false;
    public static boolean isHomeSelected = false;
    public static String searchQuery = "";
    public static boolean isSearchActive = false;
    public static Double minimumOrderAmount = 50.0;
    public static boolean isLoggedIn = false;
    /**
     * Each known item id creates a new fragment instance, so returning to a tab does not reuse its
     * earlier fragment. Unknown ids return false, which leaves the item unselected. Only the home
     * case sets isHomeSelected, and nothing in this class clears it.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Fragment navFragment = null;
            switch (item.getItemId()) {
                case R.id.navigation_reciepe:
                    navFragment = new ProductGridFragment();
                    break;
                case R.id.navigation_stores:
                    navFragment = new RecipesFragment();
                    break;
                case R.id.navigation_home:
                    isHomeSelected = true;
                    navFragment = new HomeFragment();
                    break;
                case R.id.navigation_notifi:
                    navFragment = new ProfileFragment();
                    break;
                case R.id.navigation_cart:
                    navFragment = new ShoppingCartFragment();
                    break;
                default:
                    return false;
            }
            showFragment(navFragment);
            return true;
        }
    };
    public static TextView notificationBadge;
    public static BottomNavigationView bottomNavigation;

    /**
     * Because each transaction is added to the back stack, Back returns to the previously shown
     * fragment. commit schedules the change rather than running it immediately.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The end radius is 1.1 times the larger side; for a 1080 by 1920 container it is 2112.
     * onCreate calls this only after the same version check, so the finish branch is not reached
     * from that call.
     */
    protected void startCircularReveal(int x, int y) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            float endRadius = (float) (Math.max(container.getWidth(), container.getHeight()) * 1.1);
            Animator animator = ViewAnimationUtils.createCircularReveal(container, x, y, 0, endRadius);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateInterpolator());

            // The container is made visible only now, just before the animation starts, so it
            // first appears through the growing circle.
            container.setVisibility(View.VISIBLE);

            animator.start();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the current fragment implements ScrollEdgeCheck and reports isAtEdge true, the
        // press is consumed and nothing happens. Otherwise default back handling pops the back
        // stack or closes the activity.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);

        if (currentFragment instanceof JavaClasses.ScrollEdgeCheck) {
            boolean isAtEdge = ((JavaClasses.ScrollEdgeCheck) currentFragment).isAtEdge();
            if (!isAtEdge) {
                super.onBackPressed(); // Normal back
            }
        } else {
            super.onBackPressed(); // Other fragments
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);

        Intent intent = getIntent();

        // Home is the first fragment and is not put on the back stack. After recreation, the
        // restored fragment is kept.
        if (savedInstanceState == null) {
            Fragment fragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        }
        bottomNavigation = findViewById(R.id.navigation);
        // The menu is inflated in code before the listener is attached, so inflation itself never
        // triggers navigation.
        bottomNavigation.inflateMenu(R.menu.bottom_nav_menu);
        bottomNavigation.setItemIconTintList(null);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        // initialize fields
        selectedBrands = new ArrayList<>();
        cartItems = new ArrayList<>();
        sortOptions = new ArrayList<>();
        wishItems = new ArrayList<>();
        sortOptions.add("popularity");
        // The code expects the menu view to be the bar's first child and the cart entry to be its
        // third item (index 2). The badge is attached to that item further down.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        View cartItem = bottomNavigationMenuView.getChildAt(2);
        BottomNavigationItemView itemView = (BottomNavigationItemView) cartItem;

        container = findViewById(R.id.container);

        // The badge is inflated with the menu view as parent only for layout params. attachToRoot
        // is false, and it is added to the cart item later.
        View badge = LayoutInflater.from(this).inflate(R.layout.notification_count, bottomNavigationMenuView, false);
        notificationBadge = badge.findViewById(R.id.notification_badge);
        alertLayout = findViewById(R.id.alert);
        alertSubText = findViewById(R.id.alertsub);
        // The badge starts at the stored cart count, or "0" when none is stored.
        // ThanksOrderActivity resets this key to "0" after an order.
        notificationBadge.setText(getSharedPreferences("MyPrefsFile", MODE_PRIVATE)
                .getString("cartcount", "0"));


        // Relies on SplashActivity.sharedInstance having been set before this activity is created.
        SplashActivity.sharedInstance.getCategories();

        itemView.addView(badge);
        // Checking savedInstanceState limits the reveal to first creation, so a recreated activity
        // shows its container at once.
        if (savedInstanceState == null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && intent.hasExtra(EXTRA_CIRCULAR_REVEAL_X)
                && intent.hasExtra(EXTRA_CIRCULAR_REVEAL_Y)) {
            container.setVisibility(View.INVISIBLE);

            revealX = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_X, 0);
            revealY = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_Y, 0);

            ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // The reveal waits for the first layout so the container has a real width and
                // height for the radius. The listener removes itself, so the reveal runs only
                // once.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        startCircularReveal(revealX, revealY);
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            container.setVisibility(View.VISIBLE);
        }

    }

}
