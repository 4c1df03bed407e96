/*
 * Shows the list of sort options for a product search and returns from it either by popping the
 * back stack or by opening fresh search results. On first use, onCreateView seeds the static
 * ProductSearchFragment.tags list with six default options, with only Popularity marked selected.
 * Later visits reuse that list, so an earlier choice stays in place. The back image, back text and
 * isAtEdge pop a single entry when one exists. Apply pops two entries, then installs a new
 * SearchResultsFragment recorded on the back stack.
 */
package app.recipes;

import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.BrandListAdapter;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.BrandItem;

public class SortByFragment extends Fragment implements ScrollEdgeCheck {

    Button applyButton;
    ImageView backButton;
    RecyclerView sortList;
    BrandListAdapter sortByAdapter;
    /**
     * Host activity, cast in onCreateView; only Apply reads it, through its fragment manager.
     */
    ViewPager_Activity activity;
    TextView backText;

    @Override
    public boolean isAtEdge() {
        // Always returns true. One entry is popped only when the back stack is non-empty;
        // otherwise just a log line is written.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
        }
        return true;
    }

    /**
     * Fades a view in or out. The running animation and its listener are cleared first because
     * ViewPropertyAnimator keeps its listener between animations, and an old hide callback would
     * otherwise reset visibility after a fade-in.
     */
    public static void animateVisibility(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        // VISIBLE is applied at once so the fade up to alpha 1 can be seen. Any other value, such
        // as GONE, is applied in onAnimationEnd, after alpha reaches 0.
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
     * Hides the soft keyboard using the focused view's window token. It does nothing when no view
     * has focus, and HIDE_NOT_ALWAYS keeps open a keyboard shown with SHOW_FORCED.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = getActivity().getLayoutInflater().inflate(R.layout.sort_by, null, false);
        // The shared bottom navigation fades out for as long as the sort screen is shown.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
        applyButton = myView.findViewById(R.id.btn_apply);
        backButton = myView.findViewById(R.id.img_back);
        sortList = myView.findViewById(R.id.listm);
        // The cast throws ClassCastException for any host other than ViewPager_Activity.
        activity = (ViewPager_Activity) getActivity();
        backText = myView.findViewById(R.id.backtext);
        // Fill the shared list with the default sort options on first use
        if (ProductSearchFragment.tags.size() == 0) {

            BrandItem brandItem = new BrandItem();
            brandItem.setName("Popularity");
            brandItem.setId("popularity");
            // Selection is stored as the strings "true" and "false"; the seed leaves exactly one
            // of the six options, Popularity, set to "true".
            brandItem.setSelected("true");
            ProductSearchFragment.tags.add(brandItem);

            BrandItem brandItem1 = new BrandItem();
            brandItem1.setName("Newest");
            brandItem1.setId("newest");
            brandItem1.setSelected("false");
            ProductSearchFragment.tags.add(brandItem1);

            BrandItem brandItem2 = new BrandItem();
            brandItem2.setName("Price High to Low");
            brandItem2.setId("price_desc");
            brandItem2.setSelected("false");
            ProductSearchFragment.tags.add(brandItem2);

            BrandItem brandItem3 = new BrandItem();
            brandItem3.setName("Price Low to High");
            brandItem3.setId("price_asc");
            brandItem3.setSelected("false");
            ProductSearchFragment.tags.add(brandItem3);

            BrandItem brandItem4 = new BrandItem();
            brandItem4.setName("Title A to Z");
            brandItem4.setId("title_az");
            brandItem4.setSelected("false");
            ProductSearchFragment.tags.add(brandItem4);

            BrandItem brandItem5 = new BrandItem();
            brandItem5.setName("Title Z to A");
            brandItem5.setId("title_za");
            brandItem5.setSelected("false");
            ProductSearchFragment.tags.add(brandItem5);
        }

        // The adapter gets the static tags list itself, so whatever it marks as selected is what
        // later visits see.
        sortByAdapter =
                new BrandListAdapter(ProductSearchFragment.tags, activity, activity);
        sortList.setAdapter(sortByAdapter);
        sortList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        // The back text pops this screen's entry, which returns to the filter options that opened
        // it.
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
        // The back image does the same as the back text.
        backButton.setOnClickListener(new View.OnClickListener() {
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
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = activity.getSupportFragmentManager();
                // Two pops remove this screen and one more entry below it, for example the filter
                // options. Clearing focus, hiding the bar and hiding the keyboard run on each
                // pass, and the static search view must exist for this to work.
                for (int i = 0; i < 2; i++) {
                    manager.popBackStack();
                    ProductSearchFragment.searchView.clearFocus();
                    animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                    hideKeyboard(activity);
                }
                // Results are rebuilt from the static query with catid "0" and Page 0; the chosen
                // sort option is not put into these arguments.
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
                // This replacement is recorded, so back from the results goes to what was left
                // after the two pops.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return myView;
    }
}
