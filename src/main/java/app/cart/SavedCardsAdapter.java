/*
 * Lists saved payment cards in a RecyclerView and deletes one after the user confirms in a dialog.
 * Tapping a row opens a YES/CANCEL dialog; YES checks connectivity and, when online, sends an
 * authenticated DELETE for that card's id to the saved-cards endpoint. A 200, 201 or 204 reply
 * reloads the fragment tagged SavedCardsFragment by detaching and reattaching it, while any other
 * status or a network failure shows the message in ViewPager_Activity's shared alert bar, which
 * slides out again after two seconds. A progress dialog held in a static field covers the request
 * and is dismissed in each of these three cases.
 */
package app.cart;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.SavedCard;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.json.JSONObject;

public class SavedCardsAdapter extends RecyclerView.Adapter<SavedCardsAdapter.CardViewHolder> {

    /**
     * deleteCard does not remove the card from this list.
     */
    private List<SavedCard> cards;
    ViewPager_Activity activity;
    /**
     * Static and replaced on every deleteCard call, so each callback dismisses whichever dialog
     * was created last, across all adapter instances.
     */
    private static ProgressDialogHelper loadingDialog;
    SharedPreferences prefs;


    /**
     * The cast throws ClassCastException unless the activity passed in is a ViewPager_Activity.
     */
    public SavedCardsAdapter(List<SavedCard> cards, Activity activity) {
        this.cards = cards;
        this.activity=(ViewPager_Activity)activity;
    }

