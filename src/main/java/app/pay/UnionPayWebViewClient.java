/*
 * Drives a UnionPay payment page in a WebView owned by the WebViewFactory host activity. A URL
 * containing "payresult" finishes the activity with a success result after one second, "upwrp"
 * links go to the system as VIEW intents, and the first navigation away from the host's
 * unionPayHost while visible hides the WebView behind a LoadingPopup. onPageCommitVisible reveals
 * the WebView when a unionPayHost page renders. The host's paymentInProgress flag, shared by both
 * methods, keeps the page hidden once set.
 */
package app.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.feedback.dialog.LoadingPopup;
import app.lifecycle.AppContext;

import com.quamevel.pay.WebViewFactory;

public final class UnionPayWebViewClient extends WebViewClient {
    public final WebView webView;
    public final WebViewFactory host;

    public UnionPayWebViewClient(WebView webView, WebViewFactory host) {
        this.webView = webView;
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.contains("payresult")) {
            Handler handler = AppContext.Companion.getHandler();
            // After 1000 ms, result code -1 (Activity.RESULT_OK) returns sku, amount, the type
            // "unionpay" and a fresh order token.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Intent intent = new Intent();
                    intent.putExtra("sku", (String) host.activity.skuLazy.getValue());
                    intent.putExtra("amount", ((Number) host.activity.amountLazy.getValue()).intValue());
                    intent.putExtra("type", "unionpay");
                    intent.putExtra("sec", PaymentUtils.instance.generateOrderNo());
                    host.activity.setResult(-1, intent);
                    host.activity.finish();
                }
            }, 1000L);
            return true;
        } else {
            // Tested before the hide check, so an "upwrp" link is launched externally whatever the
            // visibility or progress, and a failed launch is ignored.
            if (url.startsWith("upwrp")) {
                try {
                    webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception unionpayException) {
                }
                return true;
            } else {
                // Hides the page only once: paymentInProgress blocks a repeat and later reveals.
                if (!host.activity.paymentInProgress && webView.getVisibility() == View.VISIBLE && !url.contains(host.activity.unionPayHost)) {
                    host.activity.paymentInProgress = true;
                    webView.setVisibility(View.INVISIBLE);
                    new LoadingPopup(host.activity, null).adjustPadding();
                }
            }
            // Other URLs fall to the default, which lets the WebView load them itself.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (host.activity.paymentInProgress) {
        } else {
            if (url != null && url.contains(host.activity.unionPayHost)) {
                Handler handler = AppContext.Companion.getHandler();
                // Removes the host's pending closeRunnable before revealing the page and
                // dismissing the dialog from clientLazy.
                handler.removeCallbacks(host.activity.closeRunnable);
                webView.setVisibility(View.VISIBLE);
                ((LoadingPopup) host.activity.clientLazy.getValue()).dismissSafely(true);
            }
        }
    }

}
