/*
 * Tests WishListDB on a fresh database per test: filtering and sorting items, storing, editing,
 * moving and deleting them, and keeping list names unique. Two tests write an older database file
 * without the purchased column before the helper is first used, so opening it runs the upgrade,
 * and check prices and the new column afterwards. The column helper reads one column from a cursor
 * and closes it.
 */
package com.dravenex.ultimatewishlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WishListDBTest {
    static final String LIST = "My Wish List";
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Built before each test but first queried later, so oldDatabase can write the file before
     * WishListDB opens it.
     */
    WishListDB db = new WishListDB(app);

    /**
     * Reads from the cursor's start position to its end and closes the cursor, so each cursor
     * passed in is used once.
     */
    static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    List<String> names(String category, String sort, String purchased) {
        return column(db.getWishItems(LIST, category, sort, purchased), WishListDB.wish_item_name);
    }

    /**
     * Every item added this way has price 1.5 and no image or notes.
     */
    void add(String name, String list, String category, int purchased) {
        db.insertWishItem(new WishItem(name, list, category, 1.5, "", null, "", purchased));
    }

    @Test
    public void getWishItemsSortsAndFilters() {
        add("banana", LIST, "Food", 1);
        add("Apple", LIST, "Food", 0);
        add("Chair", LIST, "Home", 0);
        add("Elsewhere", "Other", "Food", 0);

        // Alphabetical order ignores case, so "banana" sits between "Apple" and "Chair";
        // "Elsewhere" is in another list and never shows.
        assertEquals(Arrays.asList("Apple", "banana", "Chair"), names("All", "Alphabetical", MainActivity_old.PURCHASED_AND_UNPURCHASED));
        // Newest first reverses insertion order and oldest first keeps it.
        assertEquals(Arrays.asList("Chair", "Apple", "banana"), names("All", "Newest first", MainActivity_old.PURCHASED_AND_UNPURCHASED));
        assertEquals(Arrays.asList("banana", "Apple", "Chair"), names("All", "Oldest first", MainActivity_old.PURCHASED_AND_UNPURCHASED));
        assertEquals(Arrays.asList("Apple", "banana"), names("Food", "Alphabetical", MainActivity_old.PURCHASED_AND_UNPURCHASED));
        // Only banana is purchased; the unpurchased filter combined with "Food" leaves Apple
        // alone.
        assertEquals(Arrays.asList("banana"), names("All", "Alphabetical", MainActivity_old.PURCHASED_ONLY));
        assertEquals(Arrays.asList("Apple"), names("Food", "Alphabetical", MainActivity_old.UNPURCHASED_ONLY));
        // The three-argument overload returns purchased and unpurchased items alike.
        assertEquals(Arrays.asList("Apple", "banana"),
                column(db.getWishItems(LIST, "Food", "Alphabetical"), WishListDB.wish_item_name));
    }

    @Test
    public void itemsAreStoredEditedMovedAndDeleted() {
        db.insertWishItem(new WishItem("Lamp", LIST, "Home", 12.5, "http://shop", "/img/lamp.jpg", new byte[] {1, 2}, "desk", 1));
        add("Book", LIST, "Books", 0);

        // Row ids follow insertion order, starting at 1.
        WishItem lamp = WishItem.getWishItemValues(db.getWishItem(1));
        assertEquals("Lamp", lamp.getItemName());
        assertEquals(LIST, lamp.getItemWishList());
        assertEquals("Home", lamp.getItemCategory());
        assertEquals(12.5, lamp.getItemPrice(), 0);
        assertEquals("http://shop", lamp.getItemPrimLocation());
        assertEquals("/img/lamp.jpg", lamp.getItemImagePath());
        assertEquals("desk", lamp.getItemNotes());
        assertEquals(1, lamp.getItemPurchased());

        // The edit passes no image path or bytes, and the old path and blob stay stored.
        db.editWishItem(new WishItem("Desk lamp", LIST, "Home", 10, "", null, "", 0), 1);
        Cursor edited = db.getWishItem(1);
        edited.moveToFirst();
        assertEquals("Desk lamp", edited.getString(edited.getColumnIndexOrThrow(WishListDB.wish_item_name)));
        assertEquals("/img/lamp.jpg", edited.getString(edited.getColumnIndexOrThrow(WishListDB.wish_item_image_path)));
        assertArrayEquals(new byte[] {1, 2}, edited.getBlob(edited.getColumnIndexOrThrow(WishListDB.wish_item_image_byte_array)));
        edited.close();
        // Lamp's category was inserted before Book's, yet they come back as "Books", "Home".
        assertEquals(Arrays.asList("Books", "Home"), column(db.getCategoryList(LIST), WishListDB.wish_item_category));

        db.moveItemToWishList(2, "Other");
        assertEquals(Arrays.asList("Book"), column(db.getWishItems("Other", "All", "Newest first"), WishListDB.wish_item_name));
        db.deleteWishItem(1);
        // Deleting row 1 leaves row 2.
        assertEquals(0, db.getWishItem(1).getCount());
        assertEquals(1, db.getWishItem(2).getCount());
    }

    @Test
    public void listsKeepUniqueNamesAndTheirItems() {
        // A fresh database already holds one list, "My Wish List".
        assertEquals(Arrays.asList(LIST), column(db.getWishListList(), WishListDB.wish_list_name));
        assertTrue(db.insertWishList("Birthday"));
        // A second insert of the same name returns false.
        assertFalse(db.insertWishList("Birthday"));
        assertTrue(db.hasWishList("Birthday"));
        assertFalse(db.hasWishList("Christmas"));
        // The id comes back as a String; Birthday is the second list, so "2".
        assertEquals("2", db.getWishListID("Birthday"));
        add("Kite", "Birthday", "Toys", 0);

        // Renaming to a name already in use fails; a successful rename also moves the list's items
        // to the new name.
        assertFalse(db.changeWishListName("Birthday", LIST));
        assertTrue(db.changeWishListName("Birthday", "Party"));
        assertFalse(db.hasWishList("Birthday"));
        assertEquals(Arrays.asList("Kite"), column(db.getWishItems("Party", "All", "Newest first"), WishListDB.wish_item_name));

        add("Cake", "Party", "Food", 0);
        add("Lamp", LIST, "Home", 0);
        // Emptying a list keeps the list itself.
        db.deleteAllItemsFromWishList("Party");
        assertEquals(0, db.getWishItems("Party", "All", "Newest first").getCount());
        assertTrue(db.hasWishList("Party"));
        add("Cake", "Party", "Food", 0);
        // Deleting a list removes its items as well, while other lists keep theirs.
        db.deleteWishList("Party");
        assertFalse(db.hasWishList("Party"));
        assertEquals(0, db.getWishItems("Party", "All", "Newest first").getCount());
        assertEquals(Arrays.asList("Lamp"), column(db.getWishItems(LIST, "All", "Newest first"), WishListDB.wish_item_name));
    }

    /** Builds a database of the given old version, with no purchased column, holding two items. */
    void oldDatabase(int version) {
        // Uses the file name WishListDB opens, with no purchased column in the item table.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("WishListDB"), null);
        old.execSQL("CREATE TABLE WishItem_Table (_id INTEGER PRIMARY KEY AUTOINCREMENT, wish_item_name TEXT, "
                + "wish_item_wish_list_name TEXT, wish_item_category TEXT, wish_item_subcategory TEXT, wish_item_price REAL, "
                + "wish_item_store TEXT, wish_item_location_primary TEXT, wish_item_location_secondary TEXT, "
                + "wish_item_location_tertiary TEXT, wish_item_image_path TEXT, wish_item_image_byte_array BLOB, wish_item_notes TEXT)");
        old.execSQL("CREATE TABLE WishList_Table (_id INTEGER PRIMARY KEY AUTOINCREMENT, wish_list_name TEXT)");
        old.execSQL("INSERT INTO WishList_Table (wish_list_name) VALUES (?)", new Object[] {LIST});
        // 19.999 shows whether an upgrade rounds prices; 19.99 is already at two decimals.
        for (double price : new double[] {19.999, 19.99}) {
            old.execSQL("INSERT INTO WishItem_Table (wish_item_name, wish_item_wish_list_name, wish_item_price) VALUES (?, ?, ?)",
                    new Object[] {"Lamp", LIST, price});
        }
        // The stored version is below the helper's current one, so opening it runs the upgrade
        // from this version.
        old.setVersion(version);
        old.close();
    }

    void assertUpgraded(double... prices) {
        // Oldest first keeps insertion order, and the unpurchased filter only returns rows whose
        // new purchased column is 0.
        Cursor row = db.getWishItems(LIST, "All", "Oldest first", MainActivity_old.UNPURCHASED_ONLY);
        for (double price : prices) {
            assertTrue(row.moveToNext());
            assertEquals(price, row.getDouble(row.getColumnIndexOrThrow(WishListDB.wish_item_price)), 0);
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(WishListDB.wish_item_purchased)));
        }
        row.close();
    }

    @Test
    public void upgradeFromVersionOneFloorsPricesAndAddsPurchased() {
        oldDatabase(1);
        // Upgrading from version 1 floors 19.999 to 19.99 and leaves 19.99 as it is.
        assertUpgraded(19.99, 19.99);
    }

    @Test
    public void upgradeFromVersionTwoAddsPurchased() {
        oldDatabase(2);
        // Upgrading from version 2 keeps 19.999 as stored and only adds the purchased column.
        assertUpgraded(19.999, 19.99);
    }
}
