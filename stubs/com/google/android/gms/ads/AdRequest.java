package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest (new AdRequest(builder) = builder.build()). */
public final class AdRequest {
    public AdRequest(Builder builder) {
    }

    public static final class Builder {
    }
}
