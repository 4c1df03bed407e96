/*
 * Lists recommended categories as tappable labels in a RecyclerView; a tap recolours the tapped
 * row and replaces the frame container's fragment with a ProductListFragment3 for that category's
 * id. Before navigating it resets ViewPager_Activity's shared brand, cart, wishlist and sort
 * lists, makes popularity the sort, and stores the item's id and name as searchQuery and
 * selectedStore, the same state the category branch of CategoryGridAdapter sets up.
 */
package app.cart;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.recipes.ProductListFragment3;

import models.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class RecommendationsAdapter extends RecyclerView.Adapter<RecommendationsAdapter.RecommendationHolder> {

    /**
     * The caller's list is stored by reference; positions given to onBindViewHolder index straight
     * into it.
     */
    private List<CategoryItem> items = new ArrayList<CategoryItem>();
    private ArrayList<String> labels = new ArrayList<String>();
    private Context context;
    public RecommendationsAdapter(Context context, List<CategoryItem> items,ArrayList<String> labels) {
        this.items = items;
        this.labels=labels;
        Context context1=context;
        this.context=context1;


    }


    @Override
    public void onBindViewHolder(final RecommendationHolder holder, final int position) {
        holder.titleText.setText(items.get(position).getName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row gets the filled highlight when the holder's current adapter position
                // still equals the position captured at bind time, and the green border style
                // otherwise; only this row changes, and onBindViewHolder sets no colours, so a
                // recycled holder keeps the last ones it was given.
                for(int i=0; i<items.size(); i++){
                    if (position==holder.getAdapterPosition()){
                        holder.container.setBackgroundColor(Color.parseColor("#3D9939"));
                        holder.titleText.setTextColor(Color.parseColor("#ffffff"));

                    }else{
                        holder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_border));
                        holder.titleText.setTextColor(Color.parseColor("#3D9939"));
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("message", items.get(position).getId());
                // The title is read back from the tvName view inside the tapped container, which
                // onBindViewHolder filled with the item's name.
                bundle.putString("Title", ((TextView) v.findViewById(R.id.tvName)).getText().toString());
                bundle.putInt("Page", 0);
                ViewPager_Activity.selectedBrands = new ArrayList<String>();
                ViewPager_Activity.cartItems = new ArrayList<>();
                ViewPager_Activity.sortOptions = new ArrayList<String>();
                ViewPager_Activity.wishItems = new ArrayList<>();
                ViewPager_Activity.sortOptions.add("popularity");
                ViewPager_Activity.searchQuery = items.get(position).getId();
                ViewPager_Activity.selectedStore = items.get(position).getName();
                // The cast requires the row's context to be an AppCompatActivity; the row is
                // inflated from the parent's context.
                FragmentActivity activity = (AppCompatActivity) v.getContext();
                Fragment myFragment = new ProductListFragment3();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The tag is ProductListingFragment even though the class is ProductListFragment3,
                // so lookups by that tag, such as the hide in SearchResultsAdapter, can match it.
                transaction.replace(R.id.frame_container, myFragment,"ProductListingFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                myFragment.setArguments(bundle);
            }
        });
    }

    @Override
    public RecommendationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attach false, so the row gets the parent's layout
        // params and RecyclerView adds it itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.recomendations_list_items, parent, false);


        return new RecommendationHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class RecommendationHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleText;
        LinearLayout container;
        public RecommendationHolder(View itemView) {
            super(itemView);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.tvName);
            container = (LinearLayout) itemView.findViewById(R.id.lllayout);
        }
    }

}
