package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's native express ad view, which no registry here serves. It is a
 * plain empty view that loads and shows no ads; it lets the adapter place it into a card.
 */
public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
