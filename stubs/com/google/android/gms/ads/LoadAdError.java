package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' LoadAdError; getCode() is the error code. */
public final class LoadAdError {
    public static final int NO_FILL = 3;

    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
