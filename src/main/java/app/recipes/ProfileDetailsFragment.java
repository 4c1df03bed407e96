/*
 * Shows and edits the account profile and password inside a ViewPager_Activity host, using three
 * JSON endpoints called through OkHttp, each with an Authorization header built from a stored
 * token. onCreateView binds the views, wires the date picker, country picker and back controls,
 * then calls loadProfile, whose GET response fills the fields and records the loaded values. The
 * submit handler compares the current fields with those loaded values. With no profile change it
 * sends only a password change; otherwise updateProfile sends a PATCH of the changed fields and,
 * if a password was typed, chains changePassword after success. Each request shows the shared
 * progress dialog, dismisses it in its callback, and reports results through the host's static
 * alert banner, which slides away after two seconds.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.hbb20.CountryCodePicker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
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
 * Keeps the loaded server values in the original* fields and the edited values in the views; the
 * submit handler and updateProfile compare the two sets to decide what to send.
 */
public class ProfileDetailsFragment extends Fragment implements ScrollEdgeCheck {

    /**
     * Static, so one dialog reference is shared by every instance; each request method assigns a
     * new helper before showing it, and that request's callbacks dismiss whatever this field holds
     * when they run.
     */
    private static ProgressDialogHelper loadingDialog;
    ImageView backButton, dobButton;
    EditText dateOfBirthField, nationalityField, oldPasswordField, newPasswordField, repeatPasswordField;
    Button submitButton;
    Spinner titleSpinner;
    CountryCodePicker countryPicker;
    TextView backTextView, emailField, firstNameField, lastNameField;
    ViewPager_Activity activity;
    /**
     * dateOfBirthIso holds the date in the form sent to the server: the raw loaded string from
     * setDateOfBirth, or yyyy-MM-dd from refreshDateFields after a pick. nationalityCode is
     * written only by the country picker's change listener. originalTitle and originalDateOfBirth
     * stay null until a load succeeds, which the submit handler checks.
     */
    String dateOfBirthIso, nationalityCode, nationalityName,
            originalTitle, originalFirstName, originalLastName, originalEmail,
            originalDateOfBirth, originalNationality, userPk;
    /**
     * Reassigned by each request method before its interceptor reads the TOKEN entry from it.
     */
    SharedPreferences prefs;
    /**
     * Starts at the current date in onCreateView and changes only when the user picks a date, so
     * the picker opens on today rather than on the loaded birth date.
     */
    Calendar calendar;
    /**
     * Starts empty and takes the loaded title; if parsing stops before that assignment, the
     * spinner step in loadProfile looks up an empty string.
     */
    String title = "";

    /**
     * The order fixes spinner positions: getPosition("Mr") is 0 and getPosition("Dr") is 4.
     */
    String[] titles = {"Mr", "Miss", "Mrs", "Ms", "Dr"};

    //set the date of birth fields from calendar

    private void refreshDateFields() {
        // Display form for the text field, e.g. a calendar set to 9 March 2001 gives "09/03/2001".
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateOfBirthField.setText(sdf.format(calendar.getTime()));

        // The same day in the server form, "2001-03-09", which the submit comparison and
        // updateProfile use; the fixed locale keeps both outputs independent of the device locale.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateOfBirthIso = sdf2.format(calendar.getTime());
    }

    /**
     * Checks the three password fields in a fixed order and stops at the first failure, putting
     * the error on that field and returning false. The old password needs at least 8 characters;
     * the new and repeated ones only need to be non-empty and equal, with no length rule here.
     * Example: old "abcd1234", new "x", repeat "y" passes the first three checks and fails the
     * last, flagging the repeat field.
     */
    private boolean validatePasswords() {

        if (oldPasswordField.getText().toString().length() < 8) {
            oldPasswordField.setError("Password must be min 8 characters");
            return false;

        } else if (newPasswordField.getText().toString().isEmpty()) {
            newPasswordField.setError("Enter password to confirm");
            return false;

        } else if (repeatPasswordField.getText().toString().isEmpty()) {
            repeatPasswordField.setError("Enter repeat password to confirm");
            return false;

        } else if (!newPasswordField.getText().toString().equals(repeatPasswordField.getText().toString())) {
            // An exact, case-sensitive comparison, so "Pass1" and "pass1" fail.
            repeatPasswordField.setError("Password not matching");
            return false;
        }

        return true;
    }

