/*
 * Holds the few fields a wish item card needs for a list row, and builds a list of such cards from
 * a cursor of wish item rows. createWishItemList walks the cursor and fills each card through the
 * six-argument constructor, which leaves img null.
 */
package com.dravenex.ultimatewishlist;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class WishItemCard {
    String name;
    int itemId;
    Uri img;
    String itemImagePath;
    byte[] itemImageByteArray;
    /**
     * The price is kept as text, just as the cursor hands it back, rather than as a number.
     */
    String itemPrice;
    int itemPurchased;

    /**
     * Sets every field except img, which stays null.
     */
    WishItemCard(String name, int itemId, String price, String image_path, byte[] image_byte_array, int purchased) {
        this.name = name;
        this.itemId = itemId;
        this.itemPrice = price;
        this.itemImagePath = image_path;
        this.itemImageByteArray = image_byte_array;
        this.itemPurchased = purchased;
    }

    /**
     * Keeps the name, id, price and image Uri; the list name, notes, category and store have no
     * field here.
     */
    WishItemCard(String name, int itemId, String item_price, String wishListName, String item_notes, String catergory, Uri img, String storeName){
        this.name = name;
        this.itemId = itemId;
        this.itemPrice = item_price;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public Uri getImg() {
        return img;
    }

    public String getImagePath() {
        return itemImagePath;
    }

    public byte[] getItemImageByteArray() {
        return itemImageByteArray;
    }

    public String getItemPrice(){
        return itemPrice;
    }

    public int getItemPurchased(){ return itemPurchased;}

    public int getItemId() {
        return itemId;
    }

    /**
     * Builds one card per row of the cursor, in the cursor's order.
     */
    public static ArrayList<WishItemCard> createWishItemList(Cursor allWishItems) {

        ArrayList<WishItemCard> wishItemCards = new ArrayList<WishItemCard>();

        // moveToNext starts from the cursor's current position, so a fresh cursor yields all rows
        // while one already moved forward skips the rows before it; the cursor is not closed here,
        // so the caller still owns it.
        while (allWishItems.moveToNext()) {
            wishItemCards.add(new WishItemCard(
                    allWishItems.getString(allWishItems.getColumnIndexOrThrow(WishListDB.wish_item_name)),
                    allWishItems.getInt(allWishItems.getColumnIndexOrThrow(WishListDB.wish_item_id)),
                    allWishItems.getString(allWishItems.getColumnIndexOrThrow(WishListDB.wish_item_price)),
                    allWishItems.getString(allWishItems.getColumnIndexOrThrow(WishListDB.wish_item_image_path)),
                    allWishItems.getBlob(allWishItems.getColumnIndexOrThrow(WishListDB.wish_item_image_byte_array)),
                    allWishItems.getInt(allWishItems.getColumnIndexOrThrow(WishListDB.wish_item_purchased))));
        }

        return wishItemCards;
    }
}
