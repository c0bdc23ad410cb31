/*
 * Shows an about page in a WebView when a network is available, and an offline layout when it is
 * not. initView picks between the two once, at creation. loadWebView starts the load with the
 * loading view showing, and its WebViewClient callbacks then replace that view with either the
 * page or the offline layout. The offline layout's button opens MainActivity and closes this
 * screen.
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

public class AboutActivity extends SlideToCloseActivity implements View.OnClickListener {

    private RelativeLayout finishLayout;
    private WebView webView;
    private RelativeLayout rl_about;
    private Button btn_about_internet;
    private LoadingView about_loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Logger.log("about", "onCreate");
        initView();
    }

    private void initView() {
        Logger.log("about", "initview");
        finishLayout = (RelativeLayout) findViewById(R.id.about_finish);
        about_loading = (LoadingView) findViewById(R.id.about_loading);
        btn_about_internet = (Button) findViewById(R.id.btn_about_internet);
        btn_about_internet.setOnClickListener(this);
        finishLayout.setOnClickListener(this);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        Logger.log("about", "RelativeLayout");
        webView = (WebView) findViewById(R.id.about_web);
        // The check runs only here, so losing or regaining the network later does not switch
        // between the page and the offline layout.
        boolean networkConnected = isNetworkConnected(this);
        Logger.log("about", "networkConnected:" + networkConnected);
        if (networkConnected) {
            rl_about.setVisibility(View.GONE);
            loadWebView();
        } else {
            Logger.log("nowifi");
            webView.setVisibility(View.GONE);
            rl_about.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The WebView stays hidden while the page loads, with the loading view filling the gap, so the
     * page appears only after onPageFinished.
     */
    private void loadWebView() {
        Logger.log("about", "setwebView:");
        final String url = "http://www.wifi-app.example/WifiApp/index.php";
        about_loading.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Cached copies are used even when stale, and the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(url);
        Logger.log("about", "url:" + url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels each navigation the page starts, so tapping a link leaves
                // the about page where it is.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                about_loading.setVisibility(View.GONE);
                // After a load error the offline layout stays and the WebView stays hidden.
                if (rl_about.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Any resource error switches to the offline layout, not only an error on the main
                // page. onPageFinished then finds that layout visible and keeps the WebView
                // hidden.
                rl_about.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_finish:
                finish();
                break;
            case R.id.btn_about_internet:
                // The offline button goes to MainActivity and removes this screen from the back
                // stack.
                startActivity(new Intent(AboutActivity.this, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * Returns true only when a context is given, an active network exists and that network reports
     * itself available. A null context or no active network gives false.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo aNet = cm.getActiveNetworkInfo();
            if (aNet != null){
                return aNet.isAvailable();
            }
        }
        return false;
    }
}
