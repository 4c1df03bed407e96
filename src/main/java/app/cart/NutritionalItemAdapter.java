/*
 * Shows a list of recipe items as simple rows with a name and a quantity, inflated from the
 * nutritional_item layout. Nothing reacts to taps, and the list given to the constructor is read
 * as it stands, with no copy.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;

import models.RecipeItem;

import java.util.List;

public class NutritionalItemAdapter extends RecyclerView.Adapter<NutritionalItemAdapter.NutritionViewHolder> {
    private List<RecipeItem> items;
    private LayoutInflater inflater;

    /**
     * The inflater is made once from the given context and used for every new row.
     */
    public NutritionalItemAdapter(List<RecipeItem> itemList, Context context, Activity activity) {
        this.inflater = LayoutInflater.from(context);
        this.items = itemList;
    }

    @Override
    public void onBindViewHolder(NutritionViewHolder holder, final int position) {
        // Each bind sets both texts, so a recycled row never keeps the previous item's values.
        holder.nameText.setText(items.get(position).getName());
        holder.quantityText.setText(items.get(position).getQuantity());
    }

    @Override
    public NutritionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nutritional_item, parent, false);
        NutritionViewHolder holder = new NutritionViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list; the adapter has no method that changes
        // the list or calls a notify method, so after changing the list the caller must make that
        // call.
        return items.size();
    }

    /**
     * Holds the name and quantity text views found once when the row is inflated.
     */
    class NutritionViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView quantityText;

        public NutritionViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.name);
            this.quantityText = itemView.findViewById(R.id.qty);
        }
    }
}
