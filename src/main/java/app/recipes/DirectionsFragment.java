/*
 * Shows the shared recipe step list in a full-screen white dialog through InstructionsAdapter and
 * fades it in over 500 ms. If the list is empty it shows a short toast instead. onCreateView reads
 * the static list once, when the view is built. onStart caches the Dialog, so isAtEdge, which the
 * menu button also calls, can close it.
 */
package app.recipes;

import JavaClasses.ScrollEdgeCheck;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;
import app.cart.InstructionsAdapter;
import recipes.RecipeDetailFragment;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

/**
 * Dialog listing the steps in RecipeDetailFragment.recipeSteps, which must be filled before this
 * opens.
 */
public class DirectionsFragment extends DialogFragment implements ScrollEdgeCheck {

    /**
     * Static, so other classes can reach the list of the most recently created instance; each
     * onCreateView overwrites it.
     */
    public static RecyclerView directionsList;
    ViewPager_Activity activity2;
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
        // Uses the activity's inflater with no parent rather than the supplied inflater and
        // container; DialogFragment places the returned view in its dialog itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_direction, null, false);
        // Throws ClassCastException if the host activity is not a ViewPager_Activity.
        activity2 = (ViewPager_Activity)this.getActivity();
        directionsList = view.findViewById(R.id.cookinglistview);
        directionsList.setNestedScrollingEnabled(true);
        menuButton = view.findViewById(R.id.img_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAtEdge();
            }
        });
        // An empty list skips all setup, so the RecyclerView is left with no adapter or layout
        // manager and only the toast appears.
        if(RecipeDetailFragment.recipeSteps.size()>0) {
            InstructionsAdapter adapter = new InstructionsAdapter(RecipeDetailFragment.recipeSteps, activity2, activity2);
            directionsList.setAdapter(adapter);
            directionsList.addItemDecoration(new DividerItemDecoration(activity2,
                    DividerItemDecoration.VERTICAL));
            directionsList.setLayoutManager(new LinearLayoutManager(activity2, RecyclerView.VERTICAL, false));
            // The list fades in with accelerating interpolation over 500 ms.
            AnimationBuilder animator = ViewAnimator.animate(directionsList);
            animator.fadeIn();
            ViewAnimator animationAdapter = animator.accelerate();
            animationAdapter.duration(500);
            animationAdapter.start();

        }else{
            Toast.makeText(activity2, "No data found", Toast.LENGTH_SHORT).show();
        }
        return  view;
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // The dialog is captured here because its window is needed; it is stretched to fill the
        // screen with a white background.
        dialog = getDialog();
        if (dialog != null)
        {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
