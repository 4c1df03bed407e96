/*
 * Shows wishlists as selectable rows, each with its name, product count and the number of members
 * it is shared with, and tracks which wishlist pks have been picked. The list and the picked pks
 * live in public static fields, so they can be reached without an adapter instance. Tapping a
 * row's card or its button toggles its pk in selectedIds. It then swaps in a copy of the item with
 * its selected flag flipped through replaceItem, which refreshes the list so getView redraws that
 * row with the selected or unselected drawables.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;

import models.WishlistItem;

import java.util.ArrayList;
import java.util.List;

public class WishlistAdapter3 extends BaseAdapter {

	private Context context;
	/**
	 * Static, so every instance shares one list and one selection set; each constructor call
	 * replaces both, starting the selection empty.
	 */
	public static List<WishlistItem> items;
	public static List<String> selectedIds;

	public WishlistAdapter3(Context context,List<WishlistItem> data,Activity activity) {
		this.context = context;
		items = data;
		selectedIds = new ArrayList<>();

	}
	/**
	 * Replaces the entry at index by removing and re-inserting, which writes into the list passed
	 * to the constructor, so that list must support remove and add.
	 */
	public void replaceItem(int index, WishlistItem item) {
		items.remove(index);
		items.add(index, item);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * One view type, so any recycled row handed to getView carries a WishlistViewHolder tag.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final WishlistViewHolder finalHolder;
		WishlistViewHolder holder;
		if (convertView == null) {
			holder = new WishlistViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.wishlistremoveitem, null,true);
			holder.nameView = convertView.findViewById(R.id.edt_name);
			holder.sharedView = convertView.findViewById(R.id.edt_shared);
			holder.minusButton = convertView.findViewById(R.id.img_minus);
			holder.cardView = convertView.findViewById(R.id.cardview);
			convertView.setTag(holder);


		} else {
			holder = (WishlistViewHolder) convertView.getTag();
		}
		// A null count and "0" both read as zero members; a count of "3" reads "Shared with (3)
		// members".
		if(items.get(position).getParticipantsCount()==null||items.get(position).getParticipantsCount().equals("0"))
		{
		    holder.sharedView.setText("Shared with (0) members");
		}
		else
		{
		    holder.sharedView.setText("Shared with ("+items.get(position).getParticipantsCount()+") members");
		}
		// For a name "Groceries" with 5 products this shows "Groceries (5)".
		holder.nameView.setText(items.get(position).getName()+" ("+items.get(position).getProductsCount()+")");
	
		// Only the exact string "true" marks an item selected; null or anything else gets the
		// unselected look.
		if(items.get(position).getSelected()!=null&&(items.get(position).getSelected().equals("true")))
		{
			holder.cardView.setBackgroundResource(R.drawable.editboxfullgold);
			holder.minusButton.setBackgroundResource(R.drawable.ic_tick_green);

		}
		else
		{
			holder.minusButton.setBackgroundResource(R.drawable.add);
			holder.cardView.setBackgroundResource(R.drawable.editboxgold);

		}
		
		holder.nameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			@Override
			public void afterTextChanged(Editable s) {
	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
		});
        finalHolder = holder;
		// The card and the minus button run the same toggle, so tapping either selects or
		// deselects the row.
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			     Integer viewPosition = (Integer) finalHolder.minusButton.getTag();
				// Membership of the pk in selectedIds, not the item's selected string, decides
				// which way the toggle goes.
				if(selectedIds.contains(items.get(position).getPk()))
				{
					// removeIf drops every entry equal to the pk.
					selectedIds.removeIf(s -> s.equals(items.get(position).getPk()));
					// A fresh WishlistItem copies the name, pk, counts and image with the selected
					// flag flipped; any other field of the old item is not copied.
					WishlistItem item = new WishlistItem();
					item.setName(items.get(position).getName());
					item.setPk(items.get(position).getPk());
					item.setSelected("false");
					item.setProductsCount(items.get(position).getProductsCount());
					item.setParticipantsCount(items.get(position).getParticipantsCount());
					item.setImage(items.get(position).getImage());
					replaceItem(position,item);
				}
				else
				{
					selectedIds.add(items.get(position).getPk());
					WishlistItem item = new WishlistItem();
					item.setName(items.get(position).getName());
					item.setPk(items.get(position).getPk());
					item.setSelected("true");
					item.setProductsCount(items.get(position).getProductsCount());
					item.setParticipantsCount(items.get(position).getParticipantsCount());
					item.setImage(items.get(position).getImage());
					replaceItem(position,item);
				}
				notifyDataSetChanged();
			}
		});
		holder.minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Integer viewPosition = (Integer) finalHolder.minusButton.getTag();
				if(selectedIds.contains(items.get(position).getPk()))
				{
					selectedIds.removeIf(s -> s.equals(items.get(position).getPk()));
					WishlistItem item = new WishlistItem();
					item.setName(items.get(position).getName());
					item.setPk(items.get(position).getPk());
					item.setSelected("false");
					item.setProductsCount(items.get(position).getProductsCount());
					item.setParticipantsCount(items.get(position).getParticipantsCount());
					item.setImage(items.get(position).getImage());
					replaceItem(position,item);
				}
				else
				{
					selectedIds.add(items.get(position).getPk());
					WishlistItem item = new WishlistItem();
					item.setName(items.get(position).getName());
					item.setPk(items.get(position).getPk());
					item.setSelected("true");
					item.setProductsCount(items.get(position).getProductsCount());
					item.setParticipantsCount(items.get(position).getParticipantsCount());
					item.setImage(items.get(position).getImage());
					replaceItem(position,item);
				}
				notifyDataSetChanged();
		
			}
		});
		// The tag records the position bound last; the click handlers read it but act on the
		// position captured at bind time.
		holder.minusButton.setTag(position);
		return convertView;
	}
	private class WishlistViewHolder {

	    private TextView nameView,sharedView;
		ImageView minusButton;
		LinearLayout cardView;

	}
	
	}
