/*
 * Applies one parsed page to the fragment's recycler view on the UI thread. For page 1 it
 * dismisses the loading dialog, attaches the layout manager, builds a new WishlistAdapter2 with
 * the products and the permission flag, and adds a divider. Later pages are appended to the
 * existing adapter. Either way it hides the progress bar and clears loading so the scroll listener
 * can request again.
 */
package app.recipes;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.cart.WishlistAdapter2;

class WishlistUpdateListRunnable implements Runnable {
        final WishlistProductsCallback productsCallback;
        WishlistUpdateListRunnable(WishlistProductsCallback productsCallback){
                this.productsCallback = productsCallback;
        }
        @Override
        public void run() {
                if (productsCallback.pageNumber == 1) {
                        WishlistFragment2.loadingDialog.getDialog().dismiss();
                }
                if (productsCallback.pageNumber == 1) {
                        WishlistFragment2.recyclerView.setLayoutManager(productsCallback.fragment.layoutManager);
                        // A change duration of zero makes row updates redraw at once, without a
                        // cross-fade.
                        WishlistFragment2.recyclerView.getItemAnimator().setChangeDuration(0);
                        // The adapter is written through the instance reference into the static
                        // field that swipes, the send button and later pages all read.
                        productsCallback.fragment.adapter = new WishlistAdapter2(productsCallback.fragment.activity, productsCallback.fragment.products,productsCallback.fragment.activity, productsCallback.fragment.getArguments().getString("Your_Permission"));
                        WishlistFragment2.recyclerView.setAdapter(productsCallback.fragment.adapter);
                        WishlistFragment2.recyclerView.setHasFixedSize(false);
                        DividerItemDecoration lineItemDecoration = new DividerItemDecoration(
                                WishlistFragment2.recyclerView.getContext(),
                                productsCallback.fragment.layoutManager.getOrientation()
                        );
                        // Two equal opaque colours give a flat fill; the 0 width and 25 pixel
                        // height set the size that DividerItemDecoration uses for each divider of
                        // the vertical list.
                        int[] colors = {0xFFF2F2F2, 0xFFF2F2F2};
                        GradientDrawable gradient = new GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        gradient.setSize(0, 25);

                        lineItemDecoration.setDrawable(gradient);

                        WishlistFragment2.recyclerView.addItemDecoration(lineItemDecoration);
                        productsCallback.fragment.progressBar.setVisibility(View.INVISIBLE);


                }else{
                        productsCallback.fragment.progressBar.setVisibility(View.INVISIBLE);
                        // On later pages only that reply's priced products are appended after the
                        // existing rows.
                        WishlistFragment2.adapter.appendProducts(productsCallback.fragment.products);


                }
                // Clearing loading last lets the scroll listener ask for the next page once this
                // page is on screen.
                productsCallback.fragment.loading = false;
        }
}
