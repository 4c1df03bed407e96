/*
 * Binds recipe ingredients to RecyclerView rows. The image comes through Glide from
 * ApiUrls.imageBaseUrl plus the item's image path, the name comes from the item, and the quantity
 * comes from recipes.RecipeDetailFragment.amounts at the same index. That list must therefore stay
 * aligned with items. The row's check views only receive their position as a tag, and no listeners
 * are set on them here.
 */
package app.cart;

import JavaClasses.ApiUrls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;

import models.RecipeItem;

import com.bumptech.glide.Glide;

import recipes.RecipeDetailFragment;

import java.util.List;

public class IngredientsListAdapter extends RecyclerView.Adapter<IngredientsListAdapter.IngredientsListViewHolder> {

    private LayoutInflater inflater;
    /**
     * Held by reference; its size alone sets the row count, not the size of the amounts list.
     */
    private List<RecipeItem> items;
    Context context;


    /**
     * The context is kept for Glide, and the inflater is built from it.
     */
    public IngredientsListAdapter(List<RecipeItem> items, Context context, Activity activity) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;

    }

    @Override
    public void onBindViewHolder(final IngredientsListViewHolder holder, final int position) {


        String image = items.get(position).getImage();

        Glide.with(context).load(ApiUrls.imageBaseUrl + image).into(holder.image);
        holder.name.setText(items.get(position).getName());
        // The quantity comes from RecipeDetailFragment.amounts by position. If that list is
        // shorter than items, this throws IndexOutOfBoundsException.
        holder.qty.setText(RecipeDetailFragment.amounts.get(position));
        holder.check.setTag(position);
        holder.noCheck.setTag(position);

    }


    @Override
    public IngredientsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fragment_ingredients_detail_items, parent, false);
        IngredientsListViewHolder holder = new IngredientsListViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class IngredientsListViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView qty;
        ImageView image;

        ImageView noCheck;
        View check;
        ImageView hideCheck;

        /**
         * Finds the row's views once per inflated row, including the hidechk image, which binding
         * does not change.
         */
        public IngredientsListViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            qty = itemView.findViewById(R.id.qty);

            image = itemView.findViewById(R.id.img);

            noCheck = itemView.findViewById(R.id.nochk);
            check = itemView.findViewById(R.id.chk);
            hideCheck = itemView.findViewById(R.id.hidechk);


        }

    }
}
