/*
 * Shows the filter options screen for a product search, listing ProductSearchFragment.sections and
 * linking to sort and department sub-screens. onCreateView inflates the layout, hides the bottom
 * navigation, binds the list and wires each control. The sort and department rows replace the
 * frame with SortByFragment or FilterByDepartmentFragment and record that step, so back returns
 * here. The back image, back text, Apply and isAtEdge all run the same exit: pop one entry, clear
 * search focus, hide the bar and keyboard, then show a fresh SearchResultsFragment recorded on the
 * back stack. Every exit path reads the activity field, so onCreateView must run first.
 */
package app.recipes;

import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.SearchCategoryAdapter;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

public class FilterOptionsFragment extends Fragment implements ScrollEdgeCheck {

    Button applyButton;
    ImageView backButton;
    RecyclerView productList;
    SearchCategoryAdapter filterAdapter;
    /**
     * Host activity, set in onCreateView; all click handlers and isAtEdge rely on it being
     * non-null.
     */
    ViewPager_Activity activity;
    /**
     * Rows that open the sort screen and the department screen.
     */
    LinearLayout sortByLayout, departmentByLayout;
    TextView backText;
    FrameLayout cartFrame;
    ImageView productImage;

    @Override
    public boolean isAtEdge() {
        // Always returns true. It queues one pop and also clears focus on the static search view,
        // which must already exist because it is used without a null check.
        FragmentManager manager = activity.getSupportFragmentManager();
        for (int i = 0; i < 1; i++) {
            manager.popBackStack();
            ProductSearchFragment.searchView.clearFocus();
            animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
            hideKeyboard(activity);
        }
        // Arguments for the new results screen: the static search query, catid "0" and Page 0.
        Bundle bundle = new Bundle();
        bundle.putString("Title", "Search Results");
        bundle.putString("keyword", ProductSearchFragment.query);
        bundle.putString("catid", "0");
        bundle.putInt("Page", 0);
        Fragment resultFrag = new SearchResultsFragment();
        resultFrag.setArguments(bundle);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Removes the fragment tagged ProductListingFragment in the same transaction that installs
        // the results.
        fragmentTransaction.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
        fragmentTransaction.replace(R.id.frame_container, resultFrag, "SearchResultsFragment");
        // Recording this replacement means back from the results returns to whatever was below the
        // popped entry.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        return true;
    }

    /**
     * Fades a view in or out. Canceling and clearing the listener first stops a hide listener from
     * an earlier call firing after a later fade-in, because ViewPropertyAnimator keeps its
     * listener between animations.
     */
    public static void animateVisibility(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        // Showing sets VISIBLE at once and fades alpha up to 1. Hiding fades alpha to 0 and
        // applies the requested value, for example GONE, only when the fade ends.
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1.0f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0.0f).start();
        }
    }

    /**
     * Hides the soft keyboard through the focused view's window token. With nothing focused it
     * does nothing, and HIDE_NOT_ALWAYS does not close a keyboard shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = getActivity().getLayoutInflater().inflate(R.layout.filterbysearches, null, false);
        applyButton = myView.findViewById(R.id.btn_apply);
        backButton = myView.findViewById(R.id.img_back);
        productList = myView.findViewById(R.id.listm);
        // The cast throws ClassCastException if the host is not ViewPager_Activity.
        activity = (ViewPager_Activity) getActivity();
        // The list rows come from the static ProductSearchFragment.sections, so this screen
        // reflects whatever that fragment stored last.
        filterAdapter = new SearchCategoryAdapter(ProductSearchFragment.sections, activity, activity);
        productList.setAdapter(filterAdapter);
        // The shared bottom navigation fades out while the filter screens are open.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
        productList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        sortByLayout = myView.findViewById(R.id.sortby);
        backText = myView.findViewById(R.id.backtext);
        departmentByLayout = myView.findViewById(R.id.departmentby);
        cartFrame = myView.findViewById(R.id.crt);
        productImage = myView.findViewById(R.id.img);
        // The cart frame and the product image are given click listeners that do nothing when
        // tapped.
        cartFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The back image leaves the filters the same way as isAtEdge: one pop, then a recorded
        // replacement with fresh results.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager manager = activity.getSupportFragmentManager();
                for (int i = 0; i < 1; i++) {
                    manager.popBackStack();
                    ProductSearchFragment.searchView.clearFocus();
                    animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                    hideKeyboard(activity);
                }
                Bundle bundle = new Bundle();
                bundle.putString("Title", "Search Results");
                bundle.putString("keyword", ProductSearchFragment.query);
                bundle.putString("catid", "0");
                bundle.putInt("Page", 0);
                Fragment resultFrag = new SearchResultsFragment();
                resultFrag.setArguments(bundle);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                fragmentTransaction.replace(R.id.frame_container, resultFrag, "SearchResultsFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        // The back text runs the same steps as the back image, so both controls behave the same.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = activity.getSupportFragmentManager();
                for (int i = 0; i < 1; i++) {
                    manager.popBackStack();
                    ProductSearchFragment.searchView.clearFocus();
                    animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                    hideKeyboard(activity);
                }
                Bundle bundle = new Bundle();
                bundle.putString("Title", "Search Results");
                bundle.putString("keyword", ProductSearchFragment.query);
                bundle.putString("catid", "0");
                bundle.putInt("Page", 0);
                Fragment resultFrag = new SearchResultsFragment();
                resultFrag.setArguments(bundle);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                fragmentTransaction.replace(R.id.frame_container, resultFrag, "SearchResultsFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
        sortByLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sort screen on top of this one. Because the step is recorded, popping
                // it returns to these filter options.
                SortByFragment about_fragment = new SortByFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                // The tag Fragment_SortBy lets other code find this instance with
                // findFragmentByTag.
                transaction.replace(R.id.frame_container, about_fragment, "Fragment_SortBy");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        departmentByLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the department list. Its Apply pops two entries, which removes both that
                // screen and the entry below it.
                FilterByDepartmentFragment about_fragment = new FilterByDepartmentFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                // The department screen is stored under the tag Fragment_FilterbyBrands_search.
                transaction.replace(R.id.frame_container, about_fragment, "Fragment_FilterbyBrands_search");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply uses the same single-pop exit as the back controls; no selection is read
                // here, and results are built only from the static query.
                FragmentManager manager = activity.getSupportFragmentManager();
                for (int i = 0; i < 1; i++) {
                    manager.popBackStack();
                    ProductSearchFragment.searchView.clearFocus();
                    animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                    hideKeyboard(activity);
                }
                Bundle bundle = new Bundle();
                bundle.putString("Title", "Search Results");
                bundle.putString("keyword", ProductSearchFragment.query);
                bundle.putString("catid", "0");
                bundle.putInt("Page", 0);
                Fragment resultFrag = new SearchResultsFragment();
                resultFrag.setArguments(bundle);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                fragmentTransaction.replace(R.id.frame_container, resultFrag, "SearchResultsFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return myView;
    }
}
