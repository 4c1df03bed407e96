/*
 * Fills a list with store names. Tapping a store that has coordinates hands its details to
 * ContactUsFragment through static fields and shows StoreMapFragment as a dialog. Stores whose
 * latitude or longitude is the literal text "null" produce a short "Location not available" toast
 * instead.
 */
package app.cart;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.soltelio.choithramsnew.R;

import app.recipes.ContactUsFragment;

import app.recipes.StoreMapFragment;

import models.Store;

import java.util.List;

public class StoreAdapter extends BaseAdapter{

Activity activity;
boolean[] selected;
List<Store> stores;

    /**
     * The store list must hold at least one entry, because index 0 of the selection flags is set
     * here.
     */
    public StoreAdapter(Activity activity,List<Store> stores)
    {
        this.activity = activity;
        this.stores = stores;
        this.selected = new boolean[stores.size()];
        this.selected[0] = true;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int i) {
        return stores.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell stores apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        StoreViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated with no parent, so the layout parameters on its XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.sore_list_item,
                    null);
            viewHolder = new StoreViewHolder();
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.textView1);
            viewHolder.parentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.parent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StoreViewHolder) convertView.getTag();
        }
        final Store item = (Store) getItem(position);
        viewHolder.nameText.setText(item.getName());
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check compares against the string "null", so missing coordinates are
                // expected to arrive as that text.
                if (!stores.get(position).getLatitude().equals("null") && !stores.get(position).getLongitude().equals("null")) {
                    // The static fields are filled before the dialog is created, so they hold this
                    // store's values when it opens; each tap overwrites the previous store's
                    // values.
                    ContactUsFragment.SHOP_NAME = stores.get(position).getStoreId();
                    ContactUsFragment.SHOP_PHONE = stores.get(position).getName();
                    ContactUsFragment.SHOP_EMAIL = stores.get(position).getLatitude();
                    ContactUsFragment.SHOP_WEBSITE = stores.get(position).getLongitude();
                    ContactUsFragment.SHOP_ADDRESS = stores.get(position).getPhone();
                    ContactUsFragment.SHOP_HOURS = stores.get(position).getOpeningHours();
                    // The three address lines are joined with single spaces.
                    ContactUsFragment.SHOP_NOTE = stores.get(position).getAddressLine1() + " " + stores.get(position).getAddressLine2() + " " + stores.get(position).getAddressLine3();
                    FragmentActivity mainActivity = (AppCompatActivity) v.getContext();
                    new StoreMapFragment().show(mainActivity.getSupportFragmentManager(), "MapDialogFragment");
                }else
                    Toast.makeText(activity, "Location not available", Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    private class StoreViewHolder {
        TextView nameText;
        RelativeLayout parentLayout;
    }

}
