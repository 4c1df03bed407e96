/*
 * Shows a vertical list backed by BrandItemAdapter over ViewPager_Activity.cartItems inside the
 * activity's frame_container, with the bottom navigation faded out. The back arrow, back text,
 * apply button and isAtEdge all run one sequence: pop one back-stack entry, copy
 * ProductListFragment3's static category id and title onto ViewPager_Activity, and replace the
 * container with a new ProductListFragment3 tagged "ProductListingFragment". The sort row instead
 * hides that tagged listing and layers SortOptionsFragment over it on the back stack. State passes
 * between screens through static fields on ViewPager_Activity and ProductListFragment3, not
 * through this fragment's own arguments.
 */
package app.recipes;

import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.BrandItemAdapter;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

public class FilterByFragment extends Fragment implements ScrollEdgeCheck
{
    RecyclerView recyclerView;

    BrandItemAdapter adapter;
    /**
     * Assigned only in onCreateView, so isAtEdge and every click handler need the view to have
     * been created first.
     */
    ViewPager_Activity viewPagerActivity;
    Button applyButton;
    ImageView backButton;
    LinearLayout sortByLayout;
    TextView backText;

    // Pops this screen and reopens the product listing with the current category.
    @Override
    public boolean isAtEdge()
    {
        // The pop goes through the activity's support manager, while the replace below uses this
        // fragment's own manager.
        final FragmentManager fm1 = viewPagerActivity.getSupportFragmentManager();
        // With a bound of 1 the body runs exactly once, so one back-stack entry is popped and the
        // navigation hidden once per call.
        for (int pop = 0; pop <1; pop++) {
            fm1.popBackStack();
            animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
        }

        // The new listing reads "message" as the category id, "Title" as the heading and "Page" as
        // 0, so it starts from the first page.
        Bundle args = new Bundle();
        args.putString("message", ProductListFragment3.categoryId);
        args.putString("Title", ProductListFragment3.categoryTitle);
        args.putInt("Page", 0);
        // Mirrors the category onto the activity's statics so activity-level code sees the same
        // category the new listing shows.
        ViewPager_Activity.categoryId = ProductListFragment3.categoryId;
        ViewPager_Activity.categoryTitle = ProductListFragment3.categoryTitle;

        Fragment frag = new ProductListFragment3();
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This tag must match the one the sort-by handler looks up with findFragmentByTag.
        fragmentTransaction.replace(R.id.frame_container, frag, "ProductListingFragment");
        // The arguments are set on frag before commit() is called on the transaction.
        frag.setArguments(args);
        fragmentTransaction.commit();
        // Always returns true once the navigation is done; no branch returns false.
        return true;
    }

