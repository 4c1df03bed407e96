/*
 * Drives the recipes tab of the main screen against a backend the test starts, with a freshly
 * registered user whose token both the screen and direct backend calls use. Setup waits until the
 * shared SplashActivity instance holds four cuisines plus featured and weekly recipes, which the
 * home tab stores, and only then switches tabs, so every test begins with RecipesFragment shown in
 * the frame container. Tests click through its views and check outcomes twice: on screen, through
 * the alert banner and the text summaries AppDriver.texts collects, and on the backend, through
 * calls such as the saved recipes list.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.recipes.RecipeListFragment;
import app.recipes.RecipeListFragment2;
import app.recipes.RecipeSearchFragment;
import app.recipes.RecipesFragment;
import app.recipes.SearchRecipeResultsFragment;
import app.recipes.ViewMoreRecipesFragment2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import JavaClasses.ApiUrls;

/** The recipes tab, its recipe lists, search, saving the featured recipe, view more. */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    /**
     * Token of this test's own user; the same account backs the UI and the helper calls, so their
     * views of saved recipes agree.
     */
    private String token;
    private ViewPager_Activity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // Cleared so the home tab fills a fresh shared instance and the wait below reads data
        // stored during this test, not a previous one's.
        SplashActivity.sharedInstance = null;
        // System.nanoTime in the address gives each run a new email, so registration never meets
        // an existing account and the new user starts with no saved recipes, which the index-0
        // checks below rely on.
        token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"recipes" + System.nanoTime()
                + "@shop.example\",\"password1\":\"secret123\",\"password2\":\"secret123\",\"first_name\":\"Rita\",\"last_name\":\"Cook\"}"))
                .getString("token");
        main = AppDriver.openMainScreen(token);
        // The recipes tab builds its recipe rows from what the home tab stored.
        assertTrue(AppDriver.waitUntil(() -> SplashActivity.sharedInstance.getCuisines().size() == 4
                && !SplashActivity.sharedInstance.getFeaturedRecipes().isEmpty()
                && !SplashActivity.sharedInstance.getWeeklyRecipes().isEmpty()));
        // navigation_stores is the button that opens the recipes tab, as the wait on
        // RecipesFragment confirms.
        main.findViewById(R.id.navigation_stores).performClick();
        assertTrue(AppDriver.waitUntil(() -> current() instanceof RecipesFragment && current().getView() != null));
    }

    /** Lets the screens' requests still under way answer within this test, not in the next one. */
    @After
    public void settle() throws Exception {
        AppDriver.pause(1000);
    }

    /**
     * The fragment now in the frame container, or null; looked up on each call because navigation
     * swaps it.
     */
    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * True only when a fragment of the given class is shown, its view exists and its collected
     * texts contain the text; built to be polled by waitUntil while a screen is still loading.
     */
    private boolean showing(Class<?> screen, String text) {
        return screen.isInstance(current()) && current().getView() != null
                && AppDriver.texts(current().getView()).toString().contains(text);
    }

    /**
     * Text of the main screen's static alert line, where save and unsave outcomes appear, server
     * error messages included.
     */
    private String banner() {
        return ViewPager_Activity.alertSubText.getText().toString();
    }

    /**
     * The user's saved recipes read straight from the backend, bypassing the UI; the array sits
     * under the results key.
     */
    private JSONArray saved() throws Exception {
        return new JSONObject(AppDriver.call("GET", ApiUrls.savedRecipesUrl, token, null)).getJSONArray("results");
    }

    @Test
    public void theFeaturedRecipeIsSavedShownInTheSavedListAndUnsaved() throws Exception {
        View tab = current().getView();
        String title = ((TextView) tab.findViewById(R.id.txt_product_name)).getText().toString();
        assertEquals("Potato Gratin", title);
        // The card and the cuisine row come from the data setup waited for: a list of four
        // cuisines, the first Arabic.
        assertTrue(AppDriver.texts(tab).toString().contains("[list of 4, first: Arabic]"));

        // singlefavwhite is the unsaved heart; after a save the tab shows singlefavblacks, which
        // the unsave step at the end clicks.
        tab.findViewById(R.id.singlefavwhite).performClick();
        assertTrue(AppDriver.waitUntil(() -> banner().equals(title + " has been added to your saved recipes list")));
        // Index 0 is the only saved recipe, since the user is new.
        assertEquals(title, saved().getJSONObject(0).getString("title"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.singlefavblacks).getVisibility());

        // navigation_notifi opens the profile tab, whose txt_fav_recp entry leads to the saved
        // recipes list.
        main.findViewById(R.id.navigation_notifi).performClick();
        assertTrue(AppDriver.waitUntil(() -> current() != null && current().getView() != null
                && current().getView().findViewById(R.id.txt_fav_recp) != null));
        current().getView().findViewById(R.id.txt_fav_recp).performClick();
        assertTrue(AppDriver.waitUntil(() -> showing(RecipeListFragment.class, title)));

        // Two pops undo the two navigations above, the saved list and the profile tab, bringing
        // back the recipes tab.
        main.getSupportFragmentManager().popBackStack();
        main.getSupportFragmentManager().popBackStack();
        assertTrue(AppDriver.waitUntil(() -> current() instanceof RecipesFragment));
        // Looked up through current() rather than reusing tab, since the fragment may have a new
        // view after the back-stack return.
        current().getView().findViewById(R.id.singlefavblacks).performClick();
        assertTrue(AppDriver.waitUntil(() -> banner().equals(title + " has been removed from your saved recipes list")));
        // Zero confirms the removal reached the backend, not only the banner.
        assertEquals(0, saved().length());
    }

    @Test
    public void unsavingARecipeThatIsNoLongerSavedShowsTheServersReason() throws Exception {
        View tab = current().getView();
        String title = ((TextView) tab.findViewById(R.id.txt_product_name)).getText().toString();
        tab.findViewById(R.id.singlefavwhite).performClick();
        assertTrue(AppDriver.waitUntil(() -> banner().startsWith(title + " has been added")));
        // Deletes the saved entry directly by its pk, so the tab still shows the recipe as saved
        // while the server no longer holds it.
        AppDriver.call("DELETE", ApiUrls.savedRecipesUrl + saved().getJSONObject(0).getInt("pk") + "/", token, null);

        tab.findViewById(R.id.singlefavblacks).performClick();
        // The banner shows the server's message as received, surrounding quotes included, which
        // the expected string reproduces.
        assertTrue(AppDriver.waitUntil(() -> banner().equals("\"This recipe is not in your saved recipes.\"")));
    }

    @Test
    public void searchListsTheMatchesAndSubmittingOpensTheResults() throws Exception {
        // img_icon on the recipes tab opens the recipe search screen.
        current().getView().findViewById(R.id.img_icon).performClick();
        assertTrue(AppDriver.waitUntil(() -> current() instanceof RecipeSearchFragment && current().getView() != null));
        ListView matches = current().getView().findViewById(R.id.listmproducts);
        // Static field on the fragment, read only after the wait so it belongs to the screen just
        // opened.
        SearchView box = RecipeSearchFragment.searchView;

        // Submit false only types the query: the match list on the same screen should fill with
        // the two recipes matching chick.
        box.setQuery("chick", false);
        assertTrue(AppDriver.waitUntil(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 2));
        assertTrue(AppDriver.texts(matches).toString().contains("Chickpea Hummus"));

        // The same query with submit true leaves the search screen for the results grid.
        box.setQuery("chick", true);
        assertTrue(AppDriver.waitUntil(() -> showing(SearchRecipeResultsFragment.class, "We found 2 results for chick")));
        GridView results = current().getView().findViewById(R.id.gr_gridView);
        assertEquals(2, results.getAdapter().getCount());
        // The first result's image opens its detail, whose ingredient list has four entries, the
        // first 250 g of chickpeas.
        results.getChildAt(0).findViewById(R.id.imageView1).performClick();
        assertTrue(AppDriver.waitUntil(() -> showing(recipes.RecipeDetailFragment.class, "[list of 4, first: Chickpeas / 250 g]")));
    }

    @Test
    public void aCuisineAndViewMoreOpenTheirRecipeLists() throws Exception {
        // category2 is the cuisine row of the recipes tab.
        RecyclerView cuisines = current().getView().findViewById(R.id.category2);
        // Result ignored; as in the later row test, the row is walked once before its children are
        // read by index.
        AppDriver.texts(cuisines);
        // Child 1 is the second cuisine; its list must hold Chicken Biryani and Dal Tadka but not
        // Hummus, so it is filtered by cuisine rather than showing every recipe.
        cuisines.getChildAt(1).findViewById(R.id.lllayout).performClick();
        assertTrue(AppDriver.waitUntil(() -> showing(RecipeListFragment2.class, "Chicken Biryani")));
        String indian = AppDriver.texts(current().getView()).toString();
        // The whole screen text is the failure message, so a failed check shows what was listed.
        assertTrue(indian, indian.contains("Dal Tadka") && !indian.contains("Hummus"));

        main.getSupportFragmentManager().popBackStack();
        assertTrue(AppDriver.waitUntil(() -> current() instanceof RecipesFragment && current().getView() != null));
        current().getView().findViewById(R.id.txt_viewmore_editors).performClick();
        // The view-more link opens a list of its own, recognised by Cheese Omelette.
        assertTrue(AppDriver.waitUntil(() -> showing(ViewMoreRecipesFragment2.class, "Cheese Omelette")));
    }

    /** Lays the grid out tall enough for four rows; the number of rows it then shows. */
    private static int rowsShown(GridView grid) {
        // EXACTLY specs force 1080 by 8000 px whatever the test screen, and the large height
        // leaves room for the grid to create a child for each item it lays out, so the child count
        // is what it shows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 8000);
        return grid.getChildCount();
    }

    @Test
    public void viewMoreOfACuisineWithTwoRecipesShowsTwoRowsWhereTheTabShowsFour() throws Exception {
        // The tab's grid shows four; the view-more screen for a cuisine with two recipes must show
        // two, proving it lists that cuisine's recipes rather than repeating the tab's grid.
        assertEquals(4, rowsShown(current().getView().findViewById(R.id.gr_gridView)));
        current().getView().findViewById(R.id.txt_viewmore_editors).performClick();
        assertTrue(AppDriver.waitUntil(() -> showing(ViewMoreRecipesFragment2.class, "Cheese Omelette")));

        assertEquals(2, rowsShown(current().getView().findViewById(R.id.gr_gridView)));
    }

    @Test
    public void aRecipeSavedFromItsRowStaysSavedWhenTheRowIsBoundAgain() throws Exception {
        // category3 is another recipe row on the tab; its first item's favwhite saves that recipe.
        RecyclerView occasions = current().getView().findViewById(R.id.category3);
        AppDriver.texts(occasions);
        occasions.getChildAt(0).findViewById(R.id.favwhite).performClick();
        assertTrue(AppDriver.waitUntil(() -> banner().endsWith("has been added to your saved recipes list")));

        // Rebinding item 0 makes the adapter redraw it from its data, so favblack staying visible
        // shows the saved state survives a rebind and is not held only by the clicked view.
        occasions.getAdapter().notifyItemChanged(0);
        // Walks the row again so the rebound child is in place before it is read.
        AppDriver.texts(occasions);
        assertEquals(View.VISIBLE, occasions.getChildAt(0).findViewById(R.id.favblack).getVisibility());
    }
}
