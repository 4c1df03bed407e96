/*
 * Shows a full-screen dialog listing the nutrition items held in RecipeDetailFragment's static
 * list. onCreateView builds the RecyclerView from that list. onResume stretches the dialog window
 * to fill the screen, which it can only do once the dialog exists.
 */
package app.recipes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.NutritionalItemAdapter;
import fragments.RecipeDetailFragment;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

public class NutritionFragment extends DialogFragment {

    ViewPager_Activity activity;
    /**
     * Public and static, so it refers to the list view of the most recently created instance.
     */
    public static RecyclerView nutritionList;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nutrition, container,false);

        activity = (ViewPager_Activity) this.getActivity();

        nutritionList = (RecyclerView) v.findViewById(R.id.nutionallistview);
        nutritionList.setNestedScrollingEnabled(false);

        // With an empty list no adapter or layout manager is set and the list stays blank. With
        // entries, the list fades in over 500 ms on an accelerating curve.
        if(RecipeDetailFragment.nutritionItems.size() > 0){

            NutritionalItemAdapter adapter = new NutritionalItemAdapter(RecipeDetailFragment.nutritionItems,activity,activity);
            nutritionList.setAdapter(adapter);
            nutritionList.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
            nutritionList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

            AnimationBuilder animator = ViewAnimator.animate(nutritionList);
            animator.fadeIn();
            ViewAnimator anim = animator.accelerate();
            anim.duration(500l);
            anim.start();
        }
        final AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
        final Context context = dialogbuilder.getContext();

        context.getTheme().applyStyle(R.style.MyAlertDialog, true);

        dialogbuilder.setView(v);

        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        // requireDialog() throws IllegalStateException when the fragment is not shown as a dialog.
        // A null window just skips the sizing.
        Window window = requireDialog().getWindow();
        if (window == null) {
            return;
        }
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }


}
