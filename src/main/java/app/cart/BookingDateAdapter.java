/*
 * Shows a row of booking dates and, when one is picked, loads that date's time slots into the slot
 * list held by BookSlotFragment. Each bind labels the row and paints it selected or plain by
 * comparing its date with the static selectedSlot. It also wires three click targets that all run
 * the same selection routine. Selection writes the row index to the "MyPrefsFile" preferences
 * under "POS" and asks SplashActivity.sharedInstance for the date's slots. It then installs a new
 * TimeSlotAdapter on BookSlotFragment.bottomSheetList and rebinds all rows, so only the row whose
 * date equals selectedSlot stays highlighted. While selectedSlot is empty, binding a row selects
 * it automatically.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;

import app.recipes.BookSlotFragment;

import models.TimeSlot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookingDateAdapter extends RecyclerView.Adapter<BookingDateAdapter.DateViewHolder> {
    /**
     * One row per entry; the constructor stores the caller's list here, and its getDate and getDay
     * values drive the labels, the selection and the slot lookups.
     */
    private List<TimeSlot> dates = new ArrayList<>();
    /**
     * Time slots last fetched for the selected date; each selection replaces this list.
     */
    List<TimeSlot> slots = new ArrayList<>();
    private Context context;
    /**
     * Index of the last selected row, read back from the nameText tag so that it matches the
     * position the holder currently shows.
     */
    Integer selectedPosition = 0;
    SharedPreferences prefs;
    Activity activity;
    /**
     * Date string of the selected row. It is static, so it outlives the adapter and is shared by
     * every instance. An empty value means nothing has been chosen yet, which makes the next bind
     * auto-select its row.
     */
    public static String selectedSlot = "";
    public BookingDateAdapter(Context context, List<TimeSlot> slots, Activity activity) {
        this.dates = slots;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, final int position) {
        TimeSlot dateSlot = dates.get(0);
        final DateViewHolder finalHolder = holder;
        // Tagging the position on each bind lets the click handlers read the row index this holder
        // currently shows, even after it has been recycled for another position.
        holder.nameText.setTag(position);

        String day = dates.get(position).getDay();
        // The first two rows are labelled relative to today; later rows show the day name with its
        // first letter upper-cased.
        if (position == 0)
            holder.nameText.setText("Today");
        else if (position == 1)
            holder.nameText.setText("Tomorrow");
        else
            holder.nameText.setText(day.substring(0, 1).toUpperCase()+dates.get(position).getDay().substring(1));
        Calendar cal = Calendar.getInstance();
        // Pinning the day to 1 before changing the month stops Calendar from rolling over, for
        // example from a 31st into a month with only 30 days.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat monthDate = new SimpleDateFormat("MMMM");
        // the two digits after the first '-' of the date are the month number
        cal.set(Calendar.MONTH, Integer.valueOf(dates.get(position).getDate().substring(dates.get(position).getDate().indexOf('-') + 1,
                dates.get(position).getDate().indexOf('-') + 3))-1);
        // The full month name is cut to three letters and joined with the last two characters of
        // the date string. Month digits "11" become Calendar month 10, which formats as "November"
        // and is shown as "Nov" followed by the day digits.
        String monthName = monthDate.format(cal.getTime());
        holder.dateText.setText(monthName.substring(0, 3) + " " +
                dates.get(position).getDate().substring(dates.get(position).getDate().length() - 2,
                        dates.get(position).getDate().length()));

        prefs=context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        int selectedpos = prefs.getInt("POS", 0);

        // This block runs only until a date is chosen: the first row bound while selectedSlot is
        // empty becomes the selection, usually row 0.
        if (selectedSlot.equalsIgnoreCase("")) {
            selectedPosition = (Integer) finalHolder.nameText.getTag();

            SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile",
                    Context.MODE_PRIVATE).edit();
            editor.putInt("POS", selectedPosition);
            editor.apply();

            // onBindViewHolder already runs on the UI thread, so runOnUiThread executes this at
            // once and selectedSlot is set before the highlight check below. Unlike the click
            // path, this path installs the slot adapter without toggling noSlotLayout.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finalHolder.container.setBackgroundColor(Color.parseColor("#3D9939"));
                    finalHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
                    finalHolder.dateText.setTextColor(Color.parseColor("#ffffff"));

                    slots = new ArrayList<>();
                    TimeSlot dateSlot = dates.get(selectedPosition);
                    slots = SplashActivity.sharedInstance.getSlotsForDate(dateSlot.getDate());
                    BookSlotFragment.timeSlotAdapter = new TimeSlotAdapter(context, slots);
                    BookSlotFragment.bottomSheetList.setAdapter(BookSlotFragment.timeSlotAdapter);
                    BookSlotFragment.timeSlotAdapter.notifyDataSetChanged();
                    selectedSlot = dateSlot.getDate();
                    // notifyDataSetChanged is posted rather than called directly, because
                    // RecyclerView does not allow a data change notification while it is binding
                    // views.
                    finalHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        // The highlight is decided by date text rather than by index, so the selected row keeps
        // its colour when views are recycled or the list is rebound.
        if (dates.get(position).getDate().equals(selectedSlot)) {
            finalHolder.container.setBackgroundResource(R.drawable.editboxgreens);
            finalHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
            finalHolder.dateText.setTextColor(Color.parseColor("#ffffff"));

        } else {
            finalHolder.container.setBackgroundColor(Color.parseColor("#ffffff"));
            finalHolder.nameText.setTextColor(Color.parseColor("#3D9939"));
            finalHolder.dateText.setTextColor(Color.parseColor("#3D9939"));
        }
        // The container, name and date views each get an identical handler, so a tap anywhere on
        // the row selects it.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from the tag rather than from the captured position, so a
                // recycled holder selects the row it now shows.
                selectedPosition = (Integer) finalHolder.nameText.getTag();

                SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile",
                        Context.MODE_PRIVATE).edit();
                editor.putInt("POS", selectedPosition);
                editor.apply();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalHolder.container.setBackgroundResource(R.drawable.editboxgreens);
                        finalHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
                        finalHolder.dateText.setTextColor(Color.parseColor("#ffffff"));

                        slots = new ArrayList<>();
                        TimeSlot dateSlot = dates.get(selectedPosition);
                        slots = SplashActivity.sharedInstance.getSlotsForDate(dateSlot.getDate());

                        // If there are slots, the list is shown with a fresh TimeSlotAdapter; if
                        // there are none, the no-slot layout replaces it. selectedSlot is set in
                        // both branches, so a date with no slots still shows as selected.
                        if (slots.size() > 0) {
                            BookSlotFragment.noSlotLayout.setVisibility(View.GONE);
                            BookSlotFragment.bottomSheetList.setVisibility(View.VISIBLE);
                            BookSlotFragment.timeSlotAdapter = new TimeSlotAdapter(context, slots);
                            BookSlotFragment.bottomSheetList.setAdapter(BookSlotFragment.timeSlotAdapter);
                            BookSlotFragment.timeSlotAdapter.notifyDataSetChanged();
                            selectedSlot = dateSlot.getDate();
                        } else {
                            selectedSlot = dateSlot.getDate();
                            BookSlotFragment.noSlotLayout.setVisibility(View.VISIBLE);
                            BookSlotFragment.bottomSheetList.setVisibility(View.GONE);
                        }
                        // Rebinds every row, so the old selection falls back to white and only the
                        // new date stays green.
                        notifyDataSetChanged();
                    }
                });
            }
        });

        // This is the same routine as the container handler; any change to one must be copied to
        // all three.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) finalHolder.nameText.getTag();

                SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile",
                        Context.MODE_PRIVATE).edit();
                editor.putInt("POS", selectedPosition);
                editor.apply();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalHolder.container.setBackgroundResource(R.drawable.editboxgreens);
                        finalHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
                        finalHolder.dateText.setTextColor(Color.parseColor("#ffffff"));

                        slots = new ArrayList<>();
                        TimeSlot dateSlot = dates.get(selectedPosition);
                        slots = SplashActivity.sharedInstance.getSlotsForDate(dateSlot.getDate());

                        if (slots.size() > 0) {
                            BookSlotFragment.noSlotLayout.setVisibility(View.GONE);
                            BookSlotFragment.bottomSheetList.setVisibility(View.VISIBLE);
                            BookSlotFragment.timeSlotAdapter = new TimeSlotAdapter(context, slots);
                            BookSlotFragment.bottomSheetList.setAdapter(BookSlotFragment.timeSlotAdapter);
                            BookSlotFragment.timeSlotAdapter.notifyDataSetChanged();
                            selectedSlot = dateSlot.getDate();
                        } else {
                            selectedSlot = dateSlot.getDate();
                            BookSlotFragment.noSlotLayout.setVisibility(View.VISIBLE);
                            BookSlotFragment.bottomSheetList.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        });

        holder.dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) finalHolder.nameText.getTag();
                SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile",
                        Context.MODE_PRIVATE).edit();
                editor.putInt("POS", selectedPosition);
                editor.apply();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalHolder.container.setBackgroundResource(R.drawable.editboxgreens);
                        finalHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
                        finalHolder.dateText.setTextColor(Color.parseColor("#ffffff"));

                        slots = new ArrayList<>();
                        TimeSlot dateSlot = dates.get(selectedPosition);
                        slots = SplashActivity.sharedInstance.getSlotsForDate(dateSlot.getDate());

                        if (slots.size() > 0) {
                            BookSlotFragment.noSlotLayout.setVisibility(View.GONE);
                            BookSlotFragment.bottomSheetList.setVisibility(View.VISIBLE);
                            BookSlotFragment.timeSlotAdapter = new TimeSlotAdapter(context, slots);
                            BookSlotFragment.bottomSheetList.setAdapter(BookSlotFragment.timeSlotAdapter);
                            BookSlotFragment.timeSlotAdapter.notifyDataSetChanged();
                            selectedSlot = dateSlot.getDate();
                        } else {
                            selectedSlot = dateSlot.getDate();
                            BookSlotFragment.noSlotLayout.setVisibility(View.VISIBLE);
                            BookSlotFragment.bottomSheetList.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Each row inflates bookingslotdate_item with attachToRoot false, because RecyclerView
     * attaches the view itself.
     */
    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bookingslotdate_item, parent, false);
        return new BookingDateAdapter.DateViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    /**
     * Looks up the row's views once, so binding does not repeat findViewById.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView dateText;
        LinearLayout container;

        public DateViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tvName);
            dateText = (TextView) itemView.findViewById(R.id.tvdate);
            container = (LinearLayout) itemView.findViewById(R.id.lllayout);

        }
    }
}
