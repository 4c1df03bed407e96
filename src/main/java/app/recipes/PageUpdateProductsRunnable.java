/*
 * Puts a fetched page of products on screen, on the UI thread, after the page callback has parsed
 * the response. Page 1 builds the list from scratch: it hides the loading placeholder, appends the
 * total count to the title, and installs the layout manager, a new adapter over the fragment's
 * products, a row divider and a fade-in. It then asks for the category strip. Later pages append
 * the new products to the existing adapter instead. Both paths end by clearing the fetching and
 * refreshing flags, which lets the scroll listener ask for the next page.
 */
package app.recipes;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.cart.ProductListingAdapter;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import java.io.IOException;

class PageUpdateProductsRunnable implements Runnable {
    final ProductPageCallback callback;

    PageUpdateProductsRunnable(ProductPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.pageNumber == 1) {
            callback.fragment.shimmerLayout.stopShimmer();
            callback.fragment.contentLayout.setVisibility(View.GONE);
            callback.fragment.shimmerLayout.setVisibility(View.GONE);
        }

        if (callback.pageNumber == 1) {
            String catTitle = callback.fragment.titleText.getText().toString();
            // Page 1 appends the count to the on-screen text, which still holds the plain title
            // set when the view was created, so "Fruit" with a count of 42 becomes "Fruit(42)".
            callback.fragment.titleText.setText(catTitle + "(" + ProductListFragment3.totalCount + ")");
            ProductListFragment3.productList.setLayoutManager(callback.fragment.layoutManager);
            // A zero change duration stops rows from cross-fading when the adapter reports
            // changes.
            ProductListFragment3.productList.getItemAnimator().setChangeDuration(0L);
            ProductListFragment3.productAdapter = new ProductListingAdapter(callback.fragment.activity, callback.fragment.products, callback.fragment.activity);
            ProductListFragment3.productList.setAdapter(ProductListFragment3.productAdapter);
            ProductListFragment3.productList.setHasFixedSize(false);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ProductListFragment3.productList.getContext(),
                    callback.fragment.layoutManager.getOrientation());
            int[] colors = {0xFFF2F2F2, 0xFFF2F2F2};
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    colors);
            // The drawable's 25-pixel height sets the gap between rows. A width of 0 is fine
            // because the decoration stretches the drawable across the row.
            gradient.setSize(0, 25);
            dividerItemDecoration.setDrawable(gradient);
            ProductListFragment3.productList.addItemDecoration(dividerItemDecoration);

            AnimationBuilder builder = ViewAnimator.animate(ProductListFragment3.productList);
            builder.fadeIn();
            ViewAnimator animator = builder.accelerate();
            animator.duration(100L);
            animator.start();

            try {
                callback.fragment.loadCategories();
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        } else {
            // Later pages rebuild the title from the stored plain title rather than the on-screen
            // text, so the count is not added twice: the result is "Fruit(42)", not
            // "Fruit(42)(42)".
            String catTitle = ProductListFragment3.categoryTitle;
            callback.fragment.titleText.setText(catTitle + "(" + ProductListFragment3.totalCount + ")");
            // The callback replaces fragment.products for each response, so this appends only the
            // newest page. notifyDataSetChanged then redraws the whole list.
            ProductListFragment3.productAdapter.addItems(callback.fragment.products);
            ProductListFragment3.productAdapter.notifyDataSetChanged();
        }

        // Clearing isFetching last means the next page can be requested only once this page is on
        // screen.
        callback.fragment.isFetching = false;
        callback.fragment.isRefreshing = false;
    }
}
