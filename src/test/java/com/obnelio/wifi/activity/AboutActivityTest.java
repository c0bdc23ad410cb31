/*
 * Tests the about screen's three states: a loading indicator while the page loads, the page once
 * loading has finished, and an offline panel when there is no network or the load fails.
 * Robolectric's WebView loads nothing, so each test drives the activity's own WebViewClient by
 * hand, and ShadowWebView reports the last URL passed to it.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.swift.free.wifi.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheAboutPageOnceLoaded() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView web = about.findViewById(R.id.about_web);
        // The exact URL is asserted, so changing the about address means changing this line.
        assertEquals("http://www.wifi-app.example/WifiApp/index.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(about.findViewById(R.id.about_loading).isShown());
        assertFalse(web.isShown());

        // Calling onPageFinished by hand stands for the end of a load; it alone should swap the
        // loading view for the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown());
        assertFalse(about.findViewById(R.id.about_loading).isShown());
        about.findViewById(R.id.about_finish).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void aPageThatFailsToLoadLeavesTheOfflinePanelUpWhenItFinishes() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView web = about.findViewById(R.id.about_web);
        String url = shadowOf(web).getLastLoadedUrl();
        // WebResourceRequest is an interface, so a dynamic proxy implements it: getUrl returns the
        // loaded URL and every other method returns true, so isForMainFrame reports the error as
        // the main page's.
        WebResourceRequest page = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> "getUrl".equals(method.getName()) ? Uri.parse(url) : true);
        // WebResourceError is abstract; this subclass reports a host-lookup failure, as a failed
        // DNS lookup would.
        shadowOf(web).getWebViewClient().onReceivedError(web, page, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The WebView still reports the (error) page as finished.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // rl_about is the offline panel; it must stay shown after onPageFinished even though the
        // page did finish.
        assertTrue(about.findViewById(R.id.rl_about).isShown());
        assertFalse(web.isShown());
        assertFalse(about.findViewById(R.id.about_loading).isShown());
    }

    @Test
    public void offlineShowsThePanelWhoseButtonReturnsToTheMainScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the activity sees no connection when it is created.
        shadowOf(cm).setActiveNetworkInfo(null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(about.findViewById(R.id.rl_about).isShown());
        assertFalse(about.findViewById(R.id.about_web).isShown());

        about.findViewById(R.id.btn_about_internet).performClick();
        // The button both starts MainActivity and finishes the about screen.
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }
}
