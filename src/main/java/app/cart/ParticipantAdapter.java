/*
 * Lists participants by name and removes one when its delete control is tapped. A tap stores that
 * participant's delete URL in selectedId, which removeFromWishlist then reads, so the tap must set
 * it first; an empty URL only shows an owner-only notice. removeFromWishlist sends an asynchronous
 * GET to that URL with an optional token header and shows a static progress dialog until the reply
 * arrives. Every outcome it reports, whether failure, error status or success, appears in the
 * activity's static slide-up alert bar, which hides itself after two seconds. On success, the
 * fragment tagged EditShoppingListFragment is detached and reattached.
 */
package app.cart;

import JavaClasses.ProgressDialogHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.Participant;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {

    private List<Participant> participants;
    ViewPager_Activity activity;
    SharedPreferences prefs;
    /**
     * Holds the delete URL of the most recently tapped participant. It is empty until a tap, and
     * each later tap overwrites it.
     */
    String selectedId = "";
    /**
     * Because it is static, one dialog reference is shared by every adapter instance. Each removal
     * replaces it, and the failure, error and success paths each dismiss it.
     */
    private static ProgressDialogHelper loadingDialog;

    public ParticipantAdapter(List<Participant> participants, ViewPager_Activity activity) {
        this.participants = participants;
        this.activity = activity;
        // This preferences file holds the TOKEN value that the request interceptor reads.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


    }

    /**
     * Uses selectedId as the whole request URL, so a row tap must set it first. HttpUrl.parse
     * returns null for a string that is not an http or https URL, and newBuilder() would then
     * throw. The call is enqueued, so this method returns before any reply arrives.
     */
    public void removeFromWishlist() {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        String url = selectedId;
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        HttpUrl urll = urlBuilder.build();


        OkHttpClient.Builder builder = new OkHttpClient.Builder();


        // The interceptor runs for each request this client sends and rereads the token at send
        // time. A token saved after this method is called is therefore still used.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();

                requestBuilder.method(original.method(), original.body());


                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String myValue = prefs.getString("TOKEN", "0");
                // "0" is the default returned when no token is stored, and in that case no
                // Authorization header is added. Otherwise the header reads "Token " followed by
                // the stored value.
                if (!myValue.equals("0")) {
                    requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // put your max time here
        builder.connectTimeout(30, TimeUnit.SECONDS);
        // Connect, write and read may each take up to 30 seconds. If one takes longer, onFailure
        // is called with a timeout exception.
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        JSONObject json = new JSONObject();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json.toString());


        Request.Builder request = new Request.Builder();
        request.url(urll);
        request.get();
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");

        Request requesst = request.build();


        // prepare call

        Call call = client.newCall(requesst);


        // if call not success you can check Exception
        call.enqueue(new Callback() {

            // OkHttp calls this on its own background thread for network errors and timeouts. Only
            // the alert work is posted to the UI thread.
            @Override
            public void onFailure(Call call, final IOException e) {

                // getMessage() can be null for some IOExceptions, so toString() is used instead.
                // This keeps the equals() check below from throwing.
                String failureMessage = e.getMessage() != null ? e.getMessage() : e.toString();

                loadingDialog.getDialog().dismiss();


                Log.w("failure Response", failureMessage);

                View contentView = activity.findViewById(android.R.id.content);
                final String message;

                // Only this exact host-resolution message for the shop host is replaced with a
                // connection hint. Any other failure text is shown to the user unchanged.
                if (failureMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    message = "Check your internet connection";

                } else {
                    message = failureMessage;
                }
                // show the failure message to the user
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        // alertLayout and alertSubText are static fields of ViewPager_Activity, so
                        // the activity must have set them before any reply arrives.
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);

                        ViewPager_Activity.alertSubText.setText(message);


                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        // The Handler is created inside a runOnUiThread runnable, so it posts to
                        // the main looper. After 2000 ms the bar slides down, but only if it is
                        // still visible.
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


            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // string() consumes the body, so responseText is the only copy available to the branches
                // below.
                String responseText = response.body().string();

                View contentView = activity.findViewById(android.R.id.content);
                final String message;



                // Statuses 200, 201 and 204 count as success, and any other status takes this
                // branch. For example, a 404 whose body contains "Not found" shows the
                // not-a-website-user message. An unrecognised body is shown as raw server text.
                if (response.code() != 200 && response.code() != 201 && response.code() != 204) {

                    if (responseText.contains("Not found")) {
                        message = "Participant is not a website users";

                    } else if (responseText.contains("Enter a valid email address.")) {
                        message = "Email address is not valid";

                    } else {
                        message = responseText;
                    }

                    // there is a server error
                    // inform user

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);

                            ViewPager_Activity.alertSubText.setText(message);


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
                    // The error path dismisses the dialog after queuing its alert, as the failure
                    // and success paths also do.
                    loadingDialog.getDialog().dismiss();


                } else {


                    // response success


                    loadingDialog.getDialog().dismiss();



                    // notify user of the removal and refresh the shopping list fragment
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);

                            // The success message is fixed text; nothing from the response body is
                            // shown.
                            ViewPager_Activity.alertSubText.setText("Participant has been removed from the wishlist");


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


                    // Detaching and reattaching, in two transactions on the main thread, makes the
                    // fragment rebuild its view, so the list reloads without the removed
                    // participant. Nothing is refreshed if no fragment has this tag.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Looks up the fragment by tag in the activity's support fragment
                            // manager. The lookup runs on the main thread, inside the posted
                            // runnable.
                            Fragment mFragment = activity.getSupportFragmentManager().findFragmentByTag("EditShoppingListFragment");
                            if (mFragment != null) {
                                activity.getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
                                FragmentTransaction fragTransaction = activity.getSupportFragmentManager().beginTransaction();
                                fragTransaction.attach(mFragment);
                                fragTransaction.commit();
                            }
                        }
                    });




                }
            }
        });


    }


    /**
     * Each row is inflated from editparticipant without attaching it to parent. RecyclerView
     * attaches the row itself.
     */
    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.editparticipant, parent, false);
        return new ParticipantViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {

        // Declared final so the click listener below captures the participant bound to this row
        // when the row was bound.
        final Participant participant = participants.get(position);
        holder.nameView.setText(participant.getName());


        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // never taken; keeps the IOException handler below valid
                    if (false) {
                        throw new IOException();
                    }
                    // Stored in the shared field because removeFromWishlist takes no argument. If
                    // another tap comes before a reply, that tap overwrites the URL for the next
                    // call.
                    selectedId = participant.getDeleteUrl();


                    // A non-empty delete URL allows removal, and an empty one shows the owner-only
                    // notice instead. getDeleteUrl() must not return null, or equals() throws
                    // here.
                    if (!selectedId.equals("")) {
                        removeFromWishlist();
                    } else {
                        View contentView = activity.findViewById(android.R.id.content);

                        activity. runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUp);

                                ViewPager_Activity.alertSubText.setText("Sorry only the owner can remove this");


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


                } catch (IOException e) {
                    // Logged with an empty tag, and the user sees no message.
                    Log.e("", "error in getting response get request with query string okhttp");
                }
            }


        });



    }



    /**
     * The row count follows the list given to the constructor, and removal does not change that
     * list.
     */
    @Override
    public int getItemCount() {
        return participants.size();
    }

    /**
     * Holds the name label and the delete control that starts removal. Both are looked up once per
     * inflated row.
     */
    public class ParticipantViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, deleteView;

        public ParticipantViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            deleteView = itemView.findViewById(R.id.delete);
        }
    }
}
