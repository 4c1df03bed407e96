package app.recipes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cart.CategoryGridAdapter;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

/**
 * All categories (the first bottom-navigation tab and HomeFragment's "all categories" link, tag
 * "GridViewListView_Fragment"): the offers and categories that HomeFragment stored, in a grid
 * whose tiles open the product lists.
 */
public class ProductGridFragment extends Fragment {
    public static CategoryGridAdapter gridAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_grid, container, false);
        ViewPager_Activity activity = (ViewPager_Activity) getActivity();
        TextView badgeText = view.findViewById(R.id.badges);
        badgeText.setText(activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("cartcount", "0"));
        GridView gridView = view.findViewById(R.id.gr_gridView);
        gridAdapter = new CategoryGridAdapter(activity, SplashActivity.sharedInstance.getOffers());
        gridView.setAdapter(gridAdapter);
        return view;
    }
}
