/*
 * Shows recipe categories as a row of tappable labels, highlights the one whose title matches
 * selectedKey, and tells a registered listener when another is picked. onBindViewHolder styles
 * each row by comparing its title with selectedKey, which is first taken from the static
 * RecipeListFragment2.title. A tap stores the new title, writes the position to
 * HomeFragment.selectedIndex, rebinds every row and then reports the pk and title. setListener has
 * to be called before the first tap, because onClick calls the listener without checking for null.
 */
package app.cart;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;

import app.recipes.HomeFragment;
import app.recipes.RecipeListFragment2;

import models.Recipe;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

/**
 * The constructor replaces this default with the caller's list, so that list is used directly and
 * its size drives getItemCount.
 */
private List<Recipe> items = new ArrayList<>();
private Context context;
public class CategoryViewHolder extends RecyclerView.ViewHolder {
    AppCompatTextView nameText;
    LinearLayout container;
public CategoryViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tvName);
        container = itemView.findViewById(R.id.lllayout);
        }
        }

public CategoryAdapter(Context context, List<Recipe> items) {
        this.items = items;
        this.context = context;
        }

@Override
public int getItemCount() {
        return items.size();
        }


        /**
         * Title of the highlighted row, shared by all rows; rows with the same title are
         * highlighted together.
         */
        String selectedKey = "" ;

@Override
public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, final int position) {

// nothing selected yet: start with the title of the opened recipe list
if(selectedKey==""){
        selectedKey = RecipeListFragment2.title;
        }
        // A match gets the filled whitiborder background with white text; every other row gets
        // whiteborder with green text.
        if (selectedKey.equals(items.get(position).getTitle())) {
        //highlight current selected item
    holder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.whitiborder));
        holder.nameText.setTextColor(Color.parseColor("#ffffff"));
    } else {
    holder.container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.whiteborder));
        holder.nameText.setTextColor(Color.parseColor("#3D9939"));
        }
        holder.nameText.setText(items.get(position).getTitle());
        holder.container.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        HomeFragment.selectedIndex = position;
        selectedKey = items.get(position).getTitle();
        // Rebinding every row is what clears the old highlight, since each row's style depends
        // only on selectedKey.
        notifyDataSetChanged();
        // notify the listener of the selected category
        listener.onCategorySelected(items.get(position).getPk(), items.get(position).getTitle());
        }
        });

        }

public interface OnCategorySelectedListener {
    public void onCategorySelected(String pk, String CategoryName);
        }

/**
 * Null until setListener is called.
 */
private OnCategorySelectedListener listener ;

public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
        }

@Override
public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself while the parent's layout
        // params still apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.products_listitem, parent, false);
        return new CategoryViewHolder(itemView);
        }

}
