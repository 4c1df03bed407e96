/*
 * Binds a list of Address records into delivery rows and lets the user pick one as the shipping
 * default. getView fills each recycled row through a cached holder and seeds the static
 * selectedAddressId from the first address. A tap on the row or on its tick icon first finds the
 * flagged row with findDefaultPosition and swaps it for a copy flagged false. It then swaps the
 * tapped row for a copy flagged true, publishes that copy as
 * DeliveryAddressFragment.defaultAddress, and saves the choice to shared preferences. The edit tap
 * clears the shared selection state and opens EditAddressFragment for that address.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.recipes.DeliveryAddressFragment;
import app.recipes.EditAddressFragment;

import com.soltelio.choithramsnew.R;

import models.Address;

import java.util.List;

public class DeliveryAddressAdapter extends ArrayAdapter<Address> {

    /**
     * Same list object handed to the ArrayAdapter superclass, so changes made by updateAddress are
     * what getItem and the redraw see.
     */
    List<Address> addresses;
    /**
     * Static, so every adapter instance shares it. Empty means not yet seeded, and the next bind
     * fills it with the first address's pk. The edit tap empties it again.
     */
    public static String selectedAddressId = "";
    Context context;
    /**
     * Static reference to the entry at position 0, reassigned on every bind.
     */
    public static Address firstAddress;
    /**
     * Set to the pk of the address whose edit tap fired last.
     */
    String pendingAddressId;
    /**
     * Holds the last bound row whose Selected is "true", and starts at 0. Click handlers refresh it
     * from the list and use it to find the row to unmark.
     */
    int selectedPosition;
    /**
     * ctx is kept so the click handlers can open shared preferences.
     */
    public DeliveryAddressAdapter(List<Address> books, Context ctx, Activity activity) {
        super(ctx, R.layout.delivery_item, books);
        this.addresses = books;
        this.context = ctx;
    }

    // ViewHolder pattern for performance
    private static class DeliveryViewHolder {
        /**
         * addressLine1 to addressLine3 and phoneText map to the address, address1, address2 and
         * address3 ids. editButton is a TextView used as a button.
         */
        TextView addressLine1;
        TextView addressLine2;
        TextView addressLine3;
        TextView phoneText;
        TextView editButton;
        ImageView typeIcon;
        ImageView selectedIcon;
        LinearLayout container;
    }

    /**
     * Replaces the entry in place by removing and then adding at the same index, so the list
     * length and all other positions stay the same, and then redraws. An index outside 0..size-1
     * throws from remove.
     */
    public void updateAddress(int position, Address newProduct) {
        this.addresses.remove(position);
        this.addresses.add(position, newProduct);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Address address = getItem(position);
        // Re-read on each bind, so after a list change firstAddress follows whatever now sits at
        // position 0. The list is non-empty whenever a row is being bound.
        firstAddress = getItem(0);
        // Check if an existing view is being reused, otherwise inflate the view
        DeliveryViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // If there's no view to reuse, inflate a brand new view for row
            viewHolder = new DeliveryViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.delivery_item, parent, false);
            viewHolder.addressLine1 = (TextView) convertView.findViewById(R.id.address);
            viewHolder.addressLine2 = (TextView) convertView.findViewById(R.id.address1);
            viewHolder.addressLine3 = (TextView) convertView.findViewById(R.id.address2);
            viewHolder.phoneText = (TextView) convertView.findViewById(R.id.address3);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.parent);
            viewHolder.editButton = (TextView) convertView.findViewById(R.id.edit);
            // The select view is looked up but not kept in the holder. Row and tick taps do the
            // selecting.
            TextView selectButton = (TextView) convertView.findViewById(R.id.select);
            viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.deliveryselected);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (DeliveryViewHolder) convertView.getTag();
        }
        // Populate the data from the data object via the viewHolder object
        // into the template view.
        viewHolder.addressLine1.setText(address.getFirstName() +" "+ address.getLastName());
        viewHolder.addressLine2.setText(address.getLine1() +", "+ address.getLine2() +", "+ address.getLine3());
        viewHolder.addressLine3.setText(address.getCountry() +", "+ address.getCity());
        viewHolder.phoneText.setText(address.getPhoneNumber());
        // Only the exact lowercase tag home gets the home icon. Any other tag, such as Home or
        // office, shows the work icon.
        if(address.getTag().equals("home")){
            viewHolder.typeIcon.setImageResource(R.drawable.homenew);
        } else {
            viewHolder.typeIcon.setImageResource(R.drawable.work);
        }
        // Seeds the selection once. While selectedAddressId is empty, the bind stores position 0's
        // pk there and writes the bound row's pk to DeliveryAddressFragment.defaultText. Later
        // binds skip this until the edit tap empties it again.
        if (selectedAddressId.equalsIgnoreCase("")){
            selectedAddressId = firstAddress.getPk();
            DeliveryAddressFragment.defaultText = address.getPk();
        }
        // The tick follows the shipping-default flag in the data, not selectedAddressId, so the
        // redraw after a tap shows the new choice.
        if(address.getDefaultForShipping().equals("true")){
            viewHolder.selectedIcon.setBackgroundResource(R.drawable.tickgreen);
            selectedPosition = position;
        } else{
            viewHolder.selectedIcon.setBackgroundResource(R.drawable.notokgold);
        }
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the row that is flagged now instead of trusting the value from bind
                // time, since taps on other rows may have moved it.
                selectedPosition = findDefaultPosition();
                Address lastAddress = addresses.get(selectedPosition);
                // Builds a copy of the old default with both default flags set to false; swapping
                // it in unticks that row. Unlike the tapped row's copy below, areaId and cityId
                // are copied unchanged.
                Address newAddress = new Address();
                newAddress.setPk(lastAddress.getPk());
                newAddress.setCity(lastAddress.getCity());
                newAddress.setTitle(lastAddress.getTitle());
                newAddress.setSubtitle(lastAddress.getSubtitle());
                newAddress.setNotes(lastAddress.getNotes());
                newAddress.setDefaultForShipping("false");
                newAddress.setDefaultForBilling("false");
                newAddress.setCountryCode(lastAddress.getCountryCode());
                newAddress.setFirstName(lastAddress.getFirstName());
                newAddress.setLastName(lastAddress.getLastName());
                newAddress.setLine1(lastAddress.getLine1());
                newAddress.setLine2(lastAddress.getLine2());
                newAddress.setLine3(lastAddress.getLine3());
                newAddress.setCountry(lastAddress.getCountry());
                newAddress.setPhoneNumber(lastAddress.getPhoneNumber());
                newAddress.setPhoneCode(lastAddress.getPhoneCode());
                newAddress.setAreaId(lastAddress.getAreaId());
                newAddress.setCityId(lastAddress.getCityId());
                newAddress.setTag(lastAddress.getTag());
                // Unmarking must happen before marking. If the tapped row is already the default,
                // both positions match and the later write leaves it flagged true. Example: with
                // row 0 ticked, a tap on row 2 sets row 0 to false and then row 2 to true.
                updateAddress(selectedPosition, newAddress);
                // The tapped row's copy is published through the static
                // DeliveryAddressFragment.defaultAddress, with shipping and billing both set to
                // true.
                DeliveryAddressFragment.defaultAddress = new Address();
                DeliveryAddressFragment.defaultAddress.setPk(address.getPk());
                DeliveryAddressFragment.defaultAddress.setCity(address.getCity());
                DeliveryAddressFragment.defaultAddress.setTitle(address.getTitle());
                DeliveryAddressFragment.defaultAddress.setSubtitle(address.getSubtitle());
                DeliveryAddressFragment.defaultAddress.setNotes(address.getNotes());
                DeliveryAddressFragment.defaultAddress.setDefaultForShipping("true");
                DeliveryAddressFragment.defaultAddress.setDefaultForBilling("true");
                DeliveryAddressFragment.defaultAddress.setCountryCode(address.getCountryCode());
                DeliveryAddressFragment.defaultAddress.setFirstName(address.getFirstName());
                DeliveryAddressFragment.defaultAddress.setLastName(address.getLastName());
                DeliveryAddressFragment.defaultAddress.setLine1(address.getLine1());
                DeliveryAddressFragment.defaultAddress.setLine2(address.getLine2());
                DeliveryAddressFragment.defaultAddress.setLine3(address.getLine3());
                DeliveryAddressFragment.defaultAddress.setCountry(address.getCountry());
                DeliveryAddressFragment.defaultAddress.setPhoneNumber(address.getPhoneNumber());
                DeliveryAddressFragment.defaultAddress.setPhoneCode(address.getPhoneCode());
                // An areaId or cityId holding the text null is stored as 0. Any other value is
                // copied as is.
                if(address.getAreaId().equals("null")){
                    DeliveryAddressFragment.defaultAddress.setAreaId("0");
                } else {
                    DeliveryAddressFragment.defaultAddress.setAreaId(address.getAreaId());
                }
                if(address.getCityId().equals("null")){
                    DeliveryAddressFragment.defaultAddress.setCityId("0");
                } else {
                    DeliveryAddressFragment.defaultAddress.setCityId(address.getCityId());
                }
                DeliveryAddressFragment.defaultAddress.setTag(address.getTag());
                // Position is captured when the row is bound. selectedPosition catches up when
                // the redraw binds the new ticked row, or at the next tap.
                updateAddress(position, DeliveryAddressFragment.defaultAddress);
                notifyDataSetChanged();
                // Persists the choice in MyPrefsFile. address holds the pk, and addresstext and
                // addresstext1 both hold the name plus line1 and line2, e.g. Ann Lee, 5 Main St,
                // Flat 2. phonetext holds the phone number.
                SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("address", address.getPk());
                String completeAddress = address.getFirstName() + " " + address.getLastName() + ", " + address.getLine1() + ", " +address.getLine2();
                editor.putString("addresstext", completeAddress);
                editor.putString("addresstext1", completeAddress);
                editor.putString("phonetext", address.getPhoneNumber());
                editor.apply();
                editor.commit();
            }
        });
        // Runs the same steps as the row tap, so tapping the tick icon selects the address exactly
        // as tapping the row does.
        viewHolder.selectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = findDefaultPosition();
                Address lastAddress = addresses.get(selectedPosition);
                Address newAddress = new Address();
                newAddress.setPk(lastAddress.getPk());
                newAddress.setCity(lastAddress.getCity());
                newAddress.setTitle(lastAddress.getTitle());
                newAddress.setSubtitle(lastAddress.getSubtitle());
                newAddress.setNotes(lastAddress.getNotes());
                newAddress.setDefaultForShipping("false");
                newAddress.setDefaultForBilling("false");
                newAddress.setCountryCode(lastAddress.getCountryCode());
                newAddress.setFirstName(lastAddress.getFirstName());
                newAddress.setLastName(lastAddress.getLastName());
                newAddress.setLine1(lastAddress.getLine1());
                newAddress.setLine2(lastAddress.getLine2());
                newAddress.setLine3(lastAddress.getLine3());
                newAddress.setCountry(lastAddress.getCountry());
                newAddress.setPhoneNumber(lastAddress.getPhoneNumber());
                newAddress.setPhoneCode(lastAddress.getPhoneCode());
                newAddress.setAreaId(lastAddress.getAreaId());
                newAddress.setCityId(lastAddress.getCityId());
                newAddress.setTag(lastAddress.getTag());
                updateAddress(selectedPosition, newAddress);
                DeliveryAddressFragment.defaultAddress = new Address();
                DeliveryAddressFragment.defaultAddress.setPk(address.getPk());
                DeliveryAddressFragment.defaultAddress.setCity(address.getCity());
                DeliveryAddressFragment.defaultAddress.setTitle(address.getTitle());
                DeliveryAddressFragment.defaultAddress.setSubtitle(address.getSubtitle());
                DeliveryAddressFragment.defaultAddress.setNotes(address.getNotes());
                DeliveryAddressFragment.defaultAddress.setDefaultForShipping("true");
                DeliveryAddressFragment.defaultAddress.setDefaultForBilling("true");
                DeliveryAddressFragment.defaultAddress.setCountryCode(address.getCountryCode());
                DeliveryAddressFragment.defaultAddress.setFirstName(address.getFirstName());
                DeliveryAddressFragment.defaultAddress.setLastName(address.getLastName());
                DeliveryAddressFragment.defaultAddress.setLine1(address.getLine1());
                DeliveryAddressFragment.defaultAddress.setLine2(address.getLine2());
                DeliveryAddressFragment.defaultAddress.setLine3(address.getLine3());
                DeliveryAddressFragment.defaultAddress.setCountry(address.getCountry());
                DeliveryAddressFragment.defaultAddress.setPhoneNumber(address.getPhoneNumber());
                DeliveryAddressFragment.defaultAddress.setPhoneCode(address.getPhoneCode());
                if(address.getAreaId().equals("null")){
                    DeliveryAddressFragment.defaultAddress.setAreaId("0");
                } else {
                    DeliveryAddressFragment.defaultAddress.setAreaId(address.getAreaId());
                }
                if(address.getCityId().equals("null")){
                    DeliveryAddressFragment.defaultAddress.setCityId("0");
                } else {
                    DeliveryAddressFragment.defaultAddress.setCityId(address.getCityId());
                }
                DeliveryAddressFragment.defaultAddress.setTag(address.getTag());
                updateAddress(position, DeliveryAddressFragment.defaultAddress);
                notifyDataSetChanged();

                SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("address", address.getPk());
                String completeAddress = address.getFirstName() + " " + address.getLastName() + ", " + address.getLine1() + ", " +address.getLine2();
                editor.putString("addresstext", completeAddress);
                editor.putString("addresstext1", completeAddress);
                editor.putString("phonetext", address.getPhoneNumber());
                editor.apply();
                editor.commit();
            }
        });
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both values makes the next bind re-seed selectedAddressId and
                // defaultText from the list.
                DeliveryAddressFragment.defaultText = "";
                selectedAddressId = "";
                // The cast requires the row's context to be an AppCompatActivity. The edit screen
                // replaces frame_container, receives the pk under PK, and joins the back stack so
                // Back returns here.
                FragmentActivity activity = (AppCompatActivity) v.getContext();
                Fragment myFragment = new EditAddressFragment();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, myFragment, "EditAddressFragmentFromDelivery");
                Bundle bundle = new Bundle();
                bundle.putString("PK",address.getPk());
                pendingAddressId = address.getPk();
                myFragment.setArguments(bundle);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return convertView;
    }

    /**
     * Returns the first index whose shipping flag equals true. If none is flagged it returns the
     * stored selectedPosition, which is 0 if no flagged row has been bound yet. Comparing from the
     * literal side means a null flag counts as not flagged.
     */
    private int findDefaultPosition() {
        for (int i = 0; i < addresses.size(); i++) {
            if ("true".equals(addresses.get(i).getDefaultForShipping())) {
                return i;
            }
        }
        return selectedPosition;
    }
}
