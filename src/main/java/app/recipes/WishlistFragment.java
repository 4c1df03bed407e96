/*
 * Lists the user's wishlists. onCreateView wires the navigation and starts loadLists. loadLists
 * sends an authenticated GET to ApiUrls.wishlistsUrl, turns the "results" array into WishlistItem
 * objects with their Participant entries, and hands them to a WishlistAdapter4 on the UI thread.
 * HTTP and network failures show the host activity's shared alert banner for two seconds, and an
 * empty result also calls the splash activity's empty-state hook. Back navigation pops the
 * fragment back stack, and isAtEdge reuses the menu image's back action.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.WishlistAdapter4;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import models.Participant;
import models.WishlistItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishlistFragment  extends Fragment implements ScrollEdgeCheck {

    ViewPager_Activity activity;
    FrameLayout addButton;
    SharedPreferences prefs;
    TextView backText;
    List<WishlistItem> shoppingLists;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    AppCompatImageView menuImage;
    /**
     * Replaced with a new bottom sheet, already given its layout, each time the view is created.
     */
    public static BottomSheetDialog loadingDialog;
    /**
     * Static and replaced on every load; each load's callbacks dismiss the dialog that load created.
     */
    private static ProgressDialogHelper progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActivity().invalidateOptionsMenu();
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the cast on the next line throws ClassCastException if the
        // host is any other activity type.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_wishlist, null, false);
        activity = (ViewPager_Activity) this.getActivity();
        recyclerView = (RecyclerView) v.findViewById(R.id.listaddress);
        Toolbar tb = (Toolbar) v.findViewById(R.id.toolbar);

        loadingDialog = new BottomSheetDialog(activity);
        loadingDialog.setContentView(R.layout.bootmsheet_dialog);

        addButton = (FrameLayout) v.findViewById(R.id.img_add);
        EditText shoppingName = (EditText)v.findViewById(R.id.edt_names);

        menuImage = (AppCompatImageView)v.findViewById(R.id.img_menu);


        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                    AddWishlistFragment ldf = new AddWishlistFragment ();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Replaces whatever is in frame_container with a new AddWishlistFragment.
                    // Adding it to the back stack lets a later popBackStack return to this list.
                    ft.replace(R.id.frame_container, ldf, "AddShoppinglist_Fragment");
                    ft.addToBackStack(null);
                    ft.commit();
            }
        });

        menuImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentManager manager = getFragmentManager();

                // When getBackStackEntryCount() is not above zero, the tap only logs.
                if (manager.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    manager.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
            }
        });

        backText = (TextView) v.findViewById(R.id.backtext);

        // Same back-stack behaviour as the menu image, with a different log tag.
        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();

                if (manager.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    manager.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });

        try {
            // Runs on every onCreateView, including when this fragment's view is rebuilt after a
            // pop back to it, so the list is fetched again each time.
            loadLists();
        } catch (IOException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }



        return v;
    }

    /**
     * Fetches the wishlists asynchronously and returns once the call is queued. activity and
     * recyclerView must already be set because the callbacks use them.
     */
    public void loadLists() throws IOException {

        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity,"");
        // Captured because the callbacks run after this method returns, when the static field may
        // already hold a newer dialog.
        final ProgressDialogHelper loadDialog = progressDialog;

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // HttpUrl.get throws IllegalArgumentException if the configured value is not a valid http
        // or https URL. No path or query is added.
        HttpUrl url = HttpUrl.get(ApiUrls.wishlistsUrl).newBuilder().build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds the stored auth token to every request
        builder.addInterceptor(chain -> {
            // The copy keeps the original method and body and sets Authorization to "Token " plus
            // the stored TOKEN, or "Token 0" when none is stored.
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body())
                    .header("Authorization", "Token "+prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client =  builder.build();

        // No method is set, so the builder's default GET is used.
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json");

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response chains) throws IOException {
                // Read once, before the status check; a ResponseBody cannot be read twice.
                String json = chains.body().string();

                // Only 200 and 201 are parsed; every other status gets the generic banner.
                if(chains.code() == 200 || chains.code() == 201) {

                    try {

                        // The body must be an object with a "results" array. A missing key or
                        // wrong type anywhere throws JSONException; it is logged, the progress
                        // dialog is dismissed and no adapter is set.
                        JSONArray lists = new JSONObject(json).getJSONArray("results");
                        // A fresh list is assigned on each successful parse, and the UI runnable
                        // below reads this field when it runs.
                        shoppingLists = new ArrayList<>();
                        List<Participant> part_users;
                        part_users = new ArrayList<>();

                        for (int i = 0; i < lists.length(); i++) {

                            JSONObject temp = lists.getJSONObject(i);

                            WishlistItem item = new WishlistItem();

                            // getString converts non-string JSON values to text, so a boolean true
                            // is stored as "true" and a numeric pk of 7 as "7". A missing key
                            // throws and abandons the whole list.
                            item.setPk(temp.getString("pk"));
                            item.setName(temp.getString("name"));
                            item.setProductsCount(temp.getString("products_count"));
                            item.setOwnerName(temp.getString("owner_name"));
                            item.setOwnerPk(temp.getString("owner_pk"));
                            item.setParticipantsPermission(temp.getString("participants_permission"));
                            item.setAllowedToEdit(temp.getString("is_allowed_to_edit"));
                            item.setIsAllowedToManage(temp.getString("is_allowed_to_manage"));

                            JSONArray parts = temp.getJSONArray("participants");
                            List<Participant> tempList = new ArrayList<Participant>();

                            // Both setters run on every pass with the same list and the array's
                            // length, so three participants leave a count of "3". For an empty
                            // participants array neither setter is called.
                            for (int j=0;j<parts.length();j++)
                            {
                                Participant part = new Participant();
                                JSONObject part_temp = parts.getJSONObject(j);
                                part.setName(part_temp.getString("name"));
                                part.setDeleteUrl(part_temp.getString("delete_url"));

                                tempList.add(part);
                                item.setParticipants(tempList);
                                item.setParticipantsCount(""+parts.length());
                            }

                            shoppingLists.add(item);
                        }

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadDialog.getDialog().dismiss();
                                // An empty result calls the empty-state hook through the splash
                                // activity's static instance, and the adapter is still set with
                                // the empty list.
                                if(shoppingLists.size() == 0)
                                    SplashActivity.sharedInstance.showEmptyState();

                                WishlistAdapter4 adapter = new WishlistAdapter4(activity, shoppingLists,activity);
                                recyclerView.setAdapter(adapter);
                                // A new adapter and a new LinearLayoutManager are installed on
                                // every successful load.
                                recyclerView.setHasFixedSize(true);
                                layoutManager = new LinearLayoutManager(activity);
                                recyclerView.setLayoutManager(layoutManager);
                            }});

                    } catch (JSONException e) {
                        // Unlike an HTTP error, a parse failure shows no alert banner.
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadDialog.getDialog().dismiss();
                            }
                        });
                    }

                } else{
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadDialog.getDialog().dismiss();
                            Animation animation = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            // The message is fixed; the response body is not shown for error
                            // statuses.
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Posted on the main looper. After 2000 ms the banner slides down and
                            // hides, but only if it is still visible.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call call, IOException e)  {
                // String.valueOf turns a null message into the text "null". That text fails the
                // DNS check below, so the banner shows "null".
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                View view = activity.findViewById(android.R.id.content);
                // Only this exact DNS error text is replaced with a connection hint. Any other
                // failure text is shown unchanged.
                if(message.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                    message = "Check your internet connection";
                final String msg = message;

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(msg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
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
     * Triggers the menu image's click handler, which pops the back stack when it has entries, and
     * reports true in every case. menuImage is set in onCreateView, so this works only after the
     * view exists.
     */
    @Override
    public boolean isAtEdge() {
        menuImage.performClick();
        return true;
    }

}
