/*
 * Shows a product description inside a given FrameLayout: a placeholder message when there is
 * none, a WebView when the text looks like HTML, and a padded TextView otherwise. isShowing
 * reports whether that frame has any child.
 */
package com.norrinex.mobilecommerce.Views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Utils.HelperActionBars;
import com.norrinex.platformmodels.Product;

public class ProductDescriptionView {

	private Activity context;
	private Product product;
	private FrameLayout viewContent;
	private View viewWebView;
	private WebView webView;

	public ProductDescriptionView(Activity context, Product product) {
		this.context = context;
		this.product = product;
	}

	public boolean isShowing() {
		if (viewContent != null && viewContent.getChildCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void showView(View viewContent) {
		this.viewContent = (FrameLayout) viewContent;
		if (product.getDescription() == null) {
			setTextView(context.getString(R.string.product_without_description));
		} else if (product.getDescription().matches(".*\\<[^>]+>.*")) {
			viewWebView = context.getLayoutInflater().inflate(R.layout.activity_web_view_checkout, this.viewContent, false);
			setWebView();
			this.viewContent.addView(viewWebView);
		} else {
			setTextView(product.getDescription());
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setWebView() {

		FrameLayout.LayoutParams webViewParams = (FrameLayout.LayoutParams) viewWebView.getLayoutParams();

		// A top margin equal to the action bar height starts the page below the bar.
		webViewParams.setMargins(0, (int) HelperActionBars.getActionBarHeight(context), 0, 0);

		webView = (WebView) viewWebView.findViewById(R.id.activity_web_view_browser);

		// Enable JavaScript
		WebSettings webSettings = webView.getSettings();

		webSettings.setDisplayZoomControls(false);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
		webView.requestFocusFromTouch();
		webView.loadDataWithBaseURL("x-data://base", product.getDescription(), "text/html", "UTF-8", null);

	}

	private void setTextView(String message) {
		// Padding is 20 dp in pixels with four times that on top; at density 2.0 that is 40 px on
		// three sides and 160 px on top.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		TextView textView = new TextView(context);
		textView.setPadding(padding, padding * 4, padding, padding);
		textView.setText(message);
		viewContent.addView(textView);
	}

}
