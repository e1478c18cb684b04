/*
 * Loads the checkout address from the KEY_URL extra in a WebView, after copying the store session
 * cookies into the WebView cookie store for that address. A WebViewClient checks each finished
 * page, and when the page address equals the stored checkout link it reports the purchase and
 * finishes the order.
 */
package com.norrinex.mobilecommerce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrinex.eventtracker.GlobalEventTracker;
import com.norrinex.mobilecommerce.Utils.HelperActionBars;
import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.prilalix.Storage.ServiceStoreStorage;

/**
 * Checkout no site da loja. Ao chegar na página de sucesso (CheckoutSuccessLink) o pedido é
 * registrado e o carrinho esvaziado.
 */
public class WebViewCheckoutActivity extends Activity {

    /**
     * Extra com o endereço do checkout
     */
    public static final String KEY_URL = "KEY_URL";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_checkout);

        HelperActionBars.configureActionBar(this, getActionBar(), false, false, getString(R.string.checkout));

        String url = getIntent().getExtras().getString(KEY_URL);

        // Sessão da loja
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are set before loadUrl so the first request already carries the app's session;
        // each entry is cast to String.
        for (Object cookie : PlatformConnection.getStoreCookies(this))
            cookieManager.setCookie(url, (String) cookie);

        WebView webView = (WebView) findViewById(R.id.activity_web_view_browser);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // This is an exact string comparison, so an address with a different query string
                // or a trailing slash does not count as the success page.
                if (pageUrl.equals(ServiceStoreStorage.getInstance().getCheckoutLink(WebViewCheckoutActivity.this))) {
                    GlobalEventTracker.getInstance().purchasedCheckout(WebViewCheckoutActivity.this);
                    // No listener is passed, so the outcome of finishing the order is not observed
                    // here.
                    PlatformConnection.finnishOrder(WebViewCheckoutActivity.this, null);
                }
                super.onPageFinished(view, pageUrl);
            }
        });
        webView.loadUrl(url);
    }
}
