/*
 * Shows a web page taken from the intent extra "url" in a WebView, with an optional title from the
 * "title" extra. If there is no active network at start, the no-connection panel appears instead
 * and nothing is loaded. Otherwise a loading view shows until the page finishes, and then the
 * WebView is shown, or the panel is shown if a load error was reported. Caching is turned off so
 * each load goes to the network. Resume and pause report a page start and end to analytics.
 */
package com.obnelio.wifi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.umeng.analytics.MobclickAgent;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.view.LoadingView;

public class WebLoginActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout finishLayout;
    private LoadingView loadingView;
    private RelativeLayout noConnectLayout;
    private WebView webView;
    private Button retryButton;
    private TextView titleView;
    private String title;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_webview_activity);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // The title field must be set before setupViews, which reads it to decide whether to
        // replace the layout's title text.
        setupViews(intent.getStringExtra("url"));
    }

    private void setupViews(String url) {
        finishLayout = (RelativeLayout) findViewById(R.id.web_finish);
        loadingView = (LoadingView) findViewById(R.id.web_loading);
        titleView = (TextView) findViewById(R.id.tv_title);

        finishLayout.setOnClickListener(this);
        noConnectLayout = (RelativeLayout) findViewById(R.id.ll_noconnect);
        retryButton = (Button) findViewById(R.id.btn_web_internet);
        retryButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.activity_web);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // The check runs once at setup, so a network that comes up later does not trigger a load.
        if (isNetworkAvailable(this)) {
            noConnectLayout.setVisibility(View.GONE);
            loadPage(url);
        } else {
            Logger.log("nowifi");
            webView.setVisibility(View.GONE);
            noConnectLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void onResume() {
        super.onResume();
        // It is paired with onPageEnd in onPause under the same page name, so each visible period
        // is counted as one page view.
        MobclickAgent.onPageStart("ENTER_NEWS_DETAIL");
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ENTER_NEWS_DETAIL");
    }

	/**
	 * Hides both the page and the error panel and shows only the spinner, and the client callbacks
	 * below then decide which view appears.
	 */
	private void loadPage(String url) {
        loadingView.setVisibility(View.VISIBLE);
        noConnectLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        WebSettings webSettings = this.webView.getSettings();
        // The app cache is disabled and the cache mode is LOAD_NO_CACHE, so pages and their
        // resources are always fetched fresh.
        webSettings.setAppCacheEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebLoginActivity.this.loadingView.setVisibility(View.GONE);
                // After a load error the no-connection panel stays and the WebView stays hidden.
                if (WebLoginActivity.this.noConnectLayout.getVisibility() != View.VISIBLE) {
                    WebLoginActivity.this.webView.setVisibility(View.VISIBLE);
                }
                
            }

            // This overload is invoked only on API level 23 and later, and there it also fires for
            // failed subresources, so one failed resource hides the whole page.
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                WebLoginActivity.this.noConnectLayout.setVisibility(View.VISIBLE);
                WebLoginActivity.this.webView.setVisibility(View.GONE);
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.web_finish:
                finish();
                break;
            case R.id.btn_web_internet:
                // The retry button opens MainActivity and closes this screen rather than reloading
                // the page.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * Returns false for a null context or when there is no active network, and otherwise returns
     * what NetworkInfo.isAvailable reports.
     */
    private boolean isNetworkAvailable(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }
}
