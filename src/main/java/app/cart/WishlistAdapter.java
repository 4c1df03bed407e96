/*
 * Backs a ListView of wishlists in which the user ticks the lists to use, and keeps the pks of
 * ticked lists in the static selectedIds. getView fills each row with the name, product count and
 * member count, styles it from the item's selected flag, and gives the card and the add icon the
 * same toggle. On an editable list the toggle flips the pk in selectedIds and swaps in a copy of
 * the item whose selected flag is "true" or "false". On any other list it slides up
 * ViewPager_Activity's alert layout and hides it two seconds later. The list, the selected ids and
 * the last bound position are static, so every instance shares them.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.WishlistItem;

import java.util.ArrayList;
import java.util.List;

public class WishlistAdapter extends BaseAdapter {
private Context context;
/**
 * Static, so each constructor call replaces the list for all instances and other classes can reach
 * it by class name.
 */
public static List<WishlistItem> wishlists;
Activity activity;
/**
 * Emptied by each constructor call; holds pks in tap order, at most once each, because a tap
 * either removes a pk or adds it.
 */
public static List<String> selectedIds;
/**
 * Set in getView to the position bound most recently, so it follows scrolling rather than a user
 * choice; null until the first row is bound.
 */
public static Integer selectedPosition;
public WishlistAdapter(Context context, List<WishlistItem> wishlists, Activity activity) {
        this.activity = activity;
        this.context = context;
        this.wishlists = wishlists;
        selectedIds = new ArrayList<>();
        }
/**
 * Places newItem just after selectedPosition; for example, with selectedPosition 2 it lands at
 * index 3. If selectedPosition is still null (unboxing throws) or the index is out of range, the
 * catch puts the item at index 0 instead.
 */
public void insertItem(int position, WishlistItem newItem) {

        try {
        wishlists.add(selectedPosition + 1, newItem);
        } catch (Exception ex){
        wishlists.add(0, newItem);
        }

        notifyDataSetChanged();
        }


/**
 * Removing and re-adding at the same index leaves every other item's index unchanged; position
 * must already exist in the list, or remove throws.
 */
public void replaceItem(int position, WishlistItem newItem) {
        wishlists.remove(position); // Remove the old item
        wishlists.add(position, newItem); // Add the new item at the specified position
        notifyDataSetChanged(); // Notify the adapter of the changes
        }

@Override
public int getCount ()
        {
        return wishlists.size ();
        }

@Override
public Object getItem (final int position) {
        return wishlists.get (position);
        }

@Override
public long getItemId (int position) {
        // Every row reports id 0, so the ListView cannot tell items apart by id.
        return 0;
        }
@Override
public int getItemViewType ( int position){
        return 0;
        }

@Override
public int getViewTypeCount () {
        return 1; // Return the number of view types, which is 1 in this case
        }
// Inner class to hold views
private class WishlistViewHolder {
    private TextView sharedText;
    private TextView nameText;
    ImageView addIcon;
    LinearLayout cardView;
    TextWatcher nameWatcher;
        }
