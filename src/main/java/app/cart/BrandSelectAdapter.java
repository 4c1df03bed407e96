/*
 * Lists brands in a RecyclerView with a name and a tick image per row: green when the item's
 * selected string is "true", gray otherwise. A tap on the row or the tick moves the mark in the
 * list by replacing two entries with new copies, the old marked one set to "false" and the tapped
 * one set to "true". It also removes the first entry of ViewPager_Activity.sortOptions and appends
 * the tapped id. Binding and tapping share selectedPosition.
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
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.BrandItem;

import java.util.List;

public class BrandSelectAdapter extends RecyclerView.Adapter<BrandSelectAdapter.BrandViewHolder> {

    private LayoutInflater inflater;
    /**
     * Held by reference, so updateItem changes the caller's list as well.
     */
    private List<BrandItem> items;
    /**
     * Index of the selected row, updated during binding and before each tap. It starts at 0, so until a row
     * marked "true" is bound, the first row is treated as selected.
     */
    int selectedPosition = 0;

    public BrandSelectAdapter(List<BrandItem> items, Context context, Activity activity) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * A bound row marked "true" sets selectedPosition to its index. getSelected() must be
     * non-null, since equals is called on it.
     */
    @Override
    public void onBindViewHolder(final BrandViewHolder holder, final int position) {
        //Set the position tag to the tick ImageView

        if (items.get(position).getSelected().equals("true")) {

            selectedPosition = position;
            holder.tick.setBackgroundResource(R.drawable.greenticksquare);
        } else {

            holder.tick.setBackgroundResource(R.drawable.grayticksquare);
        }
        holder.title.setText(items.get(position).getName());

        holder.tick.setTag(position);
        // Example: rows X "true", Y and Z; tapping Y removes sortOptions' first entry,
        // findSelectedPosition returns 0, X is replaced by an unmarked copy, Y's id is appended
        // and Y is replaced by a marked copy. Tapping X, already marked, leaves X marked but still
        // swaps X's id in at the end.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPager_Activity.sortOptions.remove(0);
                selectedPosition = findSelectedPosition();
                // The replacing copy gets name, id and selected and nothing else.
                BrandItem items1 = new BrandItem();
                items1.setName(items.get(selectedPosition).getName());
                items1.setId(items.get(selectedPosition).getId());
                items1.setSelected("false");
                updateItem(selectedPosition, items1);
                notifyDataSetChanged();

                ViewPager_Activity.sortOptions.add(items.get(position).getId());

                BrandItem items2 = new BrandItem();
                items2.setName(items.get(position).getName());
                items2.setId(items.get(position).getId());
                items2.setSelected("true");
                updateItem(position, items2);
                notifyDataSetChanged();
            }
        });

        // The tick repeats the row's tap steps.
        holder.tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewPager_Activity.sortOptions.remove(0);
                selectedPosition = findSelectedPosition();
                BrandItem items1 = new BrandItem();
                items1.setName(items.get(selectedPosition).getName());
                items1.setId(items.get(selectedPosition).getId());
                items1.setSelected("false");
                updateItem(selectedPosition, items1);
                notifyDataSetChanged();

                ViewPager_Activity.sortOptions.add(items.get(position).getId());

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
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.branditems, parent, false);
        BrandViewHolder holder = new BrandViewHolder(view);
        return holder;
    }


    /**
     * Remove followed by insert at the same index leaves all other rows where they were. position
     * must be from 0 to size minus 1.
     */
    public void updateItem(int position, BrandItem items1) {

        items.remove(position);
        items.add(position, items1);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The first index whose selected is "true" wins. The literal comes first, so a null value is
     * passed over. If nothing is marked, the current selectedPosition is kept, which is 0 until a
     * marked row is bound.
     */
    private int findSelectedPosition() {
        for (int i = 0; i < items.size(); i++) {
            if ("true".equals(items.get(i).getSelected())) {
                return i;
            }
        }
        return selectedPosition;
    }

    // Inner class to initialize the views of rows
    class BrandViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        ImageView tick;

        LinearLayout card;

        /**
         * Finds the name, tick and card views of one inflated branditems row.
         */
        public BrandViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.edt_name);
            tick = (ImageView) itemView.findViewById(R.id.img_add);
            card = itemView.findViewById(R.id.cardview);
        }

    }

}
