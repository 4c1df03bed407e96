/*
 * Supplies RecipeItem rows to a list view, each showing a name and a quantity in a row inflated
 * from nutritional_item. getView reuses recycled rows by keeping a NutritionViewHolder in the
 * row's tag, and tags each name view with its current position. Taps on a name reach onClick,
 * which reads that position back to look up the item.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import models.RecipeItem;

import com.soltelio.choithramsnew.R;

import java.util.List;

public class HealthListAdapter extends ArrayAdapter<RecipeItem> implements View.OnClickListener {

    public HealthListAdapter(List<RecipeItem> data, Context context, Activity activity) {
        super(context, R.layout.health_item, data);
    }


    @Override
    public void onClick(View v) {

        // The tag is the position written by getView on every bind; a view without an Integer tag
        // would fail this cast.
        int position = (Integer) v.getTag();
        Object object = getItem(position);
        RecipeItem dataModel = (RecipeItem) object;
    }

    private static class NutritionViewHolder {
        TextView nameView;
        TextView qtyView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecipeItem dataModel = getItem(position);
        NutritionViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Inflates and looks up children only for a fresh row. A recycled row brings its holder in
        // its tag, so the lookups are skipped.
        if (convertView == null) {

            viewHolder = new NutritionViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.nutritional_item, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.qtyView = (TextView) convertView.findViewById(R.id.qty);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NutritionViewHolder) convertView.getTag();
            result = convertView;
        }


        viewHolder.nameView.setText(dataModel.getName());
        viewHolder.qtyView.setText(dataModel.getQuantity());



        viewHolder.nameView.setOnClickListener(this);
        // Retagged on every bind because a recycled view may now show a different position.
        viewHolder.nameView.setTag(position);
        // Return the completed view to render on screen

        return convertView;
    }



}
