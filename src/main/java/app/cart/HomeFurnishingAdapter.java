/*
 * Lists products in a RecyclerView, each row showing the product name and an image that Glide
 * loads from ApiUrls.imageBaseUrl followed by the product's image path. Rows have no click
 * handling. The list is kept by reference and only read.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;

import models.Product;

import com.bumptech.glide.Glide;

import JavaClasses.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class HomeFurnishingAdapter extends RecyclerView.Adapter<HomeFurnishingAdapter.HomeFurnishingViewHolder> {
    private List<Product> items = new ArrayList<>();
    private Context context;

    Activity activity;

    /**
     * The given list is stored as is, replacing the empty list made at the field, so its size sets
     * the row count.
     */
    public HomeFurnishingAdapter(Context context, List<Product> items, Activity activity) {

        this.items = items;
        this.context = context;
        this.activity = activity;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
    }

    @Override
    public void onBindViewHolder(HomeFurnishingAdapter.HomeFurnishingViewHolder holder, int position) {
        holder.name.setText(items.get(position).getName());

        // The URL is a plain string join, so the image path must be relative to the base URL. A
        // null path yields the text "null" at the end of the URL.
        String imagePath = items.get(position).getImageUrl();
        // When a recycled holder is rebound, Glide's new load into the same image view replaces
        // any earlier load for it.
        Glide.with(context).load(ApiUrls.imageBaseUrl + imagePath).into(holder.image);

    }

    @Override
    public HomeFurnishingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout view you have created for your cards
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefurnishinglayout, parent, false);
        return new HomeFurnishingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    public class HomeFurnishingViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        AppCompatImageView image;

        /**
         * Finds the name and image views of one inflated homefurnishinglayout row.
         */
        public HomeFurnishingViewHolder(View itemView) {
            super(itemView);
            // Locate the views in the layout for your cards
            LinearLayout lllayout = itemView.findViewById(R.id.lllayout);

            name = itemView.findViewById(R.id.tvName);

            image = itemView.findViewById(R.id.imageView1);


        }
    }
}
