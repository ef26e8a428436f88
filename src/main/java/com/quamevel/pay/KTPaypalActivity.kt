/*
 * Unlike the Alipay screen, this one writes its web view's client here. A link whose URL holds
 * payresult ends the screen with RESULT_OK. A page with paypal in its URL cancels the 30-second
 * timeout that onCreate posts on AppContext's shared handler. onDestroy removes that timeout too,
 * so it never fires after the screen is gone.
 */
package com.quamevel.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.device.ResourceUtils
import app.lifecycle.AppContext
import app.pay.PaymentUtils
import com.quamevel.vpn.R

/**
 * The PayPal payment page, as KTUnionPayActivity and KTAlipayActivity are: the order is posted to
 * the app's server, whose page leads on to PayPal; the result page returns the order to the caller,
 * and with no PayPal page shown within 30 s the screen closes.
 */
class KTPaypalActivity : Activity() {
    private val sku by lazy { intent.extras?.getString("sku") ?: "" }
    private val amount by lazy { intent.extras?.getInt("amount") ?: 0 }
    private val webView by lazy { WebView(this) }

    private val timeoutTask = Runnable {
        Toast.makeText(AppContext.getContext(), ResourceUtils.getString(R.string.str_stripe_network_error), Toast.LENGTH_SHORT).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContext.getHandler().postDelayed(timeoutTask, 30000L)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning false lets the web view load any other link itself; the result link is
            // caught and never loaded.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (!request.url.toString().contains("payresult")) {
                    return false
                }
                // The caller gets sku, amount, type paypal and, as sec, a new number from
                // generateOrderNo.
                setResult(RESULT_OK, Intent().putExtra("sku", sku).putExtra("amount", amount).putExtra("type", "paypal")
                        .putExtra("sec", PaymentUtils.instance.generateOrderNo()))
                finish()
                return true
            }

            override fun onPageCommitVisible(view: WebView, url: String?) {
                // onPageCommitVisible fires once the page's content starts to show, so a page that
                // never draws keeps the timeout running.
                if (url != null && url.contains("paypal")) {
                    AppContext.getHandler().removeCallbacks(timeoutTask)
                }
            }
        }
        val extras = intent.extras
        // promo_id defaults to 0 when absent.
        val order = PaymentUtils.instance.createOrder(sku, amount, (extras?.getString("uid") ?: "").toInt(), extras?.getInt("promo_id") ?: 0)
        webView.postUrl("${AppContext.scheme}://api.${AppContext.host}/paypal", order.toByteArray())
        setContentView(webView)
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
        AppContext.getHandler().removeCallbacks(timeoutTask)
    }
}
