/*
 * Binds product rows into the cartitem layout and turns taps on them into cart, wishlist and
 * navigation actions, sent to the server through OkHttp. onBindViewHolder fills each holder from
 * items and installs listeners. The plus and minus buttons copy the row into currentCartItem and
 * call addToCart or removeFromCart, whose responses write the server's quantity back into the row
 * and refresh the cart badges. The star taps copy the row into ViewPager_Activity's static handoff
 * fields and open a wishlist sheet built by loadWishlists or loadWishlistProducts; that sheet's
 * buttons call markProductFavourite, addToWishlist, createWishlist or unfavouriteProduct, which
 * update the screen chosen by ViewPager_Activity.selectedSubCategoryId. Each tap sets position,
 * productPk, baseUrl and the handoff fields before its request, the response reads them when it
 * arrives on an OkHttp thread, and view updates are posted through runOnUiThread.
 */
package app.cart;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.recipes.ProductListingFragment;
import app.recipes.DealsFragment;
import app.recipes.ProductListFragment2;
import app.recipes.HomeFragment;
import app.recipes.ProductDetailFragment;
import app.recipes.WishlistFragment2;
import app.recipes.SearchResultsFragment;
import app.recipes.ProductGridFragment2;

import de.hdodenhof.circleimageview.CircleImageView;

import models.CartItem;
import models.Product;
import models.WishlistItem;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.RequestBuilder;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from items. The adapter also holds the wishlist-sheet state for whichever row's star
 * was tapped last. productPk, bottomSheetDialog, baseUrl, progressDialog and inflater are static,
 * so every instance of this class shares them, and a tap handled by one instance changes what a
 * pending response in another instance reads.
 */
