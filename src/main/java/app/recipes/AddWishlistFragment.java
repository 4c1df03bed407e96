/*
 * Lets a signed-in user create a wishlist with a name and a participant permission, invite
 * participants by email, and see the outcome. The send button checks the name and splits the
 * participant field into emails. createWishlist then posts the name and permission. On a 200 or
 * 201 answer it stores the new list's pk and name in fields and calls addParticipant once per
 * email, each posting to a path built from that pk. Each participant answer is recorded on the
 * main thread in existingUsers or nonUsers, and when their combined size equals the email count a
 * summary dialog appears; errors and success notes go to the hosting activity's shared alert
 * banner.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.app.Dialog;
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.WishlistItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the add-list form; it implements ScrollEdgeCheck, and its isAtEdge here
 * navigates back.
 */
public class AddWishlistFragment extends Fragment implements ScrollEdgeCheck {

    Toolbar toolbar;
    TextView headingText,backText;
    EditText wishlistNameInput,participantInput;
    Button sendButton;
    ImageView backButton;
    /**
     * Shown in the spinner in this order; the chosen text is sent unchanged as
     * participants_permission, so picking the first entry sends "Can Edit".
     */
    String[] permissionOptions = {"Can Edit", "Can View"};
    Spinner permissionSpin;
    /**
     * Hosting activity, cast in onCreateView; every network callback uses it to reach the UI
     * thread and its static alert banner, so it must be set before any request is made.
     */
    ViewPager_Activity activity;
    /**
     * Reloaded from the "MyPrefsFile" store at the start of each request; the request interceptors
     * read its TOKEN entry when the call actually runs.
     */
    SharedPreferences mLoginPreferences;
    /**
     * Rebuilt as a one-item list from each successful create answer.
     */
    List<WishlistItem> wishlists;
    /**
     * Reset by each successful create that has emails, then filled on the main thread by
     * participant answers: a 200 or 201 puts the email in existingUsers, anything else in
     * nonUsers. Their summed size, compared with emails.size(), decides when the summary dialog is
     * built.
     */
    List<String> nonUsers,existingUsers;
    /**
     * Static, so it is shared by all instances; createWishlist replaces it on every call, and the
     * callbacks dismiss whatever dialog it holds when they run.
     */
    private static ProgressDialogHelper progressDialog;
    /**
     * Empty until a create answer is parsed; wishlistPk forms the add-participant path, and
     * wishlistName appears in the dialog and the success banner.
     */
    String wishlistPk="",wishlistName="";
    /**
     * Set by the send button before createWishlist runs; its size is the target count for the
     * summary dialog, and an empty list skips the participant calls entirely.
     */
    List<String> emails;
    /**
     * Turning on the options menu lets this fragment receive the toolbar home item in
     * onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates through the activity's inflater with no parent, so the passed inflater and
     * container are not used; it wires the spinner, the heading and three click handlers, then
     * returns the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState){
        View v = getActivity().getLayoutInflater().inflate(R.layout.addshoppinglist, null, false);
        activity =((ViewPager_Activity)getActivity());
        sendButton = v.findViewById(R.id.send);
        backButton = v.findViewById(R.id.back);
        wishlistNameInput = v.findViewById(R.id.wishlistname);
        headingText = v.findViewById(R.id.heading);
        permissionSpin = v.findViewById(R.id.editspin);
        // The simple item layout draws the closed spinner and the dropdown layout draws the open
        // list, both over permissionOptions.
        ArrayAdapter aa = new ArrayAdapter(activity, android.R.layout.simple_spinner_item,permissionOptions);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        permissionSpin.setAdapter(aa);
        // quote(",") wraps the comma in double quotes, so the heading shows the separator as ","
        // inside the parentheses.
        headingText.setText("Add family members to this list ( comma "+quote(",")+" seperated )");
        participantInput = v.findViewById(R.id.searchView);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank name stops here with an error on the field, and nothing is sent.
                if(validateWishlistName()){
                    String participants = participantInput.getText().toString();
                    // an empty field means no participants to add
                    if (participants.trim().isEmpty())
                        emails = new ArrayList<String>();
                    else
                        emails = Arrays.asList(participants.split("\\s*,\\s*"));
                    // emails must be set before this call, because the create callback reads it
                    // after the server answers.
                    createWishlist();
                }
            }
        });
        // Pops one back-stack entry if there is one, otherwise only logs; the back text below and
        // the home item use the same steps.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();

                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
            }
        });
        backText = v.findViewById(R.id.backtext);
        // Same back action as the back button, so tapping the label works like tapping the arrow.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();

                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
            }
        });
        activity.setSupportActionBar(toolbar);
        return v;
    }

    /**
     * Wraps the argument in double quotes; quote("abc") returns the five characters "abc"
     * including both quote marks.
     */
    public static String quote(String string){
        return "\"".concat(string).concat("\"");
    }

