/*
 * Backs a product search suggestion list with one tappable name per row and routes each tap either
 * to a results listing or to a product detail page. When the tapped product's new price is null,
 * SearchResultsFragment opens with the product's name as keyword and its pk as catid; otherwise
 * its fields are copied into a bundle for ProductDetailFragment and its pk is stored in
 * ViewPager_Activity.selectedCuisine. Both paths clear the search view's focus, hide the keyboard,
 * hide the fragment tagged ProductListingFragment and add the new fragment on top with a
 * back-stack entry, so Back returns to the hidden list.
 */
package app.cart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.recipes.ProductSearchFragment;
import app.recipes.SearchResultsFragment;
import app.recipes.ProductDetailFragment;

import models.Product;

import java.util.List;

public class SearchResultsAdapter extends ArrayAdapter<Product> {

    Context context;
    ViewPager_Activity activity;
    public SearchResultsAdapter(List<Product> s_listItems, Context context, ViewPager_Activity activity){
        super(context, R.layout.cartitem, s_listItems);
        this.context = context;
        this.activity=activity;
    }


    /**
     * When no view in the activity has focus there is no window token to use, and the keyboard is
     * left as it is.
     */
    void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private static class SearchHolder {
        TextView nameText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Product s_menuItem = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        SearchResultsAdapter.SearchHolder viewHolder; // view lookup cache stored in tag

        // The click listener is attached only when a row is first inflated and recycled rows keep
        // it, which is why the tapped position is read from the view's tag rather than captured
        // here.
        if (convertView == null) {

            viewHolder = new SearchResultsAdapter.SearchHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.search_item_prod, parent, false);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            LinearLayout normalLayout=(LinearLayout) convertView.findViewById(R.id.normal);
            LinearLayout outOfStockLayout=(LinearLayout) convertView.findViewById(R.id.outofstock);
            viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the static searchView of ProductSearchFragment, which has to be set by
                    // the time of the tap.
                    ProductSearchFragment.searchView.clearFocus();
                    hideKeyboard();
                    // Shadows the outer position; the tag is rewritten on every bind below, so it
                    // names the row's current product.
                    Integer position=(Integer) v.getTag();
                    Product s_product = getItem(position);
                    // A null new price picks the search-results path; any non-null value, such as
                    // 5.00, opens the detail page.
                    if(s_product.getPriceNew() == null) {
                        FragmentActivity activity = (AppCompatActivity) v.getContext();
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", "Search Results");
                        bundle.putString("keyword", s_product.getName());
                        bundle.putString("catid", s_product.getPk());
                        bundle.putInt("Page", 0);
                        Fragment myFragment = new SearchResultsFragment();
                        myFragment.setArguments(bundle);
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.hide(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                        transaction.add(R.id.frame_container, myFragment,"SearchResultsFragment");
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }else{
                        ViewPager_Activity.selectedCuisine  =s_product.getPk();
                        // This branch casts the adapter's stored context instead of the view's, so
                        // that context must be an AppCompatActivity.
                        FragmentActivity activity = (AppCompatActivity) context;
                        Bundle  bundle = new Bundle();
                        bundle.putString("Title", "");
                        bundle.putString("Name", s_product.getName());
                        bundle.putString("is_available", s_product.getIsAvailable());
                        bundle.putString("price_New", s_product.getPriceNew());
                        bundle.putString("price_Old", s_product.getPriceOld());
                        bundle.putString("price_Uom", s_product.getUom());
                        bundle.putString("Url", s_product.getUrl());
                        bundle.putString("price_onoffer",  s_product.getOnOffer());
                        bundle.putString("transition_name", "");
                        bundle.putString("pk",  s_product.getPk());
                        bundle.putString("on_offer",  s_product.getOnOffer());
                        bundle.putString("Favourite", s_product.getFavourite());
                        bundle.putString("qty", s_product.getQty());
                        bundle.putString("min_qty",  s_product.getMinQty());
                        bundle.putString("max_qty", s_product.getMaxQty());
                        bundle.putString("hint",  s_product.getHint());
                        bundle.putString("origin", s_product.getOrigin());
                        bundle.putString("isorganic",  s_product.getIsOrganic());
                        bundle.putString("starrating",  s_product.getStarRating());
                        bundle.putString("uom", s_product.getUom());
                        bundle.putString("Adapter", "");
                        // The tapped row index goes in as text, so row 3 becomes the string 3.
                        bundle.putString("position", position+"");
                        Fragment myFragment = new ProductDetailFragment();
                        myFragment.setArguments(bundle);
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        // Both branches hide by the tag ProductListingFragment, which the category
                        // adapters give to the listings they open.
                        transaction.hide(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                        transaction.add(R.id.frame_container, myFragment,"DepartmentProductDetailed_Fragment");
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });
            // The holder is stored in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchResultsAdapter.SearchHolder) convertView.getTag();
        }

        viewHolder.nameText.setText(s_menuItem.getName());
        // Updated on every bind so the shared click handler reads this row's current position.
        viewHolder.nameText.setTag(position);
        return convertView;
    }


}