    /**
     * Called through ScrollEdgeCheck; it triggers the back icon's click handler, which pops the
     * back stack when it has entries, and returns true in every case.
     */
    @Override
    public boolean isAtEdge() {
        backButton.performClick();
        return true;
    }

// Load profile details by calling the get request
    public void loadProfile() {

        // A new helper per call, stored in the static field so the callbacks below can dismiss it
        // from the main thread.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        // Read here because the interceptor lambda uses prefs when the request actually runs.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // HttpUrl.parse returns null for a string it cannot parse, and newBuilder would then throw
        // a NullPointerException.
        HttpUrl.Builder urlBuilder
                = HttpUrl.parse(ApiUrls.PROFILE_DETAILS).newBuilder();

        HttpUrl url = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The interceptor is registered on builder, so the client built from builder further down
        // copies each request and sets Authorization to "Token " plus the stored TOKEN, or "Token
        // 0" when none is stored.
        OkHttpClient customInterceptor = builder.addInterceptor(chain -> {
            // Get the request from the chain.
            Request originalRequest = chain.request();
            // Copy the request and add the auth token header
            Request newRequest = originalRequest.newBuilder()
                    .method(originalRequest.method(),
                            originalRequest.body())
                    .header("Authorization", "Token " + prefs.getString("TOKEN", String.valueOf(0)))
                    .build();

            return chain.proceed(newRequest);
        })
                .build();


        // Timeouts go on the same builder after the interceptor; the order does not matter because
        // nothing reads them until build.
        builder.connectTimeout(30, TimeUnit.SECONDS);

        builder.readTimeout(30, TimeUnit.SECONDS);

        builder.writeTimeout(30, TimeUnit.SECONDS);


        // This client carries both the token interceptor and the 30-second connect, read and write
        // timeouts.
        client = builder.build();


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // No method is set, so the builder's default GET is sent; the interceptor adds the auth
        // header on top of these two.
        Request request = new Request.Builder()
                .url(url)
                .header("Accept","application/json")
                .header("Content-Type","application/json")
                .build();

        // enqueue runs the call on an OkHttp worker thread, so both callbacks run off the main
        // thread and every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {

                // String.valueOf turns a null exception message into "null", so the equals check
                // below cannot throw.
                String mMessage = String.valueOf(e.getMessage());

                // Posted from the worker thread; runOnUiThread queues it ahead of the alert
                // Runnable posted below, so the dialog closes first.
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();  }
                });


                Log.w("failure Response", mMessage);

                View container = activity.findViewById(android.R.id.content);

                // Only this exact resolver message is swapped for the connection hint; any other
                // failure text is shown as it is.
                if(mMessage.equals("Unable to resolve host \"www.retailer.example\": No address associated with hostname")) {

                    mMessage = "Check your internet connection";
                }

                // Copied into an effectively final local because the Runnable below captures it
                // and mMessage is reassigned above.
                String finalmMessage = mMessage;
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // Alert Message
                        Animation slideup = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        // The banner lives in static fields of ViewPager_Activity, so it is shared
                        // with every screen that uses it.
                        ViewPager_Activity.alertLayout.startAnimation(slideup);
                        ViewPager_Activity.alertSubText.setText(finalmMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        // After 2000 ms the banner slides out, but only if it is still visible.
                        // The Handler is created on the main thread here, so the delayed Runnable
                        // runs there too.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slidedown = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slidedown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);

                    }
                });

            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is taken into a string first and
                // used by both branches.
                final String mMessage = response.body().string();

                // Only 200 and 201 count as success; any other status, other 2xx codes included,
                // shows the body as an error.
                if(!(response.code() == 200 || response.code() == 201)) {

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();  }
                    });

                    View container = activity.findViewById(android.R.id.content);

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {

                            // Alert Message
                            Animation slideup = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideup);
                            // Strips brackets, parentheses and braces so a JSON error body reads
                            // as text, e.g. {"email":["taken"]} becomes "email":"taken"; quotes
                            // and colons stay.
                            ViewPager_Activity.alertSubText.setText(mMessage.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slidedown = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slidedown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });


                } else {

                    try {

                        // Parsed on the worker thread; malformed JSON goes to the catch below,
                        // which dismisses the dialog and shows a generic alert.
                        JSONObject json = new JSONObject(mMessage);

                        activity.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {

                                try {

                                // All reads share one try block, so a missing key stops the
                                // remaining assignments and leaves the later original* values
                                // null, which keeps submit from doing anything.
                                loadingDialog.getDialog().dismiss();
                                userPk = json.getString("pk");
                                emailField.setText(json.getString("email"));
                                firstNameField.setText(json.getString("first_name"));
                                lastNameField.setText(json.getString("last_name"));
                                // Selects the country by its name code and copies the picker's
                                // display name into the nationality text field.
                                countryPicker.setDefaultCountryUsingNameCode(json.getString("nationality"));
                                nationalityField.setText(countryPicker.getDefaultCountryName());

                                // title drives the spinner selection below; originalTitle is what
                                // the submit handler compares against.
                                title = json.getString("title");
                                originalTitle = json.getString("title");
                                originalFirstName = json.getString("first_name");
                                originalLastName = json.getString("last_name");
                                originalEmail = json.getString("email");
                                originalNationality = json.getString("nationality");
                                originalDateOfBirth = json.getString("date_of_birth");
                                // Fills the display field and sets dateOfBirthIso to the same raw
                                // string as originalDateOfBirth, so an untouched date compares
                                // equal on submit.
                                setDateOfBirth(json.getString("date_of_birth"));
                                // nationalityCode changes only if this selection fires the
                                // picker's change listener; until then it keeps its previous
                                // value.
                                countryPicker.setCountryForNameCode(json.getString("nationality"));
                                } catch (JSONException e) {
                                    Log.e("", "error in getting response get request with query string okhttp");
                                }
                                // Reached after a JSON error as well, so the spinner gets a fresh
                                // adapter with the five titles either way.
                                String mTitle = title;
                                //Creating the ArrayAdapter instance having the title list
                                ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, titles);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

//Setting the ArrayAdapter data on the Spinner
                                titleSpinner.setAdapter(adapter);

                                // getPosition returns the title's index in titles, e.g. "Mrs"
                                // gives 2, and -1 for a title not in the list.
                                if (mTitle != null) {
                                    int spinnerPosition = adapter.getPosition(mTitle);

//set the default according to value
                                    titleSpinner.setSelection(spinnerPosition);
                                }
                            }
                        });


                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        // Dismissal and the generic alert run in one Runnable; this alert shows
                        // and hides without the slide animations used elsewhere.
                        activity.runOnUiThread(() -> {
                            loadingDialog.getDialog().dismiss();
                            ViewPager_Activity.alertSubText.setText("Unable to load profile");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(() -> ViewPager_Activity.alertLayout.setVisibility(View.GONE), 2000);
                        });
                    }
                }

            }
        });


    }

    /**
     * Converts the server's yyyy-MM-dd date to dd/MM/yyyy for display, e.g. "1990-05-17" shows as
     * "17/05/1990". A null date, or one that does not parse, leaves the field empty. In every case
     * dateOfBirthIso takes the raw argument, so it matches originalDateOfBirth until a date is
     * picked.
     */
    public void setDateOfBirth(String dateOfBirth) {

        // Convert date format for display

        SimpleDateFormat initialDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // initialDateFormat writes the display form and finalDateFormat reads the server form;
        // both use the default locale, unlike refreshDateFields.
        SimpleDateFormat finalDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = "";
        if(dateOfBirth != null) {

            try {
                formattedDate = initialDateFormat.format(finalDateFormat.parse(dateOfBirth));

            } catch (ParseException e) {
                // unparsable date leaves the field empty
            }
        }

        dateOfBirthField.setText(formattedDate);
        // Stored even when parsing failed, so an unparsable loaded value still equals
        // originalDateOfBirth and does not count as a change.
        dateOfBirthIso = dateOfBirth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the host to rebuild its options menu; setHasOptionsMenu lets this fragment take
        // part in it.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    /**
     * Binds every view before loadProfile is called, because its response callback writes straight
     * into these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with the activity's inflater and no parent view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.profiledetailsfragment, null, false);

        // The host must be a ViewPager_Activity or this cast throws ClassCastException; every
        // request, dialog and alert below uses this reference.
        activity = (ViewPager_Activity) getActivity();

        /*

            Initializing all the fields

        */
        dateOfBirthField = (EditText) view.findViewById(R.id.dateofbirth);
        nationalityField = (EditText) view.findViewById(R.id.nationality);
        submitButton = view.findViewById(R.id.send);
        titleSpinner = (Spinner) view.findViewById(R.id.spinner);
        countryPicker = view.findViewById(R.id.ccp);
        dobButton = view.findViewById(R.id.dob);

        //Creating the ArrayAdapter instance having the title list
        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, titles);
        // This first adapter gives the spinner its five titles before the profile arrives;
        // loadProfile later installs a new one and selects the loaded title.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //Setting the ArrayAdapter data on the Spinner
        titleSpinner.setAdapter(adapter);
        emailField = (TextView) view.findViewById(R.id.email);
        firstNameField = (TextView) view.findViewById(R.id.firstname);
        lastNameField = (TextView) view.findViewById(R.id.lastname);
        backButton = view.findViewById(R.id.back);
        calendar = Calendar.getInstance();
        // Shared by both date controls. DatePicker months are zero-based like Calendar.MONTH, so
        // the values are stored unchanged, e.g. picking March passes 2.
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Rewrites both the visible dd/MM/yyyy text and dateOfBirthIso from the updated
                // calendar.
                refreshDateFields();
            }
        };

        nationalityField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        // The date field and the separate date icon open the same picker, starting at the
        // calendar's current year, month and day.
        dateOfBirthField.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                new DatePickerDialog(
                        activity, dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                ).show();

            }

        });

        dobButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                new DatePickerDialog(
                        activity, dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                ).show();

            }

        });

        // Updates nationalityCode, the value compared on submit and sent as "nationality", and
        // shows the country name in the text field.
        countryPicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                nationalityCode = countryPicker.getSelectedCountryNameCode();
                nationalityName = countryPicker.getSelectedCountryName();
                nationalityField.setText(nationalityName);
            }
        });

        // Pops the top back-stack entry when there is one; with an empty stack it only logs and
        // the screen stays.
        backButton.setOnClickListener(new View.OnClickListener() {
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

        backTextView = (TextView) view.findViewById(R.id.backtext);

        oldPasswordField = (EditText) view.findViewById(R.id.oldpassword);

        newPasswordField = (EditText) view.findViewById(R.id.newpassword);

        repeatPasswordField = (EditText) view.findViewById(R.id.repeatnewpassword);

        // Same behaviour as the back icon, with a different log tag.
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
            }
        });

        // Starts the asynchronous load; the submit listener below is attached before any response
        // can arrive on the main thread.
        loadProfile();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Both values are null until loadProfile has stored them, so submit does
                    // nothing before a successful load.
                    if (originalTitle == null || originalDateOfBirth == null) {
                        return;
                    }
                    // True only when every profile value equals its loaded copy. nationalityCode
                    // comes from the picker listener; while it is null the last equals is false
                    // and the update branch runs.
                    if (originalTitle.equals(titleSpinner.getSelectedItem().toString()) && originalFirstName.equals(firstNameField.getText().toString()) &&
                            originalLastName.equals(lastNameField.getText().toString()) && originalEmail.equals(emailField.getText().toString()) &&
                            originalDateOfBirth.equals(dateOfBirthIso) && originalNationality.equals(nationalityCode)) {

                        // With no profile change, any one non-empty password field leads to full
                        // validation, which requires all three fields, and then to changePassword.
                        if (!oldPasswordField.getText().toString().isEmpty()) {
                            if (!validatePasswords()) {
                                return;
                            }

                            changePassword();


                        } else if (!newPasswordField.getText().toString().isEmpty()) {
                            if (!validatePasswords()) {
                                return;
                            }

                            changePassword();


                        } else if (!repeatPasswordField.getText().toString().isEmpty()) {
                            if (!validatePasswords()) {
                                return;
                            }

                            changePassword();

                        } else {

                            // Nothing changed and no password was typed, so only the alert is
                            // shown and no request is sent.
                            View container = activity.findViewById(android.R.id.content);

                            activity.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {

                                    // Alert Message
                                    Animation slideup = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(slideup);
                                    ViewPager_Activity.alertSubText.setText("Please modify the items");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slidedown = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slidedown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);

                                }
                            });


                            return;

                        }

                    } else {
                        // A password typed alongside profile edits must pass validatePasswords
                        // first; it is sent after a successful update, in updateProfile's response.
                        if ((!oldPasswordField.getText().toString().isEmpty() || !newPasswordField.getText().toString().isEmpty()
                                || !repeatPasswordField.getText().toString().isEmpty()) && !validatePasswords()) {
                            return;
                        }
                        // Sends only the changed fields; a validated password, if any, is sent
                        // after the update succeeds.
                        updateProfile();
                    }
            }
        });
        return view;
    }

