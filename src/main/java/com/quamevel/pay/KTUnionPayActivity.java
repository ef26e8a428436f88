/*
 * Shows a payment page by POSTing an order body to the app's unionpay endpoint in a lazily created
 * web view. Launch parameters come from intent extras through four lazies, each read once during
 * onCreate. A delayed runnable closes the screen with a cancelled result after 30 seconds, unless
 * onDestroy removes it first. The back key does nothing while a payment is flagged in progress or
 * while the web view is still hidden.
 */
package com.quamevel.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.quamevel.vpn.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

import app.lifecycle.AppContext;
import app.device.ResourceUtils;
import app.feedback.dialog.LoadingPopup;
import app.pay.PaymentUtils;

public final class KTUnionPayActivity extends Activity {

    public final String unionPayHost = "95516.com";
    public boolean paymentInProgress;

    /**
     * The web view is created on the first getWebView call and cached afterwards, so onCreate,
     * onBackPressed and onDestroy all share this single instance.
     */
    public final Lazy webViewLazy = LazyKt.lazy(new WebViewFactory(this));

    public final WebView getWebView() {
        return (WebView) this.webViewLazy.getValue();
    }

    @Override
    public void onBackPressed() {
        if (paymentInProgress) {
            return;
        }
        // The web view is created INVISIBLE, so back does nothing until
        // something makes it visible.
        if (getWebView().getVisibility() == View.VISIBLE) {
            getWebView().destroy();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timeout is posted before the page load starts, so the 30000 ms covers the whole
        // load. onDestroy removes it, so it cannot finish an activity that is already gone.
        AppContext.getHandler().postDelayed(this.closeRunnable, 30000L);
        ((LoadingPopup) this.clientLazy.getValue()).adjustPadding();
        WebView w = getWebView();
        String url = new StringBuilder().append(AppContext.scheme).append("://").append("api").append('.')
                .append(AppContext.host).append("/unionpay").toString();
        PaymentUtils pu = PaymentUtils.instance;
        String sku = (String) this.skuLazy.getValue();
        Intrinsics.checkNotNullExpressionValue(sku, "sku");
        // The uid extra goes through Integer.parseInt, so an absent uid, which arrives as an empty
        // string, throws NumberFormatException here. Absent amount and promo_id extras arrive as
        // 0.
        String postData =
                pu.createOrder(sku,
                        ((Number) this.amountLazy.getValue()).intValue(),
                        Integer.parseInt((String) this.uidLazy.getValue()),
                        ((Number) this.promoIdLazy.getValue()).intValue());
        w.postUrl(url, postData.getBytes(Charsets.UTF_8));
        // The content view is set after the POST has started. The view stays invisible, as its
        // factory left it, until something else changes its visibility.
        setContentView(getWebView());
    }

    public final Lazy clientLazy = LazyKt.lazy(new PayClientFactory());

    private final class PayClientFactory extends Lambda<LoadingPopup> implements Function0<LoadingPopup> {
        public PayClientFactory() {
            super(0);
        }

        @Override
        public final LoadingPopup invoke() {
            return new LoadingPopup(KTUnionPayActivity.this, null);
        }
    }

    public final Lazy uidLazy = LazyKt.lazy(new IntentStringExtra(1, this));

    public final Lazy skuLazy = LazyKt.lazy(new IntentStringExtra(0, this));

    public final Lazy amountLazy = LazyKt.lazy(new IntentIntExtra(0, this));

    public final Lazy promoIdLazy = LazyKt.lazy(new IntentIntExtra(1, this));

    // Gives up on the payment page if it has not finished within the timeout.
    public final Runnable closeRunnable = new Runnable() {
        @Override
        public final void run() {
            String msg = ResourceUtils.INSTANCE.getString(R.string.str_stripe_network_error);
            Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
            // 0 is Activity.RESULT_CANCELED, which tells the caller the payment did not complete.
            setResult(0);
            finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getWebView().destroy();
        AppContext.getHandler().removeCallbacks(this.closeRunnable);
    }
}
