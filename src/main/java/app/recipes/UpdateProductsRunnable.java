/*
 * Applies a parsed page to the listing on the UI thread. For page 1 it hides the shimmer
 * placeholder and attaches the fragment's layout manager and a new ProductAdapter4 over the page's
 * products to the static productRecycler. It also adds a divider and fades the list in. For later
 * pages it appends the products to the existing static adapter. Either way it puts the total count
 * after the title, then clears filterOpen and loading, which lets the scroll listener request the
 * next page.
 */
package app.recipes;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.cart.ProductAdapter4;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

class UpdateProductsRunnable implements Runnable {
    ProductResponseCallback callback;  UpdateProductsRunnable(ProductResponseCallback callback){
        this.callback=callback;
    }
    @Override
    public void run() {

        if (callback.page == 1) {
            callback.fragment.shimmerView.stopShimmer();
            callback.fragment.contentLayout.setVisibility(View.GONE);
            callback.fragment.shimmerView.setVisibility(View.GONE);
        }

        if (callback.page == 1) {
            // onCreateView set the title to pageTitle, so page 1 turns a title such as "Fruits"
            // with a count of 42 into "Fruits(42)".
            callback.fragment.titleText.setText(callback.fragment.titleText.getText().toString() + "(" + ProductListingFragment.totalCount + ")");
            ProductListingFragment.productRecycler.setLayoutManager(callback.fragment.layoutManager);
            ProductListingFragment.productRecycler.getItemAnimator().setChangeDuration(0);
            ProductListingFragment.productAdapter = new ProductAdapter4(callback.fragment.activity, callback.fragment.products, callback.fragment.activity);

            ProductListingFragment.productRecycler.setAdapter(ProductListingFragment.productAdapter);
            // The list grows with every later page, so fixed size is turned off once the adapter
            // is attached.
            ProductListingFragment.productRecycler.setHasFixedSize(false);
            DividerItemDecoration divider = new DividerItemDecoration(ProductListingFragment.productRecycler.getContext(), callback.fragment.layoutManager.getOrientation());
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xFFF2F2F2, 0xFFF2F2F2});
            // Both gradient stops use the same colour, so the divider is a solid band 25 pixels
            // high.
            gradientDrawable.setSize(0, 25);
            divider.setDrawable(gradientDrawable);
            ProductListingFragment.productRecycler.addItemDecoration(divider);
            // fade the list in
            AnimationBuilder animationBuilder = ViewAnimator.animate(ProductListingFragment.productRecycler);
            animationBuilder.fadeIn();
            ViewAnimator viewAnimator = animationBuilder.accelerate();
            viewAnimator.duration(100L);
            viewAnimator.start();
        } else {
            // Later pages rebuild the title from pageTitle rather than the current text, so the
            // count is not appended twice.
            callback.fragment.titleText.setText(ProductListingFragment.pageTitle + "(" + ProductListingFragment.totalCount + ")");
            ProductListingFragment.productAdapter.addAllItems(callback.fragment.products);
            ProductListingFragment.productAdapter.notifyDataSetChanged();
        }


        // Cleared last, so the scroll listener waits until the new rows are in the adapter before
        // it requests another page.
        ProductListingFragment.filterOpen = false;
        callback.fragment.loading = false;
    }
}