    /**
     * Only an empty field fails; a name made only of spaces passes and is sent as typed. On
     * failure the field shows its error text and the caller sends nothing.
     */
    private boolean validateWishlistName() {
        if (wishlistNameInput.getText().toString().isEmpty()) {
            wishlistNameInput.setError("Enter a wishlist name");
            return false;
        }
        return true;
    }

    /**
     * Handles only the toolbar home item and returns true after the back-stack step, whether or
     * not anything was popped; any other item returns false so other handlers can take it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                fm.popBackStack();

            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");
            }
            return true;
        }
        else
            return false;
    }

    /**
     * Reached through ScrollEdgeCheck; it pops the back stack when there is an entry and returns
     * true in every case.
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
     * Posts one email to the add-participant path under WISHLISTS_URL using a newly built client,
     * so wishlistPk must already hold the created list's pk. The answer only adds the email to one
     * of the two result lists and may trigger the summary dialog.
     */
    public void addParticipant(String email,boolean isLast){
        mLoginPreferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder movie_builder = HttpUrl.parse(ApiUrls.WISHLISTS_URL).newBuilder();
        // addPathSegments splits on the slashes, so a pk of 42 gives a URL ending in
        // 42/add-participant/ with the trailing slash kept.
        movie_builder.addPathSegments(wishlistPk+"/add-participant/");
        HttpUrl movie_url = movie_builder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder client_builder= new OkHttpClient.Builder();

        // Adds the Authorization header to every request this client sends, reading the token at
        // send time; with no stored TOKEN the header becomes "Token 0".
        client_builder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token "+mLoginPreferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        client_builder.build();
        // The client built below uses 30-second connect, read and write timeouts.
        client_builder.connectTimeout(30, TimeUnit.SECONDS);
        client_builder.readTimeout(30, TimeUnit.SECONDS);
        client_builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = client_builder.build();

        final JSONObject wishlist_credentials_json = new JSONObject();
        try {
            wishlist_credentials_json.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody wishlist_body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), wishlist_credentials_json.toString());
        Request wishlist_request = new Request.Builder()
                .url(movie_url)
                .post(wishlist_body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        // enqueue runs the call off the main thread, so both callbacks post their UI work through
        // runOnUiThread.
        okHttpClient.newCall(wishlist_request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null", so the equals check
                // below cannot throw.
                String mMessage = String.valueOf(e.getMessage());

                Log.w("failure Response", mMessage);
                View contentView = activity.findViewById(android.R.id.content);

                // This one host-resolution failure text is replaced by a plain connection hint;
                // any other message is shown as it is.
                if(mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                    mMessage = "Check your internet connection";
                final String show_message = mMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The banner slides up with the message; two seconds later it slides down
                        // only if it is still visible, so a banner already hidden is not animated
                        // again.
                        Animation animation = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(show_message);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException{
                // The body is read and dropped, and only the status code decides the outcome;
                // string() also closes the response body.
                response.body().string();
                        // Any status other than 200 or 201 counts the email as not a site user,
                        // whatever text the server returned.
                        if(!(response.code() == 200 || response.code() == 201)){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The lists change only inside main-thread runnables, so
                                    // answers arriving close together on OkHttp threads are
                                    // counted one at a time.
                                    nonUsers.add(email);
                                    // The summary dialog is built when the answer for every email
                                    // is in, whichever came last.
                                    if(existingUsers.size() + nonUsers.size() == emails.size()){
                                        String users ="";
                                        String nonusers = "";
                                        // Each email is followed by " ,"; for a and b the text is
                                        // "a ,b ," and the substring below drops the final comma,
                                        // giving "a ,b ".
                                        for(int i=0; i<existingUsers.size(); i++)
                                            users=users+existingUsers.get(i).toString()+" ,";
                                        for(int i=0; i<nonUsers.size(); i++)
                                            nonusers=nonusers+nonUsers.get(i).toString()+" ,";
                                        Dialog wishlistDialog = new Dialog(activity);
                                        // Back presses and outside taps cannot close the dialog,
                                        // so the proceed text is the only way out.
                                        wishlistDialog.setCancelable(false);
                                        wishlistDialog.setCanceledOnTouchOutside(false);
                                        wishlistDialog.setContentView(R.layout.wishlistlayout);
                                        TextView wighlistText = wishlistDialog.findViewById(R.id.wishlistname);
                                        wighlistText.setText("WishList "+wishlistName+" has been created");
                                        TextView proceed = (TextView) wishlistDialog.findViewById(R.id.proceed);
                                        TextView nonUsersText = (TextView) wishlistDialog.findViewById(R.id.nonusers);
                                        TextView mails = (TextView) wishlistDialog.findViewById(R.id.users);
                                        // A line is hidden when its list is empty, so if every
                                        // email succeeded only the added line and the title show.
                                        if(existingUsers.size() > 0)
                                            mails.setText(users.substring(0,users.length()-1)+" has been added to the wishlist");
                                        else
                                            mails.setVisibility(View.GONE);
                                        if(nonUsers.size() > 0)
                                            nonUsersText.setText(nonusers.substring(0,nonusers.length()-1)+" is not a website user");
                                        else
                                            nonUsersText.setVisibility(View.GONE);
                                        proceed.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Both inputs are cleared before the pop, so the
                                                // form is empty if this fragment is shown again.
                                                wishlistDialog.dismiss();
                                                participantInput.setText("");
                                                wishlistNameInput.setText("");
                                                FragmentManager fm = getFragmentManager();
                                                if (fm.getBackStackEntryCount() > 0) {
                                                    Log.i("MainActivity", "popping backstack");
                                                    fm.popBackStack();

                                                } else {
                                                    Log.i("MainActivity", "nothing on backstack, calling super");
                                                }

                                            }
                                        });
                                        wishlistDialog.show();
                                        // The window fills the screen width and wraps its content
                                        // height; this is set after show().
                                        wishlistDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    }
                                }
                            });

                        }
                        else{
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The email is counted as an added participant; the dialog
                                    // code below builds the same summary as the non-user branch.
                                    existingUsers.add(email);
                                    // The summary dialog is built when the answer for every email
                                    // is in, whichever came last.
                                    if(existingUsers.size() + nonUsers.size() == emails.size()){
                                        String users ="";
                                        String nonusers = "";
                                        for(int i=0; i<existingUsers.size(); i++)
                                            users=users+existingUsers.get(i).toString()+" ,";
                                        for(int i=0; i<nonUsers.size(); i++)
                                            nonusers=nonusers+nonUsers.get(i).toString()+" ,";
                                        Dialog wishlistDialog = new Dialog(activity);
                                        wishlistDialog.setCancelable(false);
                                        wishlistDialog.setCanceledOnTouchOutside(false);
                                        wishlistDialog.setContentView(R.layout.wishlistlayout);
                                        TextView wighlistText = wishlistDialog.findViewById(R.id.wishlistname);
                                        wighlistText.setText("WishList "+wishlistName+" has been created");
                                        TextView proceed = (TextView) wishlistDialog.findViewById(R.id.proceed);
                                        TextView nonUsersText = (TextView) wishlistDialog.findViewById(R.id.nonusers);
                                        TextView mails = (TextView) wishlistDialog.findViewById(R.id.users);
                                        if(existingUsers.size() > 0)
                                            mails.setText(users.substring(0,users.length()-1)+" has been added to the wishlist");
                                        else
                                            mails.setVisibility(View.GONE);
                                        if(nonUsers.size() > 0)
                                            nonUsersText.setText(nonusers.substring(0,nonusers.length()-1)+" is not a website user");
                                        else
                                            nonUsersText.setVisibility(View.GONE);
                                        proceed.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                wishlistDialog.dismiss();
                                                participantInput.setText("");
                                                wishlistNameInput.setText("");
                                                FragmentManager fm = getFragmentManager();
                                                if (fm.getBackStackEntryCount() > 0) {
                                                    Log.i("MainActivity", "popping backstack");
                                                    fm.popBackStack();

                                                } else {
                                                    Log.i("MainActivity", "nothing on backstack, calling super");
                                                }

                                            }
                                        });
                                        wishlistDialog.show();
                                        wishlistDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    }
                                }
                            });
                        }

            }
        });

    }

    /**
     * Shows a progress dialog, posts the name and chosen permission to CREATE_WISHLIST_URL, and
     * handles the answer on the main thread. Each outcome, whether failure, success or error
     * status, dismisses the progress dialog before showing anything else.
     */
    public void createWishlist(){

        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        // Reloaded here because the interceptor below reads the token from it at send time.
        mLoginPreferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder movie_builder = HttpUrl.parse(ApiUrls.CREATE_WISHLIST_URL).newBuilder();
        HttpUrl movie_url = movie_builder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder client_builder= new OkHttpClient.Builder();

        // Same header interceptor as in addParticipant, adding the stored token to the create
        // request.
        client_builder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token "+mLoginPreferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        client_builder.build();
        client_builder.connectTimeout(30, TimeUnit.SECONDS);
        client_builder.readTimeout(30, TimeUnit.SECONDS);
        client_builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = client_builder.build();

        // For the name Groceries with "Can View" selected, the body holds name Groceries and
        // participants_permission Can View; a JSONException is only printed.
        final JSONObject wishlist_credentials_json = new JSONObject();
        try {
            wishlist_credentials_json.put("name", wishlistNameInput.getText().toString());
            wishlist_credentials_json.put("participants_permission", permissionSpin.getSelectedItem().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody wishlist_body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), wishlist_credentials_json.toString());
        // method("POST", ...) and post(...) both set POST with the same body, so the request is a
        // POST.
        Request wishlist_request = new Request.Builder()
                .url(movie_url)
                .method("POST",wishlist_body)
                .post(wishlist_body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        okHttpClient.newCall(wishlist_request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String mMessage = String.valueOf(e.getMessage());
                // The dismissal is posted before the banner runnable below, and the main thread
                // runs them in that order.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", mMessage);
                View contentView = activity.findViewById(android.R.id.content);

                String showMessage ="";
                // Same host-resolution text replacement as in addParticipant; other messages pass
                // through as they are.
                if(mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                    showMessage = "Check your internet connection";
                else
                    showMessage = mMessage;

                final String show_message = showMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(show_message);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException{
                // The body is read here, on the OkHttp thread, and kept as final text for the
                // runnables below.
                final String mMessage = response.body().string();
                View contentView = activity.findViewById(android.R.id.content);
                final Runnable runnable;
                final Runnable responseRunnable;

                        // 200 and 201 count as success; any other code shows the server's text in
                        // the banner.
                        if(response.code() == 200 || response.code() == 201){
                            responseRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.getDialog().dismiss();
                                    try {
                                        // Expects string fields pk, name and products_count. If
                                        // one is missing the JSONException is only logged, the
                                        // progress dialog is already closed, and no participants
                                        // are added.
                                        JSONObject respJSON = new JSONObject(mMessage);
                                        wishlists = new ArrayList<WishlistItem>();
                                        WishlistItem wishlistItem = new WishlistItem();
                                        wishlistPk = respJSON.getString("pk");
                                        wishlistItem.setPk(respJSON.getString("pk"));
                                        wishlistItem.setName(respJSON.getString("name"));
                                        wishlistName = respJSON.getString("name");
                                        wishlistItem.setProductsCount(respJSON.getString("products_count"));
                                        wishlists.add(wishlistItem);
                                        // The result lists are reset before any participant call
                                        // is sent, so counts from an earlier list do not carry
                                        // over.
                                        if(emails.size() > 0){
                                            nonUsers = new ArrayList<String>();
                                            existingUsers = new ArrayList<String>();
                                            // Every email gets its own call, and only the last
                                            // index gets isLast true. For example, three emails
                                            // give calls flagged false, false, true. The
                                            // summary waits for all answers, not for the last
                                            // call's.
                                            for(int i=0; i<emails.size(); i++) {
                                                int lastIndex = emails.size() - 1;
                                                if(i == lastIndex)
                                                    addParticipant(emails.get(i).toString(),true);
                                                else
                                                    addParticipant(emails.get(i).toString(),false);
                                            }
                                        }
                                        else{
                                            // With no emails the name is cleared, a success banner
                                            // is shown and the fragment leaves at once without a
                                            // dialog; since this already runs on the main thread,
                                            // runOnUiThread runs the banner code right away.
                                            wishlistNameInput.setText("");
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Animation animation = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    ViewPager_Activity.alertSubText.setText("Shopping List "+wishlistName+" successfully created");
                                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                Animation animation = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2000);
                                                }
                                            });
                                            // Leaving here means no summary dialog is shown for a
                                            // list created without participants.
                                            FragmentManager fm = getFragmentManager();
                                            if (fm.getBackStackEntryCount() > 0) {
                                                Log.i("MainActivity", "popping backstack");
                                                fm.popBackStack();

                                            } else {
                                                Log.i("MainActivity", "nothing on backstack, calling super");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }
                                }
                            };
                            activity.runOnUiThread(responseRunnable);

                        }
                        else {
                            // Dismissal and banner are posted as two runnables, which the main
                            // thread runs in that order.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.getDialog().dismiss();

                                }
                            });
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    Animation animation = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    // Brackets, parentheses and braces are stripped from the raw
                                    // body, so {"name":["This field may not be blank."]} shows as
                                    // "name":"This field may not be blank.".
                                    ViewPager_Activity.alertSubText.setText(mMessage.replaceAll("[\\[\\](){}]",""));
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);
                                }
                            };
                            activity.runOnUiThread(runnable);

                        }


            }
        });

    }

}
