/*
 * Keeps the app's wish lists and wish items in a local SQLite database and offers the reads and
 * writes the app uses on them. An item belongs to a list by storing the list's name as text, not
 * its id, so renaming or deleting a list also rewrites or deletes the items that carry that name.
 * Categories are read back from the item rows themselves. Queries that return a Cursor leave it
 * open for the caller to close, while the name checks close their own cursors before returning.
 * Creating the schema seeds one default list, and upgrades apply their version steps in order
 * starting from the installed version.
 */
package com.dravenex.ultimatewishlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * SQLiteOpenHelper opens the file lazily: the first getReadableDatabase or getWritableDatabase
 * call runs onCreate or onUpgrade before any query here executes.
 */
public class WishListDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "WishListDB";
    /**
     * Raising this number makes the helper call onUpgrade with the installed version the next time
     * the database is opened.
     */
    private static final int DATABASE_VERSION = 3;

    // table names
    public static final String WishItem_Table = "WishItem_Table";
    /**
     * Created in onCreate, but the methods here read categories from item rows instead of from
     * this table.
     */
    public static final String Category_Table = "Category_Table";
    public static final String WishList_Table = "WishList_Table";

    // fields
    public static final String wish_item_id = BaseColumns._ID;
    public static final String wish_item_name = "wish_item_name";
    /**
     * Holds the owning list's name; this text link is what changeWishListName,
     * deleteAllItemsFromWishList and the item queries match on.
     */
    public static final String wish_item_wish_list_name = "wish_item_wish_list_name";
    public static final String wish_item_category = "wish_item_category";
    public static final String wish_item_subcategory = "wish_item_subcategory";
    public static final String wish_item_price = "wish_item_price";
    public static final String wish_item_store = "wish_item_store";
    public static final String wish_item_location_primary = "wish_item_location_primary";
    public static final String wish_item_location_secondary = "wish_item_location_secondary";
    public static final String wish_item_location_tertiary = "wish_item_location_tertiary";
    public static final String wish_item_image_path = "wish_item_image_path";
    public static final String wish_item_image_byte_array = "wish_item_image_byte_array";
    public static final String wish_item_notes = "wish_item_notes";
    /**
     * Stored as an integer flag; getWishItems filters on 1 for purchased and 0 for unpurchased.
     */
    public static final String wish_item_purchased = "wish_item_purchased";

    public static final String category_name = "category_name";
    public static final String category_id = BaseColumns._ID;

    public static final String wish_list_name = "wish_list_name";
    public static final String wish_list_id = BaseColumns._ID;

    static String TAG = "WishListDB";

    public WishListDB (Context context) {
        super (context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when no database file exists yet, so a fresh install gets the purchased column
     * straight from this schema and never passes through onUpgrade.
     */
    @Override
    public void onCreate (SQLiteDatabase db) {
        String CREATE_WishItem_TABLE = "CREATE TABLE IF NOT EXISTS " + WishItem_Table + "( " +
                wish_item_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                wish_item_name + " TEXT, " +
                wish_item_wish_list_name + " TEXT, " +
                wish_item_category + " TEXT, " +
                wish_item_subcategory + " TEXT, " +
                wish_item_price + " REAL, " +
                wish_item_store + " TEXT, " +
                wish_item_location_primary + " TEXT, " +
                wish_item_location_secondary + " TEXT, " +
                wish_item_location_tertiary + " TEXT, " +
                wish_item_image_path + " TEXT, " +
                wish_item_image_byte_array + " BLOB, " +
                wish_item_notes + " TEXT, " +
                wish_item_purchased + " INTEGER)";

        String CREATE_Category_TABLE = "CREATE TABLE IF NOT EXISTS " + Category_Table + "( " +
                category_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                category_name + " TEXT)";

        String CREATE_WishList_TABLE = "CREATE TABLE IF NOT EXISTS " + WishList_Table + "( " +
                wish_list_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                wish_list_name + " TEXT)";

        db.execSQL(CREATE_WishItem_TABLE);
        db.execSQL(CREATE_Category_TABLE);
        db.execSQL(CREATE_WishList_TABLE);

        // Seeds a single list so a new install has a list to add items to; no items are created
        // with it.
        ContentValues values = new ContentValues();
        values.put(wish_list_name, "My Wish List");
        db.insert(WishList_Table, null, values);
    }

    /**
     * The steps are separate if blocks rather than else-ifs, so an install at version 1 runs the
     * price pass and then the column add, while one at version 2 runs only the column add.
     */
    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {

            String SELECT_WishItem_TABLE = "SELECT * FROM " + WishItem_Table;
            // Reads every item row and rewrites its price one row at a time, matching each row by
            // its id.
            Cursor cursor = db.rawQuery(SELECT_WishItem_TABLE, null);
            while (cursor.moveToNext()) {
                double rawPrice = cursor.getDouble(cursor.getColumnIndexOrThrow(wish_item_price));
                // Truncates toward negative infinity to two decimal places, so 19.999 becomes
                // 19.99 and -1.005 becomes -1.01; this runs only when upgrading from version 1.
                // The decimal form of the price is floored, so a price such as 19.99 stays as is.
                double flooredPrice = BigDecimal.valueOf(rawPrice).setScale(2, RoundingMode.FLOOR).doubleValue();
                long id = cursor.getLong(cursor.getColumnIndex(wish_item_id));
                ContentValues values = new ContentValues();
                values.put(wish_item_price, flooredPrice);
                // The id is quoted as text, but SQLite applies the key column's integer affinity
                // to the comparison, so '5' still matches row 5.
                String where = wish_item_id + " = '" + id + "'";
                db.update(WishItem_Table, values, where, null);
            }
            cursor.close();
        }

        if (oldVersion < 3) {
                // DEFAULT 0 marks every existing item as unpurchased, so those rows show under the
                // unpurchased filter.
                String ALTER_ADD_NEW_COLUMN_wish_item_purchased = "ALTER TABLE " + WishItem_Table + " ADD COLUMN " + wish_item_purchased + " INTEGER DEFAULT 0";
                db.execSQL(ALTER_ADD_NEW_COLUMN_wish_item_purchased);
        }
    }

    // WISH ITEMS

    public Cursor getWishItems (String currentWishListName, String filterString, String sortString, String purchasedFilter) {
        // Builds either an all-categories query or a single-category query for one list and adds
        // an optional purchased condition and a sort order; sortString, filterString and
        // purchasedFilter must be non-null because matches is called on each.
        SQLiteDatabase db = getReadableDatabase();

        // Newest first is the default, so any sortString other than the three names below keeps
        // descending-id order; matches needs the whole string to match, so "alphabetical" in lower
        // case falls back to newest first.
        String sort = "ORDER BY " + wish_item_id + " DESC";

        if (sortString.matches("Alphabetical")) {
            sort = "ORDER BY " + wish_item_name + " COLLATE NOCASE ASC";
        } else if (sortString.matches("Newest first")) {
            sort = "ORDER BY " + wish_item_id + " DESC";
        } else if (sortString.matches("Oldest first")) {
            sort = "ORDER BY " + wish_item_id + " ASC";
        }

        String sqlPurchased = "";

        // Each constant is used as a regular expression against purchasedFilter; a value matching
        // none of the three leaves sqlPurchased empty, so purchased and unpurchased rows are both
        // returned.
        if (purchasedFilter.matches(MainActivity_old.PURCHASED_AND_UNPURCHASED)) {
            // don't add purchased filter
        } else if (purchasedFilter.matches(MainActivity_old.PURCHASED_ONLY)) {
            sqlPurchased = " AND " + wish_item_purchased + " = 1 ";
        } else if (purchasedFilter.matches(MainActivity_old.UNPURCHASED_ONLY)) {
            sqlPurchased = " AND " + wish_item_purchased + " = 0 ";
        }

        // sqlPurchased sits between the list condition and ORDER BY, which is why it starts with
        // AND; the list and category values are passed as ? arguments.
        String allFilter = "SELECT * FROM " + WishItem_Table + " WHERE "
                + wish_item_wish_list_name + " = ? " + sqlPurchased
                + sort;

        String singleFilter = "SELECT * FROM " + WishItem_Table + " WHERE "
                + wish_item_category + " = ? AND "
                + wish_item_wish_list_name + " = ? " + sqlPurchased
                + sort;

        Cursor cursor;

        // Only the exact string All drops the category condition; any other filterString is taken
        // as a category name.
        if (filterString.matches("All")) {
            cursor = db.rawQuery(allFilter, new String[] {String.valueOf(currentWishListName)});
        } else {
            cursor = db.rawQuery(singleFilter, new String[] {String.valueOf(filterString), String.valueOf(currentWishListName)});
        }

        // The caller owns this cursor and must close it.
        return cursor;
    }

    // same as above, without the purchased filter
    public Cursor getWishItems (String currentWishListName, String filterString, String sortString) {
        // Sort and category handling match the four-argument overload line for line, so a change
        // to one sort branch needs the same change here.
        SQLiteDatabase db = getReadableDatabase();

        String sort = "ORDER BY " + wish_item_id + " DESC";

        if (sortString.matches("Alphabetical")) {
            sort = "ORDER BY " + wish_item_name + " COLLATE NOCASE ASC";
        } else if (sortString.matches("Newest first")) {
            sort = "ORDER BY " + wish_item_id + " DESC";
        } else if (sortString.matches("Oldest first")) {
            sort = "ORDER BY " + wish_item_id + " ASC";
        }

        String allFilter = "SELECT * FROM " + WishItem_Table + " WHERE "
                + wish_item_wish_list_name + " = ? "
                + sort;

        String singleFilter = "SELECT * FROM " + WishItem_Table + " WHERE "
                + wish_item_category + " = ? AND "
                + wish_item_wish_list_name + " = ? "
                + sort;

        Cursor cursor;

        if (filterString.matches("All")) {
            cursor = db.rawQuery(allFilter, new String[] {String.valueOf(currentWishListName)});
        } else {
            cursor = db.rawQuery(singleFilter, new String[] {String.valueOf(filterString), String.valueOf(currentWishListName)});
        }

        return cursor;
    }

    /**
     * Returns a cursor positioned before the one row with this id, or an empty cursor when none
     * exists; the caller moves and closes it.
     */
    public Cursor getWishItem (int id) {
        SQLiteDatabase db = getReadableDatabase();

        String selectQuery = "SELECT * FROM " + WishItem_Table + " WHERE " + wish_item_id + " = " + id;

        return db.rawQuery(selectQuery, null);
    }

    public boolean insertWishItem (WishItem wishItem) {

        SQLiteDatabase db = getWritableDatabase();
        // Only name, list, category, price, primary location, image, notes and purchased are
        // written; subcategory, store and the secondary and tertiary locations stay null.
        ContentValues contentValues = new ContentValues();

        contentValues.put(wish_item_name, wishItem.getItemName());
        contentValues.put(wish_item_wish_list_name, wishItem.getItemWishList());
        contentValues.put(wish_item_category, wishItem.getItemCategory());
        contentValues.put(wish_item_price, wishItem.getItemPrice());
        contentValues.put(wish_item_location_primary, wishItem.getItemPrimLocation());
        contentValues.put(wish_item_image_path, wishItem.getItemImagePath());
        contentValues.put(wish_item_image_byte_array, wishItem.getItemImageByteArray());
        contentValues.put(wish_item_notes, wishItem.getItemNotes());
        contentValues.put(wish_item_purchased, wishItem.getItemPurchased());

        db.insert(WishItem_Table, null, contentValues);

        return true;
    }

    public void deleteWishItem (int id) {
        SQLiteDatabase db = getWritableDatabase();

        // Same text-quoted id as in onUpgrade; integer affinity makes it match the numeric key.
        String whereClause = wish_item_id + " = '" + id + "'";

        db.delete(WishItem_Table, whereClause, null);
    }

    public void editWishItem (WishItem wishItem, int _id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(wish_item_name, wishItem.getItemName());
        values.put(wish_item_wish_list_name, wishItem.getItemWishList());
        values.put(wish_item_category, wishItem.getItemCategory());
        values.put(wish_item_price, wishItem.getItemPrice());
        values.put(wish_item_location_primary, wishItem.getItemPrimLocation());

        // A null image path means the image is unchanged: both image columns are left out of the
        // update and keep their stored values, so an edit without a new path cannot clear an
        // image.
        if (wishItem.getItemImagePath() != null) {
            values.put(wish_item_image_path, wishItem.getItemImagePath());
            values.put(wish_item_image_byte_array, wishItem.getItemImageByteArray());
        }

        values.put(wish_item_notes, wishItem.getItemNotes());
        values.put(wish_item_purchased, wishItem.getItemPurchased());

        // Only the row whose id equals _id is changed; an id with no row updates nothing and
        // raises no error.
        String where = wish_item_id + " = " + _id;

        db.update(WishItem_Table, values, where, null);
    }

    public void moveItemToWishList(int _id, String receivingWishListName) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the list-name column changes; the item keeps its category, so that category then
        // shows in the receiving list's getCategoryList result.
        values.put(wish_item_wish_list_name, receivingWishListName);

        String where = wish_item_id + " = " + _id;

        db.update(WishItem_Table, values, where, null);
    }

    // WISH LISTS

    public void createWishList (String wishListName) {
        SQLiteDatabase db = getWritableDatabase();
    }

    /**
     * Names stay unique only through this lookup, since wish_list_name has no UNIQUE clause; a
     * taken name returns false and nothing is written.
     */
    public boolean insertWishList (String wishListName) {
        // check if a list exists with wishListName string
        String selectQuery = "SELECT " + wish_list_name + " FROM " + WishList_Table
                + " WHERE " + wish_list_name + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(wishListName)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            // The read cursor is closed before the write connection inserts the new name.
            SQLiteDatabase dbWritable = getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(wish_list_name, wishListName);
            dbWritable.insert(WishList_Table, null, contentValues);
            return true;
        }
    }

    /**
     * Returns false when newWishListName is already taken, including when it equals
     * currentWishListName: renaming Gifts to Gifts finds the existing row and changes nothing.
     */
    public boolean changeWishListName (String currentWishListName, String newWishListName) {
        // check if a list exists with newWishListName string
        String selectQuery = "SELECT " + wish_list_name + " FROM " + WishList_Table
                + " WHERE " + wish_list_name + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(newWishListName)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            SQLiteDatabase dbWritable = getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(wish_list_name, newWishListName);
            // The list row is renamed first, then every item holding the old name, so the items
            // stay linked; without the second update they would point to a name no list has.
            dbWritable.update(WishList_Table, contentValues, wish_list_name + " =?", new String[] {currentWishListName});

            // update list name for all items contained in the wish list
            ContentValues values = new ContentValues();

            values.put(wish_item_wish_list_name, newWishListName);

            dbWritable.update(WishItem_Table, values, wish_item_wish_list_name + " =?", new String[] {currentWishListName});

            return true;
        }
    }

    /**
     * Removes the list row and then every item that stored its name, so no items remain under the
     * deleted name.
     */
    public void deleteWishList (String wishListName) {
        SQLiteDatabase db = getWritableDatabase();

        String whereClause = wish_list_name + " = ?";

        db.delete(WishList_Table, whereClause, new String[] {String.valueOf(wishListName)});

        deleteAllItemsFromWishList(wishListName);
    }

    public void deleteAllItemsFromWishList (String wishListName) {
        SQLiteDatabase db = getWritableDatabase();

        String whereClause = wish_item_wish_list_name + " = ?";

        db.delete(WishItem_Table, whereClause, new String[] {String.valueOf(wishListName)});
    }

    /**
     * Expects a list with this name to exist; the key of the first matching row is read as text
     * and returned.
     */
    public String getWishListID (String wishListName) {
        SQLiteDatabase db = getReadableDatabase();

        String selectQuery = "SELECT " + wish_list_id + " FROM " + WishList_Table
                + " WHERE " + wish_list_name + " = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(wishListName)});
        cursor.moveToFirst();

        String _id = cursor.getString(cursor.getColumnIndex(wish_list_id));
        cursor.close();

        return _id;
    }


    // CATEGORY

    public Cursor getCategoryList (String wishListName) {
        // DISTINCT yields one row per category used in this list and compares with the default
        // binary collation, so Books and books come back as two rows even though the sort ignores
        // case.
        SQLiteDatabase db = getReadableDatabase();

        String selectQuery = "SELECT DISTINCT " + wish_item_category + " FROM " + WishItem_Table +
                " WHERE " + wish_item_wish_list_name + " = ? " +
                "ORDER BY " + wish_item_category + " COLLATE NOCASE " + "ASC";

        return db.rawQuery(selectQuery, new String[] {String.valueOf(wishListName)});
    }


    public Cursor getWishListList () {
        SQLiteDatabase db = getReadableDatabase();

        // There is no ORDER BY, so names come back in whatever order SQLite scans the table; only
        // the name column is selected.
        String selectQuery = "SELECT " + wish_list_name + " FROM " + WishList_Table;

        return db.rawQuery(selectQuery, null);
    }

    /**
     * Uses the same name lookup as insertWishList and returns true when at least one list has the
     * name.
     */
    public Boolean hasWishList (String wishListName) {
        // check if a list exists with wishListName string
        String selectQuery = "SELECT " + wish_list_name + " FROM " + WishList_Table
                + " WHERE " + wish_list_name + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(wishListName)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();

        return false;
    }
}