    /**
     * Fades a view in or out through its shared ViewPropertyAnimator; callers pass VISIBLE to show
     * and GONE or INVISIBLE to hide.
     */
    public static void animateVisibility(final View view, final int newState){
        view.animate().cancel();

        // The view's animator keeps its listener across animations, so clearing it stops an
        // earlier hide's end callback from hiding the view after a later fade-in.
        view.animate().setListener(null);

        // For VISIBLE the view becomes visible at once and alpha animates up to 1; for GONE alpha
        // animates to 0 and only then is the view set GONE, so the fade stays on screen.
        if(newState == View.VISIBLE){
            view.animate().alpha(1f).start();

            view.setVisibility(View.VISIBLE);
        }else{
            view.animate().setListener(
                    new AnimatorListenerAdapter(){
                        public void onAnimationEnd(Animator a){
                            view.setVisibility(newState);
                        }
                    }
            ).alpha(0f).start();
        }

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates with the activity's inflater and no parent, so the layout's root layout
        // parameters are not resolved against container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.filterby, null, false);


        applyButton = (Button) view.findViewById(R.id.btn_apply);
        backButton = (ImageView) view.findViewById(R.id.img_back);
        recyclerView = (RecyclerView) view.findViewById(R.id.listm);
        viewPagerActivity=(ViewPager_Activity) getActivity();
        // The activity is passed for both of the adapter's last two parameters, and the list data
        // is the activity's static cartItems.
        adapter=new BrandItemAdapter(ViewPager_Activity.cartItems,viewPagerActivity,viewPagerActivity);
        recyclerView.setAdapter(adapter);

        // Opening this screen hides the bottom navigation; each exit path below keeps it hidden.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);

        // Vertical, not reversed, so the first cartItems entry is drawn at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(viewPagerActivity, LinearLayoutManager.VERTICAL, false));

        sortByLayout = (LinearLayout) view.findViewById(R.id.sortby);
        backText = (TextView) view.findViewById(R.id.backtext);

        // Same pop-and-replace sequence as isAtEdge, run when the back arrow is tapped.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final FragmentManager fm1 = viewPagerActivity.getSupportFragmentManager();
                for (int pop = 0; pop <1; pop++) {
                    fm1.popBackStack();
                    animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                }

                Bundle args = new Bundle();
                args.putString("message", ProductListFragment3.categoryId);
                args.putString("Title", ProductListFragment3.categoryTitle);
                args.putInt("Page", 0);
                ViewPager_Activity.categoryId = ProductListFragment3.categoryId;
                ViewPager_Activity.categoryTitle = ProductListFragment3.categoryTitle;

                Fragment frag = new ProductListFragment3();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, frag, "ProductListingFragment");
                frag.setArguments(args);
                fragmentTransaction.commit();

            }
        });

        // The back text runs the same sequence as the back arrow, so tapping either one gives the
        // same result.
        backText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final FragmentManager fm1 = viewPagerActivity.getSupportFragmentManager();
                for (int pop = 0; pop <1; pop++) {
                    fm1.popBackStack();
                    animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                }

                Bundle args = new Bundle();
                args.putString("message", ProductListFragment3.categoryId);
                args.putString("Title", ProductListFragment3.categoryTitle);
                args.putInt("Page", 0);

                ViewPager_Activity.categoryId = ProductListFragment3.categoryId;
                ViewPager_Activity.categoryTitle = ProductListFragment3.categoryTitle;

                Fragment frag = new ProductListFragment3();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, frag, "ProductListingFragment");
                frag.setArguments(args);
                fragmentTransaction.commit();
            }
        });

        // Opens sort options over the listing without removing it, so the listing keeps its state
        // while hidden.
        sortByLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                SortOptionsFragment fragmentDemo = new SortOptionsFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The listing is found by tag in the activity's support manager, so it must have
                // been added earlier under "ProductListingFragment".
                fragmentTransaction.hide(viewPagerActivity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                fragmentTransaction.add(R.id.frame_container, fragmentDemo, "Fragment_SortBy");
                // Because the hide and add share this back-stack entry, pressing back removes the
                // sort screen and shows the listing again.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });

        // Runs the same pop-and-replace sequence; the new listing's arguments come only from
        // ProductListFragment3's static category fields.
        applyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                final FragmentManager fm1 = viewPagerActivity.getSupportFragmentManager();
                for (int pop = 0; pop <1; pop++) {
                    fm1.popBackStack();
                    animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
                }

                Bundle args = new Bundle();
                args.putString("message", ProductListFragment3.categoryId);
                args.putString("Title", ProductListFragment3.categoryTitle);
                args.putInt("Page", 0);
                ViewPager_Activity.categoryId = ProductListFragment3.categoryId;
                ViewPager_Activity.categoryTitle = ProductListFragment3.categoryTitle;

                Fragment frag = new ProductListFragment3();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, frag, "ProductListingFragment");
                frag.setArguments(args);
                fragmentTransaction.commit();
            }
        });
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
    /**
     * Only defers to the superclass; nothing here reacts to the visibility hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onStop() {
        super.onStop();

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hiding and showing, so the bottom navigation stays hidden whenever this
        // fragment's hidden state changes.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
    }
}
