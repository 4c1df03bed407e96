/*
 * Lists product categories as selectable rows and opens a product listing for the one tapped.
 * Binding draws a row highlighted when its name equals the static
 * ProductListFragment3.categoryTitle. A tap resets the shared selection state held in static
 * ViewPager_Activity fields and builds a Bundle describing what to list. It then replaces whatever
 * is in frame_container with a new ProductListFragment3 under the tag "ProductListingFragment".
 * Row 0 is handled apart from the others: its Bundle carries the current search query and store
 * instead of a category.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.recipes.ProductListFragment3;

import models.Category;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter5 extends RecyclerView.Adapter<ProductListAdapter5.ProductViewHolder> {

    /**
     * Holds the row's name text and its container, which carries both the background drawable and
     * the click listener.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        LinearLayout container;
        public ProductViewHolder(View itemView) {
            super(itemView);
            nameView = (AppCompatTextView) itemView.findViewById(R.id.tvName);
            container = itemView.findViewById(R.id.lllayout);
        }
    }

    private List<Category> products =new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private Context context;


    public ProductListAdapter5(Context context, List<Category> products, ArrayList<String> labels) {
        this.products = products;
        this.labels = labels;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {

        // categoryTitle must be non-null here, since equals is called on it. The matching row gets
        // the whitiborder drawable with white text, and every other row gets whiteborder with
        // black text.
        if(ProductListFragment3.categoryTitle.equals(products.get(position).getName())){
            holder.container.setBackgroundDrawable(context.getResources().
                    getDrawable(R.drawable.whitiborder));
            holder.nameView.setTextColor(Color.parseColor("#ffffff"));

        }else {
            holder.container.setBackgroundDrawable(context.getResources().
                    getDrawable(R.drawable.whiteborder));
            holder.nameView.setTextColor(Color.parseColor("#000000"));

        }
        holder.nameView.setText(products.get(position).getName());
        // A new listener is set on each bind and uses the position passed to that bind.
        holder.container.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                Fragment fragment;
                FragmentTransaction transaction;Bundle bundle;
                // Any row but the first opens the listing for that category; row 0 takes the else
                // branch below.
                if(position!=0){
                    for (int k=0;k< products.size();k++){
                        if (position == holder.getAdapterPosition()) {

                            holder.container.setBackgroundDrawable(context.getResources().
                                    getDrawable(R.drawable.whitiborder));
                            holder.nameView.setTextColor(Color.parseColor("#ffffff"));

                        } else {
                            holder.container.setBackgroundDrawable(context.getResources().
                                    getDrawable(R.drawable.green_border));
                            holder.nameView.setTextColor(Color.parseColor("#3D9939"));

                        }
                    }
                    ViewPager_Activity.cartItems =new ArrayList<>();
                    bundle = new Bundle();

                    // The category's pk goes in "message", and the tapped row's visible
                    // text in "Title".
                    bundle.putString("message", products.get(position).getPk());
                    bundle.putString("Title",((TextView)view.findViewById(R.id.tvName)).getText().toString());

                    // Both branches ask the new fragment for page 0.
                    bundle.putInt("Page", 0);
                    AppCompatActivity activity = (AppCompatActivity) view.getContext();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // The brand, cart, sort and wishlist lists kept in static fields of
                    // ViewPager_Activity are replaced with empty lists before the new listing
                    // opens.
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    // Sorting starts again from the single option "popularity".
                    ViewPager_Activity.sortOptions.add("popularity");


                    fragment = new ProductListFragment3();
                    transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_container, fragment,"ProductListingFragment");
                    // Added to the back stack, so Back returns to the screen that held this list.
                    transaction.addToBackStack(null);

                }else {
                    // Row 0 reuses the current search query and selected store as the message and
                    // title.
                    bundle = new Bundle();
                    bundle.putString("message", ViewPager_Activity.searchQuery);
                    bundle.putString("Title",ViewPager_Activity.selectedStore );
                    bundle.putInt("Page", 0);
                    ViewPager_Activity.searchQuery = ViewPager_Activity.searchQuery;
                    ViewPager_Activity.selectedStore = ViewPager_Activity.selectedStore;
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    AppCompatActivity activity = (AppCompatActivity) view.getContext();
                    fragment = new ProductListFragment3();
                    transaction = activity.getSupportFragmentManager().beginTransaction();
                    // Unlike the other branch, this transaction is not added to the back stack.
                    transaction.replace(R.id.frame_container, fragment,"ProductListingFragment");

                }
                transaction.commit();
                fragment.setArguments(bundle);
            }
        });
    }
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates products_listitem against the parent without attaching it, as
        // RecyclerView requires.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.products_listitem, parent, false);
        return new ProductViewHolder(layoutView);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

}
