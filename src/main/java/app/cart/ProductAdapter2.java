/*
 * Adapter that fills one list row per RecipeItem in the shared static products list. For each row
 * it shows stock state, a tick box, the unit, rating, hint, origin flag, organic badge, price,
 * quantity and a quantity badge, and loads the image with Glide. The plus and minus buttons change
 * the quantity by the item's minimum-quantity step. The result is rounded to as many decimals as
 * that step has, written back into the item, and notifyDataSetChanged makes getView redraw it.
 * Quantity buttons first check the stored TOKEN preference and ask the user to sign in when it is
 * absent or "0".
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import JavaClasses.ApiUrls;

import models.RecipeItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static android.content.Context.MODE_PRIVATE;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static java.lang.Math.abs;

/**
 * Items are read from and written to the static list, so any other class holding
 * ProductAdapter2.products sees quantity and check changes made here.
 */
public class ProductAdapter2 extends BaseAdapter {

    private Context c;
    Activity activity;
    SharedPreferences prefs;
    public static List<RecipeItem> products;
    /**
     * Scratch value shared by the plus and minus handlers; each click resets it before use.
     */
    double total = 0;

    /**
     * Keeps the activity for dialogs, Glide and SharedPreferences, the context for inflating rows,
     * and the given list as the shared static list.
     */
    public ProductAdapter2(Context applicationContext, List<String> salePrice, List<String> variantId,
                           Activity cart, List<RecipeItem> products3) {
        activity = cart;
        c = applicationContext;
        products = products3;
        BottomSheetDialog progressDialog = new BottomSheetDialog(activity);

    }

    /**
     * Returns the length of the integer part of String.valueOf(d), minus one when that part starts
     * with '0'. For example 12.0 gives "12" and returns "2", 5.0 returns "1", and 0.0 returns "0".
     * Only this count is returned; the fractional part is split off but never affects the result.
     */
    public static String integerDigitCount(double tempDouble){
        String stringDouble = String.valueOf(tempDouble);
        StringTokenizer stringTokenizer = new StringTokenizer(stringDouble, ".");
        String firstDigits = stringTokenizer.nextToken();
        String lastDigits = stringTokenizer.nextToken();

        int firstDigitCount = firstDigits.length();
        int lastDigitCount = lastDigits.length();

        if(firstDigits.charAt(0) == '0'){
            firstDigitCount = firstDigits.length()-1;
        }
        if(lastDigitCount != 1){
            if(lastDigits.charAt(lastDigits.length()-1) == '0'){
                lastDigitCount = lastDigits.length();
            }
        }
        return String.valueOf(firstDigitCount);
    }

    /**
     * The row count follows the static list, so its size must not change between
     * notifyDataSetChanged and the next layout pass.
     */
    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    /**
     * Every row uses the same layout, so any recycled view can be rebound to any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;

    }
    @Override
    public int getViewTypeCount() {
        return 1;

    }

    /**
     * Caches the row's view lookups so findViewById runs once per inflated row; the holder is
     * stored in the row view's tag.
     */
    private class ViewHolder {
        private TextView uomView,qtyView, badgeView;
        private TextView oldPriceView;
        private TextView descView;
        private TextView newPriceView;
        private TextView hintTitleView;
        CircleImageView organicBadge, originImage;
        AppCompatImageView minusButton, productImage, hintIcon,addButton;
        ImageView uncheckedBox,checkBox, outOfStockIcon;
        LinearLayout normalLayout, outOfStockLayout;
        MaterialRatingBar ratingBar;
    }

