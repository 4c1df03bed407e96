/*
 * Lists the time slots of one date inside BookSlotFragment's bottom sheet and records the slot the
 * user taps. Tapping a row saves its day, slot id, date and time to the "MyPrefsFile" preferences
 * and sets BookSlotFragment.selectedSlot to the day. It also stores the slot id in the static
 * selectedSlotId, so the redraw paints that row's button orange. BookingDateAdapter builds a new
 * instance for each chosen date.
 */
package app.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;

import app.recipes.BookSlotFragment;

import models.TimeSlot;

import java.util.List;

public class TimeSlotAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so each new instance replaces the list for all instances.
     */
    public static List<TimeSlot> slots;
    /**
     * Slot id of the chosen slot. It is not reset when a new adapter is created, so returning to a
     * date highlights the slot chosen there earlier.
     */
    public static String selectedSlotId = "";
    public TimeSlotAdapter(Context context, List<TimeSlot> values) {
        this.context = context;
        this.slots = values;
    }

    @Override
    public int getCount() {
        return slots.size();
    }

    @Override
    public Object getItem(int position) {
        return slots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Together with getItemViewType, this gives every position its own view type, so a recycled
     * view is only handed back to the position it was built for. The minimum of 1 keeps an empty
     * list valid for ListView.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TimeSlotViewHolder timeSlotViewHolder;
        final View view;
        if (convertView == null) {
            timeSlotViewHolder = new TimeSlotViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.bottomsheet_item, null, true);
            timeSlotViewHolder.container = (LinearLayout) view.findViewById(R.id.lllayout);
            timeSlotViewHolder.timesText = (TextView) view
                    .findViewById(R.id.times);
            timeSlotViewHolder.selectsText = (TextView) view
                    .findViewById(R.id.selects);
            view.setTag(timeSlotViewHolder);
        } else {
            view = convertView;
            timeSlotViewHolder = (TimeSlotViewHolder) convertView.getTag();

        }
        TimeSlot item = slots.get(0);
        timeSlotViewHolder.timesText.setText(
                slots.get(position).getTime());

        // Both branches show "Select"; only the background and the text colour mark the chosen
        // slot.
        if (slots.get(position).getSlotId().equals(selectedSlotId)) {
            timeSlotViewHolder.selectsText.setBackgroundResource(R.drawable.orange);
            timeSlotViewHolder.selectsText.setText("Select");
            timeSlotViewHolder.selectsText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            timeSlotViewHolder.selectsText.setBackgroundResource(R.drawable.roundedwhitw);
            timeSlotViewHolder.selectsText.setText("Select");
            timeSlotViewHolder.selectsText.setTextColor(Color.parseColor("#86868A"));
        }

            final TimeSlotViewHolder boundHolder = timeSlotViewHolder;
        // A new listener is set on every call, and it reads slots at the position from this bind.
        timeSlotViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer selectedposition = (Integer) boundHolder.selectsText.getTag();

                    SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile",
                            Context.MODE_PRIVATE).edit();

                    editor.putString("day", slots.get(position).getDay());
                    editor.putString("dateslotpk", slots.get(position).getSlotId());
                    editor.putString("datetext", slots.get(position).getDate());
                    editor.putString("timetext", slots.get(position).getTime());

                    BookSlotFragment.selectedSlot = slots.get(position).getDay();
                    // apply writes the preferences in the background, while the static fields
                    // above and below are set immediately.
                    editor.apply();

                    selectedSlotId = slots.get(position).getSlotId();
                    // Redraws all rows so the previous choice loses its orange background.
                    notifyDataSetChanged();
                }
            });

        timeSlotViewHolder.selectsText.setTag(position);

        return view;
    }

    private class TimeSlotViewHolder {
        LinearLayout container;
        private TextView timesText;
        TextView selectsText;
    }
}
