/*
 * Fills each ingredient row of a ListView with image, name, amount and a checkbox whose initial
 * state comes from the item's checked string. A row view is inflated once and then recycled, and
 * its child views are cached in a holder stored as the view's tag. Each check change reads its row
 * index from the checkbox tag. getView sets that tag on every call, after attaching the listener.
 */
package app.cart;

import JavaClasses.ApiUrls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;

import models.RecipeItem;

import com.bumptech.glide.Glide;

import fragments.RecipeDetailFragment;

import java.util.List;

/**
 * ListView adapter for recipe ingredients with one checkbox per row. A check change goes to the
 * static lists of recipes.RecipeDetailFragment when its productPks is non-null, and to
 * RecipeDetailFragment otherwise. It also refreshes that screen's cart button count.
 */
public class IngredientsAdapter extends ArrayAdapter<RecipeItem> {

    /**
     * Used as Glide's context for the row images.
     */
    Context context;

    public IngredientsAdapter(List<RecipeItem> data, Context context, Activity activity) {
        super(context, R.layout.fragment_ingredients_detail_items, data);
        this.context = context;
    }

    private static class IngredientsViewHolder {
        TextView name;
        TextView qty;
        ImageView image;

        CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final RecipeItem recipeItems = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view

        IngredientsViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // First use of a row: inflate it and cache the four child views in a holder kept as the
        // view's tag.
        if (convertView == null) {

            viewHolder = new IngredientsViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.fragment_ingredients_detail_items, parent, false);

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.qty = (TextView) convertView.findViewById(R.id.qty);

            viewHolder.image = (ImageView) convertView.findViewById(R.id.img);

            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chk);

            result = convertView;
            convertView.setTag(viewHolder);

        } else {

            // Recycled row: the holder stored on it already has the child views.
            viewHolder = (IngredientsViewHolder) convertView.getTag();

            result = convertView;
        }

        // The old listener is removed first. Otherwise setChecked on a recycled view would call it
        // and add or remove entries for the row that view showed before, since its tag still holds
        // the old position.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // getChecked() must not return null, since equals is called on it. Any value other than
        // "true" leaves the box unchecked.
        if (recipeItems.getChecked().equals("true")) {
            viewHolder.checkBox.setChecked(true);

        } else {
            viewHolder.checkBox.setChecked(false);

        }

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Holds the position this view was last bound to.
                int getPosition = (Integer) buttonView.getTag();

                RecipeItem items = getItem(getPosition);

                // A non-null productPks on recipes.RecipeDetailFragment routes the change to that
                // screen's seven parallel lists. Otherwise the two lists on
                // fragments.RecipeDetailFragment are used.
                if (recipes.RecipeDetailFragment.productPks != null) {
                    if (isChecked) {

                        // Checking appends one entry to each of the seven lists, so they stay
                        // index-aligned. With two pks already stored, a third check makes the
                        // button read "Add 3 items to cart".
                        recipes.RecipeDetailFragment.imageUrls.add(items.getImage());
                        recipes.RecipeDetailFragment.names.add(items.getName());
                        recipes.RecipeDetailFragment.minQuantities.add(items.getMinQuantity());

                        recipes.RecipeDetailFragment.productPks.add(items.getPk());
                        recipes.RecipeDetailFragment.displayAmounts.add(items.getDisplayAmount());
                        recipes.RecipeDetailFragment.amounts.add(items.getAmount());
                        recipes.RecipeDetailFragment.favourites.add(items.getFavourite());
                        recipes.RecipeDetailFragment.sendButton.setText("Add " + recipes.RecipeDetailFragment.productPks.size() + " items to cart");

                    } else {

                        // Each list removes the entry at the index of this item's pk, so the
                        // lists stay aligned even when other values repeat.
                        int index = recipes.RecipeDetailFragment.productPks.indexOf(items.getPk());
                        // Example: productPks [11, 22, 33]; unchecking pk 22 finds index 1 and
                        // removes index 1 from every list. A pk that is not in the list gives -1,
                        // and nothing is removed.
                        if (index >= 0) {
                            recipes.RecipeDetailFragment.productPks.remove(index);
                            recipes.RecipeDetailFragment.displayAmounts.remove(index);
                            recipes.RecipeDetailFragment.imageUrls.remove(index);
                            recipes.RecipeDetailFragment.names.remove(index);
                            recipes.RecipeDetailFragment.minQuantities.remove(index);
                            recipes.RecipeDetailFragment.amounts.remove(index);
                            recipes.RecipeDetailFragment.favourites.remove(index);
                        }

                        if (recipes.RecipeDetailFragment.productPks.size() > 0) {
                            recipes.RecipeDetailFragment.sendButton.setText("Add " + recipes.RecipeDetailFragment.productPks.size() + " items to cart");
                        } else {
                            recipes.RecipeDetailFragment.sendButton.setText("Add " + recipes.RecipeDetailFragment.productPks.size() + " items to cart");

                        }


                    }

                } else {
                    // In this branch checking records the pk and its display amount, and the
                    // checkout button shows the new count.
                    if (isChecked) {
                        RecipeDetailFragment.productPks.add(items.getPk());
                        RecipeDetailFragment.productQuantities.add(items.getDisplayAmount());
                        RecipeDetailFragment.checkoutButton.setText(("ADD " + RecipeDetailFragment.productPks.size() + " ITEMS TO CART"));

                    } else {

                        RecipeDetailFragment.productPks.remove(items.getPk());
                        RecipeDetailFragment.productQuantities.remove(items.getDisplayAmount());

                        if (RecipeDetailFragment.productPks.size() > 0) {
                            RecipeDetailFragment.checkoutButton.setText("ADD " + RecipeDetailFragment.productPks.size() + " ITEMS TO CART");
                        } else {
                            RecipeDetailFragment.checkoutButton.setText(("ADD " + RecipeDetailFragment.productPks.size() + " ITEMS TO CART"));

                        }


                    }
                }
            }
        });

        String image = recipeItems.getImage();

        // The image URL is the base URL joined with the item's image path.
        Glide.with(context).load(ApiUrls.imageBaseUrl + image).into(viewHolder.image);
        viewHolder.name.setText(recipeItems.getName());
        // The row shows the amount, while the fragments branch stores the display amount as the
        // quantity.
        viewHolder.qty.setText(recipeItems.getAmount());
        viewHolder.checkBox.setTag(position);
        // Return the completed view to render on screen
        return result;
    }
}