public class ProductAdapter4 extends RecyclerView.Adapter<ProductAdapter4.ProductViewHolder> {
    /**
     * Pk of the product whose star or plus/minus button was tapped last. addToCart and
     * removeFromCart put it in their URL and, when the response arrives, compare each cart line's
     * product pk against it, so its value at response time decides which quantity is taken.
     * markProductFavourite and addToWishlist place it after baseUrl in their URLs.
     */
    public static  String productPk = "";
    /**
     * The wishlist sheet built last by loadWishlists or loadWishlistProducts. Each build replaces
     * it, and later cancel or dismiss calls in the wishlist methods act on whatever sheet it holds
     * when they run.
     */
    public static BottomSheetDialog bottomSheetDialog;
    /**
     * Overwritten by each construction with an inflater for the newest context; onCreateViewHolder
     * inflates with whichever was set last.
     */
    private static LayoutInflater inflater;
    /**
     * Replaced by every call that shows a progress dialog. A dismiss in a callback acts on the
     * dialog stored when that callback runs, which is the most recent one shown, not necessarily
     * the one its own call opened.
     */
    private static ProgressDialogHelper progressDialog;
    /**
     * ListView inside the current wishlist sheet, looked up again each time a sheet is built;
     * createWishlist resizes it after inserting a row.
     */
    ListView listView;
    /**
     * Rebuilt from each wishlist response. loadWishlists and loadWishlistProducts hand it to the
     * sheet's list adapter, and createWishlist replaces it with a one-element list holding only
     * the new wishlist.
     */
    List<WishlistItem> wishlists;
    /**
     * Name of the row whose star was tapped, used in the added and removed messages shown from the
     * wishlist sheets.
     */
    String productName = "";
    /**
     * Row index of the pending cart request. The plus and minus taps copy the bound position here,
     * and the success handlers of addToCart and removeFromCart write the updated copy back at this
     * index.
     */
    int position;
    /**
     * Written only on the UI thread: the taps set it, and the cart responses clear it inside
     * runOnUiThread, so no two threads change it at once.
     */
    boolean isBusy = false;
    /**
     * The list passed to the constructor, held by reference. replaceItem, setItemAt and
     * addAllItems change it in place, so the caller's list sees the same changes.
     */
    List<Product> items;
    /**
     * Context for dialogs, preferences, Glide, the vibrator and connectivity services. The detail
     * taps cast it to AppCompatActivity to reach the support fragment manager, so it must be one
     * or those taps throw ClassCastException.
     */
    private  Activity activity;
    /**
     * Preferences file MyPrefsFile. A TOKEN that reads as the default "0" marks a guest. Each
     * request interceptor reads TOKEN from this field when the request goes out, not when the
     * client is built.
     */
    SharedPreferences prefs;
    /**
     * List adapter of the add-to-wishlist sheet; createWishlist inserts the newly created wishlist
     * at its top.
     */
    WishlistAdapter wishlistAdapter;
    /**
     * List adapter of the remove-from-wishlist sheet; the case-3 success path of
     * unfavouriteProduct compares its row count with the number of ticked wishlists.
     */
    WishlistAdapter3 removeAdapter;
    /**
     * Holds a wishlist pk, not a URL. The sheet buttons set it, and markProductFavourite,
     * addToWishlist and unfavouriteProduct put it before "/products/<pk>/". Each of them reads it
     * while building its URL, before returning, so setting it again affects only later calls.
     */
    public static String baseUrl;
    /**
     * Views of the current wishlist sheet, looked up again whenever a sheet is built. removeButton
     * belongs to the remove sheet, addButton to the add sheet; both are found under R.id.send in
     * their layouts.
     */
    MaterialButton addButton,removeButton;
    /**
     * Name for a new wishlist. Its text decides which of createWishIcon and addWishIcon is
     * visible, and createWishlist sends it as the name.
     */
    EditText wishlistNameEdit;
    ImageView createWishIcon,addWishIcon;
    /**
     * Copy of the tapped row made by the plus and minus handlers. Its quantity is left unset there
     * and filled in from the server's cart lines, after which the whole object replaces the row at
     * position.
     */
    Product currentCartItem;
    List<CartItem> cartItems;
    /**
     * Field used only by unfavouriteProduct; markProductFavourite, addToCart and removeFromCart
     * each declare a local of the same name that hides it.
     */
    HttpUrl requestUrl;
    /**
     * Holds the views of one R.layout.cartitem row, looked up once when the holder is created so
     * onBindViewHolder can reuse them each time the holder is recycled.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView descriptionText,newPriceText,oldPriceText;
        CircleImageView originImage,organicImage;
        AppCompatImageView productImage,starWhite,starBlack,addItemButton,minusItemButton,hintIcon;
        AppCompatTextView hintTitle,uomText;
        TextView offerTag,offerTagBig,badgeText,qtyText;
        CardView cardView;
        LinearLayout normalLayout,outOfStockLayout;
        MaterialRatingBar ratingBar;

        public ProductViewHolder(View itemView) {
            super(itemView);
            normalLayout = itemView.findViewById(R.id.normal);
            outOfStockLayout = itemView.findViewById(R.id.outofstock);
            qtyText = itemView.findViewById(R.id.edt_qty);
            badgeText = itemView.findViewById(R.id.badges);
            uomText = itemView.findViewById(R.id.uom);
            cardView = itemView.findViewById(R.id.card);
            offerTag = itemView.findViewById(R.id.offerstag);
            offerTagBig = itemView.findViewById(R.id.offerstagbig);
            descriptionText = itemView.findViewById(R.id.txt_prd_desc);
            newPriceText = itemView.findViewById(R.id.txt_prd_price_new);
            oldPriceText = itemView.findViewById(R.id.txt_prd_price_old);
            productImage = itemView.findViewById(R.id.img_prod);
            addItemButton = itemView.findViewById(R.id.img_prd_price_add);
            minusItemButton = itemView.findViewById(R.id.img_prd_price_minus);
            starWhite = itemView.findViewById(R.id.starwhite);
            starBlack = itemView.findViewById(R.id.starblack);
            originImage = itemView.findViewById(R.id.origin);
            organicImage = itemView.findViewById(R.id.organic);
            hintIcon = itemView.findViewById(R.id.hinticon);
            hintTitle = itemView.findViewById(R.id.hinttitle);
            LinearLayout context = itemView.findViewById(R.id.parent);
            ratingBar = itemView.findViewById(R.id.simpleRatingBar);
        }

    }
    /**
     * Sets a ListView's height to the sum of its rows, so all of them are laid out at once inside
     * the sheet. Each row is built fresh by getView(i, null, listView), which inflates a new view
     * per row, and measured with a spec of 0, meaning no size limit. A list with no adapter is
     * left as it is.
     */
    public static void setListViewHeightToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return; // No adapter set, exit
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. Example: three rows of 60 px with
        // a 2 px divider give 180 + 2 × 2 = 184 px. With no rows the divider term turns negative,
        // and the callers only call this when their list has rows.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Replaces all four margins of v and requests a new layout. A view whose layout params carry
     * no margins is left untouched.
     */
    private void setMargins2(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }
    /**
     * context is used only for the inflater; prefs and everything else come from activity. Most
     * handlers reread the preferences, while the hollow-star tap relies on the value read here or
     * by an earlier handler.
     */
    public ProductAdapter4(Context context, List<Product> items, Activity activity) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.activity = activity;
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

    }

    /**
     * Every row uses the same R.layout.cartitem, whatever viewType is.
     */
    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.cartitem, parent, false);
        return new ProductViewHolder(v);
    }

    /**
     * Fills the holder from items.get(position) and installs new click listeners, which replace
     * those of the holder's previous row. The listeners capture the bound position and call
     * items.get(position) when tapped, so they act on whatever product sits at that index at tap
     * time. Because holders are recycled, most branches below set a view both ways rather than
     * only in one case.
     */
    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, final int position) {
        // Strikes the old price through. OR-ing the flag in leaves it unchanged on a recycled
        // holder that already has it.
        holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.descriptionText.setText(items.get(position).getName());
        // Only the first row is pushed down by the measured height of ProductListingFragment's
        // filter/sort bar, and that height is also stored in ProductListingFragment.pageSize. If
        // the bar has not been measured yet its measured height is 0, so no margin is added.
        if (position==0){
            ProductListingFragment.pageSize=ProductListingFragment.filterSortLayout.getMeasuredHeight();
            setMargins2(holder.cardView,0,ProductListingFragment.filterSortLayout.getMeasuredHeight(),0,0);
        }else {
            // Other rows clear the margin, since a recycled holder that once showed row 0 would
            // otherwise keep it.
            setMargins2(holder.cardView,0,0,0,0);
        }

        // A null rating or the literal string "null" leaves the bar untouched. Any other value
        // must parse as a float, e.g. "4.5" sets four and a half stars; text that is not a number
        // throws NumberFormatException during binding.
        if (items.get(position).getStarRating()!=null){
            if (!items.get(position).getStarRating().equals("null"))
                holder.ratingBar.setRating(Float.valueOf(items.get(position).getStarRating()));
        }
        // Favourite is the string "true"; any other value, including "True", shows the hollow
        // star. Exactly one of the two stars is visible, and each has its own tap handler below.
        if (items.get(position).getFavourite().equals("true")){
            holder.starBlack.setVisibility(View.VISIBLE);
            holder.starWhite.setVisibility(View.GONE);
        }else {
            holder.starBlack.setVisibility(View.GONE);
            holder.starWhite.setVisibility(View.VISIBLE);
        }
        // Only the exact string "true" counts as available and shows the normal layout; every
        // other value shows the out-of-stock layout instead.
        if (items.get(position).getIsAvailable().equals("true")){
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.outOfStockLayout.setVisibility(View.GONE);
        }else {
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
        }
        // The unit "ea" is shown as "Each" and other units as given. The same "ea" test decides
        // further down whether the quantity is shown raw or with two decimals.
        if (items.get(position).getUom().equals("ea")){
            holder.uomText.setText("Each");
        }else {
            holder.uomText.setText(items.get(position).getUom());
        }
        // Prices use Locale.ENGLISH so the decimal separator is a dot whatever the device locale.
        // The format string starts with a space, so "12.5" becomes "Was " + currency + " 12.50". A
        // null or "null" price leaves the text view as it was.
        if (items.get(position).getPriceOld()!=null){
            if (!items.get(position).getPriceOld().equals("null"))
                holder.oldPriceText.setText("Was "+ ApiUrls.currency + String.format(Locale.ENGLISH," %.2f",Float.valueOf(items.get(position).getPriceOld())));
        }
        // Same formatting for the current price without the "Was " prefix; e.g. "9" becomes
        // currency + " 9.00".
        if (items.get(position).getPriceNew()!=null){
            if (!items.get(position).getPriceNew().equals("null"))
                holder.newPriceText.setText(ApiUrls.currency + String.format(Locale.ENGLISH," %.2f",Float.valueOf(items.get(position).getPriceNew())));
        }
        // qtyText first receives the raw quantity, or "0" when there is none; the offer/badge
        // choice below reads it back as text.
        if (items.get(position).getQty()!=null && !items.get(position).getQty().equals("null")){
            holder.qtyText.setText(""+items.get(position).getQty());
        }else {
            holder.qtyText.setText("0");
        }
        // Zero is recognised only in the spellings "0", "0.0" and "0.00"; any other text counts as
        // a quantity and shows the badge. With zero in the cart, the badge is hidden and an offer
        // tag may show; otherwise the badge shows the quantity and both tags are hidden.
        if (holder.qtyText.getText().toString().equals("0") || holder.qtyText.getText().toString().equals("0.0")|| holder.qtyText.getText().toString().equals("0.00")){
            holder.offerTag.setVisibility(View.GONE);
            holder.offerTagBig.setVisibility(View.GONE);
            holder.badgeText.setVisibility(View.GONE);
            // An onOffer of "true" wins: only the small tag shows, even when an offer label is set
            // as well.
            if (items.get(position).getOnOffer().equals("true")){
                holder.offerTag.setVisibility(View.VISIBLE);
                holder.offerTagBig.setVisibility(View.GONE);
            }else {
                // Otherwise a non-empty label goes in the big tag with every apostrophe removed;
                // an empty label hides both tags.
                if (!items.get(position).getOfferLabel().equals("")){

                    // Two labels are broken onto two lines for the big tag; e.g. "'Buy 1 Get 1'"
                    // becomes "Buy 1\nGet 1". The comparison is exact after apostrophe removal, so
                    // "buy 1 get 1" falls to the last branch and is shown on one line.
                    if (items.get(position).getOfferLabel().replaceAll("'","").equals("Buy 1 Get 1")) {
                        holder.offerTag.setVisibility(View.GONE);
                        holder.offerTagBig.setVisibility(View.VISIBLE);
                        holder.offerTagBig.setText("Buy 1\nGet 1");
                    }else if (items.get(position).getOfferLabel().replaceAll("'","").equals("50% Off")) {
                        holder.offerTag.setVisibility(View.GONE);
                        holder.offerTagBig.setVisibility(View.VISIBLE);
                        holder.offerTagBig.setText("50%\nOff");
                    }
                    else {
                        holder.offerTag.setVisibility(View.GONE);
                        holder.offerTagBig.setVisibility(View.VISIBLE);
                        holder.offerTagBig.setText(items.get(position).getOfferLabel().replaceAll("'",""));
                    }


                }else {
                    holder.offerTagBig.setVisibility(View.GONE);
                    holder.offerTag.setVisibility(View.GONE);
                }
            }
        }else {
            // The badge font size in sp shrinks with the length of the quantity text: one
            // character gives 12, two give 11, three give 10, four or five give 9, longer gives 8.
            // The length is that of the raw text, so "2.5" gets 10 even though, for units other
            // than "ea", the badge text is replaced by " 2.50" further down.
            if (holder.qtyText.getText().toString().length()==1){
                holder.badgeText.setTextSize(12);
            }else if (holder.qtyText.getText().toString().length()==2){
                holder.badgeText.setTextSize(11);
            }
            else if (holder.qtyText.getText().toString().length()==3){
                holder.badgeText.setTextSize(10);
            }
            else if (holder.qtyText.getText().toString().length()==4 || holder.qtyText.getText().toString().length()==5){
                holder.badgeText.setTextSize(9);
            }
            else  {
                holder.badgeText.setTextSize(8);
            }
            holder.offerTagBig.setVisibility(View.GONE);
            holder.offerTag.setVisibility(View.GONE);
            holder.badgeText.setVisibility(View.VISIBLE);
            // The badge first mirrors qtyText; the unit block below may overwrite it with a
            // two-decimal value.
            holder.badgeText.setText(holder.qtyText.getText().toString());
        }


        // An empty hint hides the icon with INVISIBLE rather than GONE, so the icon's space is
        // kept in the row.
        if (!items.get(position).getHint().equals("")){

            holder.hintIcon.setVisibility(View.VISIBLE);

        }else {
            holder.hintIcon.setVisibility(View.INVISIBLE);
        }
        if (!items.get(position).getOrigin().equals("null")){
            // The flag image is a drawable named by getOrigin(), looked up in the package
            // com.soltelio.choithramsnew (this app). The literal string "null" means there is no origin and hides
            // the image.
            final Uri myUri=Uri.parse("android.resource://com.soltelio.choithramsnew/drawable/"+ items.get(position).getOrigin());
            // Clearing first makes the next call load the drawable even when the recycled holder
            // last showed the same URI, because ImageView skips a URI equal to the one it already
            // holds.
            holder.originImage.setImageURI(null);
            holder.originImage.setImageURI(myUri);
            holder.originImage.setVisibility(View.VISIBLE);
        }else {
            holder.originImage.setVisibility(View.GONE);
        }
        // The organic icon shows only for the exact string "true".
        if (items.get(position).getIsOrganic().equals("true")){
            holder.organicImage.setVisibility(View.VISIBLE);
        }else {
            holder.organicImage.setVisibility(View.GONE);
        }
        // centerCrop fills the image view, and DiskCacheStrategy.ALL keeps both the downloaded
        // data and the transformed image in Glide's disk cache. The image URL is
        // ApiUrls.imageBaseUrl with the product's url appended as plain text, and dontAnimate
        // shows it without a fade.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        ((RequestBuilder) Glide.with(activity)
                .load(ApiUrls.imageBaseUrl + items.get(position).getUrl())
                .apply(options).dontAnimate()).into( holder.productImage);
        // Offer rows show the current price in a separate colour and reveal the struck-through old
        // price. Other rows use black and hide the old price with INVISIBLE, keeping its space.
        if (items.get(position).getOnOffer().equals("true")){
            holder.newPriceText.setTextColor(Color.parseColor("#E8104A"));
            holder.oldPriceText.setVisibility(View.VISIBLE);
        }else {
            holder.newPriceText.setTextColor(Color.parseColor("#000000"));
            holder.oldPriceText.setVisibility(View.INVISIBLE);
        }
        // A second pass over the quantity that runs after the badge/offer choice. "ea" quantities
        // return to the raw text. Other units keep a zero as given and otherwise show two decimals
        // with a leading space in both qtyText and the badge, e.g. "1.5" becomes " 1.50". The star
        // taps copy qtyText into their handoff copy, so that formatted text is what they save.
        if (items.get(position).getUom().equals("ea")){
            holder.qtyText.setText(items.get(position).getQty()+"");
        }else {
            if (items.get(position).getQty().equals("0") || items.get(position).getQty().equals("0.00") || items.get(position).getQty().equals("0.0")){
                holder.qtyText.setText(items.get(position).getQty()+"");
            }else {
                holder.badgeText.setText(String.format(Locale.ENGLISH," %.2f",Float.valueOf(""+items.get(position).getQty())));
                holder.qtyText.setText(String.format(Locale.ENGLISH," %.2f",Float.valueOf(""+items.get(position).getQty())));
            }

        }

        // Shows the hint for three seconds. Each tap starts its own Timer; the task cancels that
        // timer so its thread ends, and hides the title through runOnUiThread because Timer tasks
        // run on the timer's background thread. Taps in quick succession each schedule a hide, so
        // the title goes away three seconds after the first of them.
        holder.hintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.hintTitle.setVisibility(View.VISIBLE);
                holder.hintTitle.setText(items.get(position).getHint());
                final Timer hintTimer = new Timer(false);
                hintTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        hintTimer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.hintTitle.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }, 3000);


            }
        });



        // Opens the product detail screen. The product's fields and the row index travel as Bundle
        // strings, and the image's transition name is given both to newInstance and in the bundle.
        // ViewPager_Activity.selectedCuisine is set to the product pk before the transaction.
        holder.descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adds the product name to Crashlytics' log, which is attached to later crash
                // reports from the same session.
                FirebaseCrashlytics.getInstance().log("holder.txt_prd_desc.setOnClickListener"+items.get(position).getName());

                ViewPager_Activity.selectedCuisine = items.get(position).getPk();
                // The cast needs the activity to be an AppCompatActivity; only the
                // FragmentActivity API is used below.
                FragmentActivity ac = (AppCompatActivity) activity;

                final Bundle bundle = new Bundle();
                bundle.putString("Title", "");
                bundle.putString("Name", items.get(position).getName());
                bundle.putString("is_available", items.get(position).getIsAvailable());
                bundle.putString("price_New", items.get(position).getPriceNew());
                bundle.putString("price_Old", items.get(position).getPriceOld());
                bundle.putString("price_Uom", items.get(position).getUom());
                bundle.putString("Url", items.get(position).getUrl());
                bundle.putString("price_onoffer", items.get(position).getOnOffer());
                bundle.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                bundle.putString("pk", items.get(position).getPk());
                bundle.putString("on_offer", items.get(position).getOnOffer());
                bundle.putString("Favourite", items.get(position).getFavourite());
                bundle.putString("qty", items.get(position).getQty());
                bundle.putString("min_qty", items.get(position).getMinQty());
                bundle.putString("max_qty", items.get(position).getMaxQty());
                bundle.putString("hint", items.get(position).getHint());
                bundle.putString("origin", items.get(position).getOrigin());
                bundle.putString("isorganic", items.get(position).getIsOrganic());
                bundle.putString("starrating", items.get(position).getStarRating());
                bundle.putString("uom", items.get(position).getUom());
                bundle.putString("Adapter", "ViewMoreOffersAdapter");
                bundle.putString("position", ""+position);
                Fragment mFrag = new ProductDetailFragment().newInstance(ViewCompat.getTransitionName(holder.productImage));
                mFrag.setArguments(bundle);

                // The listing fragment is hidden, not replaced, so its views stay in place, and
                // addToBackStack lets Back undo both the hide and the add. The product image is
                // registered as a shared element under its transition name. A fragment tagged
                // "ProductListingFragment" must be in the activity's support fragment manager.
                FragmentTransaction transaction = ac.getSupportFragmentManager().beginTransaction();
                transaction.hide(ac.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                transaction.add(R.id.frame_container, mFrag, "DepartmentProductDetailed_Fragment");
                transaction.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        // Hollow star: adds the product to one or more wishlists. A guest gets a sign-in dialog; a
        // signed-in user gets the row copied into the static handoff fields, and then the add
        // sheet is loaded.
        holder.starWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A TOKEN missing from the preferences reads as the default "0", which marks a
                // guest.
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
                    alt_bld.setTitle("Sign in required");
                    alt_bld.setMessage("Please sign in to add the products");
                    alt_bld.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Choosing sign-in opens Login_Activity and finishes the current
                            // activity, which removes it from the back stack. Cancel only closes
                            // the dialog.
                            Intent intent = new Intent(activity,Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();

                        }
                    });
                    alt_bld.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alt_bld.show();

                }else {
                    // selectedSubCategoryId, selectedCategory and selectedCategoryId are static handoff state.
                    // markProductFavourite's success path reads them and puts this snapshot, with
                    // favourite already "true", back into ProductListingFragment.productAdapter at
                    // selectedCategoryId.
                    ViewPager_Activity.selectedSubCategoryId = 3;
                    ViewPager_Activity.selectedCategory = new Product();
                    ViewPager_Activity.selectedCategory.setPk(items.get(position).getPk());
                    ViewPager_Activity.selectedCategory.setVariant(items.get(position).getVariant());
                    ViewPager_Activity.selectedCategory.setIsAvailable(items.get(position).getIsAvailable());

                    ViewPager_Activity.selectedCategory.setName(items.get(position).getName());
                    ViewPager_Activity.selectedCategory.setPriceNew(items.get(position).getPriceNew());
                    ViewPager_Activity.selectedCategory.setPriceOld(items.get(position).getPriceOld());
                    ViewPager_Activity.selectedCategory.setOnOffer(items.get(position).getOnOffer());
                    ViewPager_Activity.selectedCategory.setUom(items.get(position).getUom());
                    ViewPager_Activity.selectedCategory.setMaxQty(items.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setUrl(items.get(position).getUrl());
                    // The quantity comes from the displayed qtyText, not from the product, so for
                    // units other than "ea" it carries the formatted text, e.g. " 1.50".
                    ViewPager_Activity.selectedCategory.setQty(holder.qtyText.getText().toString());
                    ViewPager_Activity.selectedCategory.setOfferLabel(items.get(position).getOfferLabel());
                    ViewPager_Activity.selectedCategory.setFavourite("true");
                    ViewPager_Activity.selectedCategory.setMinQty(items.get(position).getMinQty());
                    ViewPager_Activity.selectedCategory.setMaxQty(items.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setHint(items.get(position).getHint());
                    ViewPager_Activity.selectedCategory.setOrigin(items.get(position).getOrigin());
                    ViewPager_Activity.selectedCategory.setIsOrganic(items.get(position).getIsOrganic());
                    ViewPager_Activity.selectedCategory.setStarRating(items.get(position).getStarRating());
                    // The success handler writes the copy back at this row index. It reads the
                    // field when the response arrives, so a star tap on another row before then
                    // changes which row is updated.
                    ViewPager_Activity.selectedCategoryId = position;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // productName and productPk are read after the sheet opens: the name by
                        // the added message, the pk by markProductFavourite and addToWishlist when
                        // they build their URLs. Both must be set before the sheet's buttons can
                        // be used.
                        productName = items.get(position).getName();
                        productPk = items.get(position).getPk();
                        loadWishlists();
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
        // Filled star: removes the product from wishlists that hold it. The copy matches the
        // hollow-star one except that favourite is "false", which the case-3 success path of
        // unfavouriteProduct sets back to "true" if the product stays in another wishlist.
        holder.starBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
                    alt_bld.setTitle("Sign in required");
                    alt_bld.setMessage("Please sign in to add the products");
                    alt_bld.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity,Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();

                        }
                    });
                    alt_bld.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alt_bld.show();

                }else {
                    ViewPager_Activity.selectedSubCategoryId = 3;
                    ViewPager_Activity.selectedCategory = new Product();
                    ViewPager_Activity.selectedCategory.setPk(items.get(position).getPk());
                    ViewPager_Activity.selectedCategory.setVariant(items.get(position).getVariant());
                    ViewPager_Activity.selectedCategory.setIsAvailable(items.get(position).getIsAvailable());

                    ViewPager_Activity.selectedCategory.setName(items.get(position).getName());
                    ViewPager_Activity.selectedCategory.setPriceNew(items.get(position).getPriceNew());
                    ViewPager_Activity.selectedCategory.setPriceOld(items.get(position).getPriceOld());
                    ViewPager_Activity.selectedCategory.setOnOffer(items.get(position).getOnOffer());
                    ViewPager_Activity.selectedCategory.setUom(items.get(position).getUom());
                    ViewPager_Activity.selectedCategory.setMaxQty(items.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setUrl(items.get(position).getUrl());
                    ViewPager_Activity.selectedCategory.setQty(holder.qtyText.getText().toString());
                    ViewPager_Activity.selectedCategory.setOfferLabel(items.get(position).getOfferLabel());
                    ViewPager_Activity.selectedCategory.setFavourite("false");
                    ViewPager_Activity.selectedCategory.setMinQty(items.get(position).getMinQty());
                    ViewPager_Activity.selectedCategory.setMaxQty(items.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setHint(items.get(position).getHint());
                    ViewPager_Activity.selectedCategory.setOrigin(items.get(position).getOrigin());
                    ViewPager_Activity.selectedCategory.setIsOrganic(items.get(position).getIsOrganic());
                    ViewPager_Activity.selectedCategory.setStarRating(items.get(position).getStarRating());
                    ViewPager_Activity.selectedCategoryId = position;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        productName = items.get(position).getName();
                        productPk = items.get(position).getPk();
                        // The product pk is passed as loadWishlistProducts' argument and ends up
                        // in that request's path as "<pk>/wishlists".
                        loadWishlistProducts(productPk);
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
        holder.addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isBusy allows one cart request at a time. The position field and currentCartItem
                // are read again by the response handling, so a second tap before the response is
                // ignored rather than overwriting them. isBusy is set back to false in the
                // UI-thread response handling of addToCart and removeFromCart, or at once for a guest
                // or when offline.
                if (!isBusy) {
                    isBusy = true;
                    // The bound position is copied to the field because addToCart's response
                    // handler runs in another method and reads the row index from there.
                    ProductAdapter4.this.position = position;
                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    if (prefs.getString("TOKEN", "0").equals("0")) {
                        AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
                        alt_bld.setTitle("Sign in required");
                        alt_bld.setMessage("Please sign in to add the products");
                        alt_bld.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity,Login_Activity.class);
                                activity.startActivity(intent);
                                activity.finish();

                            }
                        });
                        alt_bld.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alt_bld.show();
                        // No request is sent for a guest, so the next tap may ask again.
                        isBusy = false;

                    }else {
                        // productPk must be set before addToCart, which builds its URL from it and
                        // matches the cart lines against it when the response arrives.
                        productPk = items.get(position).getPk();
                        // The copy takes every shown field except the quantity, which the response
                        // supplies. Fields it does not copy keep whatever a new Product starts
                        // with once the copy replaces the row.
                        currentCartItem = new Product();
                        currentCartItem.setPk(items.get(position).getPk());
                        currentCartItem.setIsAvailable(items.get(position).getIsAvailable());
                        currentCartItem.setVariant(items.get(position).getVariant());
                        currentCartItem.setName(items.get(position).getName());
                        currentCartItem.setPriceNew(items.get(position).getPriceNew());
                        currentCartItem.setPriceOld(items.get(position).getPriceOld());
                        currentCartItem.setOnOffer(items.get(position).getOnOffer());
                        currentCartItem.setUom(items.get(position).getUom());
                        currentCartItem.setMaxQty(items.get(position).getMaxQty());
                        currentCartItem.setUrl(items.get(position).getUrl());
                        currentCartItem.setFavourite(items.get(position).getFavourite());
                        currentCartItem.setOfferLabel(items.get(position).getOfferLabel());
                        currentCartItem.setMinQty(items.get(position).getMinQty());
                        currentCartItem.setMaxQty(items.get(position).getMaxQty());
                        currentCartItem.setHint(items.get(position).getHint());
                        currentCartItem.setOrigin(items.get(position).getOrigin());
                        currentCartItem.setIsOrganic(items.get(position).getIsOrganic());
                        currentCartItem.setStarRating(items.get(position).getStarRating());
                        // Connectivity is checked before sending. The offline branch releases
                        // isBusy itself, because no response will arrive to clear it.
                        if (isNetworkAvailable()) {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                addToCart();
                            } catch (IOException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        } else {
                            isBusy = false;
                            activity.findViewById(android.R.id.content);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // No-internet alert: ViewPager_Activity.alertLayout slides up
                                    // with the message, and two seconds later slides down if it is
                                    // still visible. Every message in this class uses this same
                                    // two-second alert.
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText("No internet connection");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    // Handler() with no arguments binds to the current thread's
                                    // looper; this runs inside runOnUiThread, so the delayed hide
                                    // runs on the main thread.
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                                    }
                                                }
                                            },
                                            2000);
                                }
                            });
                        }
                    }
                }
            }
        });
        // Minus button: the same busy guard, guest check, row copy and offline handling as the
        // plus button, but it sends removeFromCart. The new quantity comes from the server's
        // response rather than being computed here.
        holder.minusItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isBusy) {
                    isBusy = true;
                    ProductAdapter4.this.position = position;
                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    if (prefs.getString("TOKEN", "0").equals("0")) {
                        AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
                        alt_bld.setTitle("Sign in required");
                        alt_bld.setMessage("Please sign in to add the products");
                        alt_bld.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity,Login_Activity.class);
                                activity.startActivity(intent);
                                activity.finish();

                            }
                        });
                        alt_bld.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alt_bld.show();
                        // No request is sent for a guest, so the next tap may ask again.
                        isBusy = false;

                    }else {
                        // As with the plus button, removeFromCart builds its URL from productPk
                        // and matches the returned lines against it.
                        productPk = items.get(position).getPk();
                        currentCartItem = new Product();
                        currentCartItem.setPk(items.get(position).getPk());
                        currentCartItem.setIsAvailable(items.get(position).getIsAvailable());
                        currentCartItem.setVariant(items.get(position).getVariant());
                        currentCartItem.setName(items.get(position).getName());
                        currentCartItem.setPriceNew(items.get(position).getPriceNew());
                        currentCartItem.setPriceOld(items.get(position).getPriceOld());
                        currentCartItem.setOnOffer(items.get(position).getOnOffer());
                        currentCartItem.setUom(items.get(position).getUom());
                        currentCartItem.setMaxQty(items.get(position).getMaxQty());
                        currentCartItem.setUrl(items.get(position).getUrl());
                        currentCartItem.setOfferLabel(items.get(position).getOfferLabel());
                        currentCartItem.setFavourite(items.get(position).getFavourite());
                        currentCartItem.setMinQty(items.get(position).getMinQty());
                        currentCartItem.setMaxQty(items.get(position).getMaxQty());
                        currentCartItem.setHint(items.get(position).getHint());
                        currentCartItem.setOrigin(items.get(position).getOrigin());
                        currentCartItem.setIsOrganic(items.get(position).getIsOrganic());
                        currentCartItem.setStarRating(items.get(position).getStarRating());
                        if (isNetworkAvailable()) {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                removeFromCart();
                            } catch (IOException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        } else {
                            isBusy = false;
                            activity.findViewById(android.R.id.content);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText("No internet connection");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                                    }
                                                }
                                            },
                                            2000);
                                }
                            });
                        }
                    }
                }
            }
        });
        holder.qtyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Same navigation as tapping the name, without the Crashlytics entry. Both listeners build
        // identical bundles, so a new argument has to be added in both places.
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ViewPager_Activity.selectedCuisine = items.get(position).getPk();
                FragmentActivity ac = (AppCompatActivity) activity;

                final Bundle bundle = new Bundle();
                bundle.putString("Title", "");
                bundle.putString("Name", items.get(position).getName());
                bundle.putString("is_available", items.get(position).getIsAvailable());
                bundle.putString("price_New", items.get(position).getPriceNew());
                bundle.putString("price_Old", items.get(position).getPriceOld());
                bundle.putString("price_Uom", items.get(position).getUom());
                bundle.putString("Url", items.get(position).getUrl());
                bundle.putString("price_onoffer", items.get(position).getOnOffer());
                bundle.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                bundle.putString("pk", items.get(position).getPk());
                bundle.putString("on_offer", items.get(position).getOnOffer());
                bundle.putString("Favourite", items.get(position).getFavourite());
                bundle.putString("qty", items.get(position).getQty());
                bundle.putString("min_qty", items.get(position).getMinQty());
                bundle.putString("max_qty", items.get(position).getMaxQty());
                bundle.putString("hint", items.get(position).getHint());
                bundle.putString("origin", items.get(position).getOrigin());
                bundle.putString("isorganic", items.get(position).getIsOrganic());
                bundle.putString("starrating", items.get(position).getStarRating());
                bundle.putString("uom", items.get(position).getUom());
                bundle.putString("Adapter", "ViewMoreOffersAdapter");
                bundle.putString("position", ""+position);
                Fragment mFrag = new ProductDetailFragment().newInstance(ViewCompat.getTransitionName(holder.productImage));
                mFrag.setArguments(bundle);

                FragmentTransaction transaction = ac.getSupportFragmentManager().beginTransaction();
                transaction.hide(ac.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                transaction.add(R.id.frame_container, mFrag, "DepartmentProductDetailed_Fragment");
                transaction.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    /**
     * The count is the live size of items, so any change to that list needs a notify call, as the
     * methods below make.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps the product at position and redraws every row with notifyDataSetChanged. position must
     * lie in 0..size-1, or remove throws IndexOutOfBoundsException. addToCart's success path and
     * addToWishlist, through the static selectedCategoryId, call it.
     */
    public void replaceItem(int position,Product product){

        items.remove(position);
        items.add(position,product);
        notifyDataSetChanged();
    }
    /**
     * Appends products to the end of the shared list and redraws all rows; an empty list adds
     * nothing but still triggers the redraw.
     */
    public void addAllItems(List<Product> products1){

        items.addAll(products1);
        notifyDataSetChanged();
    }
    /**
     * Adds productPk to the wishlist whose pk is in baseUrl by POSTing an empty JSON object. On
     * 200 or 204 it refreshes the screen named by ViewPager_Activity.selectedSubCategoryId. Other
     * status codes are read and produce no change, and network failures show the two-second alert.
     * It opens no progress dialog of its own.
     */
    public void markProductFavourite(){
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


            // addPathSegments splits on "/", so baseUrl 5 and productPk 42 append the segments 5,
            // products and 42 and end the path with a slash.
            HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.addToWishlistUrl).newBuilder();
            builder.addPathSegments(baseUrl+"/products/"+productPk+"/");
            HttpUrl requestUrl = builder.build();

        final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        // Adds the header "Token " plus the stored token to every request this client sends. The
        // token is read when the request goes out, so a sign-out between queueing and sending is
        // picked up.
        builder1.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .method(originalRequest.method(), originalRequest.body());
                requestBuilder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));

                return chain.proceed(requestBuilder.build());
            }
        });
        builder1.build();
        // Connect, read and write each time out after 30 seconds on the client built below.
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);
        final OkHttpClient client = builder1.build();
        JSONObject jsonBody = new JSONObject();


        // The body is the empty JSON object "{}" sent as UTF-8 JSON; the server gets the wishlist
        // and product from the URL alone.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());

        Request request = new Request.Builder()
                .url(requestUrl)
                .method("POST", requestBody)
                .post(requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        // enqueue returns at once and runs the call on OkHttp's background threads. onResponse and
        // onFailure run there too, which is why the view changes below are posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read in full and dropped; only the status code decides what follows.
                response.body().string();
                activity.findViewById(android.R.id.content);
                // Only 200 and 204 count as success. Any other code is read and produces no
                // message and no view change.
                if (response.code() == 200 || response.code() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Refresh the list on the screen that opened the wishlist sheet
                            if (ViewPager_Activity.selectedSubCategoryId == 3) {
                                // Each selectedSubCategoryId value pairs one screen's selected pk, its
                                // bottom sheet and its list adapter. 33 has no list and only
                                // cancels the detail screen's progress dialog. 6 updates its list
                                // without setFavStatus. 7 cancels no sheet.
                                SplashActivity.sharedInstance.setFavStatus("true",productPk);
                                bottomSheetDialog.cancel();
                                ProductListingFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 4) {
                                SplashActivity.sharedInstance.setFavStatus("true",ProductListAdapter2.selectedPk);
                                ProductListAdapter2.bottomSheet.cancel();
                                SearchResultsFragment.resultsAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 1) {
                                SplashActivity.sharedInstance.setFavStatus("true",ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 2) {
                                SplashActivity.sharedInstance.setFavStatus("true",ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 5) {
                                SplashActivity.sharedInstance.setFavStatus("true",ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 6) {
                                WishlistAdapter2.bottomSheet.cancel();
                                WishlistFragment2.adapter.updateProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 7) {
                                SplashActivity.sharedInstance.setFavStatus("true",CartProductAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 8) {
                                SplashActivity.sharedInstance.setFavStatus("true",PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 9) {
                                SplashActivity.sharedInstance.setFavStatus("true",CartAdapter2.selectedProductPk);
                                CartAdapter2.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 10) {
                                SplashActivity.sharedInstance.setFavStatus("true",PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }else if (ViewPager_Activity.selectedSubCategoryId == 33) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductDetailFragment.productPk);
                                ProductDetailFragment.progressDialog.cancel();
                            }
                        }
                    });





                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

                // String.valueOf turns a null message into the text "null", so the comparison
                // below cannot throw.
                String failureResponse = String.valueOf(e.getMessage());
                Log.w("failure Response", failureResponse);
                activity.findViewById(android.R.id.content);
                // One exact host-resolution failure message is swapped for "Check your internet
                // connection"; every other failure message is shown as it stands.
                if (failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    failureResponse="Check your internet connection";
                }
                final String finalFailureResponse = failureResponse;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalFailureResponse);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                        }
                                    }
                                },
                                2000);
                    }
                });


            }
        });



    }
    /**
     * Removes a product from the wishlist in baseUrl with a DELETE. The product pk comes from the
     * screen named by ViewPager_Activity.selectedSubCategoryId, and the success path refreshes
     * that same screen. Success is 200, 201 or 204; other codes show the response body in the
     * two-second alert.
     */
    public void unfavouriteProduct(){
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder builder = null;

        // Pick the product pk of the screen that opened the wishlist sheet
        if (ViewPager_Activity.selectedSubCategoryId==3){
            // requestUrl here is the field, not a local. A selectedSubCategoryId outside the ten values
            // below, such as 33, sends whatever URL the field last held, or null if it was never
            // set.
            builder = HttpUrl.parse(ApiUrls.removeFromWishlistUrl).newBuilder();
            // Each branch builds the same URL shape and differs only in where the product pk comes
            // from; cases 8 and 10 both use PromoListFragment.selectedProductPk, and cases 1, 2
            // and 5 all use ProductAdapter3.selectedProductId.
            builder.addPathSegments(baseUrl+"/products/"+productPk+"/");
            requestUrl = builder.build();
        }else if (ViewPager_Activity.selectedSubCategoryId==4){
            builder = HttpUrl.parse(ApiUrls.removeFromWishlistUrl).newBuilder();
            builder.addPathSegments(baseUrl+"/products/"+ ProductListAdapter2.selectedPk +"/");
            requestUrl = builder.build();
        }else if (ViewPager_Activity.selectedSubCategoryId==1){
            builder = HttpUrl.parse(ApiUrls.removeFromWishlistUrl).newBuilder();
            builder.addPathSegments(baseUrl+"/products/"+ ProductAdapter3.selectedProductId +"/");
            requestUrl = builder.build();
        }else if (ViewPager_Activity.selectedSubCategoryId==2){
            builder = HttpUrl.parse(ApiUrls.removeFromWishlistUrl).newBuilder();
            builder.addPathSegments(baseUrl+"/products/"+ ProductAdapter3.selectedProductId +"/");
            requestUrl = builder.build();
        }else if (ViewPager_Activity.selectedSubCategoryId==5){
            builder = HttpUrl.parse(ApiUrls.removeFromWishlistUrl).newBuilder();
            builder.addPathSegments(baseUrl+"/products/"+ ProductAdapter3.selectedProductId +"/");
            requestUrl = builder.build();
        }else if (ViewPager_Activity.selectedSubCategoryId==6){
            builder = HttpUrl.parse(ApiUrls.removeFromWishlistUrl).newBuilder();
            builder.addPathSegments(baseUrl+"/products/"+ WishlistAdapter2.currentProductId +"/");
            requestUrl = builder.build();
        }else if (ViewPager_Activity.selectedSubCategoryId==7){
            builder = HttpUrl.parse(ApiUrls.removeFromWishlistUrl).newBuilder();
            builder.addPathSegments(baseUrl+"/products/"+ CartProductAdapter.selectedPk +"/");
            requestUrl = builder.build();
        }else if (ViewPager_Activity.selectedSubCategoryId==8){
            builder = HttpUrl.parse(ApiUrls.removeFromWishlistUrl).newBuilder();
            builder.addPathSegments(baseUrl+"/products/"+ PromoListFragment.selectedProductPk +"/");
            requestUrl = builder.build();
        }else if (ViewPager_Activity.selectedSubCategoryId==9){
            builder = HttpUrl.parse(ApiUrls.removeFromWishlistUrl).newBuilder();
            builder.addPathSegments(baseUrl+"/products/"+ CartAdapter2.selectedProductPk +"/");
            requestUrl = builder.build();
        }else if (ViewPager_Activity.selectedSubCategoryId==10){
            builder = HttpUrl.parse(ApiUrls.removeFromWishlistUrl).newBuilder();
            builder.addPathSegments(baseUrl+"/products/"+ PromoListFragment.selectedProductPk +"/");
            requestUrl = builder.build();
        }


        // A 'OkHttpClient' with customized headers (adding headers thru interceptor)
        final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        builder1.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .method(originalRequest.method(), originalRequest.body());
                requestBuilder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));

                return chain.proceed(requestBuilder.build());
            }
        });
        builder1.build();
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);
        final OkHttpClient client = builder1.build();
        JSONObject jsonBody = new JSONObject();


        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());

        // Sent as a DELETE; the wishlist and product are identified by the URL alone.
        Request request = new Request.Builder()
                .url(requestUrl)
                .delete()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {



            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is kept as text because the non-success branch shows it.
                String jsonData = response.body().string();
                activity.findViewById(android.R.id.content);
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ViewPager_Activity.selectedSubCategoryId == 3) {
                                String favStatus = "false";

                                // Still favourite while the product stays in another wishlist
                                if (removeAdapter.getCount()-WishlistAdapter3.selectedIds.size() == 0) {
                                    bottomSheetDialog.cancel();


                                } else {
                                    bottomSheetDialog.cancel();
                                    favStatus = "true";
                                    ViewPager_Activity.selectedCategory.setFavourite("true");
                                }

                                // The copy is written back with setItemAt, and favStatus is
                                // reported for productPk, so the row's star shows whether any
                                // wishlist still holds the product.
                                ProductListingFragment.productAdapter.setItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                                SplashActivity.sharedInstance.setFavStatus(favStatus,productPk);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 4) {
                                // Branches other than 3 and 6 replace their row with
                                // ViewPager_Activity.selectedCategory unchanged; only case 3
                                // adjusts its favourite flag here.
                                SearchResultsFragment.resultsAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                                ProductListAdapter2.bottomSheet.cancel();
                                SplashActivity.sharedInstance.setFavStatus("false",ProductListAdapter2.selectedPk);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 1) {
                                SplashActivity.sharedInstance.setFavStatus("false",ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 2) {
                                SplashActivity.sharedInstance.setFavStatus("false",ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 5) {
                                SplashActivity.sharedInstance.setFavStatus("false",ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 6) {
                                SplashActivity.sharedInstance.setFavStatus("false",WishlistAdapter2.currentProductId);
                                // Case 6 dismisses its sheet, sets the wishlist screen's adapter
                                // on its RecyclerView again and removes the row at
                                // selectedCategoryId instead of replacing it.
                                WishlistAdapter2.bottomSheet.dismiss();
                                WishlistFragment2.recyclerView.setAdapter(WishlistFragment2.adapter);
                                WishlistFragment2.adapter.removeProductAt(ViewPager_Activity.selectedCategoryId);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 7) {
                                SplashActivity.sharedInstance.setFavStatus("false",CartProductAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 8) {
                                SplashActivity.sharedInstance.setFavStatus("false",PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 9) {
                                SplashActivity.sharedInstance.setFavStatus("false",CartAdapter2.selectedProductPk);
                                CartAdapter2.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 10) {
                                SplashActivity.sharedInstance.setFavStatus("false",PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }  else if (ViewPager_Activity.selectedSubCategoryId == 33) {
                                SplashActivity.sharedInstance.setFavStatus("false", ProductDetailFragment.productPk);
                                ProductDetailFragment.progressDialog.cancel();
                            }



                        }
                    });






                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The regex strips square, round and curly brackets only, so a body
                            // {"detail":"Not found."} is shown as "detail":"Not found." with its
                            // quotes and colon kept.
                            progressDialog.getDialog().dismiss();
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText(jsonData.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                            }
                                        }
                                    },
                                    2000);
                        }
                    });


                }
            }

            @Override
            public void onFailure(Call call, IOException e) {


                String failureResponse = String.valueOf(e.getMessage());
                progressDialog.getDialog().dismiss();
                Log.w("failure Response", failureResponse);
                activity.findViewById(android.R.id.content);
                if (failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    failureResponse="Check your internet connection";
                }
                final String finalFailureResponse = failureResponse;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalFailureResponse);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                        }
                                    }
                                },
                                2000);
                    }
                });


            }
        });



    }

    /**
     * Sends one POST with an empty JSON body to addToCartUrl followed by productPk, then reads the
     * whole cart from the response. Success needs a "subtotal_after_discounts" string and a
     * "lines" array whose items each hold a "product" object with "pk" and a "quantity"; a missing
     * key throws JSONException, which is only logged.
     */
    public void addToCart(){


        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.addToCartUrl).newBuilder();
        // With productPk 42 the appended path is "42/", ending in a slash.
        builder.addPathSegments(productPk+"/");
        HttpUrl requestUrl = builder.build();




        // A 'OkHttpClient' with customized headers (adding headers thru interceptor)
        final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        builder1.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .method(originalRequest.method(), originalRequest.body());
                requestBuilder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));

                return chain.proceed(requestBuilder.build());
            }
        });
        builder1.build();
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);
        final OkHttpClient client = builder1.build();
        JSONObject jsonBody = new JSONObject();


        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());

        Request request = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {



            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String jsonData = response.body().string();
                // Only 200 and 201 are success; anything else shows the body in the two-second
                // alert and releases isBusy.
                if (response.code() == 200 || response.code() == 201) {

                    try
                    {
                        final JSONObject array = new JSONObject(jsonData);
                        ProductAdapter4.this.cartItems = new ArrayList<CartItem>();
                        String subtotal_after_discounts = array.getString("subtotal_after_discounts");
                        JSONArray jsonArray = array.getJSONArray("lines");

                        // Every line is scanned, and the last one whose product pk equals
                        // productPk sets the quantity; the other lines only count towards the
                        // badge. Example: lines for pks 7 and 42 with quantities 2 and 3, after
                        // tapping pk 42, give quantity "3" and a badge of 2.
                        for(int i=0;i<jsonArray.length();i++){

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONObject product = jsonObject.getJSONObject("product");
                            if (productPk.equals(product.getString("pk"))){
                                currentCartItem.setQty(jsonObject.getString("quantity"));
                            }
                        }
                        final String finalsubtotal_after_discounts = subtotal_after_discounts;
                        final JSONArray jsonArray2 = jsonArray;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The row update, the busy release and the app-wide quantity
                                // record run together on the UI thread, before the vibration and
                                // the badges.
                                replaceItem(position,currentCartItem);
                                isBusy = false;
                                SplashActivity.sharedInstance.setCartQuantity(productPk,currentCartItem.getQty());

                                // A 100 ms vibration follows each successful add; from API 26 a
                                // one-shot VibrationEffect is used, below it the millisecond
                                // overload.
                                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    //deprecated in API 26
                                    vibrator.vibrate(100);
                                }
                                // cartcount stores the number of cart lines, that is distinct
                                // products, not the total quantity; apply writes it in the
                                // background.
                                SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("cartcount", jsonArray2.length()+"");
                                editor.apply();
                                // Every badge shows the line count. With an empty cart, every
                                // badge is hidden.
                                if (jsonArray2.length()>0){
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(jsonArray2.length()+"");
                                    HomeFragment.cartBadge.setText(jsonArray2.length()+"");

                                    HomeFragment.cartBadge1.setText(jsonArray2.length()+"");
                                    ProductListingFragment.badgeText.setVisibility(View.VISIBLE);
                                    ProductListingFragment.badgeText.setText(jsonArray2.length()+"");
                                }else {
                                    ProductListingFragment.badgeText.setVisibility(View.GONE);
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);

                                }
                                // After each successful add, the listing screen's badge bounces
                                // for 500 ms.
                                AnimationBuilder animatorBuilder = ViewAnimator.animate(ProductListingFragment.badgeText );
                                animatorBuilder.bounce();
                                ViewAnimator animator = animatorBuilder.accelerate();
                                animator.duration(500);
                                animator.start();

                                // subtotal_after_discounts arrives as a string and is parsed here,
                                // on the UI thread. A value that is not a number throws
                                // NumberFormatException outside the JSONException handler below.
                                // The test is strictly less-than, so a subtotal exactly equal to
                                // minimumOrderAmount counts as reached.
                                if (Double.valueOf(finalsubtotal_after_discounts) < ViewPager_Activity.minimumOrderAmount){
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewPager_Activity.isFilterApplied=false;
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                            new android.os.Handler().postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                                            }
                                                        }
                                                    },
                                                    2000);
                                        }
                                    });
                                }else {
                                    // The add that first brings the subtotal to the minimum only
                                    // sets isFilterApplied and shows no toast. The toast comes
                                    // back from the next add on. With minimumOrderAmount 100, adds
                                    // that take the subtotal to 80 and then 95 each toast and keep
                                    // the flag false. The add that reaches 110 sets the flag
                                    // silently, and an add to 125 toasts again.
                                    if (!ViewPager_Activity.isFilterApplied){
                                        ViewPager_Activity.isFilterApplied=true;
                                    }else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                ViewPager_Activity.isFilterApplied=true;
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                                new android.os.Handler().postDelayed(
                                                        new Runnable() {
                                                            public void run() {
                                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                                                }
                                                            }
                                                        },
                                                        2000);
                                            }
                                        });
                                    }
                                }


                            }
                        });

                    }
                    catch(JSONException exception)
                    {
                        android.util.Log.e("", "error in getting response get request with query string okhttp");
                    }


                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isBusy is cleared before the message, so a retry tap is accepted at
                            // once.
                            isBusy = false;
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText(jsonData.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                            }
                                        }
                                    },
                                    2000);
                        }
                    });


                }
            }

            @Override
            public void onFailure(Call call, IOException e) {


                String failureResponse = String.valueOf(e.getMessage());
                Log.w("failure Response", failureResponse);
                activity.findViewById(android.R.id.content);
                if (failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    failureResponse="Check your internet connection";
                }
                final String finalFailureResponse = failureResponse;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isBusy = false;
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalFailureResponse);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                        }
                                    }
                                },
                                2000);
                    }
                });


            }
        });
    }

    /**
     * Same replace-and-redraw as replaceItem. removeFromCart uses it for the tapped row, and the
     * case-3 success path of unfavouriteProduct calls it on ProductListingFragment.productAdapter.
     */
    public void setItemAt(int position,Product product){

        items.remove(position);
        items.add(position,product);
        notifyDataSetChanged();

    }

    /**
     * Sets the sheet container, found under the Material library's design_bottom_sheet id, to the
     * full display height, then sets the behaviour state to 3. Callers run it after
     * setContentView, when that container exists, and before show.
     */
    private void expandBottomSheet(BottomSheetDialog bottomSheetDialog) {

        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior   behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getScreenHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(3);
    }


    /**
     * Height in pixels as reported by the default display's metrics.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    /**
     * True when the Wi-Fi network, the mobile network or, failing both, the active network reports
     * connected. A connected link does not show that the server can be reached, so requests can
     * still end in onFailure.
     */
    public   boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Mobile data check
        NetworkInfo isMobileConn = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // For Wi-Fi check
        NetworkInfo isWifiConn = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (isWifiConn != null && isWifiConn.isConnected())
        {
            return true;
        }
        if ((isMobileConn != null) && (isMobileConn.isConnected()))
        {
            return true;
        }
        else
        {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }
    /**
     * Shows a progress dialog, requests the first page of wishlists (page 1, page_size 10) and
     * builds the add-to-wishlist sheet. Later pages are never requested. On a non-200/201 answer
     * the dialog is dismissed. On a JSON error it is left as it is.
     */
    public void loadWishlists(){
        // The new dialog goes into the static field, so every dismiss that runs after this point
        // targets it.
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.wishlistsUrl).newBuilder();
        builder.addQueryParameter("page", "1");
        builder.addQueryParameter("page_size", "10");
        final HttpUrl requestUrl = builder.build();


        final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        builder1.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .method(originalRequest.method(), originalRequest.body());
                requestBuilder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));

                return chain.proceed(requestBuilder.build());
            }
        });
        builder1.build();
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);

        final OkHttpClient client = builder1.build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read before the status check because the success branch parses it;
                // OkHttp's string() can be called only once per response.
                String jsonData = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    try
                    {
                        final JSONObject array = new JSONObject(jsonData);
                        // Each element of "results" needs pk, name, products_count,
                        // is_allowed_to_edit and a participants array; one missing key aborts the
                        // whole list through JSONException. The participant count is stored as
                        // text, e.g. two participants give "2".
                        JSONArray jsonArray = array.getJSONArray("results");

                        wishlists = new ArrayList<WishlistItem>();


                        for(int i=0;i<jsonArray.length();i++){

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            WishlistItem wishlistItem=new WishlistItem();

                            wishlistItem.setPk(jsonObject.getString("pk"));
                            wishlistItem.setName(jsonObject.getString("name"));
                            wishlistItem.setProductsCount(jsonObject.getString("products_count"));
                            wishlistItem.setAllowedToEdit(jsonObject.getString("is_allowed_to_edit"));
                            wishlistItem.setParticipantsCount("" + jsonObject.getJSONArray("participants").length());
                            wishlists.add(wishlistItem);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                // A new sheet is built for each tap and stored in the static
                                // field, so later cancels target this sheet, and the view fields
                                // are pointed at its views.
                                bottomSheetDialog = new BottomSheetDialog(activity);
                                bottomSheetDialog.setContentView(R.layout.wishlayout);
                                createWishIcon=(ImageView) bottomSheetDialog.findViewById(R.id.img_create_wish);
                                addWishIcon=(ImageView) bottomSheetDialog.findViewById(R.id.img_add_wish);
                                addButton=(MaterialButton) bottomSheetDialog.findViewById(R.id.send);
                                wishlistNameEdit=(EditText) bottomSheetDialog.findViewById(R.id.edt_names);

                                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                                // Typing a name shows the create icon and hides the add icon;
                                // clearing the name does the reverse, so after any edit one of the
                                // two is visible.
                                wishlistNameEdit.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        if (charSequence.length()>0){
                                            addWishIcon.setVisibility(View.GONE);
                                            createWishIcon.setVisibility(View.VISIBLE);
                                        }else if (charSequence.length()==0){
                                            addWishIcon.setVisibility(View.VISIBLE);
                                            createWishIcon.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });
                                createWishIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // An empty name does nothing. createWishlist reads the
                                        // field again when it builds its body.
                                        if (wishlistNameEdit.getText().toString().length()>0){

                                            try {
                                                if (false) {
                                                    throw (IOException) null;
                                                }
                                                createWishlist();
                                            } catch (IOException e) {
                                                android.util.Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                        }

                                    }
                                });
                                addWishIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The add icon acts only with an empty name and at least
                                        // one wishlist in WishlistAdapter's static list. It adds
                                        // to the single wishlist at
                                        // WishlistAdapter.selectedPosition, while the send button
                                        // handles the ticked ones.
                                        if (wishlistNameEdit.getText().toString().equals("") && !WishlistAdapter.wishlists.isEmpty()){
                                            baseUrl = WishlistAdapter.wishlists.get(WishlistAdapter.selectedPosition).getPk();
                                            try {
                                                if (false) {
                                                    throw (IOException) null;
                                                }
                                                addToWishlist();
                                            } catch (IOException e) {
                                                android.util.Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                        }

                                    }
                                });
                                addButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // One markProductFavourite call per ticked wishlist pk in
                                        // WishlistAdapter.selectedIds. Each call reads baseUrl and
                                        // productPk while building its URL, before returning, so
                                        // setting baseUrl for the next pk leaves queued requests
                                        // unchanged. selectedSubCategoryId 3 routes each success
                                        // to ProductListingFragment's list.
                                        for (int i = 0;i < WishlistAdapter.selectedIds.size();i++) {
                                            try {
                                                if (false) {
                                                    throw (IOException) null;
                                                }
                                                progressDialog = new ProgressDialogHelper();
                                                progressDialog.showProgressWithMessage(activity, "");
                                                ViewPager_Activity.selectedSubCategoryId=3;
                                                baseUrl=WishlistAdapter.selectedIds.get(i).toString();
                                                markProductFavourite();
                                            } catch (IOException e) {
                                                android.util.Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                            // The sheet and the progress dialog close right after
                                            // each request is queued, before any response. With
                                            // nothing ticked the loop body does not run and the
                                            // sheet stays open.
                                            bottomSheetDialog.dismiss();
                                            progressDialog.getDialog().dismiss();

                                        }
                                        activity.findViewById(android.R.id.content);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                // The added message uses productName and is shown
                                                // once after the loop, without waiting for the
                                                // responses.
                                                ViewPager_Activity.alertSubText.setText(productName + " has been added to your Wishlists");
                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                                new android.os.Handler().postDelayed(
                                                        new Runnable() {
                                                            public void run() {
                                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                                                }
                                                            }
                                                        },
                                                        2000);
                                            }
                                        });

                                    }
                                });
                                // The sheet's list shows the wishlists just parsed; its height is
                                // fitted only when there is at least one, then the sheet is
                                // expanded and shown.
                                listView = (ListView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                                wishlistAdapter = new WishlistAdapter(activity,wishlists, activity);
                                listView.setAdapter(wishlistAdapter);
                                if (wishlists.size()>0)
                                    setListViewHeightToContent(listView);


                                expandBottomSheet(bottomSheetDialog);
                                bottomSheetDialog.show();
                            }
                        });

                    }
                    catch(JSONException exception)
                    {
                        android.util.Log.e("", "error in getting response get request with query string okhttp");
                    }


                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

                // A network failure closes the progress dialog and shows the failure text in the
                // two-second alert; no sheet is built.
                String failureResponse = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", failureResponse);
                activity.findViewById(android.R.id.content);
                if (failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    failureResponse="Check your internet connection";
                }
                final String finalFailureResponse = failureResponse;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalFailureResponse);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                        }
                                    }
                                },
                                2000);
                    }
                });
            }
        });

    }
    /**
     * Loads the first page, page 1 with page_size 10, of wishlists for the pk given, keeps those
     * the user may edit and that hold the product, and shows the remove sheet for them. The
     * filled-star tap passes productPk as wishlistPk. When no wishlist passes the filter, a
     * technical-error alert shows instead of a sheet.
     */
    public void loadWishlistProducts(String wishlistPk){
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        // HttpUrl.Builder keeps query parameters apart from path segments, so adding "page" before
        // the path still yields "<pk>/wishlists?page=1&page_size=10".
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.productWishlistsUrl).newBuilder();
        builder.addQueryParameter("page", "1");
        builder.addPathSegments(wishlistPk+"/wishlists");
        builder.addQueryParameter("page_size", "10");
        final HttpUrl requestUrl = builder.build();


        final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        builder1.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .method(originalRequest.method(), originalRequest.body());
                requestBuilder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));

                return chain.proceed(requestBuilder.build());
            }
        });
        builder1.build();
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);

        final OkHttpClient client = builder1.build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String jsonData = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    try
                    {
                        final JSONObject array = new JSONObject(jsonData);
                        JSONArray jsonArray = array.getJSONArray("results");

                        wishlists = new ArrayList<WishlistItem>();


                        for(int i=0;i<jsonArray.length();i++){

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // is_allowed_to_edit must be exactly "true", while is_inside is
                            // compared ignoring case; an item with is_inside "True" is kept, one
                            // with is_allowed_to_edit "True" is dropped. getString turns a JSON
                            // boolean true into "true", so plain booleans pass both tests.
                            if (jsonObject.getString("is_allowed_to_edit").equals("true") && jsonObject.getString("is_inside").equalsIgnoreCase("true")) {
                                WishlistItem wishlistItem = new WishlistItem();

                                wishlistItem.setPk(jsonObject.getString("pk"));
                                wishlistItem.setName(jsonObject.getString("name"));
                                wishlistItem.setProductsCount(jsonObject.getString("products_count"));
                                wishlistItem.setIsInside(jsonObject.getString("is_inside"));
                                wishlistItem.setAllowedToEdit(jsonObject.getString("is_allowed_to_edit"));
                                wishlistItem.setParticipantsCount("" + jsonObject.getJSONArray("participants").length());

                                wishlists.add(wishlistItem);
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                // Only a non-empty filtered list opens the remove sheet; the
                                // progress dialog is dismissed first either way.
                                if (wishlists.size()>0){
                                    bottomSheetDialog = new BottomSheetDialog(activity);
                                    bottomSheetDialog.setContentView(R.layout.wishremovelayout);
                                    addWishIcon=(ImageView) bottomSheetDialog.findViewById(R.id.img_add_wish);
                                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    removeButton=(MaterialButton) bottomSheetDialog.findViewById(R.id.send);
                                    removeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // One unfavouriteProduct DELETE per ticked wishlist in
                                            // WishlistAdapter3.selectedIds. The sheet and progress
                                            // dialog close right after each request is queued,
                                            // before any response.
                                            for (int i = 0;i < WishlistAdapter3.selectedIds.size();i++) {
                                                try {
                                                    if (false) {
                                                        throw (IOException) null;
                                                    }
                                                    progressDialog = new ProgressDialogHelper();
                                                    progressDialog.showProgressWithMessage(activity, "");
                                                    // selectedSubCategoryId 3 makes unfavouriteProduct use
                                                    // productPk, which the filled-star tap set, and
                                                    // makes its success path update
                                                    // ProductListingFragment's adapter.
                                                    ViewPager_Activity.selectedSubCategoryId=3;
                                                    // unfavouriteProduct reads baseUrl while building
                                                    // its URL, so each queued DELETE targets its own
                                                    // ticked wishlist.
                                                    baseUrl=WishlistAdapter3.selectedIds.get(i).toString();
                                                    unfavouriteProduct();
                                                } catch (IOException e) {
                                                    android.util.Log.e("", "error in getting response get request with query string okhttp");
                                                }
                                                bottomSheetDialog.dismiss();
                                                progressDialog.getDialog().dismiss();
                                            }
                                            // The removed message is a long Snackbar on the
                                            // activity's content view, shown right after the
                                            // requests are queued.
                                            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), productName+ " has been removed from your Wishlists",Snackbar.LENGTH_LONG);
                                            snackbar.setAction("", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            });
                                            snackbar.setActionTextColor(activity.getResources().getColor( android.R.color.holo_red_light));
                                            snackbar.show();



                                        }
                                    });
                                    listView = (ListView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                                    removeAdapter = new WishlistAdapter3(activity, wishlists, activity);
                                    // The adapter is also kept in removeAdapter, because
                                    // unfavouriteProduct's case 3 reads its row count when each
                                    // response arrives.
                                    listView.setAdapter(removeAdapter);
                                    if (wishlists.size()>0) {
                                        setListViewHeightToContent(listView);
                                        expandBottomSheet(bottomSheetDialog);
                                        bottomSheetDialog.show();
                                    }
                                }else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertSubText.setText("Sorry, cannot perform the requested action due to technical error!");
                                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                            new android.os.Handler().postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                                            }
                                                        }
                                                    },
                                                    2000);
                                        }
                                    });
                                }



                            }
                        });

                    }
                    catch(JSONException exception)
                    {
                        android.util.Log.e("", "error in getting response get request with query string okhttp");
                    }


                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

                String failureResponse = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", failureResponse);
                activity.findViewById(android.R.id.content);
                if (failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    failureResponse="Check your internet connection";
                }
                final String finalFailureResponse = failureResponse;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalFailureResponse);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                        }
                                    }
                                },
                                2000);
                    }
                });
            }
        });

    }
    /**
     * Adds productPk to the single wishlist in baseUrl with a POST of "{}", as chosen by the
     * sheet's add icon. On 200 or 204 it closes the progress dialog and sheet, writes
     * selectedCategory back into this adapter and shows the two-second alert. Any other code
     * closes both and shows "Something went wrong!".
     */
    public void addToWishlist(){
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.addToWishlistUrl).newBuilder();
        builder.addPathSegments(baseUrl+"/products/"+productPk+"/");
        final HttpUrl requestUrl = builder.build();


        final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        builder1.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .method(originalRequest.method(), originalRequest.body());
                requestBuilder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));

                return chain.proceed(requestBuilder.build());
            }
        });
        builder1.build();
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);
        final OkHttpClient client = builder1.build();
        JSONObject jsonBody = new JSONObject();


        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());

        Request request = new Request.Builder()
                .url(requestUrl)
                .method("POST", requestBody)
                .post(requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.body().string();
                activity.findViewById(android.R.id.content);
                if (response.code() == 200 || response.code() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success closes the progress dialog and then the sheet before the row
                            // is replaced.
                            progressDialog.getDialog().dismiss();
                            bottomSheetDialog.cancel();
                            // Replaces the row at the static selectedCategoryId with the static
                            // selectedCategory in this adapter, whatever selectedSubCategoryId holds.
                            replaceItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                                    }
                                                }
                                            },
                                            2000);
                                }
                            });
                        }
                    });

                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    bottomSheetDialog.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                            }
                                        }
                                    },
                                    2000);
                        }
                    });
                }


            }

            @Override
            public void onFailure(Call call, IOException e) {


                String failureResponse = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", failureResponse);
                activity.findViewById(android.R.id.content);
                if (failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    failureResponse="Check your internet connection";
                }
                final String finalFailureResponse = failureResponse;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalFailureResponse);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                        }
                                    }
                                },
                                2000);
                    }
                });


            }
        });
    }
    /**
     * Creates a wishlist named by the sheet's text field with a POST of {"name": <text>}. On 200
     * or 201 the returned wishlist is added to the top of the open sheet's list; this request does
     * not add the product to it.
     */
    public void createWishlist(){


        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.createWishlistUrl).newBuilder();
        final HttpUrl requestUrl = builder.build();




        // A 'OkHttpClient' with customized headers (adding headers thru interceptor)
        final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        builder1.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .method(originalRequest.method(), originalRequest.body());
                requestBuilder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));

                return chain.proceed(requestBuilder.build());
            }
        });
        builder1.build();
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);
        final OkHttpClient client = builder1.build();
        JSONObject jsonBody = new JSONObject();
        try {
            // The name is read when the request is built, on the caller's UI thread, so later
            // edits to the field do not change it. From the create icon an empty name does not
            // reach here, because that icon checks the length first.
            jsonBody.put("name", wishlistNameEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }



        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());

        Request request = new Request.Builder()
                .url(requestUrl)
                .method("POST", requestBody)
                .post(requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String jsonData = response.body().string();
                activity.findViewById(android.R.id.content);
                if (response.code() == 200 || response.code() == 201) {

                    // The progress dialog is dismissed before parsing, so a JSON error leaves the
                    // sheet open with no new row and no message.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });

                    try
                    {
                        final JSONObject object  = new JSONObject(jsonData);

                        // wishlists is replaced by a list holding only the new item; the sheet's
                        // rows change through wishlistAdapter.insertItem, not through this field.
                        wishlists = new ArrayList<WishlistItem>();

                        final WishlistItem wishlistItem=new WishlistItem();

                        // The response must contain pk, name and products_count.
                        // is_allowed_to_edit is not read; the new item is marked "true".
                        wishlistItem.setPk(object.getString("pk"));
                        wishlistItem.setName(object.getString("name"));
                        wishlistItem.setAllowedToEdit("true");
                        wishlistItem.setProductsCount(object.getString("products_count"));

                        wishlists.add(wishlistItem);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wishlistAdapter.insertItem(0,wishlistItem);
                                // Clearing the field also fires the text watcher, which shows the
                                // add icon and hides the create one; the two explicit calls give
                                // the same result.
                                wishlistNameEdit.setText("");
                                addWishIcon.setVisibility(View.VISIBLE);
                                createWishIcon.setVisibility(View.GONE);
                                if (wishlists.size()>0){
                                    setListViewHeightToContent(listView);
                                }
                            }
                        });

                    }
                    catch(JSONException exception)
                    {
                        android.util.Log.e("", "error in getting response get request with query string okhttp");
                    }


                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    // Any other status cancels the sheet along with the progress dialog and shows
                    // "Something went wrong!".
                    bottomSheetDialog.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                            }
                                        }
                                    },
                                    2000);
                        }
                    });
                }


            }

            @Override
            public void onFailure(Call call, IOException e) {


                String failureResponse = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", failureResponse);
                activity.findViewById(android.R.id.content);
                if (failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    failureResponse="Check your internet connection";
                }
                final String finalFailureResponse = failureResponse;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalFailureResponse);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                        }
                                    }
                                },
                                2000);
                    }
                });


            }
        });
    }
    /**
     * Sends a DELETE to removeFromCartUrl followed by productPk and reads the whole cart from the
     * response, as addToCart does. Success updates the row, the quantity record, the badges and
     * cartcount, and shows "Successfully removed from cart". Other codes only release isBusy, with
     * no message.
     */
    public void removeFromCart(){
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.removeFromCartUrl).newBuilder();
        builder.addPathSegments(productPk+"/");
        HttpUrl requestUrl = builder.build();




        // A 'OkHttpClient' with customized headers (adding headers thru interceptor)
        final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        builder1.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .method(originalRequest.method(), originalRequest.body());
                requestBuilder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));

                return chain.proceed(requestBuilder.build());
            }
        });
        builder1.build();
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);
        final OkHttpClient client = builder1.build();
        JSONObject jsonBody = new JSONObject();


        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());

        Request request = new Request.Builder()
                .url(requestUrl)
                .delete()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {



            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String jsonData = response.body().string();
                // Success here is 200 or 201; 204 falls to the else branch.
                if (response.code() == 200 || response.code() == 201) {

                    try
                    {
                        final JSONObject array = new JSONObject(jsonData);
                        cartItems = new ArrayList<CartItem>();
                        String subtotal_after_discounts = array.getString("subtotal_after_discounts");
                        JSONArray jsonArray = array.getJSONArray("lines");


                        // The quantity comes from the last line matching productPk. Once the last
                        // unit is gone, no line matches and the quantity stays unset until it is
                        // checked below.
                        for(int i=0;i<jsonArray.length();i++){

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONObject product = jsonObject.getJSONObject("product");
                            if (productPk.equals(product.getString("pk"))){
                                currentCartItem.setQty(jsonObject.getString("quantity"));
                            }

                        }
                        final String finalsubtotal_after_discounts = subtotal_after_discounts;
                        final JSONArray finalJsonArray = jsonArray;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The threshold here is ViewPager_Activity.minimumOrderAmount.
                                // Falling below it clears isFilterApplied, so the next add that
                                // crosses the minimum again flips the flag without a toast.
                                if (Double.valueOf(finalsubtotal_after_discounts) < ViewPager_Activity.minimumOrderAmount){
                                    ViewPager_Activity.isFilterApplied=false;
                                }
                                isBusy = false;
                                // Example: quantity 1, minus tapped, no line for the product in
                                // the response, so the quantity stays unset and becomes "0"; on
                                // rebind the row then shows offer tags instead of the badge.
                                if (currentCartItem.getQty()==null)
                                    currentCartItem.setQty("0");
                                SplashActivity.sharedInstance.setCartQuantity(productPk,currentCartItem.getQty());
                                // The copy goes back at the row index recorded at tap time.
                                setItemAt(position,currentCartItem);
                                SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("cartcount", finalJsonArray.length()+"");
                                editor.apply();
                                if (finalJsonArray.length()>0){
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(finalJsonArray.length()+"");
                                    HomeFragment.cartBadge.setText(finalJsonArray.length()+"");
                                    HomeFragment.cartBadge1.setText(finalJsonArray.length()+"");
                                    ProductListingFragment.badgeText.setVisibility(View.VISIBLE);
                                    ProductListingFragment.badgeText.setText(finalJsonArray.length()+"");
                                }else {
                                    ProductListingFragment.badgeText.setVisibility(View.GONE);
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);

                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                        ViewPager_Activity.alertSubText.setText("Successfully removed from cart");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                                        }
                                                    }
                                                },
                                                2000);
                                    }
                                });

                                // The same 100 ms vibration as an add, after the removed message
                                // is posted.
                                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    //deprecated in API 26
                                    vibrator.vibrate(100);
                                }
                            }
                        });

                        activity.findViewById(android.R.id.content);

                    }
                    catch(JSONException exception)
                    {
                        android.util.Log.e("", "error in getting response get request with query string okhttp");
                    }


                }else {
                    // A non-success status only releases isBusy; the row and the badges stay as
                    // they were.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isBusy = false;
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {


                String failureResponse = String.valueOf(e.getMessage());
                Log.w("failure Response", failureResponse);
                activity.findViewById(android.R.id.content);
                if (failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    failureResponse="Check your internet connection";
                }
                final String finalFailureResponse = failureResponse;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isBusy = false;
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalFailureResponse);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                        }
                                    }
                                },
                                2000);
                    }
                });


            }
        });
    }
}
