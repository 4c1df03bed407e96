/*
 * Shows recipes in a grid, one tile per recipe with its title and a remote image, and on a tap
 * layers a RecipeListFragment2 over the cuisine list. The transaction hides the fragment tagged
 * CusineCoarseNewFragment instead of replacing it and adds the new one with a back-stack entry, so
 * Back pops the new fragment and shows the hidden one again as it was.
 */
package app.cart;

import JavaClasses.ApiUrls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.recipes.RecipeListFragment2;

import models.Recipe;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RecipeGridAdapter extends BaseAdapter {
    private List<Recipe> items = new ArrayList<Recipe>();
    /**
     * Static and shared by all instances; each constructor call replaces it with an inflater from
     * the newest activity.
     */
    private static LayoutInflater inflater = null;
    private ViewPager_Activity activity;
    public class RecipeHolder {
        TextView nameText;
        ImageView imageView;
    }


    public RecipeGridAdapter(ViewPager_Activity activity, List<Recipe> items){
        this.items = items;
        this.activity=activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Every call inflates gridviewrecipes anew; the recycled view argument is not used.
        RecipeHolder holder = new RecipeHolder();
        View rowView;

        rowView = inflater.inflate(R.layout.gridviewrecipes, null);
        holder.nameText = (TextView) rowView.findViewById(R.id.tvName1);
        holder.imageView = (ImageView) rowView.findViewById(R.id.imageView1);
        holder.nameText.setText(items.get(position).getTitle());

        // The URL is imageBaseUrl and getImage joined with no separator; a base B and an image
        // p.jpg load Bp.jpg.
        Glide.with(activity).load(ApiUrls.imageBaseUrl+items.get(position).getImage()).into(holder.imageView);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("Title", items.get(position).getTitle());
                bundle.putString("Pk",items.get(position).getPk());
                // Uses the adapter's stored activity rather than the tapped view's context, unlike
                // the category adapters.
                FragmentActivity activity = RecipeGridAdapter.this.activity;
                Fragment myFragment = new RecipeListFragment2();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The fragment to hide is found by tag on each tap, so the cuisine list must
                // already be in the manager under exactly this spelling.
                transaction.hide(activity.getSupportFragmentManager().findFragmentByTag("CusineCoarseNewFragment"));
                transaction.add(R.id.frame_container, myFragment,"RecipeDetailFragment");
                transaction.addToBackStack(null);
                // fragment open transition
                transaction.setTransition(4097);
                transaction.commit();
                myFragment.setArguments(bundle);
            }
        });

        return rowView;
    }

}
