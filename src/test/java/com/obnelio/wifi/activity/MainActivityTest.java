/*
 * Exercises InitActivity's handoff and MainActivity's screen: tabs, the Wi-Fi icon following
 * WIFI_STATE_CHANGED broadcasts and toggling WifiManager, and the settings and gift entries. It
 * also covers the back-press dialog that finishes the open activities and a receiver that acts
 * only while started. The last test covers the notification for an open network found in the
 * background. Broadcasts are delivered through the main looper, so every send is followed by
 * idle(). Icons are compared by the drawable resource id Robolectric recorded, not by pixels.
 */
package com.obnelio.wifi.activity;

import static com.obnelio.wifi.SystemWifi.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelio.common.util.Prefs;
import com.swift.free.wifi.update.R;
import com.zoom.mobi.nativeadsdk.modules.inappfloatad.FloatingAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One application context serves every test for sending broadcasts and getting system
     * services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // A short idle is enough to run the broadcasts and posts already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int icon(MainActivity main) {
        // Returns the resource id the icon's current drawable was built from.
        return shadowOf(((ImageView) main.findViewById(R.id.iv_wifi_open)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void splashHandsOverToTheMainScreenAfterTwoSeconds() {
        InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Exactly two simulated seconds must be enough for the splash to start MainActivity and
        // finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabsSwitchThePages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp);
        assertEquals("WiFi", ((TextView) main.findViewById(R.id.text_tab1)).getText().toString());
        assertEquals("Discover", ((TextView) main.findViewById(R.id.text_tab2)).getText().toString());

        main.findViewById(R.id.layout_tab2).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.layout_tab1).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void wifiIconFollowsTheStateAndTogglesWifi() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View wifiIcon = main.findViewById(R.id.iv_wifi_open);
        assertEquals(R.drawable.openwifi_btn, icon(main));

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle();
        // Disabled Wi-Fi shows the closed icon and keeps it clickable.
        assertEquals(R.drawable.closewifi_btn, icon(main));
        assertTrue(wifiIcon.isClickable());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        idle();
        assertEquals(R.drawable.openwifi_btn, icon(main));
        // While Wi-Fi is enabling, the icon shows open but cannot be clicked.
        assertFalse(wifiIcon.isClickable());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean before = wifi.isWifiEnabled();
        // Clickability is restored by hand because the enabling state turned it off.
        wifiIcon.setClickable(true);
        wifiIcon.performClick();
        // The click flips the enabled state, whatever it was before.
        assertEquals(!before, wifi.isWifiEnabled());
    }

    @Test
    public void settingsIconOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_wifi_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftShowsAfterTheAdLoadsAndOpensTheFloatingAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View gift = main.findViewById(R.id.gif_icon);
        // One short idle lets the ad load, which makes the gift show.
        idle();
        assertTrue(gift.isShown());

        gift.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FloatingAdActivity.class.getName(), started.getComponent().getClassName());
        // The floating ad is started with float_type 1, and the gift hides after the click.
        assertEquals(1, started.getIntExtra("float_type", 0));
        assertFalse(gift.isShown());
    }

    @Test
    public void backAsksAndOkFinishesTheOpenActivities() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ActivityController<AboutActivity> closed = Robolectric.buildActivity(AboutActivity.class).setup();
        // AboutActivity is already destroyed, so the OK button must leave it alone.
        closed.pause().stop().destroy();

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The delete button dismisses the dialog without finishing anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // OK finishes the main screen and every other live activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertFalse(closed.get().isFinishing());
    }

    @Test
    public void discoveryBroadcastSwitchesToDiscoverOnlyWhileStarted() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.vp);
        controller.pause().stop().restart().resume();
        // After a full stop and restart, exactly one receiver listens for the discovery action, so
        // coming back does not register a duplicate.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("goto.discovery.page")).size());

        app.sendBroadcast(new Intent("goto.discovery.page"));
        idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Once stopped, the same broadcast must leave the pager on the first page.
        controller.pause().stop();
        app.sendBroadcast(new Intent("goto.discovery.page"));
        idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void freeWifiFoundInTheBackgroundIsNotifiedAndTheTapClearsIt() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                Collections.singletonList(ap("Street", "aa:00:00:00:00:02", "[ESS]", 0)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 100.
        Notification notification = shadowOf(nm).getNotification(100);
        assertNotNull(notification);
        // The "natificationTimes" counter counts this first notification.
        assertEquals(1L, Prefs.getLong("natificationTimes", 0L));

        // Launching MainActivity with the notification's saved intent stands for the user tapping
        // it.
        Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        assertNull(shadowOf(nm).getNotification(100));
        // The default of -1 makes sure the 0 read back was really stored.
        assertEquals(0L, Prefs.getLong("natificationTimes", -1L));
    }
}
