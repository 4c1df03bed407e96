/*
 * Lists search categories as ticked rows labelled with name and count, such as "Dairy (12)".
 * Tapping a row or its tick puts the category's pk into ProductSearchFragment.keywords in place of
 * its first entry and clears that fragment's titles and barcodes. It then swaps screens: one back
 * stack entry is popped, the fragment tagged "ProductListingFragment" is hidden, and a new
 * SearchResultsFragment is added to frame_container with a back stack entry. The tick colour
 * follows each category's selected string, which tapping does not change.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;

import models.Category;

import app.recipes.ProductSearchFragment;
import app.recipes.SearchResultsFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.SearchCategoryViewHolder> {

    private LayoutInflater inflater;
    private List<Category> items;
    /**
     * Must be an AppCompatActivity, because the click handlers cast it to one to reach its
     * fragment manager.
     */
    Activity activity;

    public SearchCategoryAdapter(List<Category> items, Context context, Activity activity) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final SearchCategoryViewHolder holder, final int position) {
        // getSelected() must not return null, since equals is called on it.
        if (items.get(position).getSelected().equals("true")) {

            holder.tick.setBackgroundResource(R.drawable.greenticksquare);
        } else {

            holder.tick.setBackgroundResource(R.drawable.grayticksquare);
        }
        holder.title.setText(items.get(position).getName() + " (" + items.get(position).getCount() + ")");

        holder.tick.setTag(position);
        // Keywords example: [7] becomes [9] after tapping pk 9, [] becomes [9], and [7, 8] becomes
        // [8, 9]. The size check makes remove(0) run only when an entry exists.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ProductSearchFragment.keywords.size() > 0)
                    ProductSearchFragment.keywords.remove(0);

                ProductSearchFragment.keywords.add(items.get(position).getPk());

                // New lists are assigned rather than the old ones cleared, so anything still
                // holding the old lists keeps their contents.
                ProductSearchFragment.titles = new ArrayList<>();
                ProductSearchFragment.barcodes = new ArrayList<>();

                // The results screen receives the current ProductSearchFragment.query as keyword,
                // catid "0" and page 0.
                Bundle bundle = new Bundle();
                bundle.putString("Title", "Search Results");
                bundle.putString("keyword", ProductSearchFragment.query);
                bundle.putString("catid", "0");
                bundle.putInt("Page", 0);

                Fragment fragment = new SearchResultsFragment();
                fragment.setArguments(bundle);
                FragmentActivity fragmentActivity = (AppCompatActivity) activity;
                FragmentManager fm2 = fragmentActivity.getSupportFragmentManager();
                // Pops exactly one entry. popBackStack is queued rather than run at once, and it
                // is queued ahead of the transaction committed below.
                for (int i = 0; i < ((1)); ++i) {
                    fm2.popBackStack();
                }
                FragmentTransaction ft = fm2.beginTransaction();
                // Hiding rather than removing keeps the listing fragment alive beneath the
                // results.
                ft.hide(fragmentActivity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                ft.add(R.id.frame_container, fragment, "SearchResultsFragment");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // A tap on the tick runs the same steps as a tap on the row.
        holder.tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ProductSearchFragment.keywords.size() > 0)
                    ProductSearchFragment.keywords.remove(0);

                ProductSearchFragment.keywords.add(items.get(position).getPk());

                ProductSearchFragment.titles = new ArrayList<>();
                ProductSearchFragment.barcodes = new ArrayList<>();

                Bundle bundle = new Bundle();
                bundle.putString("Title", "Search Results");
                bundle.putString("keyword", ProductSearchFragment.query);
                bundle.putString("catid", "0");
                bundle.putInt("Page", 0);

                Fragment fragment = new SearchResultsFragment();
                fragment.setArguments(bundle);
                FragmentActivity fragmentActivity = (AppCompatActivity) activity;
                FragmentManager fm2 = fragmentActivity.getSupportFragmentManager();
                for (int i = 0; i < ((1)); ++i) {
                    fm2.popBackStack();
                }
                FragmentTransaction ft = fm2.beginTransaction();
                ft.hide(fragmentActivity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                ft.add(R.id.frame_container, fragment, "SearchResultsFragment");
                ft.addToBackStack(null);
                ft.commit();

            }
        });
    }


    @Override
    public SearchCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same branditems row layout as the brand adapters.
        View view = inflater.inflate(R.layout.branditems, parent, false);
        SearchCategoryViewHolder holder = new SearchCategoryViewHolder(view);
        return holder;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    // Inner class to initialize the views of rows
    class SearchCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        ImageView tick;

        LinearLayout card;

        public SearchCategoryViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.edt_name);
            tick = (ImageView) itemView.findViewById(R.id.img_add);
            card = itemView.findViewById(R.id.cardview);
        }

    }

}
