package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AdError: why a load got no ad. */
public final class AdError {
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    private AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }
}
