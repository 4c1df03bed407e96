/*
 * Shows brand rows in a RecyclerView, each with a name and a tick image that is green when the
 * item's selected value is the string "true" and gray otherwise. Tapping a row or its tick moves
 * the mark. The old marked item and the tapped item are replaced in the list by fresh copies
 * marked "false" and "true". ProductSearchFragment.sortKeys loses its first entry and gains the
 * tapped id. selectedPosition links binding to tapping.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;

import models.BrandItem;

import app.recipes.ProductSearchFragment;

import java.util.List;

public class BrandListAdapter extends RecyclerView.Adapter<BrandListAdapter.BrandListViewHolder> {

    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so the swaps made by updateItem also show in the caller's
     * list.
     */
    private List<BrandItem> items;
    /**
     * Index of the selected row, set during binding and on each tap. It starts at 0, so the first row counts
     * as selected until a row marked "true" is bound.
     */
    int selectedPosition = 0;

    public BrandListAdapter(List<BrandItem> items, Context context, Activity activity) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Binding a row marked "true" records its index in selectedPosition. getSelected() must not
     * return null, because equals is called on it.
     */
    @Override
    public void onBindViewHolder(final BrandListViewHolder holder, final int position) {
        //Set the position tag to the tick ImageView

        if (items.get(position).getSelected().equals("true")) {

            selectedPosition = position;
            holder.tick.setBackgroundResource(R.drawable.greenticksquare);
        } else {

            holder.tick.setBackgroundResource(R.drawable.grayticksquare);
        }
        holder.title.setText(items.get(position).getName());

        holder.tick.setTag(position);
        // Example: rows A "true", B and C; tapping C drops the first sort key,
        // findSelectedPosition gives 0, A becomes an unmarked copy, C's id is appended and C
        // becomes a marked copy. Tapping A itself unmarks and remarks A but still drops the first
        // key and appends A's id.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductSearchFragment.sortKeys.remove(0);
                selectedPosition = findSelectedPosition();
                // Only name, id and selected are set on the copy that replaces the item.
                BrandItem items1 = new BrandItem();
                items1.setName(items.get(selectedPosition).getName());
                items1.setId(items.get(selectedPosition).getId());
                items1.setSelected("false");
                updateItem(selectedPosition, items1);
                notifyDataSetChanged();

                ProductSearchFragment.sortKeys.add(items.get(position).getId());

                BrandItem items2 = new BrandItem();
                items2.setName(items.get(position).getName());
                items2.setId(items.get(position).getId());
                items2.setSelected("true");
                updateItem(position, items2);
                notifyDataSetChanged();
            }
        });

        // A tap on the tick runs the same steps as a tap on the row.
        holder.tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProductSearchFragment.sortKeys.remove(0);
                selectedPosition = findSelectedPosition();
                BrandItem items1 = new BrandItem();
                items1.setName(items.get(selectedPosition).getName());
                items1.setId(items.get(selectedPosition).getId());
                items1.setSelected("false");
                updateItem(selectedPosition, items1);
                notifyDataSetChanged();

                ProductSearchFragment.sortKeys.add(items.get(position).getId());

                BrandItem items2 = new BrandItem();
                items2.setName(items.get(position).getName());
                items2.setId(items.get(position).getId());
                items2.setSelected("true");
                updateItem(position, items2);
                notifyDataSetChanged();


            }
        });

    }


    @Override
    public BrandListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.branditems, parent, false);
        BrandListViewHolder holder = new BrandListViewHolder(view);
        return holder;
    }


    /**
     * Removing and then inserting at the same index keeps every other row at its index. position
     * must lie from 0 to size minus 1.
     */
    public void updateItem(int position, BrandItem items1) {

        items.remove(position);
        items.add(position, items1);
        notifyDataSetChanged();

    }

    /**
     * The literal is on the left, so a null selected value is skipped. With no row marked "true",
     * the current selectedPosition is returned, which is 0 until a marked row has been bound.
     */
    private int findSelectedPosition() {
        for (int i = 0; i < items.size(); i++) {
            if ("true".equals(items.get(i).getSelected())) {
                return i;
            }
        }
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Inner class to initialize the views of rows
    class BrandListViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        ImageView tick;

        LinearLayout card;

        /**
         * Finds the name, tick and card views of one inflated branditems row.
         */
        public BrandListViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.edt_name);
            tick = (ImageView) itemView.findViewById(R.id.img_add);
            card = itemView.findViewById(R.id.cardview);
        }

    }

}
