package com.quamevel.pay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.quamevel.vpn.R;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

import app.lifecycle.AppContext;
import app.device.ResourceUtils;
import app.feedback.dialog.LoadingPopup;
import app.pay.PaymentUtils;
import lib.extras.support.helpers.CommonHelpers;
import lib.vendor.base.ext.lazy.LazyUtils;

public final class KTUnionPayActivity extends Activity {

    /**
     * Not read anywhere in this class.
     */
    public final String unionPayHost = "95516.com";
    public boolean paymentInProgress;

    /**
     * Built on the first getWebView() call, which onCreate makes, so the view always has this
     * activity as its context.
     */
    public final Lazy webViewLazy = LazyUtils.lazy(new WebViewFactory(this));

    public final WebView getWebView() {
        return (WebView) this.webViewLazy.getValue();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a payment is running.
        if (paymentInProgress) {
            return;
        }
        // 0 is View.VISIBLE. The web view is created INVISIBLE, so back does nothing until
        // something makes it visible.
        if (getWebView().getVisibility() == 0) {
            getWebView().destroy();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 30000 ms is 30 s. onDestroy removes the callback, so it cannot fire after the screen is
        // gone.
        AppContext.appContext.getMainHandler().postDelayed(this.closeRunnable, 30000L);
        ((LoadingPopup) this.clientLazy.getValue()).show();
        WebView w = getWebView();
        String url = CommonHelpers.appendAndToString(
                new StringBuilder().append(AppContext.scheme).append("://").append("api").append('.'),
                AppContext.host, "/unionpay");
        PaymentUtils pu = PaymentUtils.instance;
        String sku = (String) this.skuLazy.getValue();
        Intrinsics.b(sku, "sku");
        // A missing uid extra becomes "", and parseInt then throws NumberFormatException. A
        // non-numeric uid does the same.
        String postData =
                pu.createOrder(sku,
                        ((Number) this.amountLazy.getValue()).intValue(),
                        Integer.parseInt((String) this.uidLazy.getValue()),
                        ((Number) this.promoIdLazy.getValue()).intValue());
        w.postUrl(url, postData.getBytes(Charsets.a));
        setContentView(getWebView());
    }

    public final Lazy clientLazy = LazyUtils.lazy(new PayClientFactory());

    private final class PayClientFactory extends Lambda implements Function0<LoadingPopup> {
        public PayClientFactory() {
            super(0);
        }

        @Override
        public final LoadingPopup invoke() {
            return new LoadingPopup(KTUnionPayActivity.this, null);
        }
    }

    public final Lazy uidLazy = LazyUtils.lazy(new IntentStringExtra(1, this));

    public final Lazy skuLazy = LazyUtils.lazy(new IntentStringExtra(0, this));

    public final Lazy amountLazy = LazyUtils.lazy(new IntentIntExtra(0, this));

    public final Lazy promoIdLazy = LazyUtils.lazy(new IntentIntExtra(1, this));

    // Gives up on the payment page if it has not finished within the timeout.
    public final Runnable closeRunnable = new Runnable() {
        @Override
        public final void run() {
            String msg = ResourceUtils.instance.getString(R.string.str_stripe_network_error);
            CommonHelpers.showToast(AppContext.appContext, msg, 0);
            // 0 is RESULT_CANCELED, so the caller sees a cancelled payment.
            setResult(0);
            finish();
        }
    };

    @Override
    public void onDestroy() {
        // The runnable is posted on the shared main handler, not on this view, so it must be
        // removed here.
        super.onDestroy();
        getWebView().destroy();
        AppContext.appContext.getMainHandler().removeCallbacks(this.closeRunnable);
    }
}
