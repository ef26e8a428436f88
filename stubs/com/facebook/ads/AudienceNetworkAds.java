package com.facebook.ads;

import android.content.Context;

/** Stand-in for Facebook Audience Network's start-up; the stand-in ads need no set-up. */
public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
