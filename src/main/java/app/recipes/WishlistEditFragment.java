/*
 * Edits one wishlist, identified by the "PK" fragment argument. onCreateView binds the views,
 * wires the back, delete and save controls, then calls loadWishlist, which fetches the list's
 * name, participant permission and participants and fills the title, name field, spinner and
 * participant list. Saving goes through updateWishlist, which sends the name and permission and
 * then either chains into addParticipant when the participant field holds text, or shows a banner
 * and reloads; addParticipant itself reloads on success. deleteWishlist removes the list and
 * leaves through the back stack. Every outcome is reported through the host activity's static
 * slide-up alert banner, which hides itself after 2000 ms if still visible.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.ParticipantAdapter;
import models.Participant;
import models.WishlistItem;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import java.io.IOException;
import java.util.ArrayList;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;

/**
 * Implements ScrollEdgeCheck, so the host can ask this fragment whether it may leave, and isAtEdge
 * pops the back stack itself. The fragment requires its host to be a ViewPager_Activity, because
 * the static alertLayout and alertSubText on that class carry every message shown here.
 */
public class WishlistEditFragment extends Fragment implements ScrollEdgeCheck {
    Toolbar toolbar;
    /**
     * This field is static, so every instance of this fragment shares it. onCreateView overwrites
     * it with the "PK" argument and deleteWishlist builds its URL from it, while the other three
     * requests read the argument directly. It stays empty until a view has been created.
     */
    public  static String wishlistPk="";
    TextView backText,titleText,deleteText;
    ImageView backImage;
    EditText addParticipantInput,nameInput;
    Spinner permissionSpinner;
    /**
     * These are the initial spinner entries, set in onCreateView. loadWishlist later preselects
     * the server's permission by exact text match against the same two labels, so a server value
     * is only selected when it equals one of them character for character.
     */
    String[] permissionChoices= {"Can Edit","Can View"};
    /**
     * Set in onCreateView by casting getActivity(). Every network callback posts its UI work
     * through this reference, and the request methods also use it for their progress dialogs.
     */
    ViewPager_Activity activity;
    /**
     * Rebuilt from scratch on each successful load and handed to a new ParticipantAdapter.
     */
    List<Participant> participants;
    /**
     * Holds a single entry parsed from a successful update response, replaced on every update.
     */
    List<WishlistItem> wishlists;
    /**
     * wishlistName comes from loadWishlist and feeds both the title and the name field.
     * createdWishlistPk holds the pk returned by the last successful update.
     */
    String wishlistName,createdWishlistPk;
    RecyclerView participantsView;
    /**
     * Reassigned at the start of each request method. The interceptors read it when a request is
     * actually sent, not when the client is built.
     */
    SharedPreferences preferences;
    /**
     * Static, and replaced by a new helper at the start of loadWishlist, updateWishlist and
     * deleteWishlist; addParticipant shows none. Each posted dismiss acts on whichever helper the
     * field holds at the moment the runnable runs.
     */
    private static ProgressDialogHelper progressDialog;
    RecyclerView.LayoutManager layoutManager;
    Button placeOrderButton;
    /**
     * The participant permission label from the last successful load; it is empty until then.
     */
    String permission="";

    /**
     * Built on each successful load with exactly two labels, which the UI runnable copies into a
     * fixed two-element array.
     */
    List<String> permissionOptions;

