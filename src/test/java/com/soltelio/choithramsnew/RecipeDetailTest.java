/*
 * Robolectric tests of a recipe's detail screens, each with its own newly registered user and the
 * recipes tab open. Tests either tap the featured recipe or hand the recipes fragment a scanned
 * code through onActivityResult, then check the results on screen and on the backend. On screen
 * that means texts, dialogs and the alert banner. On the backend it means cart lines. row,
 * nextDialog and cartProducts give the tests a list row that exists, the dialog that just opened
 * and the cart in a form that compares with GRATIN_PRODUCTS.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.recipes.RecipesFragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import JavaClasses.ApiUrls;

/**
 * A recipe's detail (recipes.RecipeDetailFragment from the recipes tab, and the older
 * fragments.RecipeDetailFragment that a scanned recipe code opens): ingredients into the cart,
 * directions, nutrition.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailTest {

    /** The products that the ingredients of the featured recipe, Potato Gratin, are linked to. */
    private static final String GRATIN_PRODUCTS = "[1008, 1021, 1023]";

    /**
     * Token of the user registered in setUp; the cart queries use it, so each test sees only its
     * own cart.
     */
    private String token;
    private ViewPager_Activity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"recipe" + System.nanoTime()
                + "@shop.example\",\"password1\":\"secret123\",\"password2\":\"secret123\"}")).getString("token");
        main = AppDriver.openMainScreen(token);
        // The featured recipes must be loaded before the tests tap imageView5 to open one.
        assertTrue(AppDriver.waitUntil(() -> !SplashActivity.sharedInstance.getFeaturedRecipes().isEmpty()));
        // This bottom navigation item opens the recipes fragment, and the wait makes sure its view
        // exists before the tests use it.
        main.findViewById(R.id.navigation_stores).performClick();
        assertTrue(AppDriver.waitUntil(() -> current() instanceof RecipesFragment && current().getView() != null));
    }

    /** Lets the screens' requests still under way answer within this test, not in the next one. */
    @After
    public void settle() throws Exception {
        AppDriver.pause(1000);
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String shown(View view) {
        return AppDriver.texts(view).toString();
    }

    /**
     * Builds the cart's product pks, in the backend's order, as a bracketed list; for example
     * lines for 1008, 1021 and 1023 give "[1008, 1021, 1023]", the same form as GRATIN_PRODUCTS.
     */
    private String cartProducts() throws Exception {
        JSONArray lines = new JSONObject(AppDriver.call("GET", ApiUrls.cartUrl, token, null)).getJSONArray("lines");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            // The separator is left out before the first pk only, so an empty cart gives "[]".
            out.append(i == 0 ? "" : ", ").append(lines.getJSONObject(i).getJSONObject("product").getInt("pk"));
        }
        return "[" + out + "]";
    }

    /**
     * A ListView makes its child views during layout, so the list is measured and laid out at
     * exactly 1080 by 4000 pixels first; only rows that fit in that height are there to return.
     */
    private static View row(ListView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(index);
    }

    /**
     * Waits until the latest dialog is a different one from before and is showing; with null any
     * showing dialog passes.
     */
    private Dialog nextDialog(Dialog before) throws Exception {
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theFeaturedRecipesIngredientsGoIntoTheCart() throws Exception {
        // imageView5 opens the featured recipe, Potato Gratin, whose four ingredients begin with
        // Potatoes.
        current().getView().findViewById(R.id.imageView5).performClick();
        assertTrue(AppDriver.waitUntil(() -> current() instanceof recipes.RecipeDetailFragment
                && shown(current().getView()).contains("[list of 4, first: Potatoes / 1 kg]")));

        current().getView().findViewById(R.id.send).performClick();
        // The send button opens a sheet listing the ingredients; its own send button adds them to
        // the cart.
        Dialog sheet = nextDialog(null);
        assertTrue(AppDriver.waitUntil(() -> shown(sheet.getWindow().getDecorView()).contains("Potatoes")));
        sheet.findViewById(R.id.send).performClick();

        // Four ingredients are listed but three products are added, the three in GRATIN_PRODUCTS,
        // and the badge counts those three lines.
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString()
                .equals("3 Products has been added to cart")));
        assertEquals(GRATIN_PRODUCTS, cartProducts());
        assertEquals("3", ViewPager_Activity.notificationBadge.getText().toString());
    }

    @Test
    public void onlyTheIngredientsLeftTickedGoIntoTheCartInTheQuantitiesChosen() throws Exception {
        current().getView().findViewById(R.id.imageView5).performClick();
        assertTrue(AppDriver.waitUntil(() -> current() instanceof recipes.RecipeDetailFragment
                && shown(current().getView()).contains("[list of 4, first: Potatoes / 1 kg]")));
        current().getView().findViewById(R.id.send).performClick();
        Dialog sheet = nextDialog(null);
        ListView rows = sheet.findViewById(R.id.listViewBtmSheet);
        // Tapping row 0's checkbox leaves it out, and one tap on row 1's plus raises its quantity
        // from 1 to 2.
        row(rows, 0).findViewById(R.id.chk).performClick();
        row(rows, 1).findViewById(R.id.img_prd_price_add).performClick();
        sheet.findViewById(R.id.send).performClick();

        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString()
                .equals("2 Products has been added to cart")));
        // Only the two rows still ticked reach the cart, in sheet order, with quantities as
        // strings: 1021 twice and 1023 once.
        JSONArray lines = new JSONObject(AppDriver.call("GET", ApiUrls.cartUrl, token, null)).getJSONArray("lines");
        assertEquals(2, lines.length());
        assertEquals("1021 x 2", lines.getJSONObject(0).getJSONObject("product").getInt("pk") + " x " + lines.getJSONObject(0).getString("quantity"));
        assertEquals("1023 x 1", lines.getJSONObject(1).getJSONObject("product").getInt("pk") + " x " + lines.getJSONObject(1).getString("quantity"));
    }

    @Test
    public void anIngredientTheCartCannotTakeIsReportedInTheOutOfStockSheet() throws Exception {
        // Six of product 1023 are put in the cart first, so the recipe's further 1023 cannot be
        // added.
        AppDriver.call("POST", ApiUrls.addToCartUrl + "1023/", token, "{\"quantity\":\"6\"}");
        current().getView().findViewById(R.id.imageView5).performClick();
        assertTrue(AppDriver.waitUntil(() -> current() instanceof recipes.RecipeDetailFragment
                && shown(current().getView()).contains("[list of 4, first: Potatoes / 1 kg]")));
        current().getView().findViewById(R.id.send).performClick();
        Dialog sheet = nextDialog(null);
        sheet.findViewById(R.id.send).performClick();

        // The add ends in a second dialog naming Cheddar; it is read as the latest dialog once
        // that text appears.
        assertTrue(AppDriver.waitUntil(() -> shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Cheddar")));
        Dialog outOfStock = ShadowDialog.getLatestDialog();
        assertEquals("[Proceed, 3 Products has been added to cart., \"You can add at most 6 ea of 'Cheddar Cheese 200g'.\"]",
                shown(outOfStock.getWindow().getDecorView()));
        // 1023 comes first because it was already in the cart before the recipe's two products
        // were added.
        assertEquals("[1023, 1008, 1021]", cartProducts());
        // Proceed closes the out-of-stock dialog.
        outOfStock.findViewById(R.id.proceed).performClick();
        assertTrue(!outOfStock.isShowing());
    }

    @Test
    public void itsDirectionsAndNutritionOpenAsDialogs() throws Exception {
        current().getView().findViewById(R.id.imageView5).performClick();
        assertTrue(AppDriver.waitUntil(() -> current() instanceof recipes.RecipeDetailFragment
                && shown(current().getView()).contains("Serves 6")));
        View detail = current().getView();

        detail.findViewById(R.id.instructions).performClick();
        // The directions dialog is waited for with null, since no other dialog is open yet.
        Dialog directions = nextDialog(null);
        assertTrue(AppDriver.waitUntil(() -> shown(directions.getWindow().getDecorView())
                .contains("[list of 3, first: Slice the potatoes thinly. / 1]")));
        // It is dismissed before nutrition opens; passing it to nextDialog then keeps the wait
        // from returning it again.
        directions.dismiss();

        detail.findViewById(R.id.nutritions).performClick();
        Dialog nutrition = nextDialog(directions);
        assertTrue(AppDriver.waitUntil(() -> shown(nutrition.getWindow().getDecorView()).contains("first: Calories / 290")));
    }

    @Test
    public void aScannedRecipeOpensTheOlderDetailWhoseTabsShowEachPartAndWhoseCheckoutFillsTheCart() throws Exception {
        // The code holds a recipe link for recipe 8, with its trailing slash.
        Barcode code = new Barcode();
        code.displayValue = "https://www.shop.example/recipes/8/";
        // The result is delivered straight to the recipes fragment with request code 1, SUCCESS
        // and the code under "Barcode", and it opens the older detail screen.
        current().onActivityResult(1, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", code));
        assertTrue(AppDriver.waitUntil(() -> current() instanceof fragments.RecipeDetailFragment
                && shown(current().getView()).contains("Sliced potatoes baked in milk and cheese.")));
        View detail = current().getView();
        RecyclerView tabs = detail.findViewById(R.id.categorys);
        // The tab list's texts are read once before its children are used.
        AppDriver.texts(tabs);

        // Tab 1 shows the cooking steps and hides the ingredients.
        tabs.getChildAt(1).findViewById(R.id.lllayout).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown(detail.findViewById(R.id.cooking)).contains("Bake for an hour until golden.")));
        assertEquals(View.GONE, detail.findViewById(R.id.ingredients).getVisibility());
        // Tab 3 shows the nutrition table, and tab 2 then hides it again.
        tabs.getChildAt(3).findViewById(R.id.lllayout).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown(detail.findViewById(R.id.nutional)).contains("CALORIES, 290")));
        tabs.getChildAt(2).findViewById(R.id.lllayout).performClick();
        assertTrue(AppDriver.waitUntil(() -> detail.findViewById(R.id.nutional).getVisibility() == View.GONE));
        // Tab 0 brings back the ingredients and hides the cooking steps.
        tabs.getChildAt(0).findViewById(R.id.lllayout).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown(detail.findViewById(R.id.ingredients)).contains("Ingredients, Potatoes, 1 kg")));
        assertEquals(View.GONE, detail.findViewById(R.id.cooking).getVisibility());

        // Checkout adds the recipe's products, the same three as from the newer detail screen, and
        // the badge counts three lines.
        detail.findViewById(R.id.txt_checkout).performClick();
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString().equals("Successfully added!")));
        assertEquals(GRATIN_PRODUCTS, cartProducts());
        assertEquals("3", ViewPager_Activity.notificationBadge.getText().toString());
    }

    @Test
    public void aScannedRecipeLinkWithoutItsEndingSlashOpensThatRecipe() throws Exception {
        Barcode code = new Barcode();
        // The same recipe, 8, is opened when the link has no closing slash.
        code.displayValue = "https://www.shop.example/recipes/8";
        current().onActivityResult(1, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", code));
        assertTrue(AppDriver.waitUntil(() -> current() instanceof fragments.RecipeDetailFragment
                && shown(current().getView()).contains("Sliced potatoes baked in milk and cheese.")));
    }
}
