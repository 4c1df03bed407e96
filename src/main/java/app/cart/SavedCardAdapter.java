/*
 * Lists saved payment cards and lets the user make one the default. Binding shows the last digits
 * and a brand icon. For a card flagged default, and only while the stored payment choice is not a
 * delivery option, binding also writes that card to "MyPrefsFile". Tapping a card clears every
 * default flag, switches the static PayByCardFragment fields to online payment, PUTs
 * {"is_default": true} for that card, stores its id, brand and digits, flags it default and
 * rebinds. Only a transport failure produces a banner message.
 */
package app.cart;

import JavaClasses.ApiUrls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.SavedCard;
import app.recipes.PayByCardFragment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows read the shared preferences, so prefs must be loaded in onCreateViewHolder before any bind.
 */
public class SavedCardAdapter extends RecyclerView.Adapter<SavedCardAdapter.CardViewHolder> {

    /**
     * The constructor casts the given Activity to ViewPager_Activity, so passing any other
     * activity throws ClassCastException.
     */
    ViewPager_Activity activity;
    /**
     * Static and shared by all instances; each constructor points it at its own list, so the most
     * recently built adapter wins.
     */
    public static List<SavedCard> savedCards;

    /**
     * The same list object as savedCards at construction; the adapter itself reads only this
     * field.
     */
    private final List<SavedCard> items;

    SharedPreferences prefs;

    /**
     * Both fields receive the caller's list without copying, so flag changes made on taps show in
     * that list.
     */
    public SavedCardAdapter(List<SavedCard> savedCards, Activity activity) {
        this.savedCards = savedCards;
        this.items = savedCards;
        this.activity = (ViewPager_Activity) activity;
    }


    // Method to mark a card as default
    public void markCardAsDefault(String savedCardID) throws IOException {
        // Retrieve shared preferences
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // Build the URL for the request
        HttpUrl url = HttpUrl.parse(ApiUrls.savedCardsUrl)
                .newBuilder()
                .addPathSegments(savedCardID + "/") // Append the specific card ID
                .build();

        // Build an OkHttpClient with an authorization interceptor
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Adds "Authorization: Token <TOKEN>", falling back to "Token 0" when no token
                    // is stored.
                    Request original = chain.request();
                    Request requestWithUserAgent = original
                            .newBuilder()
                            .method(original.method(), original.body())
                            .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                            .build();

                    return chain.proceed(requestWithUserAgent);
                });
        client.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        // Create an empty JSON object for the request body
        JSONObject cartdata = new JSONObject();

        // Set the "is_default" field in the JSON object
        try {
            // The body becomes {"is_default":true}.
            cartdata.put("is_default", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Define the media type for JSON
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // Create a RequestBody with the JSON data
        RequestBody body1 = RequestBody.create(JSON, cartdata.toString());

        // Build the request with the JSON body
        Request.Builder request = new Request.Builder()
                .put(body1)
                .url(url)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");

        // Execute the request asynchronously
        OkHttpClient client1 = client.build();
        // Asynchronous, so the tap handler continues and saves preferences before the server
        // answers.
        client1.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // The body is read once even though neither branch uses it.
                final String stringResponse = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call c, IOException e) {
                // Handle failure on the UI thread
                final String errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                Log.w("failure Response", errorMessage);
                View view = activity.findViewById(android.R.id.content);
                // Only this exact host-resolution message is replaced with "Check your internet
                // connection".
                final String finalErrorMessage = errorMessage.equals("Unable to resolve host \"www.market.example\": No address associated with hostname") ? "Check your internet connection" : errorMessage;

                // Show failure message and slide animation
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        // Removes square brackets, parentheses and braces. Example: "timeout
                        // (30s)" becomes "timeout 30s".
                        ViewPager_Activity.alertSubText.setText(finalErrorMessage.replaceAll("[\\[\\](){}]",""));
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }


    // Inner class defining the ViewHolder for each item in the RecyclerView
    public class CardViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView lastDigitsText;
        ImageView brandImage;
        ImageView selectedImage;


        public CardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cards);
            lastDigitsText = itemView.findViewById(R.id.lastdigits);
            brandImage = itemView.findViewById(R.id.brand);
            selectedImage = itemView.findViewById(R.id.selected);
        }
    }


    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout for each item in the RecyclerView
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.savedcarditems, parent, false);
        // prefs is first loaded here, so onBindViewHolder depends on a holder having been created
        // first, which RecyclerView always does.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return new CardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // Bind data to each item in the RecyclerView
        SavedCard card = items.get(position);
        // A list entry whose last digits equal "Add new card" is shown as the row for adding a
        // card.
        if (card.getLastDigits().equals("Add new card")) {
            holder.lastDigitsText.setText("Add new Debit/Credit Card");
        } else {
            holder.lastDigitsText.setText("Card ending with " + card.getLastDigits());
        }
        // Set the appropriate icon for selected/default card
        if (card.getIsDefault().equals("true") && !prefs.getString("PAYMENT_DEFAULT", "").equals("Card_on_delivery") && !prefs.getString("PAYMENT_DEFAULT", "").equals("Cash_on_delivery")) {
            holder.selectedImage.setImageResource(R.drawable.orangetik);
            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putString("PAYMENT_DEFAULT", card.getLastDigits());
            editor.putString("CARDBRAND", card.getBrand());
            editor.putString("SAVEDCARD_ID", card.getId());
            editor.apply();
            editor.commit();

        } else {
            // Every card that is not ticked gets the unselected icon, so recycled holders don't
            // keep an old tick.
            holder.selectedImage.setImageResource(R.drawable.notokgold);
        }

        // Set the appropriate brand image based on the card brand
        if (card.getBrand().equals("visa")) {
            holder.brandImage.setImageResource(R.drawable.visa);
        } else if (card.getBrand().equals("mastercard")) {
            holder.brandImage.setImageResource(R.drawable.mastercard);
        }

        // Set a click listener to handle card selection
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle card selection
                if (items.size() > 0) {
                    // Update default card status and refresh the RecyclerView
                    for (int i = 0; i < items.size(); i++) {
                        // Clearing every flag before the tapped card is set keeps exactly one card
                        // flagged default.
                        if (items.get(i).getIsDefault().equals("true")) {
                            items.get(i).setIsDefault("false");
                        }
                    }
                    notifyDataSetChanged();
                }

                // Update UI and shared preferences
                PayByCardFragment.paymentMethod = "Online";
                PayByCardFragment.checkoutButton.setHint("CONTINUE");
                PayByCardFragment.cashSelectedIcon.setBackgroundResource(R.drawable.notokgold);
                PayByCardFragment.cardSelectedIcon.setBackgroundResource(R.drawable.notokgold);
                try {
                    // An IOException here comes only from the method's signature; request errors
                    // arrive in onFailure.
                    markCardAsDefault(card.getId());
                } catch (IOException e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }

                // Save selected card details to shared preferences
                SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putString("SAVEDCARD_ID", card.getId());
                editor.putString("CARDBRAND", card.getBrand());
                editor.putString("PAYMENT_DEFAULT", card.getLastDigits());
                editor.apply();
                editor.commit();
                // The flag is set after the loop and the first notifyDataSetChanged, so the tapped
                // card is the only one marked default when rows rebind.
                card.setIsDefault("true");
                notifyDataSetChanged();

            }

        });
    }

    /**
     * The count includes the "Add new card" row when the list holds one.
     */
    @Override
    public int getItemCount() {
        // Return the total number of items in the RecyclerView
        return items.size();
    }

}
