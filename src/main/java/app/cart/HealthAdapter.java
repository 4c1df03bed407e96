/*
 * Shows RecipeItem entries as numbered rows, each with the item's name and its 1-based position,
 * and with the image view always hidden. getView follows the view-holder pattern: a newly inflated
 * row keeps its looked-up child views in a HealthItemHolder stored as the row's tag. A recycled
 * row reads them back instead of searching its layout again.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;

import models.RecipeItem;

import java.util.List;

public class HealthAdapter extends ArrayAdapter<RecipeItem> implements View.OnClickListener
{

	public HealthAdapter(List<RecipeItem>data, Context context,Activity activity){
		super(context, R.layout.health_item, data);
	}

	private static class HealthItemHolder {
		TextView nameView,countView;
		ImageView image;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecipeItem dataModel = getItem(position);
		HealthItemHolder viewHolder;
		if (convertView == null) {
			viewHolder = new HealthItemHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.cooking_instrctns_item, parent, false);
			viewHolder.nameView = convertView.findViewById(R.id.txt_product_name);
			viewHolder.image = convertView.findViewById(R.id.imageView1);
			viewHolder.countView = convertView.findViewById(R.id.count);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (HealthItemHolder) convertView.getTag();
		}
		// Numbering starts at one, so position 0 shows "1" and position 4 shows "5".
		int count = (position + 1) ;
		viewHolder.nameView.setText(dataModel.getName());
		viewHolder.countView.setText(""+count);
		// Hidden on every bind, so a recycled row never shows an image.
		viewHolder.image.setVisibility(View.GONE);

		viewHolder.nameView.setOnClickListener(this);
		viewHolder.nameView.setTag(position);
		// Return the completed view to render on screen
		return convertView;
	}

	@Override
	public void onClick(View view)
	{

	}
}
