/*
 * Drives an Alipay payment page in a WebView owned by the WebViewFactory host activity. Each
 * navigation is checked: a URL containing "payresult" finishes the activity with a success result
 * after one second, links starting with "alipay" go to the system as VIEW intents, and the first
 * navigation away from Alipay URLs while visible hides the WebView behind a LoadingPopup.
 * onPageCommitVisible reveals the WebView once an Alipay page renders. The host's
 * paymentInProgress flag, shared by both methods, keeps the page hidden once set.
 */
package app.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.feedback.dialog.LoadingPopup;
import app.lifecycle.AppContext;

import com.quamevel.pay.KTAlipayActivity.WebViewFactory;

public final class AlipayWebViewClient extends WebViewClient {
    public final WebView webView;
    public final WebViewFactory host;

    public AlipayWebViewClient(WebView webView, WebViewFactory host) {
        this.webView = webView;
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.contains("payresult")) {
            Log.i(host.activity.TAG, "alipay success");
            Handler handler = AppContext.Companion.getHandler();
            // After 1000 ms, result code -1 (Activity.RESULT_OK) returns sku, amount, the type
            // "alipay" and a fresh order token from generateOrderNo.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Intent intent = new Intent();
                    intent.putExtra("sku", (String) host.activity.sku.getValue());
                    intent.putExtra("amount", ((Number) host.activity.amount.getValue()).intValue());
                    intent.putExtra("type", "alipay");
                    intent.putExtra("sec", PaymentUtils.instance.generateOrderNo());
                    host.activity.setResult(-1, intent);
                    host.activity.finish();
                }
            }, 1000L);
            // Returning true keeps the WebView from loading the result URL itself.
            return true;
        } else {
            // The hide test comes first; an "alipay" link contains "alipay", so it always fails
            // here and reaches the else branch.
            if (!host.activity.paymentInProgress && webView.getVisibility() == View.VISIBLE && !url.contains("alipay")) {
                Log.i(host.activity.TAG, "hide webview");
                host.activity.paymentInProgress = true;
                webView.setVisibility(View.INVISIBLE);
                new LoadingPopup(host.activity, null).adjustPadding();
            } else {
                if (url.startsWith("alipay")) {
                    try {
                        webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception alipayException) { }
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageCommitVisible(final WebView view, final String url) {
        // Once paymentInProgress is set, later page commits never show the WebView again.
        if (host.activity.paymentInProgress) {
        } else if (url != null && url.contains("alipay")) {
            Handler handler = AppContext.Companion.getHandler();
            // Cancels the host's pending timeoutTask before revealing the page and dismissing the
            // host's loading dialog.
            handler.removeCallbacks(host.activity.timeoutTask);
            webView.setVisibility(View.VISIBLE);
            ((LoadingPopup) host.activity.loadingDialog.getValue()).dismissSafely(true);
        }
    }

}
