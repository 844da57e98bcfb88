package com.dravenex.ultimatewishlist;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Binds wish item rows straight from a cursor; only the name column is shown.
 */
public class WishItemCardCursorAdapter extends CursorAdapter {
    public WishItemCardCursorAdapter(Context context, Cursor c, int flags) {
        // The flags argument is ignored and 0 is always passed to the superclass.
        super(context, c, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the adapter hands the view back to the list, which adds it
        // itself.
        return LayoutInflater.from(context).inflate(R.layout.wish_item_cardview, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        TextView tvName = view.findViewById(R.id.wish_item_name);
        
        // Throws if the cursor has no wish_item_name column.
        String itemName = cursor.getString(cursor.getColumnIndexOrThrow(WishListDB.wish_item_name));
        
        // String.valueOf turns a null name into the text "null" rather than an empty view.
        tvName.setText(String.valueOf(itemName));

    }
}
