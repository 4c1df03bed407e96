/*
 * Keeps four SQLite tables. Three are keyed pk-to-value tables (cart quantities, product favourite
 * flags and recipe saved flags) written by replace; the fourth, items, holds every cached list as
 * rows tagged with a list name. Cached objects pass through toJson and fromJson, which copy only
 * their non-static String fields by reflection, so any other field is lost on the way back. Lists
 * are read in insertion order by rowid, and the product and recipe readers then lay the current
 * values from the keyed tables over them. Callers refresh a list by clearing it and adding items
 * again, because add never replaces.
 */
package JavaClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import models.Address;
import models.CategoryItem;
import models.Product;
import models.Recipe;
import models.TimeSlot;

/**
 * The app's local store (SplashActivity.sharedInstance): cart quantities and favourite flags by
 * product pk, saved flags by recipe pk, the default billing and shipping addresses, the delivery
 * time slots, and the lists that the home and recipes screens show from cache. Cached items are
 * kept as the JSON of their text fields; a cached product is read back with its current cart
 * quantity and favourite flag, a cached recipe with its current saved flag.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Tags for the items table's list column; each names one cached list, so two lists given the
     * same tag would merge.
     */
    private static final String OFFERS = "offers";
    private static final String CATEGORIES = "categories";
    private static final String WEEKLY_OFFERS = "weekly_offers";
    private static final String BABY_PRODUCTS = "baby_products";
    private static final String COOKING_PRODUCTS = "cooking_products";
    private static final String CUISINES = "cuisines";
    private static final String CUISINE_RECIPES = "cuisine_recipes";
    private static final String WEEKLY_RECIPES = "weekly_recipes";
    private static final String FEATURED_RECIPES = "featured_recipes";
    private static final String FEATURED_PRODUCTS = "featured_products";
    private static final String PRODUCTS = "products";
    private static final String BILLING = "billing_address";
    private static final String SHIPPING = "shipping_address";
    private static final String SLOTS = "time_slots";

    public AppDatabaseHelper(Context context) {
        // Version 1: SQLiteOpenHelper calls onCreate only when app_store.db does not exist yet, so
        // a changed schema reaches existing installs only if this number is raised and onUpgrade
        // handles the change.
        super(context, "app_store.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, so quantities and flags are stored and returned as strings such as
        // "3" or "true". pk is the primary key, which put relies on to replace a row.
        db.execSQL("CREATE TABLE cart (pk TEXT PRIMARY KEY, quantity TEXT)");
        db.execSQL("CREATE TABLE favourites (pk TEXT PRIMARY KEY, flag TEXT)");
        db.execSQL("CREATE TABLE saved_recipes (pk TEXT PRIMARY KEY, flag TEXT)");
        // No key or unique constraint: adding the same item twice gives two rows. The implicit
        // rowid, which grows with each insert, is what list and getSlotDates sort by.
        db.execSQL("CREATE TABLE items (list TEXT, item_key TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Cart quantities by product pk

    public void setCartQuantity(String pk, String quantity) {
        put("cart", pk, "quantity", quantity);
    }

    /** The quantity of the product in the cart, "0" when it is not there. */
    public String getCartQuantity(String pk) {
        String quantity = value("cart", "quantity", pk);
        // value gives null when no row exists, which becomes "0"; a stored "0" looks the same as
        // an absent one.
        return quantity == null ? "0" : quantity;
    }

    public void deleteCartItem(String pk) {
        getWritableDatabase().delete("cart", "pk = ?", new String[]{pk});
    }

    public void clearCart() {
        getWritableDatabase().delete("cart", null, null);
    }

    // Favourite flags ("true"/"false") by product pk, saved flags by recipe pk

    public void setFavStatus(String flag, String pk) {
        put("favourites", pk, "flag", flag);
    }

    public void setRecipeFavourite(String flag, String pk) {
        put("saved_recipes", pk, "flag", flag);
    }

    /** The user has no wishlists, so no product is a favourite. */
    public void showEmptyState() {
        // Deletes every favourite flag. Product lists read afterwards keep the favourite value
        // stored in their cached JSON, because products applies only flags that exist.
        getWritableDatabase().delete("favourites", null, null);
    }

    /** A new sign-in: nothing of the previous user stays. */
    public void clearUserData() {
        SQLiteDatabase db = getWritableDatabase();
        // items is included, so the cached lists, both default addresses and the time slots go
        // too.
        for (String table : new String[]{"cart", "favourites", "saved_recipes", "items"})
            db.delete(table, null, null);
    }

    // Default addresses

    public void addBillingAddress(Address address) {
        add(BILLING, address.getPk(), address);
    }

    public void clearBillingAddress() {
        clear(BILLING);
    }

    public void deleteBillingAddress(String pk) {
        // Matches the list tag and the address pk that addBillingAddress stored as item_key; a pk
        // never added deletes nothing.
        getWritableDatabase().delete("items", "list = ? AND item_key = ?", new String[]{BILLING, pk});
    }

    public void addShippingAddress(Address address) {
        add(SHIPPING, address.getPk(), address);
    }

    public void clearShippingAddress() {
        clear(SHIPPING);
    }

    public void deleteShippingAddress(String pk) {
        getWritableDatabase().delete("items", "list = ? AND item_key = ?", new String[]{SHIPPING, pk});
    }

    // Delivery time slots

    public void clearTimeSlots() {
        clear(SLOTS);
    }

    public void addTimeSlot(TimeSlot slot) {
        // The date is the item_key, so several slots share one key; getSlotDates groups by it and
        // getSlotsForDate filters on it.
        add(SLOTS, slot.getDate(), slot);
    }

    /** The first slot of each date, in the order the dates were added. */
    public List<TimeSlot> getSlotDates() {
        // SQLite returns the bare data column from the row that supplies MIN(rowid), so each date
        // yields its first-added slot, and read takes column 0, the data. Example: rows 1 (date
        // A), 2 (date A) and 3 (date B) give the slots of rows 1 and 3, in that order.
        return read("SELECT data, MIN(rowid) AS first FROM items WHERE list = ? GROUP BY item_key ORDER BY first",
                new String[]{SLOTS}, TimeSlot.class);
    }

    public List<TimeSlot> getSlotsForDate(String date) {
        return read("SELECT data FROM items WHERE list = ? AND item_key = ? ORDER BY rowid",
                new String[]{SLOTS, date}, TimeSlot.class);
    }

    // Home screen lists (offers are cleared with the categories that are loaded after them)

    public void clearOffers() {
        clear(OFFERS);
        clear(CATEGORIES);
    }

    public void addOffer(CategoryItem offer) {
        add(OFFERS, offer.getId(), offer);
    }

    public List<CategoryItem> getOffers() {
        return list(OFFERS, CategoryItem.class);
    }

    public void addCategory(CategoryItem category) {
        add(CATEGORIES, category.getId(), category);
    }

    public List<CategoryItem> getCategories() {
        return list(CATEGORIES, CategoryItem.class);
    }

    public void clearWeeklyOffers() {
        clear(WEEKLY_OFFERS);
    }

    public void addWeeklyOffer(Product product) {
        add(WEEKLY_OFFERS, product.getPk(), product);
    }

    public List<Product> getWeeklyOffers() {
        return products(WEEKLY_OFFERS);
    }

    public void clearBabyProducts() {
        clear(BABY_PRODUCTS);
    }

    public void addBabyProduct(Product product) {
        add(BABY_PRODUCTS, product.getPk(), product);
    }

    public List<Product> getBabyProducts() {
        return products(BABY_PRODUCTS);
    }

    public void clearCookingProducts() {
        clear(COOKING_PRODUCTS);
    }

    public void addCookingProduct(Product product) {
        add(COOKING_PRODUCTS, product.getPk(), product);
    }

    public List<Product> getCookingProducts() {
        return products(COOKING_PRODUCTS);
    }

    public void clearCuisines() {
        clear(CUISINES);
    }

    public void addCuisine(Recipe cuisine) {
        add(CUISINES, cuisine.getPk(), cuisine);
    }

    public List<Recipe> getCuisines() {
        return recipes(CUISINES);
    }

    public void clearCuisineRecipes() {
        clear(CUISINE_RECIPES);
    }

    public void addCuisineRecipe(Recipe recipe) {
        add(CUISINE_RECIPES, recipe.getPk(), recipe);
    }

    /** The cached recipes of the home screen's cuisine. */
    public List<Recipe> getRecipes() {
        return recipes(CUISINE_RECIPES);
    }

    public void clearWeeklyRecipes() {
        clear(WEEKLY_RECIPES);
    }

    public void addWeeklyRecipe(Recipe recipe) {
        add(WEEKLY_RECIPES, recipe.getPk(), recipe);
    }

    public List<Recipe> getWeeklyRecipes() {
        return recipes(WEEKLY_RECIPES);
    }

    public void clearFeaturedRecipes() {
        clear(FEATURED_RECIPES);
    }

    public void addFeaturedRecipe(Recipe recipe) {
        add(FEATURED_RECIPES, recipe.getPk(), recipe);
    }

    public List<Recipe> getFeaturedRecipes() {
        return recipes(FEATURED_RECIPES);
    }

    // The recipes screen's two product rows

    public void clearFeaturedProducts() {
        clear(FEATURED_PRODUCTS);
    }

    public void saveProduct(Product product) {
        add(FEATURED_PRODUCTS, product.getPk(), product);
    }

    public List<Product> loadFeaturedProducts() {
        return products(FEATURED_PRODUCTS);
    }

    public void clearProducts() {
        clear(PRODUCTS);
    }

    public void saveProductWithPrice(Product product) {
        add(PRODUCTS, product.getPk(), product);
    }

    public List<Product> loadProducts() {
        return products(PRODUCTS);
    }

    // Storage

    private void put(String table, String pk, String column, String value) {
        ContentValues values = new ContentValues();
        values.put("pk", pk);
        values.put(column, value);
        // CONFLICT_REPLACE deletes any row with the same pk and inserts this one, so setting a pk
        // twice leaves one row holding the latest value.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String value(String table, String column, String pk) {
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{column}, "pk = ?",
                new String[]{pk}, null, null, null)) {
            // Only the first row is read, and the pk primary key allows at most one; no row gives
            // null, which callers treat as unset.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void clear(String list) {
        getWritableDatabase().delete("items", "list = ?", new String[]{list});
    }

    private void add(String list, String key, Object item) {
        ContentValues values = new ContentValues();
        values.put("list", list);
        values.put("item_key", key);
        values.put("data", toJson(item));
        // A plain insert, not a replace: repeated adds append rows, so a list must be cleared
        // before it is refilled.
        getWritableDatabase().insert("items", null, values);
    }

    private <T> List<T> list(String list, Class<T> type) {
        // ORDER BY rowid returns the items in the order they were added.
        return read("SELECT data FROM items WHERE list = ? ORDER BY rowid", new String[]{list}, type);
    }

    private List<Product> products(String list) {
        List<Product> products = list(list, Product.class);
        for (Product product : products) {
            // The quantity is always overwritten, with "0" for products not in the cart. The
            // favourite flag is applied only when a row exists; otherwise the cached value stays.
            product.setQty(getCartQuantity(product.getPk()));
            String flag = value("favourites", "flag", product.getPk());
            if (flag != null)
                product.setFavourite(flag);
        }
        return products;
    }

    private List<Recipe> recipes(String list) {
        List<Recipe> recipes = list(list, Recipe.class);
        for (Recipe recipe : recipes) {
            // Recipes get only the saved flag, one query per recipe, while products cost two.
            String flag = value("saved_recipes", "flag", recipe.getPk());
            if (flag != null)
                recipe.setFavourite(flag);
        }
        return recipes;
    }

    /**
     * Expects the query's first column to hold the JSON. try-with-resources closes the cursor even
     * if fromJson throws.
     */
    private <T> List<T> read(String sql, String[] args, Class<T> type) {
        List<T> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext())
                items.add(fromJson(cursor.getString(0), type));
        }
        return items;
    }

    private static String toJson(Object item) {
        JSONObject json = new JSONObject();
        try {
            // field.get returns null for an unset field, and Android's JSONObject.put removes the
            // key on null, so that key is absent and fromJson leaves the field at its constructor
            // value.
            for (Field field : textFields(item.getClass()))
                json.put(field.getName(), field.get(item));
        } catch (JSONException | IllegalAccessException e) {
            // Reflection or JSON failures surface as an unchecked IllegalStateException, so
            // nothing partial is inserted.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static <T> T fromJson(String data, Class<T> type) {
        try {
            JSONObject json = new JSONObject(data);
            // The type needs a no-argument constructor reachable by reflection; otherwise the
            // ReflectiveOperationException is rethrown as IllegalStateException.
            T item = type.getDeclaredConstructor().newInstance();
            // Only keys that are present are set, so fields missing from the JSON keep their
            // constructor values.
            for (Field field : textFields(type))
                if (json.has(field.getName()))
                    field.set(item, json.getString(field.getName()));
            return item;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> textFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks up the superclass chain so inherited String fields are stored too, stopping before
        // Object.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
        return fields;
    }
}
