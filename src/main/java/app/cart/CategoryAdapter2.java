/*
 * Shows category names in a RecyclerView and turns a tap on a row into navigation to a new
 * CategoryFragment. A tap writes the tapped index to the static HomeFragment.selectedIndex and
 * restyles the row. It then builds the fragment's arguments from the tapped Category's message and
 * a title and type chosen by position, and replaces the contents of frame_container with a
 * back-stack entry. The items list sets both the row count and the data each tap reads.
 */
package app.cart;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.recipes.CategoryFragment;
import app.recipes.HomeFragment;

import com.soltelio.choithramsnew.R;

import models.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {
    private List<Category> items = new ArrayList<>();

    private ArrayList<String> categories = new ArrayList<>();

    private Context context;

    /**
     * The list reference is stored as given. It must not be null, since getItemCount and every tap
     * read it directly.
     */
    public CategoryAdapter2(Context context, List<Category> items, ArrayList<String> categories) {
        this.items = items;
        this.categories = categories;
        this.context = context;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.products_listitem, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        // Only the name is bound here. Row colours are changed only inside the click handler
        // below.
        holder.nameView.setText(items.get(position).getName());





        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is static state on HomeFragment, so it outlives this adapter and is shared
                // by every instance.
                HomeFragment.selectedIndex = position;


                // The loop body never reads i, so each pass applies the same styling. The bound
                // position is compared with the holder's current adapter position: if they are
                // equal, the row gets a solid green fill and white text; otherwise it gets a green
                // border and green text.
                int i = 0;
                while (i < items.size()) {
                    if (position == holder.getAdapterPosition()) {
                        holder.container.setBackgroundColor(Color.parseColor("#3D9939"));
                        holder.nameView.setTextColor(Color.parseColor("#ffffff"));

                    } else {
                        holder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_border));
                        holder.nameView.setTextColor(Color.parseColor("#3D9939"));

                    }

                    i += 1;
                }


                Bundle extras = new Bundle();
                extras.putString("message", items.get(position).getMessage());


                // Positions above 2 get no Title or type, so the fragment receives only message
                // and Page. For example, tapping position 1 sends Title "All Courses" and type
                // "course".
                if (position == 0) {
                    extras.putString("Title", "All Cusines");
                    extras.putString("type", "cuisine");

                } else if (position == 1) {
                    extras.putString("Title", "All Courses");
                    extras.putString("type", "course");

                } else if (position == 2) {
                    extras.putString("Title", "Special Occassions");
                    extras.putString("type", "occassions");
                }

                extras.putInt("Page", 0);
                // The tapped view's context must be an AppCompatActivity, or this cast throws
                // ClassCastException.
                FragmentActivity activity = (AppCompatActivity) v.getContext();

                Fragment mFragment = new CategoryFragment();
                FragmentTransaction mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                // replace() removes whatever fragment is in frame_container, and addToBackStack
                // lets Back restore it.
                mFragmentTransaction.replace(R.id.frame_container, mFragment, "CusineCoarseNewFragment");
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();

                mFragment.setArguments(extras);

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the name label and the clickable container that is restyled on tap. Both ids are
     * looked up once per inflated products_listitem row.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        LinearLayout container;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvName);
            container = itemView.findViewById(R.id.lllayout);
        }
    }
}
