/*
 * Holds one wish list item's fields in memory and rebuilds an item from a database cursor row.
 * Callers either fill it through one of the constructors and setters, or call getWishItemValues,
 * which reads the cursor's first row by the column names defined in WishListDB. Nothing is
 * validated or copied: strings, the price and the image byte array are stored as given, and the
 * purchased flag is a plain int.
 */
package com.dravenex.ultimatewishlist;

import android.database.Cursor;

public class WishItem {
    /**
     * Row id; only the constructor that takes an id and set_id assign it, so items built by the
     * other constructors or by getWishItemValues keep 0.
     */
    int _id;
    String itemName;
    String itemWishList;
    String itemCategory;
    double itemPrice;
    String itemPrimLocation;
    String itemImagePath;
    /**
     * Raw image bytes, kept beside itemImagePath; the array reference is stored and returned as
     * is, so later changes made through a caller's reference show through here.
     */
    byte[] itemImageByteArray;
    String itemNotes;
    /**
     * Purchased flag held as an int; the constructor taking an id does not set it, so it stays 0
     * on items built that way.
     */
    int itemPurchased;

    public WishItem(){

    }

    public WishItem(int id, String item_name, String item_wish_list, String item_category, double item_price, String item_prim_location, String item_image_path, byte[] item_image_byte_array, String item_notes){
        this._id = id;
        this.itemName = item_name;
        this.itemWishList = item_wish_list;
        this.itemCategory = item_category;
        this.itemPrice = item_price;
        this.itemPrimLocation = item_prim_location;
        this.itemImagePath = item_image_path;
        this.itemImageByteArray = item_image_byte_array;
        this.itemNotes = item_notes;
    }

    /**
     * Leaves itemImageByteArray null and _id at 0, since neither is a parameter here.
     */
    public WishItem(String item_name, String item_wish_list, String item_category, double item_price, String item_prim_location, String item_image_path, String item_notes, int item_purchased){
        this.itemName = item_name;
        this.itemWishList = item_wish_list;
        this.itemCategory = item_category;
        this.itemPrice = item_price;
        this.itemPrimLocation = item_prim_location;
        this.itemImagePath = item_image_path;
        this.itemNotes = item_notes;
        this.itemPurchased = item_purchased;
    }

    public WishItem(String item_name, String item_wish_list, String item_category, double item_price, String item_prim_location, String item_image_path, byte[] item_image_byte_array, String item_notes, int item_purchased){
        this.itemName = item_name;
        this.itemWishList = item_wish_list;
        this.itemCategory = item_category;
        this.itemPrice = item_price;
        this.itemPrimLocation = item_prim_location;
        this.itemImagePath = item_image_path;
        this.itemImageByteArray = item_image_byte_array;
        this.itemNotes = item_notes;
        this.itemPurchased = item_purchased;
    }

    public int get_id(){
        return this._id;
    }

    public void set_id(int id){
        this._id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String item_name) {
        this.itemName = item_name;
    }

    public String getItemCategory() {
        return itemCategory;
    }

    public void setItemCategory(String item_category) {
        this.itemCategory = item_category;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double item_price) {
        this.itemPrice = item_price;
    }

    public String getItemPrimLocation() {
        return itemPrimLocation;
    }

    public void setItemPrimLocation(String item_prim_location) {
        this.itemPrimLocation = item_prim_location;
    }

    public String getItemImagePath() {
        return itemImagePath;
    }

    public void setItemImagePath(String item_image_path) {
        this.itemImagePath = item_image_path;
    }

    public byte[] getItemImageByteArray() {
        return itemImageByteArray;
    }

    public void setItemImageByteArray(byte[] item_image_byte_array) {
        this.itemImageByteArray = item_image_byte_array;
    }

    public String getItemNotes() {
        return itemNotes;
    }

    public void setItemNotes(String item_notes) {
        this.itemNotes = item_notes;
    }

    public int getItemPurchased() {
        return itemPurchased;
    }

    public void setItemPurchased(int item_purchased) {
        this.itemPurchased = item_purchased;
    }

    public String getItemWishList() {
        return itemWishList;
    }

    public void setItemWishList(String item_wish_list) {
        this.itemWishList = item_wish_list;
    }

    /**
     * Reads the first row of the cursor into a new item, taking the price from getDouble and the
     * purchased flag from getInt. Each column is looked up by name with getColumnIndexOrThrow, so
     * a cursor lacking any of the queried columns throws instead of returning a partial item.
     */
    public static WishItem getWishItemValues(Cursor cursor){
        WishItem foundWishItem;
        // The result of moveToFirst is not checked, so the cursor must hold at least one row;
        // whatever position it had is discarded and only row one is read.
        cursor.moveToFirst();
        // Both branches use the constructor without image bytes, so itemImageByteArray stays null
        // and _id stays 0; they differ only in whether the stored path is passed through or null
        // is given.
        if(cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_image_path)) != null) {
            foundWishItem = new WishItem(cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_name)),
                    cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_wish_list_name)),
                    cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_category)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(WishListDB.wish_item_price)),
                    cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_location_primary)),
                    cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_image_path)),
                    cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_notes)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(WishListDB.wish_item_purchased)));
        }
        else{
            foundWishItem = new WishItem(cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_name)),
                    cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_wish_list_name)),
                    cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_category)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(WishListDB.wish_item_price)),
                    cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_location_primary)), null,
                    cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_notes)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(WishListDB.wish_item_purchased)));
        }
        return foundWishItem;
    }
}
