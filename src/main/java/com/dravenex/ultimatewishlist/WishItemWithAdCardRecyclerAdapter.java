package com.dravenex.ultimatewishlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.NativeExpressAdView;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * A RecyclerViewAdapter that shows a mix of {@link NativeExpressAdView}s and {@link WishItemCard} list items.
 */
public class WishItemWithAdCardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids; getItemViewType returns AD_VIEW_TYPE for the positions holding an ad view.
     */
    private static final int WISH_ITEM_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;
    private final Context mContext;
    /**
     * Holds WishItemCard and NativeExpressAdView objects mixed; each entry is cast by the type its
     * position reports.
     */
    private final List<Object> mRecyclerViewItems;
    OnItemClickListener mItemClickListener;
    OnItemLongClickListener mItemLongClickListener;
    public String local_currency = "$";
    private boolean purchasedDifferentColor = false;
    private int lastPosition = -1;
    /**
     * Always two decimals, e.g. 5 shows as 5.00 and 3.456 as 3.46.
     */
    DecimalFormat currency_df = new DecimalFormat("0.00");



    public WishItemWithAdCardRecyclerAdapter(Context context, List<Object> recyclerViewItems) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
        // Both preferences are read once here, so a change in settings shows only in a newly
        // created adapter.
        this.local_currency = PreferenceManager.getDefaultSharedPreferences(context).getString("currency_dialog_preference","$");
        this.purchasedDifferentColor = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("color_purchased_checkbox_preference",true);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }

    public void SetOnItemLongClickListener(final OnItemLongClickListener mItemLongClickListener){
        this.mItemLongClickListener = mItemLongClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View itemView, int position, String ItemName, int ItemId);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(View itemView, int position, String ItemName, int ItemId);
    }

    private Context getContext(){
        return mContext;
    }

    /**
     * Holds the card that a {@link NativeExpressAdView} is placed into when bound.
     */
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Determines the view type for the given position: an ad view or a wish item.
     */
    @Override
    public int getItemViewType(int position) {
        return (mRecyclerViewItems.get(position) instanceof NativeExpressAdView) ? AD_VIEW_TYPE : WISH_ITEM_VIEW_TYPE;
    }
    /**
     * Creates a new view for a wish list item view or a Native Express ad view
     * based on the viewType. This method is invoked by the layout manager.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any unknown view type also gets the ad layout, because default shares the AD_VIEW_TYPE
        // branch.
        switch (viewType) {
            case AD_VIEW_TYPE:
                // fall through
            default:
                View adLayoutView =  LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.native_ad_cardivew, viewGroup, false);
                return new NativeExpressAdViewHolder(adLayoutView);

            case WISH_ITEM_VIEW_TYPE:
                Context context = viewGroup.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);

                // Inflate the custom layout
                View wishItemView = inflater.inflate(R.layout.wish_item_cardview, viewGroup, false);

                // Return a new holder instance
                return new WishItemViewHolder(wishItemView);
        }

    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    /**
     * Replaces the content in the views that make up the item's view type, which are
     * the wish list item and the {@link NativeExpressAdView}. This method is invoked by the layout manager.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case AD_VIEW_TYPE:
                // fall through
            default:
                // Binding an ad
                NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) holder;
                // Throws ClassCastException if this position holds a WishItemCard rather than an
                // ad view.
                NativeExpressAdView adView = (NativeExpressAdView) mRecyclerViewItems.get(position);

                ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
                // The NativeExpressAdViewHolder recycled by the RecyclerView may be a different
                // instance than the one used previously for this position. Clear the
                // NativeExpressAdViewHolder of any subviews in case it has a different
                // AdView associated with it, and make sure the AdView for this position doesn't
                // already have a parent of a different recycled NativeExpressAdViewHolder.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // A view can have only one parent, so addView would throw if the ad were still in
                // another card.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // Add the Native Express ad to the native express ad view.
                adCardView.addView(adView);
                break;

            case WISH_ITEM_VIEW_TYPE:
                // Get the data model based on position
                WishItemViewHolder wishItemviewHolder = (WishItemViewHolder) holder;
                WishItemCard wishItemCard = (WishItemCard) mRecyclerViewItems.get(position);

                // Set item views based on your views and data model
                wishItemviewHolder.nameTextView.setText(wishItemCard.getName());
                // Throws NumberFormatException if the stored price text is not a number, and
                // NullPointerException if it is null.
                wishItemviewHolder.tvItemPrice.setText(currency_df.format(Double.parseDouble(wishItemCard.getItemPrice())));
                // The background is set in both branches so a recycled card never keeps the
                // purchased colour of its earlier item.
                if (wishItemCard.getItemPurchased() == 1 && purchasedDifferentColor) {
                    wishItemviewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_very_light));
                    Log.v("AddWishItemActivity", " &&&&&&&&&&&&     Setting item = " + wishItemCard.getName() + " with position = " + position + " to be purchased color    &&&&&&&&&&&");
                }
                else {
                    wishItemviewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.card_white));
                }
                ImageView img_view = wishItemviewHolder.itemImageview;
                byte[] image_array = wishItemCard.getItemImageByteArray();
                // Null bytes fall back to the placeholder drawable, which is decoded and scaled on
                // each bind.
                if (image_array != null){
                    Bitmap bmp = BitmapFactory.decodeByteArray(image_array, 0, image_array.length);
                    img_view.setImageBitmap(bmp);
                }
                else{
                    Bitmap bmp_prescale = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gift_placeholder_thumb5);
                    Bitmap bmp = AddWishItemActivity.scaleDown(bmp_prescale, 400, true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The compressed bytes in stream are not used; the scaled bitmap itself is
                    // shown.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                    img_view.setImageBitmap(bmp);
                }


                wishItemviewHolder.tvLocalCurrency.setText(local_currency);

                setAnimation(wishItemviewHolder.itemView, position);

                // Updated on each bind because the holder is reused for other positions.
                wishItemviewHolder.itemId = wishItemCard.getItemId();

                break;
        }

    }
    private void setAnimation(View viewToAnimate, int position)
    {
        // Animates a card only the first time its position scrolls into view in this adapter.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public class WishItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private int itemId;
        private TextView nameTextView;
        private TextView tvItemPrice;
        private TextView tvLocalCurrency;
        private ImageView itemImageview;
        private CardView cardView;

        WishItemViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.wishitem_cardview);
            nameTextView = itemView.findViewById(R.id.wish_item_name);
            tvItemPrice = itemView.findViewById(R.id.wish_item_price);
            tvLocalCurrency = itemView.findViewById(R.id.local_currency);
            itemImageview = itemView.findViewById(R.id.wish_item_image);
            // Clicks are registered on the card view, so clicks elsewhere in the row are not
            // reported.
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
        }

        public void onClick(View v) {
            String itemStr = nameTextView.getText().toString();
            Log.v("AddWishItemActivity", "item name clicked = " + itemStr + "ItemID clicked = " + itemId);
            // Throws NullPointerException if no click listener was set; getAdapterPosition may be
            // NO_POSITION while layout is pending.
            mItemClickListener.onItemClick(v, getAdapterPosition(), itemStr, itemId);
        }

        public boolean onLongClick(View v) {
            String itemStr = nameTextView.getText().toString();
            Log.v("AddWishItemActivity", "item name LOOOONG clicked = " + itemStr + "ItemID LOOOONG clicked = " + itemId);
            mItemLongClickListener.onItemLongClick(v, getAdapterPosition(), itemStr, itemId);
            // Returning true consumes the long press so a normal click is not also fired.
            return(true);
        }
    }
}
