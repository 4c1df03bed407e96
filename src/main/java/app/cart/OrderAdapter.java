/*
 * Binds a list of past orders to RecyclerView rows and opens an order's details when its receipt
 * text is tapped. Each row shows the order number, a formatted total with its item count, the
 * shipping date and time window, and a status. The status text also decides the basket icon and
 * the text colour. addOrders appends further results to the same list, so pages can be loaded in
 * turn. The static helpers formatDate and trimSeconds reshape the date and times for display.
 */
package app.cart;

import JavaClasses.ApiUrls;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;

import app.recipes.OrderDetailsFragment;

import models.Order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    /**
     * Backing list shared with the caller; addOrders appends into it.
     */
    private List<Order> orders;
    Context context;

    public OrderAdapter(List<Order> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_orders_item, parent, false);
        return new OrderViewHolder(itemView);
    }

    /**
     * Appends rather than replaces, then redraws every row; passing the same results twice shows
     * them twice.
     */
    public void addOrders(List<Order> result) {
        this.orders.addAll(result);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        final Order order = orders.get(position);

        holder.orderIdText.setText("Order #: " + order.getNumber());
        // getNumberOfItems is text, and only exactly "1" gets the singular. Example: amount 12.5 with
        // "3" shows the currency, then " 12.50 ( 3 Items )". Locale.ENGLISH keeps '.' as the
        // decimal separator.
        if (order.getNumberOfItems().equals("1"))
            holder.priceText.setText(ApiUrls.currency + String.format(Locale.ENGLISH," %.2f",Float.valueOf(order.getTotalInclTax())) + " ( " + order.getNumberOfItems() + " Item )");
        else
            holder.priceText.setText(ApiUrls.currency + String.format(Locale.ENGLISH," %.2f",Float.valueOf(order.getTotalInclTax())) + " ( " + order.getNumberOfItems() + " Items )");

        // Builds "Date: (...), start-end" from the shipping date and the from and to times, with
        // the seconds removed.
        holder.orderDateText.setText("Date: (" + formatDate(order.getShippingDate()) + "), " + trimSeconds(order.getShippingFrom()) + "-" + trimSeconds(order.getShippingTo()));
        holder.statusText.setText(order.getStatus());
        // Only "Cancelled" gets the red basket and red text. Every other status gets green text,
        // with a green basket only for "Delivered" and a black one otherwise, including "Order
        // placed".
        if (order.getStatus().equals("Cancelled")) {
            holder.basketImage.setImageResource(R.drawable.redbasket);
            holder.statusText.setTextColor(Color.parseColor("#FA7070"));
        } else {
            if (order.getStatus().equals("Order placed"))
                holder.basketImage.setImageResource(R.drawable.blackbasket);
            else {
                if (order.getStatus().equals("Delivered"))
                    holder.basketImage.setImageResource(R.drawable.greenbasket);
                else {
                    holder.basketImage.setImageResource(R.drawable.blackbasket);
                }
            }
            holder.statusText.setTextColor(Color.parseColor("#00B100"));
        }

        // The listener captures this row's order, so the receipt opens details for the order shown
        // at bind time.
        holder.receiptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                // The order number is passed under "ID".
                extras.putString("ID", order.getNumber());
                Fragment fragment = new OrderDetailsFragment();
                fragment.setArguments(extras);

                // The adapter's context must be an AppCompatActivity for this cast to succeed.
                AppCompatActivity mainActivity = (AppCompatActivity) context;

                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fragment, "PreviousOrderSingleFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Parses with the old pattern and reformats with the new one. A null input, or a string that
     * fails to parse, yields an empty string instead of an error.
     */
    public static String formatDate(String dateStr) {
        String str = "";
        SimpleDateFormat newFormat = new SimpleDateFormat("dd-mm-yyyy");
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-mm-dd");

        if (dateStr != null) {
            Date date = null;
            try {
                date = oldFormat.parse(dateStr);
                str = newFormat.format(date);
            } catch (ParseException e) {
            }
        }
        return str;
    }

    /**
     * Drops the last three characters when the text is longer than seven, so "09:30:00" becomes
     * "09:30"; any text of seven characters or fewer gives an empty string.
     */
    private static String trimSeconds(String time) {
        String str = "";
        if (time.length() > 7) {
            str = time.substring(0, time.length() - 3);
        }
        return str;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Non-static inner class that caches the row's views once, when the holder is created.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView orderDateText;
        TextView orderIdText;
        TextView statusText;
        TextView priceText;
        ImageView basketImage;
        TextView receiptText;

        public OrderViewHolder(View itemView) {
            super(itemView);

            orderDateText = (TextView) itemView.findViewById(R.id.orderdate_visa);
            orderIdText = (TextView) itemView.findViewById(R.id.order_id);
            statusText = (TextView) itemView.findViewById(R.id.status);
            priceText = (TextView) itemView.findViewById(R.id.price);
            basketImage = (ImageView) itemView.findViewById(R.id.basket);
            receiptText = (TextView) itemView.findViewById(R.id.reciept);
        }
    }
}
