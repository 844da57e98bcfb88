package com.dravenex.ultimatewishlist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

// Create the basic adapter extending from RecyclerView.Adapter
// Note that we specify the custom ViewHolder which gives us access to our views
public class WishItemCardRecyclerAdapter extends RecyclerView.Adapter<WishItemCardRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, so changes to the caller's list show up only after the adapter is
     * notified.
     */
    private List<WishItemCard> mWishItemCards;
    OnItemClickListener mItemClickListener;
    private Context mContext;
    /**
     * Fixed symbol shown beside every price; unlike the ad adapter it is not read from
     * preferences.
     */
    public String local_currency = "$";
    /**
     * Highest position animated so far; -1 so position 0 also slides in.
     */
    private int lastPosition = -1;

    public WishItemCardRecyclerAdapter(Context context, List<WishItemCard> wishItemCards) {
        mWishItemCards = wishItemCards;
        mContext = context;
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }

    // Caches the view references of one wish item card row.
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        public int itemId;
        public TextView nameTextView;
        public ImageView itemImageview;
        public TextView tvItemPrice;
        public TextView tvLocalCurrency;
        public CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.wishitem_cardview);
            nameTextView = itemView.findViewById(R.id.wish_item_name);
            tvItemPrice = itemView.findViewById(R.id.wish_item_price);
            tvLocalCurrency = itemView.findViewById(R.id.local_currency);
            itemImageview = itemView.findViewById(R.id.wish_item_image);
            itemView.setOnClickListener(this);
        }

        /**
         * Reports the click to the listener set with SetOnItemClickListener.
         */
        public void onClick(View v) {
            Log.v("AddWishItemActivity", "item name clicked = " + nameTextView.getText().toString() + "ItemID clicked = " + itemId);
            mItemClickListener.onItemClick(v, getAdapterPosition(), nameTextView.getText().toString(), itemId);

        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View itemView, int position, String ItemName, int ItemId);
    }

    private Context getContext(){
        return mContext;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public WishItemCardRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int vtype) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View wishItemView = inflater.inflate(R.layout.wish_item_cardview, parent, false);

        // Return a new holder instance
        return new ViewHolder(wishItemView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(WishItemCardRecyclerAdapter.ViewHolder viewHolder, int position) {
        // Get the data model based on position
        WishItemCard wishItemCard = mWishItemCards.get(position);

        // Set item views based on your views and data model
        viewHolder.nameTextView.setText(wishItemCard.getName());
        viewHolder.tvItemPrice.setText(wishItemCard.getItemPrice());
        // getImg is set only by the constructor that takes an image Uri; other cards pass null.
        viewHolder.itemImageview.setImageURI(wishItemCard.getImg());
        viewHolder.tvLocalCurrency.setText(local_currency);

        setAnimation(viewHolder.itemView, position);

        // Stored on the holder so a click can report which item the recycled view now shows.
        viewHolder.itemId = wishItemCard.getItemId();

    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // Only positions beyond any seen before animate, so scrolling back up does not replay the
        // slide-in.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return mWishItemCards.size();
    }


}
