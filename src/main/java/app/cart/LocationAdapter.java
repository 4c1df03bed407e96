/*
 * Lists categories and, on a tap, opens a product listing for the chosen entry inside the
 * activity's frame_container. getView recycles rows through a holder kept in the view tag and
 * attaches a click listener on each bind. Row 0 opens ProductListingFragment as "Special Offers"
 * with id "0"; any other row opens ProductListFragment3 with the item's own id and name. Both
 * paths first reset ViewPager_Activity's static search, store, brand, cart, wish and sort state,
 * with sorting set to "popularity".
 */
package app.cart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.recipes.ProductListingFragment;

import app.recipes.ProductListFragment3;

import models.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends ArrayAdapter<CategoryItem> {

    public LocationAdapter(List<CategoryItem> items, Context context) {
        // The layout passed here is only ArrayAdapter's default; getView inflates the same layout
        // itself.
        super(context, R.layout.locationchange_list_items, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CategoryItem item = getItem(position);
        LocationViewHolder viewHolder;

        // A null convertView means no recycled row is available. The layout is then inflated and
        // its views are cached in a holder kept in the view's tag.
        if (convertView == null) {
            viewHolder = new LocationViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.locationchange_list_items, parent, false);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LocationViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(item.getName());
        viewHolder.nameText.setTag(position);

        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is handled by index, not by the item's data, so whatever item sits
                // first opens the special offers listing.
                if (position == 0) {
                    String slug = "Special Offers";
                    Bundle extras = new Bundle();
                    extras.putString("message", "0");
                    extras.putString("Title", slug);
                    extras.putString("Slug", slug);
                    extras.putInt("Page", 0);
                    ViewPager_Activity.searchQuery = "0";
                    ViewPager_Activity.selectedStore = "0";
                    // Resetting these statics gives the new listing an empty filter state;
                    // sortOptions is recreated before "popularity" is added to it.
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<String>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");

                    // The cast requires the row's context to be an AppCompatActivity, which
                    // supplies the support fragment manager.
                    FragmentActivity mainActivity = (AppCompatActivity) v.getContext();
                    Fragment fragment = new ProductListingFragment();
                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, fragment, "ProductListingFragment");
                    // Adding the transaction to the back stack lets Back return to this list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    // commit only schedules the transaction, so the arguments set here are in
                    // place before the fragment is created.
                    fragment.setArguments(extras);
                } else {
                    // Other rows pass the category id as "message" and its name as "Title"; no
                    // "Slug" is added on this path.
                    CategoryItem result = getItem(position);
                    Bundle extras = new Bundle();
                    extras.putString("message", result.getId());
                    extras.putString("Title", result.getName());
                    extras.putInt("Page", 0);
                    ViewPager_Activity.searchQuery = result.getId();
                    ViewPager_Activity.selectedStore = result.getName();
                    ViewPager_Activity.selectedBrands = new ArrayList<>();
                    ViewPager_Activity.cartItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions = new ArrayList<String>();
                    ViewPager_Activity.wishItems = new ArrayList<>();
                    ViewPager_Activity.sortOptions.add("popularity");
                FragmentActivity mainActivity = (AppCompatActivity) v.getContext();
                Fragment fragment = new ProductListFragment3();
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The tag matches the one in the special offers branch, so either listing can be
                // found under one name.
                fragmentTransaction.replace(R.id.frame_container, fragment, "ProductListingFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragment.setArguments(extras);
            }
            }
        });
        return convertView;
    }

    private static class LocationViewHolder {
        TextView nameText;
        RelativeLayout parentLayout;
    }
}
