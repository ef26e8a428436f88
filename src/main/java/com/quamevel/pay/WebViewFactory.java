/*
 * Builds the single web view that KTUnionPayActivity keeps in its lazy, with JavaScript enabled
 * and a UnionPayWebViewClient attached. The view is returned invisible, which keeps the activity's
 * back key a no-op until the view is shown.
 */
package com.quamevel.pay;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.pay.UnionPayWebViewClient;

public final class WebViewFactory extends Lambda<Object> implements Function0<Object> {
    public final KTUnionPayActivity activity;

    public WebViewFactory(KTUnionPayActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        WebView webView = new WebView(this.activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The client receives the factory itself, not the activity; the activity stays reachable
        // through the public activity field.
        webView.setWebViewClient(new UnionPayWebViewClient(webView, this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVisibility(View.INVISIBLE);
        return webView;
    }
}
