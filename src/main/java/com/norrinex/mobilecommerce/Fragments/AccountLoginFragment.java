package com.norrinex.mobilecommerce.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;

/**
 * Página de login da conta do cliente no site da loja.
 */
public class AccountLoginFragment extends Fragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_login, container, false);

        WebView webView = (WebView) rootView.findViewById(R.id.fragment_account_login_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Navega dentro do próprio WebView
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(StoreConfig.getStore(getActivity()).getUrl() + "account/login/");

        return rootView;
    }
}
