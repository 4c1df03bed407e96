/*
 * Fills a grid with one tile per category, showing its name and an image, and on a tap replaces
 * whatever sits in the main frame container with a product listing for that tile. Before each
 * navigation the click handler resets the shared static search, filter, cart, wishlist and sort
 * state on ViewPager_Activity, then makes popularity the only sort option. The activity given to
 * the constructor supplies both the shared inflater and the Glide context, while the fragment
 * transaction uses the tapped view's own context.
 */
package app.cart;

import JavaClasses.ApiUrls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.recipes.ProductListingFragment;
import app.recipes.ProductListFragment3;

import models.CategoryItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Category grid. Rows of type "dynamic", "special" or "seasonal" open ProductListingFragment by
 * collection id; all other rows open ProductListFragment3 by category id.
 */
public class CategoryGridAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, not a copy, and getView reads it again on every bind
     * and every tap.
     */
    private List<CategoryItem> items = new ArrayList<CategoryItem>();
    /**
     * Static, so all instances share it; each new adapter overwrites it with an inflater from its
     * own activity.
     */
    private static LayoutInflater inflater = null;
    private ViewPager_Activity activity;
    public class CategoryHolder {
        TextView nameText;
        ImageView imageView;
    }


    public CategoryGridAdapter(ViewPager_Activity activity, List<CategoryItem> items){
        this.items = items;
        this.activity=activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, not the CategoryItem; code that wants the item has to index the
     * list.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh holder and row are built on every call and the recycled view argument is not
        // used, so scrolling inflates gridviewitem again each time.
        CategoryHolder holder = new CategoryHolder();
        View rowView;

        rowView = inflater.inflate(R.layout.gridviewitem, null);
        holder.nameText = (TextView) rowView.findViewById(R.id.tvName1);
        holder.imageView = (ImageView) rowView.findViewById(R.id.imageView1);
        holder.nameText.setText(items.get(position).getName());
        // "special" and "seasonal" use bundled drawables. "dynamic" and every other type load
        // imageBaseUrl + getImage().
        if(items.get(position).getType().equals("dynamic")){
            Glide.with(activity).load(ApiUrls.imageBaseUrl+items.get(position).getImage()).into(holder.imageView);
        }else if(items.get(position).getType().equals("seasonal")||items.get(position).getType().equals("special")){
            if(items.get(position).getType().equals("special")){
                Glide.with(activity).load(R.drawable.offers).into(holder.imageView);
            }
            if(items.get(position).getType().equals("seasonal")){
                Glide.with(activity).load(R.drawable.seasonals).into(holder.imageView);
            }
        }else{
            Glide.with(activity).load(ApiUrls.imageBaseUrl+items.get(position).getImage()).into(holder.imageView);
        }

        // The listener keeps only the final position and looks the item up in items when tapped.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle;
                FragmentActivity activity;
                Fragment myFragment;
                // Each getType().equals call throws NullPointerException for an item whose type is
                // null. Example: a seasonal row with slug summer sends message summer and Slug
                // seasonal, and searchQuery and selectedStore become 0; a category row with id 12
                // named Dairy sends message 12 and sets searchQuery 12 and selectedStore Dairy.
                if(items.get(position).getType().equals("dynamic")||items.get(position).getType().equals("special")||items.get(position).getType().equals("seasonal")){
                    bundle = new Bundle();
                    bundle.putString("message", items.get(position).getSlug());
                    bundle.putString("Title", items.get(position).getName());
                    bundle.putString("Slug", items.get(position).getType());
                    bundle.putInt("Page", 0);
                    ViewPager_Activity.searchQuery="0";
                    ViewPager_Activity.selectedStore="0";
                    // New empty lists are assigned rather than the old ones cleared, so any code
                    // still holding an old list keeps its contents.
                    ViewPager_Activity.selectedBrands = new ArrayList<String>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<String>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    activity = (AppCompatActivity) v.getContext();
                    myFragment = new ProductListingFragment();
                }else{
                    bundle = new Bundle();
                    bundle.putString("message", items.get(position).getId());
                    bundle.putString("Title", items.get(position).getName());
                    bundle.putString("Slug", items.get(position).getType());
                    bundle.putInt("Page", 0);
                    ViewPager_Activity.searchQuery = items.get(position).getId();
                    ViewPager_Activity.selectedStore = items.get(position).getName();
                    ViewPager_Activity.selectedBrands = new ArrayList<String>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<String>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                    activity = (AppCompatActivity) v.getContext();
                    myFragment = new ProductListFragment3();
                }
                // replace removes the current fragment in frame_container, and the new one is
                // tagged ProductListingFragment whichever class it is; addToBackStack lets Back
                // bring the previous fragment back.
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, myFragment,"ProductListingFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                myFragment.setArguments(bundle);
            }
        });

        return rowView;
    }

}
