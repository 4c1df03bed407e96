/*
 * Shows a grid of recipe groups chosen by the "type" argument. Cuisines come from
 * HomeFragment.worldRecipes or the local cache, while courses and occasions are fetched with
 * OkHttp into the static courses and occasions lists. The type is written to
 * ViewPager_Activity.cuisineType before any load starts, so later screens see the kind even while
 * a request is pending. Network callbacks run off the main thread: parsing happens there, and the
 * list swap and adapter change are posted to the UI thread.
 */
package app.recipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import JavaClasses.ApiUrls;
import app.cart.RecipeGridAdapter;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import models.Recipe;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recipe groups of one kind (args "Title", "type": "cuisine", "course" or "occassions", tag
 * "CusineCoarseNewFragment") in a grid; a tile opens RecipeListFragment2, whose strip reads the
 * same kind through ViewPager_Activity.cuisineType and the static lists here.
 */
public class CategoryFragment extends Fragment {
    /**
     * Static, so they outlive this fragment and are shared. They are replaced only on the UI
     * thread after a complete parse, and keep their earlier contents if a load fails.
     */
    public static List<Recipe> courses = new ArrayList<>();
    public static List<Recipe> occasions = new ArrayList<>();
    /**
     * Static, so other code can update the cart badge; it holds the badge of the most recently
     * created view.
     */
    public static TextView badgesText;
    ViewPager_Activity activity;
    GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        activity = (ViewPager_Activity) getActivity();
        SharedPreferences preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        TextView titleText = view.findViewById(R.id.title);
        TextView backText = view.findViewById(R.id.backtext);
        badgesText = view.findViewById(R.id.badges);
        gridView = view.findViewById(R.id.gr_gridView);
        titleText.setText(getArguments().getString("Title"));
        // The cartcount preference is shown as text, "0" when unset.
        badgesText.setText(preferences.getString("cartcount", "0"));
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = activity.getSupportFragmentManager();
                // Pops only when an entry exists; with an empty back stack the tap does nothing.
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                }
            }
        });
        // type must be present: getString returns null otherwise, and equals throws a
        // NullPointerException. Any value other than "course" and "occassions", spelled as here,
        // shows cuisines.
        String type = getArguments().getString("type");
        ViewPager_Activity.cuisineType = type;
        if (type.equals("course")) {
            load(ApiUrls.recipeCoursesUrl, courses);
        } else if (type.equals("occassions")) {
            load(ApiUrls.recipeOccasionsUrl, occasions);
        } else {
            // Falls back to the cached cuisines and stores them in the shared static, so the next
            // open skips the database.
            if (HomeFragment.worldRecipes == null) {
                HomeFragment.worldRecipes = SplashActivity.sharedInstance.getCuisines();
            }
            gridView.setAdapter(new RecipeGridAdapter(activity, HomeFragment.worldRecipes));
        }
        return view;
    }

    /** Fills the list with the groups at the address (in the cuisines' shape), then the grid. */
    void load(String url, final List<Recipe> list) {
        Request request = new Request.Builder().url(url)
                .header("Accept", "application/json").build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("failure Response", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, which also consumes and closes it on
                // non-200 replies; those leave the list unchanged.
                String body = response.body().string();
                if (response.code() != 200) {
                    return;
                }
                try {
                    JSONArray results = new JSONObject(body).getJSONArray("results");
                    final List<Recipe> loaded = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        Recipe recipe = new Recipe();
                        // The group's name serves as both pk and title. A missing name throws a
                        // JSONException, caught below, before anything is shown.
                        recipe.setPk(obj.getString("name"));
                        recipe.setTitle(obj.getString("name"));
                        // isNull is true for both a null and an absent image, so either case
                        // leaves the recipe without an image instead of failing.
                        if (!obj.isNull("image"))
                            recipe.setImage(obj.getJSONObject("image").getString("url"));
                        loaded.add(recipe);
                    }
                    // The shared list is cleared and refilled only here, on the UI thread, so the
                    // adapter and main-thread readers never see a half-built list.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list.clear();
                            list.addAll(loaded);
                            gridView.setAdapter(new RecipeGridAdapter(activity, list));
                        }
                    });
                } catch (JSONException e) {
                    Log.e("CategoryFragment", e.getMessage());
                }
            }
        });
    }
}
