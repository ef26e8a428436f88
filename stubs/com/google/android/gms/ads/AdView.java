package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' banner view; all it does is in its base, BaseAdView. */
public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
