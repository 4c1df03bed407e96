/*
 * Shows the same six sort options as the sort screen, but keeps them in the static
 * ViewPager_Activity.wishItems list and binds them with BrandSelectAdapter. onCreateView seeds
 * that list only when it is empty, with Popularity as the one selected entry, so a later visit
 * keeps the earlier choice. The back image, back text, Apply and isAtEdge all do the same thing:
 * fade out the bottom navigation, then pop one back stack entry if there is one.
 * onViewStateRestored hides the bar once more after the view's state is restored.
 */
package app.recipes;

import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.BrandSelectAdapter;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.BrandItem;

public class SortOptionsFragment extends Fragment implements ScrollEdgeCheck {

    Button applyButton;
    ImageView backButton;
    RecyclerView sortList;
    BrandSelectAdapter sortOptionsAdapter;
    /**
     * Host activity, set in onCreateView and passed to the adapter twice.
     */
    ViewPager_Activity activity;
    TextView backText;

    @Override
    public boolean isAtEdge() {
        // The bar is hidden again before leaving, so the screen that reappears after the pop also
        // starts with it hidden. Always returns true, even when there is nothing to pop and only a
        // log line is written.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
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
     * Fades a view in or out. The running animation and its listener are cleared first, since
     * ViewPropertyAnimator keeps its listener and an old hide callback would otherwise fire after
     * a fade-in.
     */
    public static void animateVisibility(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        // VISIBLE is set at once so the fade up to alpha 1 is visible. Other values, such as GONE,
        // take effect only when the fade to alpha 0 ends.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This screen reuses the sort_by layout, so it has the same list, back and apply controls
        // as the sort screen.
        View myView = getActivity().getLayoutInflater().inflate(R.layout.sort_by, null, false);
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
        applyButton = myView.findViewById(R.id.btn_apply);
        backButton = myView.findViewById(R.id.img_back);
        sortList = myView.findViewById(R.id.listm);
        // The cast throws ClassCastException if the host is not ViewPager_Activity.
        activity = (ViewPager_Activity) getActivity();
        backText = myView.findViewById(R.id.backtext);
        // Fill the shared list with the default sort options on first use
        if (ViewPager_Activity.wishItems.size() == 0) {

            BrandItem brandItem = new BrandItem();
            brandItem.setName("Popularity");
            brandItem.setId("popularity");
            // Exactly one of the six seeded entries starts with selected set to "true".
            brandItem.setSelected("true");
            ViewPager_Activity.wishItems.add(brandItem);

            BrandItem brandItem1 = new BrandItem();
            brandItem1.setName("Newest");
            brandItem1.setId("newest");
            brandItem1.setSelected("false");
            ViewPager_Activity.wishItems.add(brandItem1);

            BrandItem brandItem2 = new BrandItem();
            brandItem2.setName("Price High to Low");
            brandItem2.setId("price_desc");
            brandItem2.setSelected("false");
            ViewPager_Activity.wishItems.add(brandItem2);

            BrandItem brandItem3 = new BrandItem();
            brandItem3.setName("Price Low to High");
            brandItem3.setId("price_asc");
            brandItem3.setSelected("false");
            ViewPager_Activity.wishItems.add(brandItem3);

            BrandItem brandItem4 = new BrandItem();
            brandItem4.setName("Title A to Z");
            brandItem4.setId("title_az");
            brandItem4.setSelected("false");
            ViewPager_Activity.wishItems.add(brandItem4);

            BrandItem brandItem5 = new BrandItem();
            brandItem5.setName("Title Z to A");
            brandItem5.setId("title_za");
            brandItem5.setSelected("false");
            ViewPager_Activity.wishItems.add(brandItem5);
        }

        // The adapter is handed the static wishItems list itself, so selections made in the list
        // persist into later visits.
        sortOptionsAdapter =
                new BrandSelectAdapter(ViewPager_Activity.wishItems, activity, activity);
        sortList.setAdapter(sortOptionsAdapter);
        sortList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        // The back text hides the bar and pops at most one entry; with an empty back stack it only
        // logs.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        // The back image follows the same steps as the back text.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        // Apply builds no new results screen; it only hides the bar and pops one entry, the same
        // as the back controls.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        return myView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
    }
}
