/*
 * Inflates a layout holding a WebView and a progress bar, turns on JavaScript and loads the
 * address from getUrl, showing the bar from each page start until that page finishes. Subclasses
 * change the page by overriding getUrl; the default reads the "web" string argument.
 */
package com.drasato.mbctv;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Shows the web page of argument "web" inside the app.
 */
public class WebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        WebView webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getUrl());
        return view;
    }

    /**
     * Called once from onCreateView; requireArguments throws when the fragment was created without
     * arguments.
     */
    protected String getUrl() {
        return requireArguments().getString("web");
    }
}
