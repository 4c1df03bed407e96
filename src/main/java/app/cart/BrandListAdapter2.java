/*
 * Shows brand rows as "name (count)" with a green or gray tick, and lets the user toggle each
 * brand as a filter. Selection is kept in two places: the static ProductSearchFragment.titles list
 * of chosen names, and each BrandItem's string selected flag. A tap on the row or on the tick
 * checks titles, adds or removes the name there, and swaps in a new BrandItem with the flipped
 * flag. The whole list is then redrawn.
 */
package app.cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import models.BrandItem;
import app.recipes.ProductSearchFragment;

import com.soltelio.choithramsnew.R;

import java.util.List;

public class BrandListAdapter2 extends RecyclerView.Adapter<BrandListAdapter2.BrandViewHolder> {


    private LayoutInflater inflater;
    /**
     * The caller's list. replaceItem changes it in place, so whoever passed it in sees every
     * toggle.
     */
    private List<BrandItem> items;


    /**
     * Only the inflater built from context and the list reference are kept.
     */
    public BrandListAdapter2(List<BrandItem> items, Context context, Activity activity) {

        this.inflater = LayoutInflater.from(context);
        this.items = items;

    }

    @NonNull
    @Override
    public BrandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.branditems, parent, false);
        BrandViewHolder holder = new BrandViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BrandViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // selected is a string flag: exactly "true" paints the green tick, and any other value,
        // such as "false", paints the gray one. A null flag would throw here.
        if (items.get(position).getSelected().equals("true"))
        {
            holder.tickIcon.setBackgroundResource(R.drawable.greenticksquare);
        }
        else{
            holder.tickIcon.setBackgroundResource(R.drawable.grayticksquare);

        }
        // The label joins name and count, e.g. name Brand with count 12 gives "Brand (12)".
        holder.nameView.setText(items.get(position).getName() + " (" + items.get(position).getCount() + ")");
        holder.tickIcon.setTag(position);

        // Decides the toggle direction from membership of the name in
        // ProductSearchFragment.titles, not from the item's selected flag. A name already present
        // means deselect; an absent name means select.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ProductSearchFragment.titles.contains(items.get(position).getName()))
                {
                    // removeIf drops every entry equal to the name, so a name that was added twice
                    // is still cleared in one tap.
                    ProductSearchFragment.titles.removeIf(x -> x.equals(items.get(position).getName()));
                    // The item is replaced rather than mutated, and only name, count and the
                    // flipped flag are copied onto the new BrandItem.
                    BrandItem replaceItem = new BrandItem();
                    replaceItem.setName(items.get(position).getName());
                    replaceItem.setCount(items.get(position).getCount());
                    replaceItem.setSelected("false");

                    replaceItem(position, replaceItem);
                    notifyDataSetChanged();

                }
                else {
                    ProductSearchFragment.titles.add(items.get(position).getName());
                    BrandItem replaceItem = new BrandItem();
                    replaceItem.setName(items.get(position).getName());
                    replaceItem.setCount(items.get(position).getCount());
                    replaceItem.setSelected("true");

                    replaceItem(position, replaceItem);
                    notifyDataSetChanged();
                }

            }
        });



        // The tick icon runs the same toggle as the row, so either target updates titles and the
        // tick the same way.
        holder.tickIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ProductSearchFragment.titles.contains(items.get(position).getName()))
                {
                    ProductSearchFragment.titles.removeIf(x -> x.equals(items.get(position).getName()));
                    BrandItem replaceItem = new BrandItem();
                    replaceItem.setName(items.get(position).getName());
                    replaceItem.setCount(items.get(position).getCount());
                    replaceItem.setSelected("false");

                    replaceItem(position, replaceItem);
                    notifyDataSetChanged();

                }
                else {
                    ProductSearchFragment.titles.add(items.get(position).getName());
                    BrandItem replaceItem = new BrandItem();
                    replaceItem.setName(items.get(position).getName());
                    replaceItem.setCount(items.get(position).getCount());
                    replaceItem.setSelected("true");

                    replaceItem(position, replaceItem);
                    notifyDataSetChanged();
                }

            }
        });



    }

    /**
     * Removing and then inserting at the same index keeps size and order, e.g. pos 2 in a list of
     * 5 leaves 5 items with the new one at index 2. pos must lie in 0..size-1, otherwise remove
     * throws IndexOutOfBoundsException.
     */
    public void replaceItem(int pos, BrandItem replaceItem){
        items.remove(pos);
        items.add(pos, replaceItem);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the label, tick and clickable card views, looked up once per inflated branditems row.
     */
    class BrandViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        ImageView tickIcon;
        LinearLayout cardLayout;

        public BrandViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView)itemView.findViewById(R.id.edt_name);
            tickIcon = (ImageView)itemView.findViewById(R.id.img_add);
            cardLayout = (LinearLayout)itemView.findViewById(R.id.cardview);
        }




    }
}
