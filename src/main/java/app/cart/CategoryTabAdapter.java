/*
 * Drives a row of recipe tabs. Each category is drawn with white text, on black when its name
 * equals the static selectedName and on a green border drawable otherwise. A tap stores the tapped
 * name, redraws every tab and then switches, by position, which panel of the recipe detail screen
 * is visible. It does this through static views and lists on fragments.RecipeDetailFragment: 0 for
 * ingredients, 1 for cooking, 2 for info and 3 for nutrition. Positions above 3 only move the
 * highlight.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;

import models.CategoryItem;
import models.RecipeItem;

import fragments.RecipeDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabAdapter extends RecyclerView.Adapter<CategoryTabAdapter.CategoryTabViewHolder> {
    private List<CategoryItem> items = new ArrayList<CategoryItem>();
    private Context context;
    Activity activity;
    /**
     * Static, so every instance of this adapter and any other code reading it sees the same
     * selected name.
     */
    public static String selectedName = "";
    String selectedId;
    IngredientsAdapter ingredientsAdapter;

    public CategoryTabAdapter(Context context, List<CategoryItem> items, Activity activity) {
        List<RecipeItem> ingredientItems = new ArrayList<RecipeItem>();

        this.items = items;
        this.context = context;
        this.activity = activity;
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Cleared on each construction, since the static value would otherwise carry a highlight
        // over from an earlier tab strip.
        selectedName = "";

    }

    @Override
    public void onBindViewHolder(CategoryTabViewHolder holder, int position) {
        holder.title.setText(items.get(position).getName());
        // The match is by name, not index, so categories with equal names are highlighted
        // together.
        if (items.get(position).getName().equals(selectedName)) {
            holder.container.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            holder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_border));
        }
        holder.title.setTextColor(Color.parseColor("#ffffff"));

        // The listener keeps the position given at bind time. notifyDataSetChanged rebinds every
        // row, so each listener is replaced after a tap.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedName = items.get(position).getName();
                notifyDataSetChanged();
                // Ingredients shows the checkout button with the size of productPks, so three
                // stored pks give "ADD 3 ITEMS TO CART". A new IngredientsAdapter is built on
                // every tap of this tab.
                if (position == 0) {
                    RecipeDetailFragment.checkoutButton.setVisibility(View.VISIBLE);
                    // This label belongs to recipes.RecipeDetailFragment, a different class from
                    // the imported fragments.RecipeDetailFragment.
                    recipes.RecipeDetailFragment.labelText.setText("Ingredients");
                    RecipeDetailFragment.basicLayout.setVisibility(View.GONE);
                    selectedId = items.get(position).getId();
                    RecipeDetailFragment.cookingLayout.setVisibility(View.GONE);
                    RecipeDetailFragment.infoLayout.setVisibility(View.GONE);
                    RecipeDetailFragment.nutritionLayout.setVisibility(View.GONE);
                    RecipeDetailFragment.ingredientsLayout.setVisibility(View.VISIBLE);
                    RecipeDetailFragment.checkoutButton.setText(("ADD " + RecipeDetailFragment.productPks.size() + " ITEMS TO CART"));
                    ingredientsAdapter = new IngredientsAdapter(RecipeDetailFragment.ingredientItems, activity, activity);
                    RecipeDetailFragment.ingredientsListView.setAdapter(ingredientsAdapter);

                } else if (position == 1) {
                    // Cooking
                    RecipeDetailFragment.basicLayout.setVisibility(View.GONE);
                    // Cooking and nutrition leave the checkout button as the last tab set it.
                    // After tab 2 hides it, tab 1 keeps it hidden.
                    RecipeDetailFragment.infoLayout.setVisibility(View.GONE);
                    RecipeDetailFragment.cookingLayout.setVisibility(View.VISIBLE);
                    selectedId = items.get(position).getId();
                    RecipeDetailFragment.nutritionLayout.setVisibility(View.GONE);
                    RecipeDetailFragment.ingredientsLayout.setVisibility(View.GONE);

                    selectedId = items.get(position).getId();
                    // An empty instruction list leaves the list view on its previous adapter and
                    // only shows a toast.
                    if (RecipeDetailFragment.instructionItems.size() > 0) {
                        HealthAdapter healthAdapter = new HealthAdapter(RecipeDetailFragment.instructionItems, activity, activity);
                        RecipeDetailFragment.cookingListView.setAdapter(healthAdapter);
                    } else {
                        Toast.makeText(activity, "No data found", Toast.LENGTH_SHORT).show();
                    }


                } else if (position == 2) {
                    // Info hides the checkout button and fills six text views from static strings
                    // on the fragment.
                    RecipeDetailFragment.basicLayout.setVisibility(View.GONE);

                    RecipeDetailFragment.checkoutButton.setVisibility(View.GONE);
                    RecipeDetailFragment.infoLayout.setVisibility(View.VISIBLE);

                    RecipeDetailFragment.cookingLayout.setVisibility(View.GONE);
                    RecipeDetailFragment.ingredientsLayout.setVisibility(View.GONE);
                    RecipeDetailFragment.nutritionLayout.setVisibility(View.GONE);

                    selectedId = items.get(position).getId();
                    RecipeDetailFragment.createdByView.setText(RecipeDetailFragment.credits);
                    RecipeDetailFragment.servingView.setText(RecipeDetailFragment.serving);
                    RecipeDetailFragment.prepTimeView.setText(RecipeDetailFragment.prepareTime);
                    RecipeDetailFragment.cookTimeView.setText(RecipeDetailFragment.cookTime);

                    RecipeDetailFragment.cuisineView.setText(RecipeDetailFragment.cuisine);
                    RecipeDetailFragment.difficultyView.setText(RecipeDetailFragment.difficulty);


                } else if (position == 3) {
                    RecipeDetailFragment.basicLayout.setVisibility(View.GONE);
                    RecipeDetailFragment.infoLayout.setVisibility(View.GONE);
                    selectedId = items.get(position).getId();
                    RecipeDetailFragment.nutritionLayout.setVisibility(View.VISIBLE);
                    RecipeDetailFragment.ingredientsLayout.setVisibility(View.GONE);
                    RecipeDetailFragment.cookingLayout.setVisibility(View.GONE);

                    selectedId = items.get(position).getId();
                    // As with cooking, an empty nutrition list keeps the old adapter and only
                    // shows a toast.
                    if (RecipeDetailFragment.nutritionItems.size() > 0) {
                        HealthListAdapter healthAdapter = new HealthListAdapter(RecipeDetailFragment.nutritionItems, activity, activity);
                        RecipeDetailFragment.nutritionListView.setAdapter(healthAdapter);
                    } else {
                        Toast.makeText(activity, "No data found", Toast.LENGTH_SHORT).show();
                    }

                }


            }
        });

    }

    @Override
    public CategoryTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout view you have created for your cards
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        return new CategoryTabViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CategoryTabViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView title;

        LinearLayout container;

        /**
         * Runs once per inflated row and needs the outer adapter's context, so font files are read
         * from assets for every new holder. The typeface from the second asset path is the one set
         * on the title.
         */
        public CategoryTabViewHolder(View itemView) {
            super(itemView);
            // Locate the views in the layout for your cards
            title = (AppCompatTextView) itemView.findViewById(R.id.tvName);
            Typeface plainapakFont = Typeface.createFromAsset(context.getAssets(), "FreightText Pro/frt.otf");
            Typeface plainapak = Typeface.createFromAsset(context.getAssets(), "GT America/GTAmerica-Regular.otf");
            title.setTypeface(plainapak);
            container = itemView.findViewById(R.id.lllayout);
        }
    }
}