    /**
     * The argument is added to savedCardsUrl with a trailing slash; addPathSegments splits on
     * slashes, so for id 42 the path gains the segment 42 and an empty one, giving a URL ending in
     * /42/.
     */
    public void deleteCard(String url) {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(this.activity,"");
        // The preferences are fetched again on each call, and the interceptor below reads TOKEN
        // only when the request runs.
        this.prefs = this.activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // HttpUrl.parse returns null for a malformed savedCardsUrl, and the chained newBuilder
        // call then throws.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.savedCardsUrl).newBuilder();
        urlBuilder.addPathSegments(url + "/");
        HttpUrl url2 = urlBuilder.build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Each request gets an Authorization header of Token followed by the stored TOKEN, or
        // Token 0 when none is saved; method and body pass through unchanged.
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + this.prefs.getString("TOKEN", "0"));
            return chain.proceed(requestBuilder.build());
        });
        // A new client with 30-second connect, read and write timeouts is built on every call.
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder
                .build();

        JSONObject json = new JSONObject();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url2);
        requestBuilder.delete();
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");

        Request request = requestBuilder.build();

        // enqueue returns at once and OkHttp runs the callbacks on a background thread, which is
        // why every UI change below goes through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is taken before the status check and
                // reused as the alert text when the status is not a success.
                final String body =response.body().string();
                View contextView=SavedCardsAdapter.this.activity.findViewById(android.R.id.content);
                // Only 200, 201 and 204 count as success; a 404, for example, goes to the alert
                // branch with the server's body as the message.
                if(response.code()==200||response.code()==201||response.code()==204){
                    SavedCardsAdapter.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed before the fragment lookup, so the dialog closes even when
                            // the list fragment is gone.
                            loadingDialog.getDialog().dismiss();
                    FragmentActivity activity = SavedCardsAdapter.this.activity;
                    Fragment myFragment = activity.getSupportFragmentManager().findFragmentByTag("SavedCardsFragment");
                    // Null when no fragment tagged SavedCardsFragment is in the manager; then
                    // nothing but the dialog changes.
                    if (myFragment == null) {
                        return;
                    }
                    // Detached and attached again in two transactions, so that the list reloads
                    // (one transaction that does both leaves the view as it was).
                    activity.getSupportFragmentManager().beginTransaction().detach(myFragment).commitAllowingStateLoss();
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.attach(myFragment);
                    transaction.commitAllowingStateLoss();
                        }
                    });
                }else{
                    SavedCardsAdapter.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(SavedCardsAdapter.this.activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            // Brackets, parentheses and braces are stripped before display; a body
                            // of {"detail":["x"]} shows as "detail":"x".
                            ViewPager_Activity.alertSubText.setText(body.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // A Handler built on the UI thread posts to the main looper; after
                            // 2000 ms the bar slides down only if it is still visible, so a bar
                            // hidden in the meantime is not animated again.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(ViewPager_Activity.alertLayout.getVisibility()== View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(SavedCardsAdapter.this.activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });

                    // Posted as a separate runnable after the alert one; both run in posting order
                    // on the UI thread.
                    SavedCardsAdapter.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();}
                    });
                }
            }
            @Override
            public void onFailure(Call call, final IOException e) {
                // Falls back to the exception's toString when it carries no message, so errormsg
                // is never null for the equals check below.
                final String errormsg=e.getMessage() != null ? e.getMessage() : e.toString();
                SavedCardsAdapter.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();}
                });
                String errorString="";
                Log.w("failure Response", errormsg);
                View contextView=SavedCardsAdapter.this.activity.findViewById(android.R.id.content);
                // Only this exact resolver message is turned into a connectivity hint; any other
                // text, including the same error worded for a different host, is shown as it is.
                if(errormsg.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")){
                    errorString="Check your internet connection";
                }else{
                    errorString=errormsg;
                }
                final String finalErrorString = errorString;
                SavedCardsAdapter.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(SavedCardsAdapter.this.activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(finalErrorString.replaceAll("[\\[\\](){}]",""));
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility()== View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(SavedCardsAdapter.this.activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }

    /**
     * Checks Wi-Fi, then mobile data, then the active network, returning true at the first one
     * that is connected and false when none is.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnected()) {
            return true;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        // Runs on every bind, and text and brand image are set in every branch, so nothing from
        // the holder's previous card is left showing.
        SavedCard card = cards.get(position);
        // A card whose lastDigits is exactly Add new card gets the add label; any other value,
        // such as 4242, shows Card ending with 4242.
        if(card.getLastDigits().equals("Add new card")){
            holder.lastDigitsText.setText("Add new Debit/Credit Card");
        }else{
            holder.lastDigitsText.setText("Card ending with "+card.getLastDigits());
        }

        // Matching is exact and lowercase. Other brands clear the image view.
        if(card.getBrand().equals("visa")){
            holder.brandImage.setImageResource(R.drawable.visa);
        }else if(card.getBrand().equals("mastercard")){
            holder.brandImage.setImageResource(R.drawable.mastercard);
        }else{
            holder.brandImage.setImageDrawable(null);
        }

        // The listener captures this bind's card object, so the dialog and the delete use the card
        // the row showed when it was bound.
        holder.selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SavedCardsAdapter.this.activity);
                    builder.setTitle("Delete saved card?");
                    builder.setMessage("Are you sure to delete the card ending with "+card.getLastDigits()+" ?");
                    builder.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                    // When offline the dialog just closes: no request is sent and
                                    // no message is shown.
                                    if (SavedCardsAdapter.this.isNetworkAvailable()) {
                                        SavedCardsAdapter.this.deleteCard(card.getId());
                                    }
                                }
                            });

                    builder.setNegativeButton("CANCEL",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
            }
        });
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attach false so RecyclerView can add the row itself
        // with the parent's layout params.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.card_delete_item, parent, false);

        return new CardViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        CardView cards;
        TextView lastDigitsText;
        ImageView brandImage;
        LinearLayout selectedLayout;
        public CardViewHolder(View itemView) {
            super(itemView);
            cards = (CardView) itemView.findViewById(R.id.cards);
            lastDigitsText=(TextView) itemView.findViewById(R.id.lastdigits);
            brandImage= (ImageView) itemView.findViewById(R.id.brand);
            selectedLayout=(LinearLayout) itemView.findViewById(R.id.selected);
        }
    }
}