// Send the change password POST request

    public void changePassword() {

        // Same setup as loadProfile: a fresh shared dialog, the TOKEN header interceptor and
        // 30-second timeouts.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder
                = HttpUrl.parse(ApiUrls.CHANGE_PASSWORD).newBuilder();

        HttpUrl url = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient customInterceptor = builder.addInterceptor(chain -> {
            // Get the request from the chain.
            Request originalRequest = chain.request();
            // Copy the request and add the auth token header
            Request newRequest = originalRequest.newBuilder()
                    .method(originalRequest.method(),
                            originalRequest.body())
                    .header("Authorization", "Token " + prefs.getString("TOKEN", String.valueOf(0)))
                    .build();

            return chain.proceed(newRequest);
        })
                .build();


        builder.connectTimeout(30, TimeUnit.SECONDS);

        builder.readTimeout(30, TimeUnit.SECONDS);

        builder.writeTimeout(30, TimeUnit.SECONDS);


        client = builder.build();

//define the json object and its keys
        JSONObject postdata = new JSONObject();
        // The body carries all three password field values as typed, e.g.
        // {"old_password":"abcd1234","new_password":"n3wpass","new_password_repeat":"n3wpass"}.
        try {
            postdata.put("old_password", oldPasswordField.getText().toString());
            postdata.put("new_password", newPasswordField.getText().toString());
            postdata.put("new_password_repeat", repeatPasswordField.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

//creating requestbody and define content type
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // The charset in the media type, UTF-8, is used to encode the JSON text.
        RequestBody body = RequestBody.create(JSON, postdata.toString());

        // method("POST") is replaced by put(body), so the JSON body built above is sent as PUT.
        Request request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .put(body)
                .header("Accept","application/json")
                .header("Content-Type","application/json")
                .build();

        // Failure and error-status handling repeat loadProfile's: dismissal, the same
        // resolver-message swap, and bracket stripping of error bodies.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {

                String mMessage = String.valueOf(e.getMessage());

                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();  }
                });


                Log.w("failure Response", mMessage);

                View container = activity.findViewById(android.R.id.content);

                if(mMessage.equals("Unable to resolve host \"www.retailer.example\": No address associated with hostname")) {

                    mMessage = "Check your internet connection";
                }

                String finalmMessage = mMessage;
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // Alert Message
                        Animation slideup = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideup);
                        ViewPager_Activity.alertSubText.setText(finalmMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slidedown = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slidedown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);

                    }
                });

            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();

                if(!(response.code() == 200 || response.code() == 201)) {

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();  }
                    });

                    View container = activity.findViewById(android.R.id.content);

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {

                            // Alert Message
                            Animation slideup = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideup);
                            ViewPager_Activity.alertSubText.setText(mMessage.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slidedown = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slidedown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });


                } else {


                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();

                            // The replacement instance runs onCreateView again, which reloads the
                            // profile from the server and starts with empty password fields.
                            AppCompatActivity mActivity = (AppCompatActivity) getActivity();
                            ProfileDetailsFragment myFragment = new ProfileDetailsFragment();

                            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                            // No addToBackStack, so the back stack gains no entry for this swap.
                            transaction.replace(R.id.frame_container, myFragment);
                            transaction.commit();

                            // Alert Message
                            Animation slideup = AnimationUtils.loadAnimation(mActivity,
                                    R.anim.slide_up);
                            // The banner belongs to the host's static fields, so it still shows
                            // while this fragment is being replaced.
                            ViewPager_Activity.alertLayout.startAnimation(slideup);
                            ViewPager_Activity.alertSubText.setText("Successsfully updated ");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slidedown = AnimationUtils.loadAnimation(mActivity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slidedown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });
                }
            }

        });

    }

