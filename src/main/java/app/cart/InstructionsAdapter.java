/*
 * Renders RecipeItem entries in a RecyclerView as numbered steps, each showing the name, the
 * 1-based step number and, when present, an image loaded with Glide. onCreateViewHolder inflates a
 * row, and InstructionViewHolder looks up its child views once. onBindViewHolder then fills them
 * for each position from the items list, which is the caller's list kept by reference.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;

import models.RecipeItem;

import com.bumptech.glide.Glide;

import java.util.List;

public class InstructionsAdapter extends RecyclerView.Adapter<InstructionsAdapter.InstructionViewHolder> {
   
	private LayoutInflater inflater;
	private List<RecipeItem> items;
	Context context;

	public InstructionsAdapter(List<RecipeItem> data, Context context,Activity activity) 
	{

		inflater = LayoutInflater.from(context);
		this.items = data;
		this.context = context;
	}


	@Override
	public InstructionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		final View view = inflater.inflate(R.layout.cooking_instrctns_item, parent, false);
		InstructionViewHolder holder = new InstructionViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final InstructionViewHolder myHolder,  final int position) 
	{

		myHolder.nameView.setText(items.get(position).getName());
		myHolder.countView.setText(""+(position+1));
		// getImage() must not return null, because equals is called on it; only the literal text
		// "null" hides the image.
		if(!items.get(position).getImage().equals("null")) {
			myHolder.image.setVisibility(View.VISIBLE);
			Glide.with(context).load(items.get(position).getImage()).into(myHolder.image);
		}
		else
		{
			// Hiding is needed on this branch because a recycled holder may still show the
			// previous row's picture.
			myHolder.image.setVisibility(View.GONE);
		}

		myHolder.nameView.setTag(position);

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class InstructionViewHolder extends RecyclerView.ViewHolder {

		TextView nameView,countView;
		ImageView image;

		public InstructionViewHolder(View view) {

			super(view);
			nameView = view.findViewById(R.id.txt_product_name);
			image = view.findViewById(R.id.imageView1);
			countView = view.findViewById(R.id.count);


		}

	}
}
