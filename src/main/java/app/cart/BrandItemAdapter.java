/*
 * Shows a list of brands as checkable rows, each labelled with its name and count and marked with
 * a green or gray tick. The row's selected flag decides the tick, while taps decide by whether the
 * brand name is in the static ViewPager_Activity.selectedBrands collection. A tap on the row or on
 * the tick adds or removes the name there and swaps in a new BrandItem whose flag matches, then
 * redraws every row. The list given to the constructor is kept without copying, so the caller's
 * list sees each replacement.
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

public class BrandItemAdapter extends RecyclerView.Adapter<BrandItemAdapter.BrandViewHolder> {
    private List<BrandItem> brands;
    private LayoutInflater inflater;

    /**
     * The inflater is built once from the given context and reused for every row that
     * onCreateViewHolder inflates.
     */
    public BrandItemAdapter(List<BrandItem> itemList, Context context, Activity activity) {
        this.inflater = LayoutInflater.from(context);
        this.brands = itemList;
    }

    @Override
    public void onBindViewHolder(BrandViewHolder holder, final int position) {
        // Only the exact string "true" gives the green tick; "false", "TRUE" or any other text
        // shows gray, and a null flag would throw a NullPointerException here.
        if(brands.get(position).getSelected().equals("true")){
            holder.tickImage.setBackgroundResource(R.drawable.greenticksquare);
        }else {
            holder.tickImage.setBackgroundResource(R.drawable.grayticksquare);
        }
        // Name and count are joined by string concatenation, so a brand named Rice with count 12
        // shows "Rice (12)".
        holder.nameText.setText(brands.get(position).getName()+" ("+brands.get(position).getCount()+")");
        holder.tickImage.setTag(Integer.valueOf(position));
        // The handler captures the position at bind time and reads the brand at that index when
        // tapped; the choice between adding and removing comes from selectedBrands, not from the
        // item's own selected flag.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ViewPager_Activity.selectedBrands.contains(brands.get(position).getName())){
                    // removeIf drops every entry equal to the name, so a name added twice is fully
                    // cleared by one tap.
                    ViewPager_Activity.selectedBrands.removeIf(s -> s.equals(brands.get(position).getName()));

                    // The replacement copies only the name and count, with selected set to "false"
                    // so the next bind shows the gray tick.
                    BrandItem b = new BrandItem();
                    b.setName(brands.get(position).getName());
                    b.setCount(brands.get(position).getCount());
                    b.setSelected("false");
                    replaceItem(position, b);
                }else {
                    ViewPager_Activity.selectedBrands.add(brands.get(position).getName());

                    BrandItem b = new BrandItem();
                    b.setName(brands.get(position).getName());
                    b.setCount(brands.get(position).getCount());
                    // Setting "true" here keeps the tick colour in step with the name just added
                    // to selectedBrands.
                    b.setSelected("true");
                    replaceItem(position, b);
                }

                notifyDataSetChanged();
            }
        });
        // The tick runs the same toggle as the row, so tapping either gives the same result.
        holder.tickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ViewPager_Activity.selectedBrands.contains(brands.get(position).getName())){
                    ViewPager_Activity.selectedBrands.removeIf(s -> s.equals(brands.get(position).getName()));

                    BrandItem b = new BrandItem();
                    b.setName(brands.get(position).getName());
                    b.setCount(brands.get(position).getCount());
                    b.setSelected("false");
                    replaceItem(position, b);
                }else {
                    ViewPager_Activity.selectedBrands.add(brands.get(position).getName());

                    BrandItem b = new BrandItem();
                    b.setName(brands.get(position).getName());
                    b.setCount(brands.get(position).getCount());
                    b.setSelected("true");
                    replaceItem(position, b);
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.branditems, parent, false);
        return new BrandViewHolder(view);
    }

    /**
     * Removing and then inserting at the same index keeps the list's size and order; position must
     * lie within 0 to size minus one, or remove throws IndexOutOfBoundsException. The full refresh
     * rebinds every visible row.
     */
    public void replaceItem(int position, BrandItem newItem) {
        brands.remove(position);
        brands.add(position, newItem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    /**
     * Looks up the name text, tick image and row container once per inflated row, so binding does
     * not search the layout again.
     */
    class BrandViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        LinearLayout cardView;
        ImageView tickImage;

        public BrandViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.edt_name);
            this.tickImage = itemView.findViewById(R.id.img_add);
            this.cardView = itemView.findViewById(R.id.cardview);
        }
    }
}
