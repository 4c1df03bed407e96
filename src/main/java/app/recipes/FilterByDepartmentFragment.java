/*
 * Shows a department list from the shared ProductSearchFragment.barcodes list and leaves it by
 * rebuilding SearchResultsFragment for the current query. onCreateView builds the view, hides the
 * activity's bottom navigation and stores the host activity that the click handlers and isAtEdge
 * use. The back text and isAtEdge pop one back stack entry and replace the frame without recording
 * a new entry. Apply pops two entries, clears search focus, hides the keyboard and records the
 * results screen on the back stack. onCreateView must have run before isAtEdge is called, because
 * isAtEdge reads the activity field it sets.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.BrandListAdapter2;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

public class FilterByDepartmentFragment extends Fragment implements ScrollEdgeCheck {

    RecyclerView departmentList;
    BrandListAdapter2 departmentAdapter;
    /**
     * Host activity, cast in onCreateView; it stays null until then, so every handler below and
     * isAtEdge depend on the view having been created.
     */
    ViewPager_Activity activity;
    Button applyButton;
    TextView backText;

    @Override
    public boolean isAtEdge() {
        // Always returns true after navigating. One back stack pop is queued first; popBackStack
        // is asynchronous, so the pop runs before the transaction committed below.
        FragmentManager manager = activity.getSupportFragmentManager();
        for (int i = 0; i < 1; i++) {
            manager.popBackStack();

        }
        // Arguments for the new results screen: the query held statically in
        // ProductSearchFragment, catid "0" and Page 0.
        Bundle bundle = new Bundle();
        bundle.putString("Title", "Search Results");
        bundle.putString("keyword", ProductSearchFragment.query);
        bundle.putString("catid", "0");
        bundle.putInt("Page", 0);
        Fragment resultFrag = new SearchResultsFragment();
        resultFrag.setArguments(bundle);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment tagged ProductListingFragment is dropped in the same transaction that puts
        // the results into frame_container, so both changes apply together.
        fragmentTransaction.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
        fragmentTransaction.replace(R.id.frame_container, resultFrag, "SearchResultsFragment");
        // There is no addToBackStack call, so pressing back cannot undo this replacement.
        fragmentTransaction.commit();
        return true;
    }

    /**
     * Clearing the listener matters because ViewPropertyAnimator keeps its listener between
     * animations. Without it, a hide listener from an earlier call would also fire at the end of a
     * fade-in and set the old visibility again.
     */
    public static void animateVisibility(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        // When showing, visibility is set at once and alpha animates to 1, so the fade can be
        // seen. When hiding, for example with GONE, the view stays laid out while alpha goes to 0,
        // and onAnimationEnd applies GONE only then.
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
     * Hides the soft keyboard using the focused view's window token. With no focused view nothing
     * happens, and HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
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
        View myView = getActivity().getLayoutInflater().inflate(R.layout.filterbysearch, null, false);
        departmentList = myView.findViewById(R.id.department);
        applyButton = myView.findViewById(R.id.btn_apply);
        ImageView backButton = myView.findViewById(R.id.img_back);

        // The cast assumes the host is ViewPager_Activity; any other host throws
        // ClassCastException here.
        activity = (ViewPager_Activity) getActivity();
        // bottomNavigation is a static view on the activity; it fades out and stays gone while
        // this screen is shown.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
        // Rows come from the static ProductSearchFragment.barcodes, so this screen shows whatever
        // that fragment last stored there.
        departmentAdapter = new BrandListAdapter2(ProductSearchFragment.barcodes, activity, activity);
        departmentList.setAdapter(departmentAdapter);
        departmentList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        backText = myView.findViewById(R.id.backtext);
        // Same navigation as isAtEdge: one pop, then an unrecorded replacement with fresh search
        // results.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = activity.getSupportFragmentManager();
                for (int i = 0; i < 1; i++) {
                    manager.popBackStack();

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
                fragmentTransaction.commit();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = activity.getSupportFragmentManager();
                // Pops two entries instead of one, so one more screen below this one is also
                // removed. Clearing search focus, hiding the bar and hiding the keyboard run on
                // each of the two passes.
                for (int i = 0; i < 2; i++) {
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
                // Unlike the back path, this replacement is recorded, so back from the results
                // returns to the state left after the two pops.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return myView;
    }

}