@Override
public View getView ( final int position, View convertView, ViewGroup parent){
final WishlistViewHolder holder;
        if (convertView == null) {
        holder = new WishlistViewHolder ();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the third argument has no effect, and the root view's layout attributes
        // get no parent to resolve against.
        convertView = inflater.inflate(R.layout.wishlistitem, null, true);
        holder.sharedText = (TextView) convertView.findViewById(R.id.edt_shared);
        holder.nameText = (TextView) convertView.findViewById(R.id.edt_name);
        holder.addIcon = convertView.findViewById(R.id.img_add);
        holder.cardView = convertView.findViewById(R.id.cardview);
        convertView.setTag(holder);
        } else {
        holder = (WishlistViewHolder) convertView.getTag();
        }
// For example, name "Party" with 4 products shows "Party (4)".
holder.nameText.setText(wishlists.get(position).getName() + " (" + wishlists.get(position).getProductsCount() + ")");
        // A null or "0" participant count both show "Shared with (0) members"; any other value is
        // shown as given, e.g. "3" gives "Shared with (3) members".
        holder.sharedText.setText(wishlists.get(position).getParticipantsCount() == null || wishlists.get(position).getParticipantsCount().equals("0") ? "Shared with (0) members" : "Shared with (" + wishlists.get(position).getParticipantsCount() + ") members");

        selectedPosition = position;

        // Only the exact string "true" counts as selected; null or any other text gets the plain
        // gold border and the add icon.
        if (wishlists.get(position).getSelected() != null && wishlists.get(position).getSelected().equals("true")) {
        holder.cardView.setBackgroundResource(R.drawable.editboxfullgold);
        holder.addIcon.setBackgroundResource(R.drawable.ic_tick_green);
        } else {
        holder.addIcon.setBackgroundResource(R.drawable.add);
        holder.cardView.setBackgroundResource(R.drawable.editboxgold);
        }
        // A recycled view keeps its holder, so the watcher is attached only once and rebinding
        // does not stack listeners; its callbacks are empty.
        if (holder.nameWatcher == null) {
        holder.nameText.addTextChangedListener(holder.nameWatcher = new TextWatcher() {

@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

@Override
public void afterTextChanged(Editable s) {
        }
        });
        }

        // Listeners are set again on every bind, so position always refers to the item now shown
        // in this row.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        // getAllowedToEdit must not be null. Only an exact "true" allows a toggle; anything else shows
        // the permission alert.
        if (wishlists.get(position).getAllowedToEdit().equals("true")) {
        Integer pos = (Integer) holder.addIcon.getTag();

        WishlistItem wishlistItem = null;
// Membership in selectedIds decides the direction of the toggle. A new WishlistItem is built
// rather than the old one changed, copying the name, pk and counts, and replaceItem puts it at the
// same index.
if (selectedIds.contains(wishlists.get(position).getPk())){
        selectedIds.removeIf(item -> item.equals(wishlists.get(position).getPk()));
        wishlistItem = new WishlistItem();
        wishlistItem.setName(wishlists.get(position).getName());
        wishlistItem.setPk(wishlists.get(position).getPk());
        wishlistItem.setSelected("false");
        wishlistItem.setParticipantsCount(wishlists.get(position).getParticipantsCount());
        wishlistItem.setProductsCount(wishlists.get(position).getProductsCount());
        } else {
        selectedIds.add(wishlists.get(position).getPk());
        wishlistItem = new WishlistItem();
        wishlistItem.setName(wishlists.get(position).getName());
        wishlistItem.setPk(wishlists.get(position).getPk());
        wishlistItem.setSelected("true");
        wishlistItem.setProductsCount(wishlists.get(position).getProductsCount());
        wishlistItem.setParticipantsCount(wishlists.get(position).getParticipantsCount());
        }
        // Edit permission is copied last, so both branches carry it over.
        wishlistItem.setAllowedToEdit(wishlists.get(position).getAllowedToEdit());
        replaceItem(position, wishlistItem);
        notifyDataSetChanged();
        } else {
        // The alert views are static fields of ViewPager_Activity and must exist before a
        // non-editable list is tapped.
        activity.runOnUiThread(new Runnable() {
@Override
public void run() {
        Animation bottomTop = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        com.soltelio.choithramsnew.ViewPager_Activity.alertLayout.startAnimation(bottomTop);
        com.soltelio.choithramsnew.ViewPager_Activity.alertSubText.setText("You don't have permission to add to this wishlist");
        com.soltelio.choithramsnew.ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        // After 2000 ms the alert slides down only if it is still visible, so an alert that is
        // already hidden is not animated again.
        new Handler().postDelayed(new Runnable() {

@Override
public void run() {
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
        Animation bottomTop = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        com.soltelio.choithramsnew.ViewPager_Activity.alertLayout.startAnimation(bottomTop);
        com.soltelio.choithramsnew.ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
        }
        }, 2000);

        }
        });
        }
        }
        });
        // Same toggle as the card, so tapping either the icon or the card flips the selection.
        holder.addIcon.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        // As with the card, only an exact "true" from getAllowedToEdit allows the toggle, and a
        // null value throws here.
        if (wishlists.get(position).getAllowedToEdit().equals("true")) {
        Integer pos = (Integer) holder.addIcon.getTag();

        WishlistItem wishlistItem = null;
        if (selectedIds.contains(wishlists.get(position).getPk())){
        selectedIds.removeIf(item -> item.equals(wishlists.get(position).getPk()));
        wishlistItem = new WishlistItem();
        wishlistItem.setName(wishlists.get(position).getName());
        wishlistItem.setPk(wishlists.get(position).getPk());
        wishlistItem.setSelected("false");
        wishlistItem.setParticipantsCount(wishlists.get(position).getParticipantsCount());
        wishlistItem.setProductsCount(wishlists.get(position).getProductsCount());
        } else {
        selectedIds.add(wishlists.get(position).getPk());
        wishlistItem = new WishlistItem();
        wishlistItem.setName(wishlists.get(position).getName());
        wishlistItem.setPk(wishlists.get(position).getPk());
        wishlistItem.setSelected("true");
        wishlistItem.setProductsCount(wishlists.get(position).getProductsCount());
        wishlistItem.setParticipantsCount(wishlists.get(position).getParticipantsCount());
        }

        wishlistItem.setAllowedToEdit(wishlists.get(position).getAllowedToEdit());
        replaceItem(position, wishlistItem);
        notifyDataSetChanged();
        } else {
        activity.runOnUiThread(new Runnable() {
@Override
public void run() {
        Animation bottomTop = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        com.soltelio.choithramsnew.ViewPager_Activity.alertLayout.startAnimation(bottomTop);
        com.soltelio.choithramsnew.ViewPager_Activity.alertSubText.setText("You don't have permission to add to this wishlist");
        com.soltelio.choithramsnew.ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {

@Override
public void run() {
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
        Animation bottomTop = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        com.soltelio.choithramsnew.ViewPager_Activity.alertLayout.startAnimation(bottomTop);
        com.soltelio.choithramsnew.ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
        }
        }, 2000);

        }
        });
        }
        }
        });
        Integer pos = position;
        // The tag stores this row's position; both click handlers read it back into pos.
        holder.addIcon.setTag(pos);
        return convertView;
        }


        }
