/*
 * Shows the items of the first wish list as cards and opens AddWishItemActivity to add or edit
 * one. onCreate sets up the toolbar, the RecyclerView and the add button once. onResume runs again
 * each time the screen comes back, so it reads the list name and rebuilds the adapter from the
 * database. openWishItem hands the list name, item name and row id to the add screen as extras.
 */
package com.dravenex.ultimatewishlist;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Main screen: shows the current wish list's items as cards and opens AddWishItemActivity to add
 * or edit one.
 */
public class MainActivity_old extends AppCompatActivity {

    // purchased filters passed to WishListDB.getWishItems
    public static final String PURCHASED_AND_UNPURCHASED = "Purchased and unpurchased";
    public static final String PURCHASED_ONLY = "Purchased only";
    public static final String UNPURCHASED_ONLY = "Unpurchased only";

    WishListDB dbHelper;
    RecyclerView recyclerView;
    /**
     * Name of the list shown in the title, read in onResume; openWishItem passes it on, so it must
     * be set before any click.
     */
    String currentWishListVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dbHelper = new WishListDB(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name and id 0 are what the add button sends, where a card tap sends its
                // own name and row id.
                openWishItem("", 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Takes the first row of the wish list table; the tests show a fresh database already
        // holds "My Wish List".
        Cursor wishListCursor = dbHelper.getWishListList();
        wishListCursor.moveToFirst();
        currentWishListVal = wishListCursor.getString(wishListCursor.getColumnIndexOrThrow(WishListDB.wish_list_name));
        wishListCursor.close();
        getSupportActionBar().setTitle(currentWishListVal);

        // Rebuilt on every resume so that items saved, edited or deleted on the add screen show
        // here; "All" and "Newest first" put the latest insert at position 0.
        Cursor wishItems = dbHelper.getWishItems(currentWishListVal, "All", "Newest first", PURCHASED_AND_UNPURCHASED);
        WishItemWithAdCardRecyclerAdapter adapter = new WishItemWithAdCardRecyclerAdapter(this,
                new ArrayList<Object>(WishItemCard.createWishItemList(wishItems)));
        // Closed only once createWishItemList has turned the rows into cards.
        wishItems.close();

        adapter.SetOnItemClickListener(new WishItemWithAdCardRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, String ItemName, int ItemId) {
                openWishItem(ItemName, ItemId);
            }
        });
        // A long press does the same as a tap and opens the same item.
        adapter.SetOnItemLongClickListener(new WishItemWithAdCardRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position, String ItemName, int ItemId) {
                openWishItem(ItemName, ItemId);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The extra keys here must match the ones AddWishItemActivity reads.
     */
    private void openWishItem(String itemName, int itemId) {
        Intent intent = new Intent(this, AddWishItemActivity.class);
        intent.putExtra("currentWishListVal", currentWishListVal);
        intent.putExtra("editWishItemVal", itemName);
        intent.putExtra("wishItemId", itemId);
        startActivity(intent);
    }
}
