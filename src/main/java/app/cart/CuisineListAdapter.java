/*
 * Binds a list of Recipe entries to RecyclerView rows that show only a title, and makes each row a
 * navigation button. A tap on row 0 opens a CategoryFragment for browsing all cuisines. A tap on
 * any other row highlights that row, stores its index in HomeFragment.selectedIndex and "cuisine"
 * in ViewPager_Activity.cuisineType, then opens RecipeListFragment2 for that entry's title and Pk.
 * Both paths replace the content of frame_container and push the change onto the back stack, so
 * Back returns to this list.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.recipes.CategoryFragment;
import app.recipes.HomeFragment;
import app.recipes.RecipeListFragment2;

import models.Recipe;

import java.util.ArrayList;
import java.util.List;

public class CuisineListAdapter extends RecyclerView.Adapter<CuisineListAdapter.CuisineViewHolder> {

    private Context context;
    /**
     * The constructor replaces this with the caller's list without copying it, so later changes to
     * that list appear once the adapter is notified.
     */
    private List<Recipe> items = new ArrayList<>();

    public CuisineListAdapter(Context context, List<Recipe> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CuisineListAdapter.CuisineViewHolder holder, final int position) {
        // position is captured as final at bind time, so the click handler uses the index the row
        // had when it was bound.
        Recipe item=items.get(position);
        holder.nameText.setText(item.getTitle());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args;
                AppCompatActivity activity;
                FragmentTransaction fragmentTransaction;
                Fragment fragment;
                // Row 0 stands for all cuisines rather than a single one, so it sends no Pk and
                // leads to the category screen instead of a recipe list.
                if (position==0){
                    args = new Bundle();
                    args.putString("Title", "All Cusines");
                    args.putString("type", "cuisine");
                    activity = (AppCompatActivity) v.getContext();
                    fragment = new CategoryFragment();
                    fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container,
                            fragment, "CusineCoarseNewFragment");
                }
                else {
                    HomeFragment.selectedIndex = position;
                    for (int i = 0; i < items.size(); i++) {
                        // Compares the bound position with the holder's current adapter position.
                        // When they match, the row is painted green with white text; otherwise it
                        // gets the green border drawable and black text.
                        if (position == holder.getAdapterPosition()) {
                            // Highlight the clicked item
                            holder.container.setBackgroundColor(Color.parseColor("#49AB46"));
                            holder.nameText.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            holder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_border));
                            holder.nameText.setTextColor(Color.parseColor("#000000"));
                        }
                    }
                    args = new Bundle();
                    args.putString("Title", items.get(position).getTitle());
                    args.putString("Pk", items.get(position).getPk());
                    ViewPager_Activity.cuisineType = "cuisine";
                    activity = (AppCompatActivity) v.getContext();
                    fragment = new RecipeListFragment2();
                    fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container,
                            fragment, "RecipeDetailFragment");
                }
                // Shared by both branches, so Back pops this transaction and shows the list again.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragment.setArguments(args);
            }
        });
    }
    @Override
    public CuisineListAdapter.CuisineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout for each item in the RecyclerView
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.products_listitem, parent, false);
        return new CuisineListAdapter.CuisineViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CuisineViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameText;
        LinearLayout container;

        public CuisineViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tvName);
            // lllayout is the view that takes the click and is recoloured on selection.
            container = itemView.findViewById(R.id.lllayout);
        }
    }
}
