package com.meldalor.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;

/**
 * Shows the payment page whose address ChronopayPaymentTask puts in the "payment-url" extra. The
 * page and its redirects stay inside this screen.
 */
public class PaymentActivity extends MeldalorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("payment-url"));
    }
}