    /**
     * Binds row i into a new or recycled view. Every visibility is set on both branches because a
     * recycled view keeps whatever the previous row left behind.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        if (view == null) {
            //  if view is null, inflate the layout of the grid view and layout
            //  for each individual item
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.items, null, true);

            //  get references to each item of the layout for each grid row/column
            holder.originImage = (CircleImageView) view.findViewById(R.id.origin);
            holder.organicBadge = (CircleImageView) view.findViewById(R.id.organic);
            holder.hintIcon = (AppCompatImageView) view.findViewById(R.id.hinticon);
            holder.hintTitleView = (AppCompatTextView) view.findViewById(R.id.hinttitle);
            holder.qtyView = (TextView)view.findViewById(R.id.edt_qty);
            holder.badgeView = (TextView)view.findViewById(R.id.badges);
            holder.uomView = (AppCompatTextView) view.findViewById(R.id.uom);
            holder.descView = (AppCompatTextView)view.findViewById(R.id.txt_prd_desc);
            holder.newPriceView = (AppCompatTextView)view.findViewById(R.id.txt_prd_price_new);
            holder.oldPriceView = (AppCompatTextView)view.findViewById(R.id.txt_prd_price_old);
            holder.productImage = (AppCompatImageView) view.findViewById(R.id.img_prod);
            holder.addButton = (AppCompatImageView)view.findViewById(R.id.img_prd_price_add);
            holder.minusButton = (AppCompatImageView)view.findViewById(R.id.img_prd_price_minus);
            // The strike-through flag is added only when the row is inflated and stays set across
            // reuse.
            holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.ratingBar = (MaterialRatingBar)view.findViewById(R.id.simpleRatingBar);
            holder.uncheckedBox = (ImageView)view.findViewById(R.id.nochk);
            holder.outOfStockIcon = (ImageView)view.findViewById(R.id.nochks);
            holder.checkBox = (ImageView)view.findViewById(R.id.chk);
            holder.normalLayout = (LinearLayout)view.findViewById(R.id.normal);
            holder.outOfStockLayout = (LinearLayout)view.findViewById(R.id.outofstock);

            //  store the view in the tag, so it can be reused
            view.setTag(holder);

        } else {
            //  view is already defined and exists
            holder = (ViewHolder) view.getTag();
        }

        // Only the exact string "true" counts as in stock; any other value shows the out-of-stock
        // layout.
        if (products.get(i).getInStock().equals("true")){
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.outOfStockLayout.setVisibility(View.GONE);
        }else {
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
        }
        //  display Text on the Grid Item
        holder.descView.setText(products.get(i).getProductTitle());
        // The position is stored in each box's tag so their click handlers can find the row they
        // belong to.
        holder.checkBox.setTag(i);
        holder.uncheckedBox.setTag(i);

        // A row shows the tick only when it is both checked and in stock.
        if (products.get(i).getChecked().equals("true") && products.get(i).getInStock().equals("true")){
            holder.checkBox.setVisibility(VISIBLE);
            holder.uncheckedBox.setVisibility(GONE);
        }else {
            holder.checkBox.setVisibility(GONE);
            holder.uncheckedBox.setVisibility(VISIBLE);
        }

        // This runs after the tick block, so a "false" stock value hides both boxes and shows the
        // out-of-stock icon whatever the checked flag says.
        if (products.get(i).getInStock().equals("false")){
            holder.checkBox.setVisibility(GONE);
            holder.uncheckedBox.setVisibility(GONE);
            holder.outOfStockIcon.setVisibility(VISIBLE);
        }else {
            holder.outOfStockIcon.setVisibility(GONE);
        }

        // The unit code "ea" is shown as "Each"; any other unit string is shown as it is.
        if (products.get(i).getUom().equals("ea")){
            holder.uomView.setText("Each");
        }else {
            holder.uomView.setText(products.get(i).getUom());
        }

        // The rating string is parsed with Float.valueOf, so a non-numeric rating throws
        // NumberFormatException here.
        holder.ratingBar.setRating(Float.valueOf(products.get(i).getRating()));

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // a hint is missing.
        if (!products.get(i).getHint().equals("")) {
            holder.hintIcon.setVisibility(VISIBLE);
        }else {
            holder.hintIcon.setVisibility(INVISIBLE);
        }

        // The literal text "null" means no origin. Any other value is used as a drawable resource
        // name inside the app package through an android.resource URI.
        if (!products.get(i).getOrigin().equals("null")) {
            Uri imageUri = Uri.parse("android.resource://com.soltelio.choithramsnew" + "/drawable/" + products.get(i).getOrigin().toString());
            holder.originImage.setVisibility(VISIBLE);
            holder.originImage.setImageURI(imageUri);
        }else {
            holder.originImage.setVisibility(GONE);
        }

        if (products.get(i).getOrganic().equals("true")){
            holder.organicBadge.setVisibility(VISIBLE);
        }else {
            holder.organicBadge.setVisibility(GONE);
        }

        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale is. The
        // price always shows two decimals after the currency symbol.
        holder.newPriceView.setText(ApiUrls.currencySymbol + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(products.get(i).getPrice())));
        holder.qtyView.setText("" + products.get(i).getQuantity());
        // Whole quantities are cut down to their integer digits. For example "12.0" gives a count
        // of "2" and shows "12". "0.0" gives a count of "0", falls to the else branch and shows
        // "0.0". Quantities with more than three integer digits are shown unchanged.
        if (Double.valueOf(products.get(i).getQuantity()) % 1 == 0){
            if (integerDigitCount(Double.valueOf(products.get(i).getQuantity())).equals("1")){
                holder.qtyView.setText(products.get(i).getQuantity().substring(0,1));
            }else if (integerDigitCount(Double.valueOf(products.get(i).getQuantity())).equals("2")){
                holder.qtyView.setText(products.get(i).getQuantity().substring(0,2));
            }else if (integerDigitCount(Double.valueOf(products.get(i).getQuantity())).equals("3")) {
                holder.qtyView.setText(products.get(i).getQuantity().substring(0, 3));
            }else {
                holder.qtyView.setText("" + products.get(i).getQuantity());
            }
        }else {
            // Fractional quantities are shown with two decimals and a leading space, so "1.5"
            // becomes " 1.50".
            holder.qtyView.setText(String.format(Locale.ENGLISH, " %.2f", Float.valueOf("" + products.get(i).getQuantity())));
        }

                     if (Double.valueOf(products.get(i).getQuantity().toString()) % 1 == 0) {
                         if ((holder.qtyView.getText().toString() + ".0").equals(products.get(i).getQuantity())) {
                         } else if (holder.qtyView.getText().toString().equals("0")) {
                         }

                         } else if (holder.qtyView.getText().toString().equals(products.get(i).getQuantity())) {
                             } else if (holder.qtyView.getText().toString().equals("0")) {
                         } else if (holder.qtyView.getText().toString().equals("0.0")) {
                     }
        // The minus button is shown on every row, whatever the quantity.
        holder.minusButton.setVisibility(VISIBLE);

        // The badge font shrinks as the quantity text gets longer: 12 for one character, 11 for
        // two, 10 for three, 9 for four or five (such as " 1.50"), and 8 beyond that.
        if (holder.qtyView.getText().toString().equals("0") || holder.qtyView.getText().toString().equals("0.0")) {
            holder.badgeView.setVisibility(GONE);
        } else if (holder.qtyView.getText().toString().length() == 1) {
            holder.badgeView.setTextSize(12);
        } else if (holder.qtyView.getText().toString().length() == 2) {
            holder.badgeView.setTextSize(11);
        } else if (holder.qtyView.getText().toString().length() == 3) {
            holder.badgeView.setTextSize(10);
        } else if (holder.qtyView.getText().toString().length() == 4 || holder.qtyView.getText().toString().length() == 5) {
            holder.badgeView.setTextSize(9);
        } else {
            holder.badgeView.setTextSize(8);
        }

        // The badge repeats the quantity text and is hidden for the zero texts "0" and "0.0".
        if (holder.qtyView.getText().toString().equals("0") || holder.qtyView.getText().toString().equals("0.0")){
            holder.badgeView.setVisibility(GONE);

        }else {
            holder.badgeView.setVisibility(VISIBLE);
            holder.badgeView.setText(holder.qtyView.getText().toString());
        }

        // This runs last, so out-of-stock rows never show the badge and a zero quantity keeps it
        // hidden.
        if (products.get(i).getInStock().equals("true") && !holder.qtyView.getText().toString().equals("0") && !holder.qtyView.getText().toString().equals("0.0")){
            holder.badgeView.setVisibility(VISIBLE);
        }else {
            holder.badgeView.setVisibility(GONE);
        }

        // The image URL is the base URL plus the item's image name. Glide ties the load to the
        // activity's lifecycle.
        Glide.with(activity).load(ApiUrls.imageBaseUrl +products.get(i).getImage().toString()).into(holder.productImage);

        // A final copy so the anonymous listener can reach this row's holder. The listeners are
        // replaced on every bind, so a recycled view's buttons act on the current row i.
        final ViewHolder finalHolder = holder;
        holder.addButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Preferences are read on each click, so signing in elsewhere takes effect without
                // rebuilding the adapter.
                prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens the login screen and finishes the current activity, so the
                            // user does not come back to it with Back.
                            Intent i = new Intent(activity, Login_Activity.class);
                            activity.startActivity(i);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                else {

                    total = 0;
                    // The new quantity starts from the displayed text, not the model value.
                    // Double.valueOf trims whitespace, so the leading space from the two-decimal
                    // format still parses.
                    total = Double.valueOf(finalHolder.qtyView.getText().toString());
                    // The limit is checked before the step is added, so the result can go past 99
                    // by up to one step. For example 98.5 with a step of 1 becomes 99.5.
                    if (total < Double.valueOf(99)) {
                                total = total + Double.valueOf(products.get(i).getMinQuantity().toString());

                                // Counts the decimals of the step from Double.toString, which
                                // always has a '.', for example "0.25" gives 2, "0.125" gives 3
                                // and a whole step "1.0" gives 1.
                                String data1 = Double.toString(abs(Double.valueOf(products.get(i).getMinQuantity().toString())));
                                int index = data1.indexOf('.');
                                int strLen = data1.length();
                                int decimalDigits = strLen - index - 1;
                                Double dUnitqty = 0.0;
                                DecimalFormat formatter = new DecimalFormat();

                                // Formatting to that many decimals and parsing back removes binary
                                // drift; for example 0.1 + 0.2 = 0.30000000000000004 becomes 0.3.
                                // A step with any other digit count keeps the default
                                // DecimalFormat and the unrounded total.
                                if (decimalDigits == 1) {
                                    dUnitqty = Double.valueOf(String.format(Locale.ENGLISH, "%.1f", new BigDecimal(total).doubleValue()));
                                    dUnitqty = new BigDecimal(dUnitqty).doubleValue();
                                    formatter = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

                                } else if (decimalDigits == 2) {
                                    dUnitqty = new BigDecimal(total).doubleValue();
                                    // The pattern has a leading space, which Double.valueOf trims
                                    // when parsing.
                                    dUnitqty = Double.valueOf(String.format(Locale.ENGLISH, " %.2f", Double.valueOf(dUnitqty)));
                                    dUnitqty = new BigDecimal(dUnitqty).doubleValue();
                                    formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                                } else if (decimalDigits == 3) {
                                    dUnitqty = Double.valueOf(String.format(Locale.ENGLISH, "%.3f", new BigDecimal(total).doubleValue()));
                                    dUnitqty = new BigDecimal(dUnitqty).doubleValue();
                                    formatter = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                                }

                                // With quantity "1" and step 1 this shows "2.0". After
                                // notifyDataSetChanged, getView reads the stored "2.0" back and
                                // shows "2", because it is a whole number with one integer digit.
                                finalHolder.qtyView.setText(formatter.format(dUnitqty));

                                finalHolder.badgeView.setText(finalHolder.qtyView.getText().toString());

                                // Saving the formatted text to the item makes the redraw, and any
                                // other reader of the shared list, see the new quantity.
                                products.get(i).setQuantity(finalHolder.qtyView.getText().toString());
                                notifyDataSetChanged();
                            } else {
                                // At the limit, a sliding alert is shown on the pager activity's
                                // static alert views instead of changing the quantity.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Stuff that updates the UI
                                        Animation animSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                                        ViewPager_Activity.alertLayout.startAnimation(animSlideUp);
                                        ViewPager_Activity.alertSubText.setText("Maximum allowed quantity added to your cart. Cannot add more.");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                        // The Handler is created on the UI thread. After 2000 ms
                                        // it slides the alert away only if it is still visible.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation animSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                                                    ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                                }
                                            }
                                        }, 2000);
                                    }
                                });


                            }
                        }
            }

        });

        final ViewHolder finalHolder1 = holder;
        // Shows the row's hint and hides it again after 3000 ms. Each tap starts its own Timer.
        holder.hintIcon.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                finalHolder1.hintTitleView.setVisibility(VISIBLE);
                finalHolder1.hintTitleView.setText(products.get(i).getHint().toString());
                final Timer timerObj = new Timer(false);

                TimerTask timerTaskObj = new TimerTask() {
                    public void run() {
                        // Cancelling inside the task ends the Timer's thread once the single run
                        // is done.
                        timerObj.cancel();

                        // The Timer runs on a background thread, so hiding the view is posted back
                        // to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Stuff that updates the UI
                                finalHolder1.hintTitleView.setVisibility(INVISIBLE);

                            }
                        });

                    }
                };
                timerObj.schedule(timerTaskObj, 3000);


            }
        });

        final ViewHolder finalHolder2 = holder;
        holder.minusButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                // Same sign-in check as the plus button: a missing or "0" TOKEN opens the sign-in
                // dialog instead of changing the quantity.
                prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent i = new Intent(activity, Login_Activity.class);
                            activity.startActivity(i);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else {

                    total=0;
                    total = Double.valueOf(finalHolder2.qtyView.getText().toString());
                    // The step is subtracted only when the current quantity is above it. With step
                    // 1 a quantity of 1 is left as it is, and 2 drops to 1.
                    if (total > Double.valueOf(products.get(i).getMinQuantity().toString())) {
                        total = total - Double.valueOf(products.get(i).getMinQuantity().toString());

                        // Decimal count and rounding work the same way as in the plus handler, for
                        // example a step of "0.25" rounds to two decimals.
                        String data1 = Double.toString(abs(Double.valueOf(products.get(i).getMinQuantity().toString())));
                        int index = data1.indexOf('.');
                        int strLen = data1.length();
                        int decimalDigits = strLen - index - 1;
                        Double dUnitqty = 0.0;
                        DecimalFormat formatter = new DecimalFormat();

                        if (decimalDigits == 1){
                            dUnitqty = Double.valueOf(String.format(Locale.ENGLISH, "%.1f", new BigDecimal(total).doubleValue()));
                            dUnitqty = new BigDecimal(dUnitqty).doubleValue();
                            formatter = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

                        }else if (decimalDigits == 2){
                            dUnitqty = new BigDecimal(total).doubleValue();
                            dUnitqty = Double.valueOf(String.format(Locale.ENGLISH, " %.2f", Double.valueOf(dUnitqty)));
                            dUnitqty = new BigDecimal(dUnitqty).doubleValue();
                            formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        }else if (decimalDigits == 3){
                            dUnitqty = Double.valueOf(String.format(Locale.ENGLISH, "%.3f", new BigDecimal(total).doubleValue()));
                            dUnitqty = new BigDecimal(dUnitqty).doubleValue();
                            formatter = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        }

                        // Any formatted zero becomes exactly "0", which getView checks for when it
                        // hides the badge.
                        if (formatter.format(dUnitqty).equals("0") || formatter.format(dUnitqty).equals("0.0") || formatter.format(dUnitqty).equals("0.00") || formatter.format(dUnitqty).equals("0.000")){
                            finalHolder2.qtyView.setText("0");
                        }else {
                            finalHolder2.qtyView.setText(formatter.format(dUnitqty));
                        }

                        finalHolder2.badgeView.setText(finalHolder2.qtyView.getText().toString());
                        // Stores the new text on the item so the redraw and other readers of the
                        // shared list see it.
                        products.get(i).setQuantity(finalHolder2.qtyView.getText().toString());
                        notifyDataSetChanged();
                    }
                }
            }
        });

        // Tapping a visible tick unchecks the row named by the view's tag. Out-of-stock rows
        // ignore the tap.
        holder.checkBox.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if (products.get(i).getInStock().equals("true")){
                    int pos = (int)v.getTag();
                    products.get(pos).setChecked("false");
                    notifyDataSetChanged();
                }
            }
        });

        holder.uncheckedBox.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if (products.get(i).getInStock().equals("true")){
                    // A checked value of "0" is left as it is; any other value becomes "true" for
                    // the row named by the tag.
                    if (products.get(i).getChecked().equals("0")){

                    }else {
                        int pos = (int)v.getTag();
                        products.get(pos).setChecked("true");
                        notifyDataSetChanged();
                    }
                }
            }
        });

        // The same view is returned whether it was just inflated or recycled, with its holder
        // still in the tag.
        return view;
    }

}
