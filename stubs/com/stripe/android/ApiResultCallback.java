package com.stripe.android;

/** Stand-in for the Stripe SDK's result callback (not served). */
public interface ApiResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
