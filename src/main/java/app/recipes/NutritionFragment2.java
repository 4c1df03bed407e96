/*
 * Shows the shared nutrition list in a full-screen white dialog through NutritionalItemAdapter and
 * fades it in over 500 ms. If the list is empty, nothing is bound and no message is shown.
 * onCreateView reads the static list once, when the view is built. onStart caches the Dialog that
 * isAtEdge and the menu button use to close it.
 */
package app.recipes;

import JavaClasses.ScrollEdgeCheck;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.NutritionalItemAdapter;
import recipes.RecipeDetailFragment;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

/**
 * Dialog listing RecipeDetailFragment.nutritionItems, which must be filled before this opens.
 */
public class NutritionFragment2 extends DialogFragment implements ScrollEdgeCheck {
    /**
     * Static, so other classes can reach the list of the most recently created instance; each
     * onCreateView overwrites it.
     */
    public static RecyclerView nutritionList;
    ViewPager_Activity activity;
    ImageView menuButton;
    Dialog dialog;
    @Override
    public boolean isAtEdge() {
        if(dialog!=null){
            dialog.dismiss();
        }
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; DialogFragment places the returned view in its dialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_nutrition, null, false);
        // Throws ClassCastException unless the host is a ViewPager_Activity.
        activity = (ViewPager_Activity)this.getActivity();
        nutritionList = view.findViewById(R.id.nutionallistview);
        menuButton = view.findViewById(R.id.img_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAtEdge();
            }
        });
        // Nested scrolling is turned off here, unlike the directions list, which enables it.
        nutritionList.setNestedScrollingEnabled(false);

        // With zero items the list gets no adapter or layout manager and stays blank.
        if(RecipeDetailFragment.nutritionItems.size()>0) {
            NutritionalItemAdapter nutritionalItemAdapter = new NutritionalItemAdapter(RecipeDetailFragment.nutritionItems, activity, activity);
            nutritionList.setAdapter(nutritionalItemAdapter);
            nutritionList.addItemDecoration(new DividerItemDecoration(activity,
                    DividerItemDecoration.VERTICAL));
            nutritionList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            // The list fades in with accelerating interpolation over 500 ms.
            AnimationBuilder animator = ViewAnimator.animate(nutritionList);
            animator.fadeIn();
            ViewAnimator animationAdapter = animator.accelerate();
            animationAdapter.duration(500);
            animationAdapter.start();
        }


        return  view;
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // The window is sized to MATCH_PARENT in both directions with a white background, so the
        // dialog covers the screen.
        dialog = getDialog();
        if (dialog != null)
        {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
