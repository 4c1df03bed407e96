/*
 * Lists delivery addresses as rows showing the name, street lines, area and city, phone, a home or
 * work icon and a tick for the default shipping address. The edit button opens AddressEditFragment
 * in frame_container for that address's pk and records the pk in two static fields. Tapping the
 * tick or the row moves the default in two steps. First the current default is replaced by a copy
 * with both default flags set to "false". Then the tapped row is replaced by a new Address with
 * both flags "true", which is also stored in the static AddressFragment.defaultAddress. The list
 * passed in is edited in place, and the fields selectedAddressId, AddressFragment.defaultAddress
 * and ViewPager_Activity.addressId are shared with other screens.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.recipes.AddressEditFragment;
import app.recipes.AddressFragment;
import models.Address;

import java.util.List;

public class DeliveryAddressAdapter2 extends RecyclerView.Adapter<DeliveryAddressAdapter2.AddressViewHolder> {
    private List<Address> addresses;
    /**
     * Index of the last row bound with defaultForShipping "true". It is 0 until such a row is bound.
     * onBindViewHolder changes it, and the click handlers refresh it from the list before use.
     */
    int selectedPosition;
    /**
     * Static, so its value outlives any one adapter; it starts empty and in this class only the
     * edit button writes it.
     */
    public static String selectedAddressId = "";

    public DeliveryAddressAdapter2(Context context, List<Address> addresses, Activity activity) {
        this.addresses = addresses;
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder holder, final int position) {
        // Stores the Address object itself as the row's tag.
        holder.itemView.setTag(addresses.get(position));

        final Address item = addresses.get(position);
        // Title, first name and last name are joined by single spaces; any null part shows as the
        // text "null" through string concatenation.
        holder.addressLine1.setText(item.getTitle()+" "+item.getFirstName()+" "+item.getLastName());
        holder.addressLine2.setText(item.getLine1()+", "+item.getLine2()+", "+item.getLine3());
        holder.addressLine3.setText(item.getArea()+", "+item.getCity());
        holder.addressLine4.setText(item.getPhoneNumber());

        // Only the exact tag "home" gets the home icon; every other tag, including an empty one,
        // gets the work icon.
        if(item.getTag().equals("home")){
            holder.typeIcon.setImageResource(R.drawable.homenew);
        }else {
            holder.typeIcon.setImageResource(R.drawable.work);

        }

        // Binding records each row flagged "true"; when several rows carry the flag, the last one
        // bound wins.
        if(item.getDefaultForShipping().equals("true")){
            holder.selectedIcon.setBackgroundResource(R.drawable.tickgreen);

            selectedPosition = position;
        }else {
            holder.selectedIcon.setBackgroundResource(R.drawable.notokgold);
        }

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the row's context is an AppCompatActivity; any other context
                // throws ClassCastException.
                FragmentActivity activity = (AppCompatActivity) view.getContext();
                Fragment myFragment = new AddressEditFragment();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                // Replacing the fragment with the tag "EditAddressFragment" and adding the
                // transaction to the back stack lets Back return to this list.
                fragmentTransaction.replace(R.id.frame_container, myFragment, "EditAddressFragment");
                Bundle bundle = new Bundle();
                // The pk goes to three places: ViewPager_Activity.addressId, the "PK" argument of
                // the new fragment, and selectedAddressId.
                ViewPager_Activity.addressId = item.getPk();
                bundle.putString("PK", item.getPk());
                selectedAddressId = item.getPk();
                myFragment.setArguments(bundle);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        holder.selectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear the default flags on the previously selected address
                selectedPosition = findDefaultPosition();
                // If no row is flagged, the fallback is the last known position, which is 0 when
                // no default was ever bound, so row 0 is the one cleared.
                Address shipAddr = addresses.get(selectedPosition);
                // Every field is copied unchanged except the two default flags, which become
                // "false"; area id and coordinates are copied even when they hold "null".
                Address a = new Address();
                a.setPk(shipAddr.getPk());
                a.setCity(shipAddr.getCity());
                a.setCountry(shipAddr.getCountry());
                a.setRegion(shipAddr.getRegion());
                a.setPostcode(shipAddr.getPostcode());
                a.setDefaultForBilling("false");
                a.setDefaultForShipping("false");
                a.setTitle(shipAddr.getTitle());
                a.setFirstName(shipAddr.getFirstName());
                a.setLastName(shipAddr.getLastName());
                a.setLine1(shipAddr.getLine1());
                a.setLine2(shipAddr.getLine2());
                a.setLine3(shipAddr.getLine3());
                a.setArea(shipAddr.getArea());
                a.setPhoneNumber(shipAddr.getPhoneNumber());
                a.setPhoneCode(shipAddr.getPhoneCode());
                a.setAreaId(shipAddr.getAreaId());
                a.setLatitude(shipAddr.getLatitude());
                a.setLongitude(shipAddr.getLongitude());
                a.setTag(shipAddr.getTag());
                // When the tapped row is itself the default, this replaces it too, but item still
                // refers to the original object, so the block below reads its old values and the
                // row ends up default again.
                replaceItem(selectedPosition, a);

                // Mark this address as the default one
                AddressFragment.defaultAddress = new Address();
                // A fresh Address is built on each tap, and the same object is put into the list
                // below, so AddressFragment.defaultAddress and the row share one instance.
                AddressFragment.defaultAddress.setPk(item.getPk());
                AddressFragment.defaultAddress.setCity(item.getCity());
                AddressFragment.defaultAddress.setCountry(item.getCountry());
                AddressFragment.defaultAddress.setRegion(item.getRegion());
                AddressFragment.defaultAddress.setPostcode(item.getPostcode());
                // Both billing and shipping flags are set, so the next bind shows this row with
                // the green tick.
                AddressFragment.defaultAddress.setDefaultForBilling("true");
                AddressFragment.defaultAddress.setDefaultForShipping("true");
                AddressFragment.defaultAddress.setTitle(item.getTitle());
                AddressFragment.defaultAddress.setFirstName(item.getFirstName());
                AddressFragment.defaultAddress.setLastName(item.getLastName());
                AddressFragment.defaultAddress.setLine1(item.getLine1());
                AddressFragment.defaultAddress.setLine2(item.getLine2());
                AddressFragment.defaultAddress.setLine3(item.getLine3());
                AddressFragment.defaultAddress.setArea(item.getArea());
                AddressFragment.defaultAddress.setPhoneNumber(item.getPhoneNumber());
                AddressFragment.defaultAddress.setPhoneCode(item.getPhoneCode());
                // Only the literal text "null" is mapped to "0", and only for the new default. The
                // cleared copy above keeps its area id and map pin unchanged.
                if(item.getAreaId().equals("null")){
                    AddressFragment.defaultAddress.setAreaId("0");
                }else {
                    AddressFragment.defaultAddress.setAreaId(item.getAreaId());
                }
                // The check uses latitude alone: a latitude of "null" sets both coordinates to "0"
                // even when longitude holds a value.
                if(item.getLatitude().equals("null")){
                    AddressFragment.defaultAddress.setLatitude("0");
                    AddressFragment.defaultAddress.setLongitude("0");
                }else {
                    AddressFragment.defaultAddress.setLatitude(item.getLatitude());
                    AddressFragment.defaultAddress.setLongitude(item.getLongitude());
                }
                AddressFragment.defaultAddress.setTag(item.getTag());
                // Uses the position captured at bind time, which is the row that was tapped.
                replaceItem(position, AddressFragment.defaultAddress);

                // Apart from the lookup at the top of this handler, rebinding is the only step that
                // can move selectedPosition. It moves only when a rebound row reports
                // defaultForShipping "true".
                notifyDataSetChanged();
            }
        });

        // Tapping anywhere on the row repeats the tick handler step for step, so both give the
        // same outcome.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear the default flags on the previously selected address
                selectedPosition = findDefaultPosition();
                // Same fallback as the tick handler: with no flagged row, the index last recorded
                // by binding is cleared.
                Address shipAddr = addresses.get(selectedPosition);
                Address a = new Address();
                a.setPk(shipAddr.getPk());
                a.setCity(shipAddr.getCity());
                a.setCountry(shipAddr.getCountry());
                a.setRegion(shipAddr.getRegion());
                a.setPostcode(shipAddr.getPostcode());
                a.setDefaultForBilling("false");
                a.setDefaultForShipping("false");
                a.setTitle(shipAddr.getTitle());
                a.setFirstName(shipAddr.getFirstName());
                a.setLastName(shipAddr.getLastName());
                a.setLine1(shipAddr.getLine1());
                a.setLine2(shipAddr.getLine2());
                a.setLine3(shipAddr.getLine3());
                a.setArea(shipAddr.getArea());
                a.setPhoneNumber(shipAddr.getPhoneNumber());
                a.setPhoneCode(shipAddr.getPhoneCode());
                a.setAreaId(shipAddr.getAreaId());
                a.setLatitude(shipAddr.getLatitude());
                a.setLongitude(shipAddr.getLongitude());
                a.setTag(shipAddr.getTag());
                replaceItem(selectedPosition, a);

                // Mark this address as the default one
                AddressFragment.defaultAddress = new Address();
                AddressFragment.defaultAddress.setPk(item.getPk());
                AddressFragment.defaultAddress.setCity(item.getCity());
                AddressFragment.defaultAddress.setCountry(item.getCountry());
                AddressFragment.defaultAddress.setRegion(item.getRegion());
                AddressFragment.defaultAddress.setPostcode(item.getPostcode());
                AddressFragment.defaultAddress.setDefaultForBilling("true");
                AddressFragment.defaultAddress.setDefaultForShipping("true");
                AddressFragment.defaultAddress.setTitle(item.getTitle());
                AddressFragment.defaultAddress.setFirstName(item.getFirstName());
                AddressFragment.defaultAddress.setLastName(item.getLastName());
                AddressFragment.defaultAddress.setLine1(item.getLine1());
                AddressFragment.defaultAddress.setLine2(item.getLine2());
                AddressFragment.defaultAddress.setLine3(item.getLine3());
                AddressFragment.defaultAddress.setArea(item.getArea());
                AddressFragment.defaultAddress.setPhoneNumber(item.getPhoneNumber());
                AddressFragment.defaultAddress.setPhoneCode(item.getPhoneCode());
                if(item.getAreaId().equals("null")){
                    AddressFragment.defaultAddress.setAreaId("0");
                }else {
                    AddressFragment.defaultAddress.setAreaId(item.getAreaId());
                }
                if(item.getLatitude().equals("null")){
                    AddressFragment.defaultAddress.setLatitude("0");
                    AddressFragment.defaultAddress.setLongitude("0");
                }else {
                    AddressFragment.defaultAddress.setLatitude(item.getLatitude());
                    AddressFragment.defaultAddress.setLongitude(item.getLongitude());
                }
                AddressFragment.defaultAddress.setTag(item.getTag());
                // Together with the earlier replaceItem and the call below, one tap refreshes the
                // whole list three times.
                replaceItem(position, AddressFragment.defaultAddress);

                notifyDataSetChanged();

            }
        });

    }

    @Override
    public DeliveryAddressAdapter2.AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context; the context passed to the constructor is not kept.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_item, parent, false);
        DeliveryAddressAdapter2.AddressViewHolder vh = new DeliveryAddressAdapter2.AddressViewHolder(v);
        return vh;
    }

    /**
     * Position must lie within 0 to size minus one, or remove throws IndexOutOfBoundsException;
     * remove then insert at the same index keeps the order and size.
     */
    public void replaceItem(int position, Address newItem) {
        addresses.remove(position);
        addresses.add(position, newItem);
        notifyDataSetChanged();
    }

    /**
     * Scans from the top and returns the first row whose shipping flag equals "true", so flags of
     * false, true, true give 1. A null flag counts as not default, because the comparison starts
     * from the literal. With no match it returns selectedPosition unchanged.
     */
    private int findDefaultPosition() {
        for (int i = 0; i < addresses.size(); i++) {
            if ("true".equals(addresses.get(i).getDefaultForShipping())) {
                return i;
            }
        }
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Finds each view of the row once, so binding only sets text, images and listeners.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView addressLine1, addressLine2, addressLine3, addressLine4,editButton;
        ImageView typeIcon,selectedIcon;

        public AddressViewHolder(View itemView) {
            super(itemView);
            addressLine1 = itemView.findViewById(R.id.address);
            addressLine2 = itemView.findViewById(R.id.address1);
            addressLine3 = itemView.findViewById(R.id.address2);
            addressLine4 = itemView.findViewById(R.id.address3);
            editButton = itemView.findViewById(R.id.edit);
            ImageView deleteButton = itemView.findViewById(R.id.delete);
            typeIcon = itemView.findViewById(R.id.deliveryselected);
            selectedIcon = itemView.findViewById(R.id.selected);

        }
    }
}
