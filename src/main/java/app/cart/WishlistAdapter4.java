/*
 * Shows a list of WishlistItem rows in a RecyclerView, each with the list's name, its product
 * count and a member-count line, and gives each row two tap targets. Tapping the card opens
 * WishlistFragment2 with the list's details in a Bundle, but only when the list has products.
 * Tapping the menu opens a three-option dialog and stores the row's pk in the shared wishlistPk
 * field. deleteWishlist later reads that field to build its DELETE URL, so a delete relies on a
 * menu tap having set the key first. Delete results and permission refusals appear in the static
 * alert layout on ViewPager_Activity, which slides in and hides itself after two seconds.
 */
package app.cart;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.recipes.WishlistEditFragment;
import app.recipes.WishlistFragment2;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.WishlistItem;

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

import org.json.JSONObject;

/**
 * Adapter whose rows come from the list given to the constructor. The activity given there is used
 * for preferences, fragment transactions, alerts and UI-thread posts, and it must be an
 * AppCompatActivity for the casts below to succeed.
 */
public class WishlistAdapter4 extends RecyclerView.Adapter<WishlistAdapter4.WishlistViewHolder> {

    /**
     * Stored as the same list object the caller passed in. getItemCount and onBindViewHolder read
     * it directly, so each bound position must lie within its size.
     */
    private List<WishlistItem> wishlists;
    Context context;
    /**
     * Assigned only inside deleteWishlist, before the client is built, because the auth
     * interceptor reads the token from it each time a request runs.
     */
    SharedPreferences prefs;
    Activity activity;
    /**
     * Key of the wishlist whose menu was tapped last. The menu click listener sets it and
     * deleteWishlist reads it to form the URL. It stays empty until the first menu tap.
     */
    String wishlistPk = "";
    /**
     * Static, so one helper is shared by every adapter instance. Each deleteWishlist call replaces
     * it, and every response branch below dismisses whichever dialog it holds at that moment.
     */
    private static ProgressDialogHelper progressDialog;
    /**
     * Holds the four views of one row layout, looked up once per holder so that binding does not
     * repeat findViewById.
     */
    public class WishlistViewHolder extends RecyclerView.ViewHolder {
        TextView nameView,sharedView;
        LinearLayout cardView,menuView;
        public WishlistViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.edt_name) ;
            sharedView = (TextView) itemView.findViewById(R.id.shared) ;
            menuView = (LinearLayout) itemView.findViewById(R.id.menu) ;
            cardView = (LinearLayout)itemView.findViewById(R.id.cardview);
        }
    }
    /**
     * context is used only for the menu AlertDialog, and act for everything else; both are stored
     * without checks.
     */
    public WishlistAdapter4(Context context, List<WishlistItem> wishlists, Activity act) {
        this.context = context;
        this.wishlists = wishlists;
        this.activity=act;
    }
    /**
     * Sends an authenticated HTTP DELETE for the wishlist keyed by wishlistPk and reports the
     * outcome. It shows a progress dialog first, then enqueues the call so it runs off the main
     * thread. Every callback branch switches back through runOnUiThread before touching views. On
     * success it also clears the favourite state for this pk and reloads the fragment tagged
     * "WishlistFragment".
     */
    public void deleteWishlist() {
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // With wishlistPk "42", addPathSegments("42/") appends the segment "42" plus an empty
        // trailing segment, so the built URL ends in "42/".
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_URL).newBuilder();
        urlBuilder.addPathSegments(wishlistPk+"/");

        HttpUrl myUrl = urlBuilder.build();

        // A new client, with its own interceptor and timeouts, is built on every delete call.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // add Interceptor
        builder.addInterceptor(chain -> {
            // The interceptor rebuilds each outgoing request with the same method and body and
            // adds the auth header. The token is looked up when the call runs, and if no TOKEN is
            // stored the header becomes "Token 0".
            Request originalRequest = chain.request();

            Request.Builder authBuilder = originalRequest.newBuilder();
            authBuilder.method(originalRequest.method(), originalRequest.body());
            authBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            return chain.proceed(authBuilder.build());
        });
        // Connecting, reading and writing may each take up to 30 seconds before the call fails and
        // onFailure runs.
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient httpClient = builder.build();

        // empty JSON body; the request below does not use it
        JSONObject postDataParams1 = new JSONObject();

        RequestBody body1 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),postDataParams1.toString());

        // build the request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(myUrl);
        // The method is DELETE, and the Accept header asks for a JSON reply, whose text may later
        // be shown as the alert message on an error.
        requestBuilder.delete();
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        Request request = requestBuilder.build();


        // enqueue runs the call on OkHttp's dispatcher thread and invokes the callback there
        // rather than on the main thread, which is why each branch wraps its view work in
        // runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string here, on the background thread, because a
                // response body can be consumed only once and the error branches below need its
                // text.
                final String res = response.body().string();
                View rootView = activity.findViewById(android.R.id.content);

                // Only 200, 201 and 204 count as success. Any other status, such as 403 or 404,
                // falls into the else branch, which inspects the body text.
                if (response.code()==200||response.code()==201||response.code()==204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissing first removes the spinner before the confirmation alert
                            // slides in.
                            progressDialog.getDialog().dismiss();
                            // Tells the shared SplashActivity instance that this pk is no longer a
                            // favourite, passing the status as the string "false".
                            SplashActivity.sharedInstance.setFavStatus("false",wishlistPk);
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("Wishlist has been removed");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // This Handler is created inside runOnUiThread, so it uses the main
                            // looper. After 2000 ms it slides the alert out only if it is still
                            // visible, so an alert that is already hidden is not animated again.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);
                        }
                    });

                    // This block runs on the main thread in its own runOnUiThread runnable, and
                    // the cast requires the activity to be an AppCompatActivity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppCompatActivity act = (AppCompatActivity) activity;
                            // Finds the list fragment by tag. If no fragment has that tag, nothing
                            // is reloaded and the deleted row stays on screen until the list is
                            // loaded again.
                            Fragment frg = act.getSupportFragmentManager().findFragmentByTag("WishlistFragment");
                            if (frg != null) {
                                // Detached and attached again in two transactions, so that the list reloads
                                // (one transaction that does both leaves the view as it was).
                                act.getSupportFragmentManager().beginTransaction().detach(frg).commit();
                                FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
                                ft.attach(frg);
                                ft.commit();
                            }
                        }
                    });
                }
                else {
                    // The error body is matched by substring, so any reply containing this
                    // sentence, for example a JSON object that wraps it, shows the fixed text
                    // instead of the raw body.
                    if(res.contains("Only the owner can delete this wishlist")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each error branch dismisses the progress dialog itself, because
                                // the success branch's dismissal does not run on this path.
                                progressDialog.getDialog().dismiss();
                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                ViewPager_Activity.alertSubText.setText("Only the owner can delete this wishlist");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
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
                    else{
                        // Any other non-success reply shows the raw response body as the alert
                        // message, which may be JSON text.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                ViewPager_Activity.alertSubText.setText(res);
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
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

            @Override
            public void onFailure(Call call, IOException exception) {
                // getMessage can be null for some IOExceptions. toString is used in that case so
                // that res1 is never null when the equals check below runs.
                final String res1 = exception.getMessage() != null ? exception.getMessage() : exception.toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dismissal and the alert are posted as two separate runnables. They
                        // run in the order posted because both go onto the main thread's queue.
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response",res1);
                View rootView = activity.findViewById(android.R.id.content);
                // Only this one exact host-resolution message is replaced with a friendly text.
                // Any other failure, such as a timeout, shows its raw message.
                String error = (res1.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))? "Check your internet connection" :res1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(error);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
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
    @Override
    public WishlistAdapter4.WishlistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.show_wishlistitem, parent, false);

        return new WishlistAdapter4.WishlistViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(WishlistAdapter4.WishlistViewHolder holder, int position) {
        // The row view carries its WishlistItem as its tag, so code that holds only the view can
        // reach the item.
        holder.itemView.setTag(wishlists.get(position));
        final WishlistItem item = wishlists.get(position);
        // For example, a list named "Groceries" with a product count of "5" shows "Groceries (5)".
        holder.nameView.setText(item.getName()+" ("+item.getProductsCount()+")");

        String share = "";
        // Counts are strings. A null count or "0" gives "No members", "1" gives "Shared with (1)
        // member", and "3" gives "Shared with (3) members".
        if(item.getParticipantsCount()==null||item.getParticipantsCount().equals("0")){
            share="No members";
        }
        else{
            share= (item.getParticipantsCount().equals("1"))? "Shared with ("+item.getParticipantsCount()+") member":"Shared with ("+item.getParticipantsCount()+") members";
        }
        holder.sharedView.setText(share);

        // Each bind sets a new listener that captures this row's item, replacing the listener from
        // any earlier binding of a recycled holder.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A list whose product count is "0" ignores card taps. Any other string opens the
                // product listing.
                if (!item.getProductsCount().equals("0")) {

                    Bundle bundle = new Bundle();
                    bundle.putString("Owner_Name", item.getOwnerName());
                    bundle.putString("Participants_Permission", item.getParticipantsPermission());
                    bundle.putString("Your_Permission", item.getAllowedToEdit());
                    bundle.putString("Title", item.getName());
                    bundle.putString("Pk", item.getPk());
                    bundle.putString("Share", item.getParticipantsCount());
                    // The listing starts at page 0. Size and Share pass the counts on as the same
                    // strings shown in the row.
                    bundle.putInt("Page", 0);
                    bundle.putString("Size", item.getProductsCount());


                    // The row view's own context is cast here rather than using the activity
                    // field, so that context must also be an AppCompatActivity.
                    AppCompatActivity activity = (AppCompatActivity) v.getContext();
                    Fragment myFragment = new WishlistFragment2();
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    // The new fragment replaces the content of frame_container under the tag
                    // "ProductListingFragment", and addToBackStack lets Back return to the
                    // previous content.
                    ft.replace(R.id.frame_container, myFragment, "ProductListingFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                    myFragment.setArguments(bundle);

                }
            }
        });
        holder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the dialog opens, so a later "Delete list" choice deletes this
                // row's list. A menu tap on another row overwrites the key.
                wishlistPk=item.getPk();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Each option's index is the which value the switch below receives: 0 for edit, 1
                // for delete, 2 for share.
                CharSequence[] options = new CharSequence[] {"Edit list", "Delete list", "Share list"};
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Dialog item clicks arrive on the main thread, so runOnUiThread
                                // runs this runnable at once instead of queuing it.
                                activity.runOnUiThread(new Runnable() 
                                {
                                    public void run() {

                                        dialog.dismiss();
                                        // Permission is a string compared with "true". Any other
                                        // value, such as "false", leads to the refusal alert
                                        // instead.
                                        if(item.getAllowedToEdit().equals("true")){
                                            Bundle bundle = new Bundle();
                                            AppCompatActivity act3 = (AppCompatActivity) activity;
                                            // WishlistEditFragment receives the pk under the
                                            // uppercase key "PK", while WishlistFragment2 receives
                                            // it under "Pk".
                                            bundle.putString("PK", item.getPk());
                                            Fragment frag = new WishlistEditFragment();
                                            frag.setArguments(bundle);
                                            FragmentTransaction  ft3 = act3.getSupportFragmentManager().beginTransaction();
                                            // Replaces the current content with the edit screen
                                            // under the tag "EditShoppingListFragment", and the
                                            // back-stack entry lets Back return to the list.
                                            ft3.replace(R.id.frame_container, frag, "EditShoppingListFragment");
                                            ft3.addToBackStack(null);
                                            ft3.commit();
                                        }
                                        else{
                                            View rootView = activity.findViewById(android.R.id.content);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    ViewPager_Activity.alertSubText.setText("Sorry you dont have the permisson to this action");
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
                                break;
                            case 1:
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        dialog.dismiss();
                                        if(item.getAllowedToEdit().equals("true")){
                                            // The delete reads wishlistPk, which this row's menu
                                            // tap set just before the dialog opened.
                                            deleteWishlist();
                                        }
                                        else{
                                            View rootView = activity.findViewById(android.R.id.content);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    ViewPager_Activity.alertSubText.setText("Sorry you dont have the permisson to this action");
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

                                break;
                            case 2:

                                activity.runOnUiThread(new Runnable() {

                                    public void run() {
                                        dialog.dismiss();
                                        // Option 2 runs the same permission check and opens the
                                        // same edit fragment, under the same tag, as option 0.
                                        if(item.getAllowedToEdit().equals("true")){
                                            Bundle bundle = new Bundle();
                                            AppCompatActivity act3 = (AppCompatActivity) activity;
                                            bundle.putString("PK", item.getPk());
                                            Fragment frag = new WishlistEditFragment();
                                            frag.setArguments(bundle);
                                            FragmentTransaction  ft3 = act3.getSupportFragmentManager().beginTransaction();
                                            ft3.replace(R.id.frame_container, frag, "EditShoppingListFragment");
                                            ft3.addToBackStack(null);
                                            ft3.commit();
                                        }
                                        else{
                                            View rootView = activity.findViewById(android.R.id.content);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    ViewPager_Activity.alertSubText.setText("Sorry you dont have the permisson to this action");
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
                                break;
                        }
                    }
                });
                // Builds and shows the list dialog. Its item taps are handled by the listener set
                // above, and each case dismisses the dialog before acting.
                builder.create().show();
            }
        });
    }
    @Override
    public int getItemCount() {
        // The count comes straight from the caller's list. If that list changes, the adapter only
        // learns of it when whoever changed the list notifies it.
        return wishlists.size();
    }
}
