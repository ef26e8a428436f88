/*
 * The order comes from PaymentUtils.createOrder and is sent as the body of a POST from a web view
 * that WebViewFactory builds on first use and leaves invisible. onCreate starts a 30-second
 * timeout on AppContext's shared handler, which onDestroy removes. Back does nothing while a
 * payment runs or the page is still hidden.
 */
package com.quamevel.pay

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import app.device.ResourceUtils
import app.feedback.dialog.LoadingPopup
import app.lifecycle.AppContext
import app.pay.AlipayWebViewClient
import app.pay.PaymentUtils
import com.quamevel.vpn.R

/**
 * The Alipay payment page, as KTUnionPayActivity is UnionPay's: the order is posted to the app's
 * server, whose page leads on to Alipay. AlipayWebViewClient returns the order on the result page;
 * with no Alipay page shown within 30 s the screen closes.
 */
class KTAlipayActivity : Activity() {
    @JvmField val TAG = "KTAlipayActivity"
    @JvmField var paymentInProgress = false
    /**
     * Missing extras give an empty sku and, below, an amount of 0.
     */
    @JvmField val sku = lazy { intent.extras?.getString("sku") ?: "" }
    @JvmField val amount = lazy { intent.extras?.getInt("amount") ?: 0 }
    @JvmField val loadingDialog = lazy { LoadingPopup(this, null) }
    private val webView by lazy(WebViewFactory(this))

    /**
     * Reports a network error through the application context, answers RESULT_CANCELED and closes
     * the screen.
     */
    @JvmField val timeoutTask = Runnable {
        Toast.makeText(AppContext.getContext(), ResourceUtils.getString(R.string.str_stripe_network_error), Toast.LENGTH_SHORT).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContext.getHandler().postDelayed(timeoutTask, 30000L)
        loadingDialog.value.adjustPadding()
        val extras = intent.extras
        val order = PaymentUtils.instance.createOrder(sku.value, amount.value, (extras?.getString("uid") ?: "").toInt(), extras?.getInt("promo_id") ?: 0)
        webView.postUrl("${AppContext.scheme}://api.${AppContext.host}/alipay", order.toByteArray())
        setContentView(webView)
    }

    override fun onBackPressed() {
        // Otherwise the press is swallowed; the web view is torn down before the activity closes.
        if (!paymentInProgress && webView.visibility == View.VISIBLE) {
            webView.destroy()
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
        AppContext.getHandler().removeCallbacks(timeoutTask)
    }

    /**
     * Handed to lazy as the web view's builder; the client receives the factory, and through its
     * activity field this screen.
     */
    class WebViewFactory(@JvmField val activity: KTAlipayActivity) : () -> WebView {
        override fun invoke(): WebView {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = AlipayWebViewClient(webView, this)
            webView.webChromeClient = WebChromeClient()
            webView.visibility = View.INVISIBLE
            return webView
        }
    }
}
