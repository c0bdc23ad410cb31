/*
 * Robolectric test for TermsActivity. It starts the activity and checks that its WebView loads the
 * privacy page. It then calls the WebView client's callbacks directly to take the screen from
 * loading, to the page, to the offline panel. Finally it checks that the panel's button returns to
 * MainActivity and finishes the screen.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.swift.free.wifi.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    @Test
    public void showsThePrivacyPageAndALoadErrorSwapsInTheOfflinePanel() {
        // setup() runs create, start and resume, so the layout exists and the first load has been
        // requested before any view is looked up.
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        WebView web = terms.findViewById(R.id.trems_web);
        assertEquals("http://privacy.example/WifiApp/privacy.php", shadowOf(web).getLastLoadedUrl());
        // The Robolectric WebView never calls its client on its own, so the test calls
        // onPageFinished itself with the last loaded URL to end the load.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown());
        assertFalse(terms.findViewById(R.id.trem_loading).isShown());
        assertFalse(terms.findViewById(R.id.rl_trems).isShown());

        // A failed image of the page, not the page itself.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        // The proxy answers every method with false, so isForMainFrame reports false, and the
        // error object is null; the assertions below show that even this error brings up the
        // offline panel once the page finishes.
        shadowOf(web).getWebViewClient().onReceivedError(web, image, null);
        // The WebView still reports the page as finished after the error.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(terms.findViewById(R.id.rl_trems).isShown());
        assertFalse(web.isShown());

        // The offline panel's button starts MainActivity and also finishes TermsActivity, so the
        // user cannot go back to the failed page.
        terms.findViewById(R.id.btn_trem_internet).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }
}
