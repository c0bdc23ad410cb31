/*
 * Shows the terms page in a WebView when a network is available and otherwise shows a retry panel
 * in its place. While the page loads, a loading view is shown and the WebView is hidden;
 * onPageFinished hides the loading view and reveals the page unless a load error has already
 * brought up the retry panel. The retry button opens MainActivity and closes this screen instead
 * of reloading the page.
 */
package com.obnelio.wifi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.view.LoadingView;

public class TermsActivity extends SlideToCloseActivity implements View.OnClickListener {

    private RelativeLayout finishLayout, noNetworkLayout;
    private WebView webView;
    private LoadingView loadingView;
    private Button retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trems);
        initViews();
    }

    private void initViews() {
        finishLayout = (RelativeLayout) findViewById(R.id.trem_finish);
        loadingView = (LoadingView) findViewById(R.id.trem_loading);
        finishLayout.setOnClickListener(this);
        noNetworkLayout = (RelativeLayout) findViewById(R.id.rl_trems);
        retryButton = (Button) findViewById(R.id.btn_trem_internet);
        retryButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.trems_web);
        // Connectivity is checked only once here; if the network returns later, nothing reloads
        // the page.
        boolean networkAvailable = isNetworkAvailable(this);
        if (networkAvailable) {
            noNetworkLayout.setVisibility(View.GONE);
            loadTermsPage();
        } else {
            Logger.debug("nowifis");
            webView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }

    }


    private void loadTermsPage() {
        // The WebView stays hidden until onPageFinished decides whether to reveal it.
        loadingView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even if it is stale; the network is used only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl("http://privacy.example/WifiApp/privacy.php");
        webView.setWebViewClient(new WebViewClient() {
            // Links inside the page are not followed
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading view is hidden whether the load succeeded or failed.
                loadingView.setVisibility(View.GONE);
                // After a load error the retry panel stays and the WebView stays hidden.
                if (noNetworkLayout.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is only called on API 23 and up, and it fires for any failed
                // resource of the page, not only the main document.
                super.onReceivedError(view, request, error);
                noNetworkLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trem_finish:
                finish();
                break;
            case R.id.btn_trem_internet:
                // Retry does not reload this page: it opens MainActivity and closes this screen.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }

    }

    /**
     * Returns false for a null context or when there is no active network, for example with every
     * radio off, since getActiveNetworkInfo then returns null.
     */
    private boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

}
