package app.recipes;

import JavaClasses.ApiUrls;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.cart.OrderAdapter;

import com.soltelio.choithramsnew.R;

import java.util.Locale;

/**
 * Applies one fetched page of orders to the fragment on the UI thread. Page 1 either shows the
 * empty view or removes duplicates, fills the header card from the first order, and builds a new
 * OrderAdapter. Later pages only append to the existing adapter. In all cases except the early
 * return for an empty page 1, both loading flags are cleared at the end, which allows the scroll
 * listener to request another page.
 */
class UpdateOrdersRunnable implements Runnable {// setting  up the UI having latest info about the order with its status and order Id
    final OrderListCallback callback;

    UpdateOrdersRunnable(OrderListCallback orderListCallback) {
        this.callback = orderListCallback;
    }

    public void run() {
        if (this.callback.page == 1) {
            this.callback.fragment.constraintLayout.setVisibility(View.GONE);
            this.callback.fragment.shimmerView.stopShimmer();

            this.callback.fragment.progressBar.setVisibility(View.INVISIBLE);
            // An empty first page shows the empty view and clears the flags itself, because the
            // early return skips the reset at the end.
            if (this.callback.fragment.orders.size() <= 0) {
                this.callback.fragment.emptyView.setVisibility(View.VISIBLE);
                this.callback.fragment.isLoading = false;
                this.callback.fragment.isRefreshing = false;
                return;
            } else {
                this.callback.fragment.uniqueOrders = this.callback.fragment.removeDuplicates(this.callback.fragment.orders);
                this.callback.fragment.secondCard.setVisibility(View.VISIBLE);
                // The header card is used only when the first order is placed or pending;
                // otherwise every card is hidden and the full list goes to the adapter.
                if (this.callback.fragment.uniqueOrders.get(0).getStatus().equalsIgnoreCase("Order placed") || this.callback.fragment.uniqueOrders.get(0).getStatus().equalsIgnoreCase("Order pending")) {
                    this.callback.fragment.orderIdText.setText("Order #: " + this.callback.fragment.uniqueOrders.get(0).getNumber());
                    this.callback.fragment.orderId = this.callback.fragment.uniqueOrders.get(0).getNumber();
                    this.callback.fragment.dateText.setText("Date: (" + MyOrdersFragment.formatDate(this.callback.fragment.uniqueOrders.get(0).getShippingDate()) + "), " + MyOrdersFragment.trimSeconds(this.callback.fragment.uniqueOrders.get(0).getShippingFrom()) + "-" + MyOrdersFragment.trimSeconds(this.callback.fragment.uniqueOrders.get(0).getShippingTo()));
                    if (this.callback.fragment.uniqueOrders.get(0).getNumberOfItems().equals("1")) {
                        // The total is parsed as a float and shown with two decimals, e.g. "12.5"
                        // becomes " 12.50"; an item count of exactly "1" takes the singular label.
                        this.callback.fragment.priceText.setText(ApiUrls.CURRENCY + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(this.callback.fragment.uniqueOrders.get(0).getTotalInclTax())) + " ( " + this.callback.fragment.uniqueOrders.get(0).getNumberOfItems() + " Item )");
                    } else {
                        this.callback.fragment.priceText.setText(ApiUrls.CURRENCY + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(this.callback.fragment.uniqueOrders.get(0).getTotalInclTax())) + " ( " + this.callback.fragment.uniqueOrders.get(0).getNumberOfItems() + " Items )");
                    }
                    this.callback.fragment.statusText.setText(this.callback.fragment.uniqueOrders.get(0).getStatus());
                    if (this.callback.fragment.uniqueOrders.get(0).getStatus().equalsIgnoreCase("Delivered")) {
                        this.callback.fragment.statusIcon.setImageResource(R.drawable.greenbasket);
                        this.callback.fragment.firstCard.setVisibility(View.GONE);
                        this.callback.fragment.secondCard.setVisibility(View.GONE);
                        this.callback.fragment.thirdCard.setVisibility(View.GONE);
                        this.callback.fragment.statusText.setTextColor(Color.parseColor("#00B100"));
                    } else if (this.callback.fragment.uniqueOrders.get(0).getStatus().equalsIgnoreCase("Cancelled")) {
                        this.callback.fragment.firstCard.setVisibility(View.GONE);
                        this.callback.fragment.secondCard.setVisibility(View.GONE);
                        this.callback.fragment.thirdCard.setVisibility(View.GONE);
                        this.callback.fragment.statusText.setTextColor(Color.parseColor("#FA7070"));
                        this.callback.fragment.statusIcon.setImageResource(R.drawable.redbasket);
                    } else {
                        this.callback.fragment.firstCard.setVisibility(View.VISIBLE);
                        this.callback.fragment.secondCard.setVisibility(View.GONE);
                        this.callback.fragment.thirdCard.setVisibility(View.GONE);
                        this.callback.fragment.statusText.setTextColor(Color.parseColor("#00B100"));
                        this.callback.fragment.statusIcon.setImageResource(R.drawable.blackbasket);
                        // The order shown in the header card is removed so that the list below
                        // does not show it a second time.
                        this.callback.fragment.uniqueOrders.remove(0);
                    }
                } else {
                    this.callback.fragment.firstCard.setVisibility(View.GONE);
                    this.callback.fragment.secondCard.setVisibility(View.GONE);
                    this.callback.fragment.thirdCard.setVisibility(View.GONE);
                }
            }
            this.callback.fragment.adapter = new OrderAdapter(this.callback.fragment.uniqueOrders, this.callback.fragment.activity);
            // Nested scrolling is turned off so the outer ScrollView does the scrolling, which is
            // what its bottom-edge listener relies on.
            this.callback.fragment.ordersList.setNestedScrollingEnabled(false);
            this.callback.fragment.ordersList.setAdapter(this.callback.fragment.adapter);
            // Orientation 1 is vertical, and the list is not reversed.
            this.callback.fragment.ordersList.setLayoutManager(new LinearLayoutManager(this.callback.fragment.activity, 1, false));
        } else {
            this.callback.fragment.progressBar.setVisibility(View.INVISIBLE);
            // Later pages go to the existing adapter as parsed, without removing duplicates and
            // without the header-card handling.
            this.callback.fragment.adapter.addOrders(this.callback.fragment.orders);
        }
        this.callback.fragment.isLoading = false;
        this.callback.fragment.isRefreshing = false;
    }
}
