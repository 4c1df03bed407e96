/*
 * Shows CharityReason names, each with a checkbox, and keeps at most one of them selected,
 * starting with the first. selectedFlags holds the choice per position, and getView draws each box
 * from it. A box click rewrites the flags and writes the chosen charity's id and name into static
 * CheckoutSession fields, or clears the id on uncheck. It then calls notifyDataSetChanged so every
 * row is redrawn.
 */
package app.cart;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;

import fragments.CheckoutSession;

import models.CharityReason;

import java.util.List;

public class SingleChoiceAdapter extends BaseAdapter {

	List<CharityReason> locations;
	Activity activity;
	boolean[] selectedFlags;

	public SingleChoiceAdapter(Activity activity, List<CharityReason> locations) {

		this.activity = activity;
		this.locations = locations;
		// The list must not be empty: slot 0 is preselected, and with zero items this index
		// throws. The flag array is sized once, so the list must keep its size.
		selectedFlags = new boolean[locations.size()];
		selectedFlags[0] =true;
	
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = activity.getLayoutInflater();
		final ListItemHolder finalHolder;
		ListItemHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item, null);

			holder =  new ListItemHolder();

			holder.label = (TextView) convertView.findViewById(R.id.textView1);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);

			convertView.setTag( holder);

		} else {
		
			holder = ( ListItemHolder) convertView.getTag();

		}
		final CharityReason md = (CharityReason) getItem(position);
		holder.label.setText(md.getName());
		
		
		finalHolder = holder;
		// Each bind sets the box from selectedFlags, since a recycled row may still show another
		// row's state.
		holder.checkBox.setChecked(false);
		if(selectedFlags[position]) {
		    holder.checkBox.setChecked(true);
		} else {
		    holder.checkBox.setChecked(false);
		}

		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With a single item the flags never change, so the box is redrawn from them on
				// the next bind.
				if(locations.size()>1) {
					// By the time this listener runs, the CheckBox has already toggled itself, so
					// isChecked is the new state.
					if (finalHolder.checkBox.isChecked()) {
						for (int i = 0; i < selectedFlags.length; i++) {
							selectedFlags[i] = false;
						}
						selectedFlags[position] = true;
						// position also indexes CheckoutSession.selectedCharities, so that list
						// must line up with the one shown here.
						CheckoutSession.selectedReason = CheckoutSession.selectedCharities.get(position).getId();
						CheckoutSession.charityNameText.setText(CheckoutSession.selectedCharities.get(position).getName());
						notifyDataSetChanged();
					} else {
						for (int i = 0; i < selectedFlags.length; i++) {
							selectedFlags[i] = false;
						}
						CheckoutSession.selectedReason = "";
						notifyDataSetChanged();
					}
				}

			}
		});
		return convertView;
	}

	private class ListItemHolder {
		TextView label;
		CheckBox checkBox;
	}
	
	
	}
