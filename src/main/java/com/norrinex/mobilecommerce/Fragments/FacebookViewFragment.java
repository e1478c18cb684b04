/*
 * Shows the store's Facebook page, whose URL comes from StoreConfig, in a WebView. Setup is posted
 * to the main thread after inflation and turns on JavaScript and pinch zoom without the on-screen
 * zoom buttons.
 */
package com.norrinex.mobilecommerce.Fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;

public class FacebookViewFragment extends Fragment 
{
	private WebView webView;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.view_facebook, container, false);
		new Handler(Looper.getMainLooper()).post(new Runnable() 
		{			
			@Override
			public void run() 
			{
				setupView();					
			}
		});
		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled") private void setupView()
	{
		webView = (WebView) rootView.findViewById(R.id.view_facebook_webView);
		//Config the webview
		WebSettings webSettings = webView.getSettings();
		// Built-in zoom with display controls off keeps pinch zoom and hides the zoom buttons.
		webSettings.setDisplayZoomControls(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		//Configuring the webview
		webView.getSettings().setUseWideViewPort(false);
		webView.requestFocusFromTouch();      
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.setBackgroundColor(Color.WHITE);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(StoreConfig.getFacebookPage(getActivity()));
	}
}
