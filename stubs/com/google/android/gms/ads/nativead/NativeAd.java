package com.google.android.gms.ads.nativead;

/** Stand-in for Google Mobile Ads' NativeAd; nothing here loads one. */
public abstract class NativeAd {
}
