/*
 * Tests SettingActivity: the two switches, the version check, the rows that open other activities,
 * and the rating bar. Every test builds the activity afresh after routing HTTP through StubServer
 * as a proxy and setting "applocktag" to false. tearDown removes the update handler and restores
 * the proxy, so no stub leaks into later tests. The version check answers off the main thread, so
 * checkVersion polls real and simulated time until a message or an UpdateDialog appears.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnelio.common.util.Prefs;
import com.obnelio.stub.StubServer;
import com.obnelio.wifi.view.dialog.UpdateDialog;
import com.swift.free.wifi.update.R;
import com.zoom.mobi.nativeadsdk.SwitchSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        StubServer.useAsProxy();
        Prefs.putBoolean("applocktag", false);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.unregister("update.example", "/apps/update");
        StubServer.restoreProxy();
    }

    /** Whether a shown view of the activity's window has this text. */
    static boolean shows(Activity activity, String text) {
        // Searches the whole view tree of the activity's window, starting from the decor view.
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // The view must be shown, so a hidden TextView with the same text does not count.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Walks children depth-first; for a view that is not a ViewGroup the loop condition ends
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private String checkVersion(String answer) throws Exception {
        if (answer != null) {
            // A null answer registers nothing. An empty answer replies 500, which
            // checkVersionReportsANetworkError relies on; any other answer is sent back as a 200
            // JSON body.
            StubServer.register("update.example", "/apps/update", exchange -> StubServer.reply(exchange, answer.isEmpty() ? 500 : 200, "application/json", answer));
        }
        settings.findViewById(R.id.rl_check).performClick();
        // 250 rounds of 20 ms real and 50 ms simulated time give about 5 s of real time; if
        // nothing shows by then, the method returns null.
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (String text : new String[]{"Your current version is up to date", "Network error, please try again"}) {
                if (shows(settings, text)) return text;
            }
            // An UpdateDialog as the latest dialog is reported as "dialog".
            if (ShadowDialog.getLatestDialog() instanceof UpdateDialog) return "dialog";
        }
        return null;
    }

    private int icon(int id) {
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTwoSwitchesToggleTheirSettings() {
        boolean autoClean = SwitchSettings.isAutoCleanEnabled(settings);
        settings.findViewById(R.id.rl_smart).performClick();
        assertEquals(!autoClean, SwitchSettings.isAutoCleanEnabled(settings));
        // The icon must show open exactly when the setting was off before the click, that is, when
        // it is now on.
        assertEquals(autoClean ? R.drawable.close_btn : R.drawable.open_btn, icon(R.id.iv_smart_connect));

        boolean battery = SwitchSettings.isBatteryCleanEnabled(settings);
        settings.findViewById(R.id.rl_battery).performClick();
        assertEquals(!battery, SwitchSettings.isBatteryCleanEnabled(settings));
        assertEquals(battery ? R.drawable.close_btn : R.drawable.open_btn, icon(R.id.iv_smart_battery));
    }

    @Test
    public void checkVersionSaysUpToDate() throws Exception {
        assertEquals("Version 1.0.10", ((TextView) settings.findViewById(R.id.tv_check_version)).getText().toString());
        assertEquals("Your current version is up to date", checkVersion(null));
    }

    @Test
    public void checkVersionOffersANewerVersionInTheStore() throws Exception {
        // This JSON reply leads to the update dialog.
        assertEquals("dialog", checkVersion("{\"ret\":200,\"msg\":11}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing btn_no closes the dialog and opens the store page of the app's package.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void theStoreButtonWithNoStoreAppJustClosesTheDialog() throws Exception {
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // button must cope with a store app being absent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("dialog", checkVersion("{\"ret\":200,\"msg\":11}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        // The settings screen stays open after the failed store launch.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void checkVersionReportsANetworkError() throws Exception {
        // The empty answer makes the stub reply 500, which shows as a network error.
        assertEquals("Network error, please try again", checkVersion(""));
    }

    @Test
    public void rowsOpenTermsAboutAndAppLockAndFinishCloses() {
        assertTrue(settings.findViewById(R.id.iv_lock_icon).isShown());
        settings.findViewById(R.id.rl_terms).performClick();
        assertEquals(TermsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // About is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((about.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        settings.findViewById(R.id.rl_lock).performClick();
        assertEquals(AppLockActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.tv_finish).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        ((RatingBar) settings.findViewById(R.id.room_ratingbar)).setRating(5f);
        // Five stars start a VIEW intent for the app's own store page.
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), market.getDataString());
    }
}
