/*
 * Fills search suggestion rows with recipe titles and opens a recipe's detail screen when a row is
 * tapped. getView reuses recycled rows through a holder kept in the view tag. Each bind sets a
 * click listener that clears focus from RecipeSearchFragment's search field, fades out
 * ViewPager_Activity's bottom navigation through setVisibilityAnimated, and adds
 * RecipeDetailFragment above the hidden search fragment.
 */
package app.cart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import recipes.RecipeDetailFragment;
import app.recipes.RecipeSearchFragment;

import models.Recipe;

import java.util.List;

public class RecipeSearchAdapter extends ArrayAdapter<Recipe> {

    public RecipeSearchAdapter(List<Recipe> suggestions, Context context) {
        // ArrayAdapter keeps the list that getItem reads from.
        super(context, R.layout.search_item_prod, suggestions);

    }

    /**
     * Cancels any running animation and drops its listener first, so a fade-out still in progress
     * cannot set the view to GONE after it has been shown again. Showing sets VISIBLE at once and
     * fades alpha to 1; hiding fades alpha to 0 and applies the requested visibility only when the
     * fade ends.
     */
    public static void setVisibilityAnimated(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);

        if (visibility == View.VISIBLE) {
            view.animate().alpha(1.0f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Recipe recipe = getItem(position);
        SearchItemViewHolder viewHolder;
        // A recycled row already carries its holder in the tag, so views are looked up by id only
        // when a row is first inflated.
        if (convertView == null) {
            viewHolder = new SearchItemViewHolder();
            View viewToUse;
            viewToUse = LayoutInflater.from(getContext()).inflate(R.layout.search_item_prod, parent, false);
            viewHolder.title = viewToUse.findViewById(R.id.name);
            viewHolder.container = viewToUse.findViewById(R.id.parent);
            viewToUse.setTag(viewHolder);
            convertView = viewToUse;
        } else {
            viewHolder = (SearchItemViewHolder) convertView.getTag();
        }
        // Reset on every bind so that a recycled row opens the recipe it shows now.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecipeSearchFragment.searchView.clearFocus();
                setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                Fragment fragment = new RecipeDetailFragment();
                Bundle args = new Bundle();
                args.putString("Title", recipe.getTitle());
                args.putString("Pk", recipe.getPk());
                args.putString("ShortDesc", recipe.getShortDescription());
                args.putString("image", recipe.getImage());
                args.putString("fav", recipe.getFavourite());
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                // The search fragment is hidden rather than removed, and the detail fragment is
                // added on top, so popping the back stack shows the search fragment again.
                fragmentTransaction.hide(activity.getSupportFragmentManager().findFragmentByTag("SearchRecipesFragment"));
                fragmentTransaction.add(R.id.frame_container, fragment, "RecipeSingleFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
        Uri uri = Uri.parse(recipe.getImage());
        viewHolder.title.setText(recipe.getTitle());
        viewHolder.title.setTag(position);

        return convertView;
    }

    private static class SearchItemViewHolder {
        TextView title;
        LinearLayout container;
    }
}
