package com.google.android.gms.ads;

import android.content.Context;

import d.d.b.b.a.k_2;

/** Stand-in for Google Mobile Ads' banner view; all it does is in its base, d.d.b.b.a.k_2. */
public final class AdView extends k_2 {
    public AdView(Context context) {
        super(context);
    }
}
