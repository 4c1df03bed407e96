package app.recipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;

import java.util.ArrayList;
import java.util.List;

import models.BrandItem;
import models.Category;

/**
 * Product search box (HomeFragment's search fields, the product lists' search icons). A submitted
 * query opens SearchResultsFragment. The static lists hold the search's filters, which the filter,
 * sort and result screens read and write: titles (brand names), sortKeys (sort ids), keywords
 * (category ids), barcodes (brand facets), sections (category facets), tags (sort options).
 */
public class ProductSearchFragment extends Fragment {
    public static SearchView searchView;
    public static String query = "";
    public static List<String> titles = new ArrayList<>();
    public static List<String> sortKeys = new ArrayList<>();
    public static List<String> keywords = new ArrayList<>();
    public static List<BrandItem> barcodes = new ArrayList<>();
    public static List<Category> sections = new ArrayList<>();
    public static List<BrandItem> tags = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_search, container, false);
        TextView backText = view.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                }
            }
        });
        searchView = view.findViewById(R.id.inputSearch);
        searchView.setQueryHint("Search products");
        searchView.setIconified(false);
        searchView.requestFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                if (text.trim().length() == 0) {
                    return false;
                }
                // A new search starts without the filters and facets of the last one, sorted by
                // popularity, the sort list's first choice (the sort list replaces this key).
                query = text.trim();
                titles = new ArrayList<>();
                sortKeys = new ArrayList<>();
                sortKeys.add("popularity");
                tags = new ArrayList<>();
                keywords = new ArrayList<>();
                barcodes = new ArrayList<>();
                sections = new ArrayList<>();
                Bundle bundle = new Bundle();
                bundle.putString("Title", "Search Results");
                bundle.putString("keyword", query);
                bundle.putString("catid", "0");
                bundle.putInt("Page", 0);
                Fragment results = new SearchResultsFragment();
                results.setArguments(bundle);
                // The results go over this screen, which is detached: the filter screens' apply
                // removes it by its tag each time, which leaves a detached screen on the back stack
                // as it is, so going back re-adds it only when this transaction is undone.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.detach(ProductSearchFragment.this);
                ft.add(R.id.frame_container, results, "SearchResultsFragment");
                ft.addToBackStack(null);
                ft.commit();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                return false;
            }
        });
        return view;
    }
}