// update profile


    public void updateProfile() {

        // Same setup as loadProfile and changePassword, with its own shared dialog.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder
                = HttpUrl.parse(ApiUrls.UPDATE_PROFILE).newBuilder();

        HttpUrl url = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient customInterceptor = builder.addInterceptor(chain -> {
            // Get the request from the chain.
            Request originalRequest = chain.request();
            // Copy the request and add the auth token header
            Request newRequest = originalRequest.newBuilder()
                    .method(originalRequest.method(),
                            originalRequest.body())
                    .header("Authorization", "Token " + prefs.getString("TOKEN", String.valueOf(0)))
                    .build();

            return chain.proceed(newRequest);
        })
                .build();


        builder.connectTimeout(30, TimeUnit.SECONDS);

        builder.readTimeout(30, TimeUnit.SECONDS);

        builder.writeTimeout(30, TimeUnit.SECONDS);


        client = builder.build();

//json object with only the changed fields

        JSONObject postdata = new JSONObject();
        // Only fields differing from their loaded copy are added. Example: if only the last name
        // changed from "Smith" to "Smyth", the body is {"last_name":"Smyth"}.
        try {

            if(!originalTitle.equals(titleSpinner.getSelectedItem().toString())) {

                postdata.put("title", titleSpinner.getSelectedItem().toString());
            }

            if (!originalFirstName.equals(firstNameField.getText().toString())) {

                postdata.put("first_name", firstNameField.getText().toString());
            }

            if (!originalLastName.equals(lastNameField.getText().toString())) {

                postdata.put("last_name", lastNameField.getText().toString());
            }

            if (!originalEmail.equals(emailField.getText().toString())) {

                postdata.put("email", emailField.getText().toString());
            }

            // dateOfBirthIso is either the loaded raw string or yyyy-MM-dd from a pick, so
            // re-picking the loaded date compares equal when the server sends that format.
            if (!originalDateOfBirth.equals(dateOfBirthIso)) {

                postdata.put("date_of_birth", dateOfBirthIso);
            }

            // nationalityCode is a country name code from the picker, the same kind of value
            // loadProfile passes to setCountryForNameCode.
            if (!originalNationality.equals(nationalityCode)) {

                postdata.put("nationality", nationalityCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

//requestBody and content type

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, postdata.toString());

        // method("PATCH", body) and patch(body) both set PATCH with the same body.
        Request request = new Request.Builder()
                .url(url)
                .method("PATCH", body)
                .patch(body)
                .header("Accept","application/json")
                .header("Content-Type","application/json")
                .build();

        // Failure and error-status handling match the other two requests.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {

                String mMessage = String.valueOf(e.getMessage());

                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();  }
                });


                Log.w("failure Response", mMessage);

                View container = activity.findViewById(android.R.id.content);

                if(mMessage.equals("Unable to resolve host \"www.retailer.example\": No address associated with hostname")) {

                    mMessage = "Check your internet connection";
                }

                String finalmMessage = mMessage;
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // Alert Message
                        Animation slideup = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideup);
                        ViewPager_Activity.alertSubText.setText(finalmMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slidedown = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slidedown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);

                    }
                });

            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();

                if(!(response.code() == 200 || response.code() == 201)) {

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();  }
                    });

                    View container = activity.findViewById(android.R.id.content);

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {

                            // Alert Message
                            Animation slideup = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideup);
                            ViewPager_Activity.alertSubText.setText(mMessage.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slidedown = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slidedown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });


                } else {

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();

                    // Stores the current names and selected title under FIRST_NAME, LAST_NAME and
                    // TITLE in MyPrefsFile, the file that also holds TOKEN.
                    SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("FIRST_NAME", firstNameField.getText().toString());
                    editor.putString("LAST_NAME", lastNameField.getText().toString());
                    editor.putString("TITLE", titleSpinner.getSelectedItem().toString());
                    editor.apply();
                    editor.commit();

                    // Submit lets a password through only after validatePasswords, which needs all
                    // three fields filled, so an empty repeat field means no password was typed
                    // and the update is final. Otherwise changePassword runs next and shows its
                    // own success alert and reload.
                    if (repeatPasswordField.getText().toString().isEmpty()) {

                        View container = activity.findViewById(android.R.id.content);

                        activity.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {

                                // Alert Message
                                Animation slideup = AnimationUtils.loadAnimation(activity,
                                        R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideup);
                                ViewPager_Activity.alertSubText.setText("Successsfully updated ");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slidedown = AnimationUtils.loadAnimation(activity,
                                                    R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slidedown);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);

                            }
                        });

                        // If the fragment is no longer attached, getActivity returns null and the
                        // reload is skipped; the success alert above has already been shown.
                        if (getActivity() == null) {
                            return;
                        }
                        AppCompatActivity
                                mActivity = (AppCompatActivity) getActivity();
                        ProfileDetailsFragment myFragment = new ProfileDetailsFragment();

                        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_container, myFragment);
                        transaction.commit();
                    } else {

                        // Already on the main thread here; it reads the password fields as they
                        // are now and shows its own progress dialog.
                        changePassword();
                    }

                        }
                    });
                }
            }

        });

    }
}
