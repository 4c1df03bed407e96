/*
 * Checks that AppDatabaseHelper keeps cart quantities, favourites and the weekly-offer list in
 * storage. A second helper on the same context, created after close(), reads back what the first
 * one wrote.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import JavaClasses.AppDatabaseHelper;
import models.Product;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

    @Test
    public void keepsCartQuantitiesFavouritesAndCachedListsForANewHelper() {
        Context context = RuntimeEnvironment.getApplication();
        AppDatabaseHelper store = new AppDatabaseHelper(context);
        store.setCartQuantity("7", "2");
        // A second write for the same product replaces the first: 2, then 3, reads back "3"; a
        // product never written reads "0".
        store.setCartQuantity("7", "3");
        assertEquals("3", store.getCartQuantity("7"));
        assertEquals("0", store.getCartQuantity("99"));

        Product milk = new Product();
        milk.setPk("7");
        milk.setName("Milk");
        milk.setFavourite("false");
        milk.setQty("0");
        // Clearing first makes the stored offer list hold only this product, whatever earlier
        // writes left.
        store.clearWeeklyOffers();
        store.addWeeklyOffer(milk);
        store.setFavStatus("true", "7");
        store.close();

        List<Product> offers = new AppDatabaseHelper(context).getWeeklyOffers();
        assertEquals(1, offers.size());
        assertEquals("Milk", offers.get(0).getName());
        assertEquals("true", offers.get(0).getFavourite());
        // The product object carried favourite "false" and quantity "0". Reading back "true" and
        // "3" shows that the offers take these from the favourite and cart values stored
        // separately.
        assertEquals("3", offers.get(0).getQty());
    }
}