    /**
     * Always reports true, and when getBackStackEntryCount() is positive it also calls
     * popBackStack() before returning.
     */
    @Override
    public boolean isAtEdge() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
        }

        return true;
    }

    /**
     * Posts the participant field's text as {"email": <text>} to ADD_PARTICIPANT + PK +
     * "/add-participant/". It shows no progress dialog of its own, and is called either directly
     * or from updateWishlist's success path after that dialog has been dismissed. On 200 or 201 it
     * announces the addition, clears the field and reloads the list. Other status codes and
     * transport failures only show a banner.
     */
    public void addParticipant() throws IOException {
        preferences =getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder httpBuider = HttpUrl.parse(ApiUrls.ADD_PARTICIPANT).newBuilder();
        // addPathSegments splits on "/", so a PK of "42" yields the segments 42, add-participant
        // and an empty final one, giving a URL that ends in "/42/add-participant/".
        httpBuider.addPathSegments(getArguments().getString("PK")+"/add-participant/");
        HttpUrl url = httpBuider.build();
        // A new client is built per call, with 30-second timeouts. The interceptor keeps the
        // request's method and body and adds "Authorization: Token <TOKEN>", falling back to the
        // token "0" when no TOKEN preference is stored.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder();
                    requestBuilder.method(original.method(), original.body())
                            .header("Authorization", "Token "+preferences.getString("TOKEN","0"));

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                });
        OkHttpClient client = clientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        JSONObject json = new JSONObject();
        try {
            // The raw, untrimmed field text is sent; the server decides whether it is valid, and
            // its error text is mapped further down.
            json.put("email", addParticipantInput.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());


        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        // enqueue runs the request off the main thread, so every view change in these callbacks is
        // posted through activity.runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onResponse(Call call, Response response) throws IOException{
                // The body is read once here for both branches, since string() consumes it.
                final String responseData = response.body().string();
                // Only 200 and 201 count as success here. Any other status goes to the error
                // branch and shows the response body.
                if (response.code() == 200 || response.code() == 201){
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            // The email is read from the field when the banner text is built, so
                            // this line must stay ahead of the clearing below.
                            ViewPager_Activity.alertSubText.setText(addParticipantInput.getText().toString() + " has been added to the wishlist");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // After 2000 ms the banner slides down, but only if it is still
                            // visible at that moment. If another banner was shown in between, this
                            // timer hides that one instead.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                    }
                                }
                            }, 2000);

                            // The field is cleared after the banner text is set. updateWishlist
                            // checks this field to decide whether to chain into addParticipant, so
                            // an empty field keeps the next save from re-adding the same email.
                            addParticipantInput.setText("");

                            try {
                                // Reloading refreshes the participant list so the new member
                                // appears; loadWishlist shows its own progress dialog.
                                loadWishlist();
                            } catch (IOException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        }
                    });
                }else {
                    // Known server texts are mapped by substring. A body containing "Not found"
                    // becomes the participant message, and one containing the email-validation
                    // text becomes "Email address is not valid". Anything else is shown raw, JSON
                    // punctuation included.
                    String replaceString=responseData;
                    if (replaceString.contains("Not found"))
                    {
                        replaceString="Participant is not a website users";
                    }
                    else if (replaceString.contains("Enter a valid email address.")){
                        replaceString="Email address is not valid";
                    }
                    final String message=replaceString;
                    final View view = activity.findViewById(android.R.id.content);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText(message);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                    }
                                }
                            }, 2000);
                        }
                    });



                }

            }

            //On fail
            @Override public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into "null", so the equals check
                // below cannot throw.
                final String message = String.valueOf(e.getMessage());
                Log.w("failure Response", message);
                final View view = activity.findViewById(android.R.id.content);
                final String failureMessage = "Check your internet connection";
                // Only this exact unresolved-host message is replaced with the connectivity hint;
                // any other failure text is shown as it is.
                final String replaceMessage="Unable to resolve host \"www.shop.example\": No address associated with hostname";
                final String displayMessage = message.equals(replaceMessage) ? failureMessage : message;
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(displayMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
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
     * Sends a DELETE to WISHLISTS + wishlistPk + "/" behind a progress dialog, using the static
     * wishlistPk rather than the argument. A status of 200, 201 or 204 counts as success: the
     * dialog is dismissed, a removal banner is shown and the fragment leaves through the back
     * stack. Other codes and transport failures dismiss the dialog and show a banner while staying
     * on this screen.
     */
    public void deleteWishlist() throws IOException {

        progressDialog = new ProgressDialogHelper();
        // The dialog is shown before the request, and the success branch, the error branch and
        // onFailure each post a dismiss.
        progressDialog.showProgressWithMessage(activity, "");
        preferences =activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        HttpUrl.Builder httpBuider = HttpUrl.parse(ApiUrls.WISHLISTS).newBuilder();
        httpBuider.addPathSegments(wishlistPk+"/");

        HttpUrl url = httpBuider.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder();
                    requestBuilder.method(original.method(), original.body())
                            .header("Authorization", "Token "+preferences.getString("TOKEN", "0"));

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                });
        OkHttpClient client = clientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();


        JSONObject json = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        // delete() with no argument sends DELETE without a request body.
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onResponse(Call call, Response response) throws IOException{
                // The body is read before the status check; on a 204 it is empty and only the
                // status matters.
                final String responseData = response.body().string();
                final View view = activity.findViewById(android.R.id.content);
                // After the success banner is queued, this runs the same
                // getBackStackEntryCount()/popBackStack() check that the back controls use.
                if (response.code() == 200 || response.code() == 201 || response.code()==204){
                    final String message="Wishlist has been removed!";
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText(message);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                    }
                                }
                            }, 2000);
                        }
                    });

                    // The banner belongs to the activity, so it stays on screen after this
                    // fragment is popped. When the back stack is empty, nothing is popped and this
                    // screen remains after the removal.
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        Log.i("MainActivity", "popping backstack");
                        fm.popBackStack();
                    } else {
                        Log.i("MainActivity", "nothing on backstack, calling super");
                    }


                }else {
                    String message;
                    String replaceString=responseData;
                    // This is the same substring mapping as in addParticipant, so a delete error
                    // whose body contains "Not found" is shown with the participant message.
                    if (replaceString.contains("Not found"))
                    {
                        replaceString="Participant is not a website users";
                    }
                    else if (replaceString.contains("Enter a valid email address."))
                    {
                        replaceString="Email address is not valid";
                    }
                    message=replaceString;
                    final String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText(finalMessage);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                    }
                                }
                            }, 2000);
                        }
                    });
                    // Posted after the banner runnable, and the UI thread runs runnables in
                    // posting order, so the dialog closes just after the banner starts sliding in.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                }

            }

            //On fail
            @Override public void onFailure(Call call, IOException e) {
                final String message = String.valueOf(e.getMessage());
                // Here the dismissal is posted before the banner, the reverse of the error branch
                // above.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });

                Log.w("failure Response", message);
                final View view = activity.findViewById(android.R.id.content);
                final String failureMessage = "Check your internet connection";
                final String replaceMessage="Unable to resolve host \"www.shop.example\": No address associated with hostname";
                // Same host-message substitution as in addParticipant.
                final String displayMessage = message.equals(replaceMessage) ? failureMessage : message;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(displayMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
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
     * Sends a PATCH to WISHLIST_UPDATE + PK + "/" with the name field and the selected spinner
     * label, behind a progress dialog. On 200 or 201 the response's pk, name and products_count
     * are parsed into one WishlistItem. Then, if the participant field has text, the dialog is
     * dismissed and addParticipant runs as a second request; otherwise a success banner is shown
     * and the list is reloaded.
     */
    public void updateWishlist() throws IOException {
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder httpBuider = HttpUrl.parse(ApiUrls.WISHLIST_UPDATE).newBuilder();
        // The path has the same shape as loadWishlist's, so a PK of "42" gives a URL ending
        // "/42/".
        httpBuider.addPathSegments(getArguments().getString("PK") + "/");

        HttpUrl url = httpBuider.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder();
                    requestBuilder.method(original.method(), original.body())
                            .header("Authorization", "Token "+preferences.getString("TOKEN", "0"));

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                });
        OkHttpClient client = clientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        JSONObject json = new JSONObject();
        try {
            json.put("name", nameInput.getText().toString());
            // The label is sent as displayed text, for example "Can View", not as a spinner index.
            json.put("participants_permission", permissionSpinner.getSelectedItem().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body looks like {"name":"Weekly","participants_permission":"Can Edit"}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());


        Request request = new Request.Builder()
                .url(url)
                .method("PATCH", body)
                .patch(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onResponse(Call call, Response response) throws IOException{
                final String responseData = response.body().string();
                final View view = activity.findViewById(android.R.id.content);
                if (response.code() == 200 || response.code() == 201){

                    try {
                        // A missing pk, name or products_count key throws JSONException, which
                        // skips both the chained add and the reload.
                        JSONObject wishProductsData = new JSONObject(responseData);
                        wishlists = new ArrayList<>();
                        WishlistItem wishlistOb = new WishlistItem();
                        createdWishlistPk= wishProductsData.getString("pk");
                        wishlistOb.setPk(wishProductsData.getString("pk"));
                        wishlistOb.setName(wishProductsData.getString("name"));
                        wishlistOb.setProductsCount(wishProductsData.getString("products_count"));
                        wishlists.add(wishlistOb);

                        // The participant field decides the follow-up. With text, saving also adds
                        // that email, and addParticipant's own success path does the reload.
                        // Without text, the reload happens here.
                        if (!addParticipantInput.getText().toString().isEmpty())
                        {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The dialog is dismissed before addParticipant because that
                                    // method shows none. Its banner then reports the outcome of
                                    // the add rather than of the update.
                                    progressDialog.getDialog().dismiss();
                                    try {
                                        addParticipant();
                                    } catch (IOException e) {
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }
                                }
                            });

                        }

                        else
                        {
                            final String message="Successfully updated";
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.getDialog().dismiss();
                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                    ViewPager_Activity.alertSubText.setText(message);
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                            }
                                        }
                                    }, 2000);
                                    try {
                                        loadWishlist();
                                    } catch (IOException e) {
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }


                }else {
                    // Dismissal and the banner are posted as two runnables, which the UI thread
                    // runs in posting order.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            // Brackets, braces and parentheses are stripped from the raw error
                            // body, so {"name":["This field may not be blank."]} is shown as
                            // "name":"This field may not be blank.".
                            ViewPager_Activity.alertSubText.setText(responseData.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                    }
                                }
                            }, 2000);
                        }
                    });

                }

            }

            //On fail
            @Override  public void onFailure(Call call, IOException e) {
                // As in the other requests, the message is made null-proof and the dialog
                // dismissal is posted before the banner.
                final String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                final View view = activity.findViewById(android.R.id.content);
                final String failureMessage = "Check your internet connection";
                final String replaceMessage="Unable to resolve host \"www.shop.example\": No address associated with hostname";
                final String displayMessage = message.equals(replaceMessage) ? failureMessage : message;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(displayMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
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
     * GETs WISHLIST_DETAIL + PK + "/" behind a progress dialog. On 200 or 201 it parses
     * participants (name and delete_url each), participants_permission and name, then rebuilds the
     * spinner, title, name field and participant list in one UI runnable. It is called from
     * onCreateView, after a successful addParticipant, and after an update that did not chain into
     * addParticipant.
     */
    public void loadWishlist() throws IOException {
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        preferences =getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        HttpUrl.Builder httpBuider = HttpUrl.parse(ApiUrls.WISHLIST_DETAIL).newBuilder();
        httpBuider.addPathSegments(getArguments().getString("PK")+"/");

        HttpUrl url = httpBuider.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder();
                    requestBuilder.method(original.method(), original.body())
                            .header("Authorization", "Token "+preferences.getString("TOKEN", "0"));

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                });
        OkHttpClient client = clientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();


        // No method is set, so OkHttp sends a GET; the Content-Type header goes out even though
        // there is no body.
        Request request = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onResponse(Call call, Response response) throws IOException{
                final String responseData = response.body().string();
                if (response.code() == 200 || response.code() == 201){

                    try {
                        JSONObject wishProductsData = new JSONObject(responseData);
                        // Fresh lists are created on every load, so repeated reloads replace
                        // participants rather than append to them.
                        participants = new ArrayList<>();
                        permissionOptions= new ArrayList<>();
                        permissionOptions.add("Can Edit");
                        permissionOptions.add("Can View");
                        JSONArray productsDataArray=wishProductsData.getJSONArray("participants");
                        permission =wishProductsData.getString("participants_permission");
                        wishlistName=wishProductsData.getString("name");
                        // Each array entry must have both name and delete_url. A single missing
                        // key aborts the whole parse, and none of the views below is updated.
                        for (int i=0;i<productsDataArray.length();i++)
                        {
                            Participant orderDetailOb=new Participant();
                            JSONObject wishObOb=productsDataArray.getJSONObject(i);
                            orderDetailOb.setName(wishObOb.getString("name"));
                            orderDetailOb.setDeleteUrl(wishObOb.getString("delete_url"));
                            participants.add(orderDetailOb);
                        }

                        // All view updates, including closing the dialog, happen in one runnable
                        // after parsing completes, so a half-parsed list is never displayed.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                // The labels are copied into an array because this ArrayAdapter is
                                // built from a String[]. The loop bound 2 matches the two labels
                                // added above.
                                String[] permissionOptionsString = new String[2];

                                for (int i=0;i<2;i++)
                                {
                                    permissionOptionsString[i]=permissionOptions.get(i).toString();
                                }
                                String compareValue = permission;
                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, permissionOptionsString);

                                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                permissionSpinner.setAdapter(spinnerArrayAdapter);
                                if (compareValue != null) {
                                    // ArrayAdapter.getPosition returns -1 when the server label
                                    // matches neither entry.
                                    int spinnerPosition = spinnerArrayAdapter.getPosition(compareValue);
                                    permissionSpinner.setSelection(spinnerPosition);
                                }
                                titleText.setText(wishlistName);
                                nameInput.setText(wishlistName);

                                ParticipantAdapter orderListAdapter = new ParticipantAdapter(participants, activity);
                                participantsView.setNestedScrollingEnabled(false);
                                participantsView.setItemAnimator(new DefaultItemAnimator());
                                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(participantsView.getContext(), DividerItemDecoration.VERTICAL);
                                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.line));
                                // The divider is added only when the list has no decoration yet,
                                // because every reload reaches this code and would otherwise stack
                                // another divider.
                                if (participantsView.getItemDecorationCount() == 0) {
                                    participantsView.addItemDecoration(dividerItemDecoration);
                                }
                                // A new adapter and LinearLayoutManager are set on every load.
                                // setHasFixedSize(true) tells RecyclerView that adapter changes do
                                // not alter its own size.
                                participantsView.setAdapter(orderListAdapter);
                                participantsView.setHasFixedSize(true);
                                layoutManager = new LinearLayoutManager(getActivity());
                                participantsView.setLayoutManager(layoutManager);

                            }
                        });



                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }


                }else {
                    // Any status other than 200 or 201 shows a generic message; the body read
                    // above is not displayed.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Something went wrong, please try later");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                    }
                                }
                            }, 2000);
                        }
                    });

                }

            }

            //On fail
            @Override public void onFailure(Call call, IOException e) {
                // A failure leaves the previously shown list, name and spinner as they were and
                // only reports the message.
                final String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                final View view = activity.findViewById(android.R.id.content);
                final String failureMessage = "Check your internet connection";
                final String replaceMessage="Unable to resolve host \"www.shop.example\": No address associated with hostname";
                final String displayMessage = message.equals(replaceMessage) ? failureMessage : message;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(displayMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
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
     * invalidateOptionsMenu asks the host to rebuild its menu, and setHasOptionsMenu(true) lets
     * this fragment receive onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    /**
     * No items are inflated here, so the only action handled is the home item in
     * onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Inflates editshoppinglist without attaching it, binds the views, stores the "PK" argument in
     * the static wishlistPk and wires the controls. loadWishlist is called last because its
     * callback fills the spinner, title, name field and list bound here, and its progress dialog
     * needs activity to be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.editshoppinglist, null, false);
        // This cast throws ClassCastException unless the host is a ViewPager_Activity.
        activity = (ViewPager_Activity) getActivity();

        backText = v.findViewById(R.id.backtext);
        titleText = v.findViewById(R.id.titles);
        deleteText = v.findViewById(R.id.delete);
        addParticipantInput = v.findViewById(R.id.addparticipant);
        nameInput = v.findViewById(R.id.wishlistname);
        placeOrderButton=v.findViewById(R.id.btn_placeorder);
        participantsView=v.findViewById(R.id.listorders);
        // Read before the listeners are wired, so a delete tapped here targets this fragment's
        // list unless another instance has since created its view and overwritten the shared
        // field.
        wishlistPk=getArguments().getString("PK");

        permissionSpinner=v.findViewById(R.id.editspin);

        // These are placeholder entries until loadWishlist replaces this adapter and selects the
        // server's permission.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, permissionChoices);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        permissionSpinner.setAdapter(spinnerArrayAdapter);

        // Both back controls and the home item use the same getBackStackEntryCount()/popBackStack() check.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
            }
        });
        // Tapping delete sends the DELETE at once; the catch only logs.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    deleteWishlist();
                } catch (IOException e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }

            }
        });

        // This button saves edits through updateWishlist, which may also add the typed
        // participant.
        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    updateWishlist();
                } catch (IOException e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }

            }
        });

        backImage = v.findViewById(R.id.back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
            }
        });


        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        try {
            loadWishlist();
        } catch (IOException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }



        return v;
    }

    /**
     * Only the home item is handled: it pops the back stack when there is an entry and returns
     * true. Any other item returns false, so other handlers can take it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            default:
                return false;
        }
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
        }
        return true;
    }


}
