/*
 * Lists cuisines with an image and a title, and opens RecipeListFragment2 for the cuisine the user
 * taps. Glide loads each image from ApiUrls.imageBaseUrl joined to the recipe's image path. A tap
 * records the position in HomeFragment.selectedIndex, sets ViewPager_Activity.cuisineType to
 * "cuisine", restyles the tapped row and puts the new fragment into frame_container, passing the
 * title and pk in a Bundle. The transaction goes on the back stack, so Back returns to this list.
 */
package app.cart;

import JavaClasses.ApiUrls;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.recipes.HomeFragment;
import app.recipes.RecipeListFragment2;

import models.Recipe;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CuisineAdapter extends RecyclerView.Adapter<CuisineAdapter.CuisineViewHolder> {
private List<Recipe> cuisines = new ArrayList<>();
private Context context;
public class CuisineViewHolder extends RecyclerView.ViewHolder {
    AppCompatImageView image;
    AppCompatTextView nameText;
    LinearLayout container;
public CuisineViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.imageView1);
        nameText = itemView.findViewById(R.id.tvName);
        container = itemView.findViewById(R.id.lllayout);
        }
        }
public CuisineAdapter(Context context, List<Recipe> cuisines) {
        this.cuisines = cuisines;
        this.context = context;
        }
@Override
public int getItemCount() {
        return cuisines.size();
        }
@Override
public void onBindViewHolder(CuisineAdapter.CuisineViewHolder holder, final int position) {
        holder.nameText.setText(cuisines.get(position).getTitle());
        // The two strings are joined with nothing between them, so any separator must come from
        // the base URL or the image path.
        Glide.with(context).load(ApiUrls.imageBaseUrl + cuisines.get(position).getImage()).into(holder.image);
        holder.container.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        HomeFragment.selectedIndex = position;
        for (int i = 0; i<cuisines.size (); i++){
            //highlight current selected item
    if ((position == holder.getAdapterPosition())) {
    holder.container.setBackgroundColor (Color.parseColor("#49AB46"));
        holder.nameText.setTextColor(Color.parseColor("#ffffff"));
    } else {
    holder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_border));
        holder.nameText.setTextColor(Color.parseColor("#000000"));
        }
        }
        Bundle bundle = new Bundle();
        bundle.putString("Title", cuisines.get(position).getTitle());
        bundle.putString("Pk", cuisines.get(position).getPk());
        ViewPager_Activity.cuisineType = "cuisine";
        // The cast needs the row's context to be an AppCompatActivity; any other context throws
        // ClassCastException.
        FragmentActivity activity = (AppCompatActivity) v.getContext();
        Fragment myFragment = new RecipeListFragment2();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // replace removes the fragment currently in frame_container, and addToBackStack(null) lets
        // Back undo the switch.
        transaction.replace(R.id.frame_container, myFragment, "RecipeDetailFragment");
        transaction.addToBackStack(null);
        transaction.commit();
        // commit() only schedules the transaction, so the arguments are attached before the
        // fragment starts and can supply the Title and Pk keys.
        myFragment.setArguments(bundle);
        }
        });
        }
@Override
public CuisineAdapter.CuisineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cusines_item, parent, false);
        return new CuisineViewHolder(itemView);
        }
}
