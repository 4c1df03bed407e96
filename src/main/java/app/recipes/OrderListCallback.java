/*
 * Receives the OkHttp result for one page of orders and turns it into UI work on the fragment's
 * activity thread. A failed call or unparsable JSON hides the page-1 placeholder and shows an
 * alert message. A 200 or 201 reply is parsed into Order objects in fragment.orders, sets
 * fragment.hasMoreOrders, and posts UpdateOrdersRunnable.
 */
package app.recipes;

import android.util.Log;

import models.Order;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OrderListCallback implements Callback {// in case of failure of hitting a call we show alert at the top

    final MyOrdersFragment fragment;
    final int page;

    OrderListCallback(MyOrdersFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        // Some IOExceptions have no message, so the exception's toString is used instead to keep
        // msg non-null for the equals check below.
        String msg = exception.getMessage() != null ? exception.getMessage() : exception.toString();
        if (page == 1)
            fragment.activity.runOnUiThread(new HideProgressRunnable(this));
        Log.w("failure Response", msg);
        fragment.activity.findViewById(android.R.id.content);
        String sb = msg;
        // Only this exact host-resolution message is replaced with a friendlier text; any other
        // failure message is shown to the user as it is.
        if (msg.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
            sb = "Check your internet connection";
        fragment.activity.runOnUiThread(new OrdersShowErrorRunnable(this, sb));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is stored before the status code is checked.
        String resp = response.body().string();
        int code = response.code();
        if (code == 200 || code == 201)
            try {

                JSONObject mainObject = new JSONObject(resp);
                String next = mainObject.getString("next");
                // An empty "next" value marks the last page, and pagination stops there.
                if (next.equals(""))
                    fragment.hasMoreOrders = false;
                else
                    fragment.hasMoreOrders = true;
                JSONArray array = mainObject.getJSONArray("results");
                // Fresh lists are made for each response; UpdateOrdersRunnable reads
                // fragment.orders later on the UI thread.
                fragment.orders = new ArrayList<>();
                fragment.uniqueOrders = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {

                    // getJSONArray throws if "lines" is missing, so one order without it sends the
                    // whole page to the catch block.
                    array.getJSONObject(i).getJSONArray("lines");
                    JSONObject orderObj = array.getJSONObject(i);
                    Order currentOrder = new Order();

                    // The order count stored is the size of this page's results, not the total
                    // across all pages.
                    currentOrder.setOrderCount(array.length() + "");
                    currentOrder.setNumber(orderObj.getString("number"));
                    currentOrder.setCurrency(orderObj.getString("currency"));
                    currentOrder.setTotalInclTax(orderObj.getString("total_incl_tax"));
                    currentOrder.setTotalExclTax(orderObj.getString("total_excl_tax"));
                    currentOrder.setShippingExclTax(orderObj.getString("shipping_excl_tax"));
                    currentOrder.setShippingInclTax(orderObj.getString("shipping_incl_tax"));
                    currentOrder.setStatus(orderObj.getString("status"));
                    currentOrder.setDatePlaced(orderObj.getString("date_placed"));
                    currentOrder.setShippingDate(orderObj.getString("shipping_date"));
                    currentOrder.setShippingFrom(orderObj.getString("shipping_from"));
                    currentOrder.setShippingTo(orderObj.getString("shipping_to"));
                    currentOrder.setPayment(orderObj.getString("payment"));
                    currentOrder.setSubstitutions(orderObj.getString("substitutions"));
                    currentOrder.setShippingAddress(orderObj.getString("shipping_address"));
                    currentOrder.setCanBeCancelled(orderObj.getString("can_be_cancelled"));
                    currentOrder.setItemName("");
                    currentOrder.setItemImage("");
                    currentOrder.setNumberOfItems(orderObj.getString("number_of_items"));
                    currentOrder.setItemQuantity("");
                    fragment.orders.add(currentOrder);
                }
                fragment.activity.runOnUiThread(new UpdateOrdersRunnable(this));

            } catch (JSONException e) {
                Log.e("", "error in getting response get request with query string okhttp");
                if (page == 1)
                    fragment.activity.runOnUiThread(new HideProgressRunnable(this));
                fragment.activity.runOnUiThread(new OrdersShowErrorRunnable(this, "Unable to load orders"));
            }
    }
}
