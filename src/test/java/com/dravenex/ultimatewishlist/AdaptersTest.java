/*
 * Robolectric tests for the three item adapters: the card adapter that mixes ad views with cards,
 * the plain card adapter and the cursor adapter for a ListView. Each test builds an adapter over a
 * few known items, attaches it to a list view and lays it out at a fixed size so rows are bound.
 * It then reads the bound rows' texts and card colours and clicks them. Listener calls are logged
 * to reported so their order and arguments can be checked.
 */
package com.dravenex.ultimatewishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener calls in the order they happened, shared by all listeners in one test.
     */
    List<String> reported = new ArrayList<>();

    /**
     * Measuring and laying out at 480 by 1600 makes the list bind its visible rows; without it
     * findViewHolderForAdapterPosition finds nothing and item fails.
     */
    static void layOut(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    RecyclerView recyclerView(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        layOut(list);
        return list;
    }

    /**
     * Only works for positions bound by layOut.
     */
    static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int cardColor(View card) {
        return ((CardView) card).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * The currency and purchased-colour settings are committed before the adapter is built, so its
     * rows use them. Lamp is purchased (1), the ad sits at position 1 and Book (0) at position 2.
     */
    RecyclerView adCardList(boolean purchasedColor) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("currency_dialog_preference", "€")
                .putBoolean("color_purchased_checkbox_preference", purchasedColor).commit();
        NativeExpressAdView ad = new NativeExpressAdView(app);
        WishItemWithAdCardRecyclerAdapter adapter = new WishItemWithAdCardRecyclerAdapter(app, Arrays.<Object>asList(
                new WishItemCard("Lamp", 7, "12.5", null, null, 1), ad, new WishItemCard("Book", 9, "3", null, null, 0)));
        adapter.SetOnItemClickListener((view, position, name, id) -> reported.add("click " + name + " " + id));
        adapter.SetOnItemLongClickListener((view, position, name, id) -> reported.add("long " + name + " " + id));
        RecyclerView list = recyclerView(adapter);
        // The ad row is a container that holds the given ad view as its first child.
        assertSame(ad, ((ViewGroup) item(list, 1)).getChildAt(0));
        return list;
    }

    @Test
    public void adAdapterShowsCardsAndAds() {
        RecyclerView list = adCardList(true);
        assertEquals("Lamp", ScreensTest.text(item(list, 0), R.id.wish_item_name));
        // A price of "12.5" is shown with two decimals, "12.50"; "3" becomes "3.00".
        assertEquals("12.50", ScreensTest.text(item(list, 0), R.id.wish_item_price));
        assertEquals("3.00", ScreensTest.text(item(list, 2), R.id.wish_item_price));
        assertEquals("€", ScreensTest.text(item(list, 2), R.id.local_currency));
        // With the setting on, the purchased Lamp gets the light colour and the unpurchased Book
        // stays white.
        assertEquals(ContextCompat.getColor(app, R.color.primary_very_light), cardColor(item(list, 0)));
        assertEquals(ContextCompat.getColor(app, R.color.card_white), cardColor(item(list, 2)));

        // Positions 2 and 0 skip the ad row and report the card's own name and id, giving "click
        // Book 9" and "long Lamp 7".
        item(list, 2).performClick();
        item(list, 0).performLongClick();
        assertEquals(Arrays.asList("click Book 9", "long Lamp 7"), reported);
    }

    @Test
    public void purchasedColourFollowsItsSetting() {
        RecyclerView list = adCardList(false);
        // With the setting off, even the purchased Lamp keeps the white card.
        assertEquals(ContextCompat.getColor(app, R.color.card_white), cardColor(item(list, 0)));
    }

    @Test
    public void plainAdapterReportsClicksAndShowsUriCards() {
        // The second card is built with the longer constructor that takes an image Uri; the file
        // does not exist, and the row is still bound.
        WishItemCardRecyclerAdapter adapter = new WishItemCardRecyclerAdapter(app, Arrays.asList(
                new WishItemCard("Lamp", 7, "12.5", null, null, 0),
                new WishItemCard("Book", 9, "3.0", "My Wish List", "notes", "Books", Uri.parse("file:///none.png"), "Shop")));
        adapter.SetOnItemClickListener((view, position, name, id) -> reported.add(position + " " + name + " " + id));
        RecyclerView list = recyclerView(adapter);

        assertEquals("Book", ScreensTest.text(item(list, 1), R.id.wish_item_name));
        // Unlike the ad adapter, this one shows "3.0" as given, without formatting it to two
        // decimals.
        assertEquals("3.0", ScreensTest.text(item(list, 1), R.id.wish_item_price));
        item(list, 1).performClick();
        // The plain adapter reports the clicked position, here 1.
        assertEquals(Arrays.asList("1 Book 9"), reported);
    }

    @Test
    public void cursorAdapterShowsOneRowPerItem() {
        WishListDB db = new WishListDB(app);
        db.insertWishItem(new WishItem("Lamp", "My Wish List", "Home", 12.5, "", null, "", 0));
        db.insertWishItem(new WishItem("Book", "My Wish List", "Books", 3, "", null, "", 0));
        ListView list = new ListView(app);
        // The last argument is passed as adapter flags; 0 asks for none.
        list.setAdapter(new WishItemCardCursorAdapter(app,
                db.getWishItems("My Wish List", "All", "Alphabetical", MainActivity_old.PURCHASED_AND_UNPURCHASED), 0));
        layOut(list);

        assertEquals(2, list.getChildCount());
        // "Alphabetical" puts Book before Lamp although Lamp was inserted first.
        assertEquals("Book", ScreensTest.text(list.getChildAt(0), R.id.wish_item_name));
        assertEquals("Lamp", ScreensTest.text(list.getChildAt(1), R.id.wish_item_name));
    }
}
