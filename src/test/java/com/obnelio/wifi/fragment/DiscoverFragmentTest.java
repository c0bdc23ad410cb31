/*
 * Robolectric tests for the Discover tab of MainActivity, opened by clicking layout_tab2. They
 * cover throughput, connection duration and traffic, the public IP and BSSID, the no-Wi-Fi panel,
 * the four entry screens and the view-password dialog. connect and drop set the WifiManager
 * shadow's state and send the CONNECTIVITY_ACTION broadcasts the system would send. connect then
 * waits for the public IP that the lookup returns through StubServer. openDiscover zeroes the
 * TrafficStats counters before the activity starts, so the byte counts in each test start from
 * zero.
 */
package com.obnelio.wifi.fragment;

import static com.obnelio.wifi.SystemWifi.info;
import static com.obnelio.wifi.SystemWifi.networkState;
import static com.obnelio.wifi.SystemWifi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obnelio.stub.StubServer;
import com.obnelio.wifi.activity.AppLockActivity;
import com.obnelio.wifi.activity.BoostActivity;
import com.obnelio.wifi.activity.DevicesActivity;
import com.obnelio.wifi.activity.MainActivity;
import com.obnelio.wifi.activity.SpeedTestActivity;
import com.obnelio.wifi.view.dialog.PasswordDialog;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;
import com.swift.free.wifi.update.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    /**
     * The application context is used both for system services and for sending broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the activity's lifecycle, for example destroying it while a dialog
     * is pending.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openDiscover() throws Exception {
        StubServer.useAsProxy();
        // Zeroed before the activity exists, so the first one-second sample measures from 0 bytes.
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.layout_tab2).performClick();
        // Lets the tab switch and the fragment's first posted work run before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        StubServer.restoreProxy();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The system's broadcasts for "HomeNet", joined with the service's password when given. */
    private void connect(String downloadedPassword) throws Exception {
        // The connection info is set before the broadcast, so the fragment reads HomeNet and its
        // BSSID when it handles CONNECTED.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info("HomeNet", "02:00:00:00:00:01"));
        if (downloadedPassword != null) {
            // Connecting through ZoomyWifiManager with a password lets the app record it, which is
            // what the view-password entry later shows.
            ZoomyWifiManager.getInstance(app).connectWithDownloadedPassword("HomeNet", "02:00:00:00:00:01",
                    ZoomyWifiConstant.SECURITY_PSK, downloadedPassword);
        }
        NetworkInfo connected = networkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
        // The IP text only changes after the fragment has handled the broadcast and the lookup has
        // answered, so this wait covers both steps.
        waitFor(() -> "127.0.0.1".equals(text(R.id.tv_ip_time)));
    }

    /** The system's broadcasts when the Wi-Fi link goes. */
    private void drop() {
        NetworkInfo gone = networkState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, gone));
        // Idling runs the receivers before the caller asserts on the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsThroughputAndTheDurationAndTrafficOfTheCurrentConnection() throws Exception {
        // 400000 received plus 112000 sent is 512000 bytes in one second; 512000 / 1024 gives the
        // "500.0" KB/s checked below.
        ShadowTrafficStats.setTotalRxBytes(400000);
        ShadowTrafficStats.setTotalTxBytes(112000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("500.0", text(R.id.tv_wifi_time));
        assertEquals("KB/s", text(R.id.tv_wifi_ms));
        // With no connection yet, the duration stays at zero.
        assertEquals("00:00:00", text(R.id.tv_duration_time));

        connect(null);
        // Received bytes rise from 400000 to 912000, an extra 512000 after connecting, which the
        // traffic label shows as "512 kB".
        ShadowTrafficStats.setTotalRxBytes(912000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The regex allows a few seconds, because the waits inside connect may move the clock; the
        // first argument prints the real text on failure.
        assertTrue(text(R.id.tv_duration_time), text(R.id.tv_duration_time).matches("00:00:0[0-9]"));
        assertEquals("512 kB", text(R.id.tv_trafic_time));

        drop();
        // After 20 seconds without a link and a new connection, the duration starts again near
        // zero instead of carrying over or counting the gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        connect(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(R.id.tv_duration_time), text(R.id.tv_duration_time).matches("00:00:0[0-9]"));
    }

    @Test
    public void connectedShowsPublicIpAndBssidAndNoWifiShowsItsPanel() throws Exception {
        connect(null);
        assertEquals("127.0.0.1", text(R.id.tv_ip_time));
        assertEquals("02:00:00:00:00:01", text(R.id.tv_mac_time));
        assertTrue(main.findViewById(R.id.rl_wifi_ok).isShown());
        assertFalse(main.findViewById(R.id.rl_no_wifi).isShown());
        // Without a downloaded password, the view-password entry stays hidden.
        assertFalse(main.findViewById(R.id.rl_view_pass).isShown());

        drop();
        // Dropping the link swaps the connected panel for the no-Wi-Fi panel and its icon.
        assertTrue(main.findViewById(R.id.rl_no_wifi).isShown());
        assertTrue(main.findViewById(R.id.iv_wifi_no).isShown());
        assertFalse(main.findViewById(R.id.rl_wifi_ok).isShown());
    }

    @Test
    public void theFourEntriesOpenTheirScreens() {
        // Parallel arrays: clicking entries[i] must start screens[i].
        int[] entries = {R.id.rl_boost, R.id.rl_devices, R.id.rl_speed, R.id.rl_applock};
        Class<?>[] screens = {BoostActivity.class, DevicesActivity.class, SpeedTestActivity.class, AppLockActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // Read from the application's shadow because the start may not go through
            // MainActivity; each call removes one intent, so the loop checks them in order.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void viewPasswordShowsTheDownloadedPassword() throws Exception {
        connect("latte2024");
        View viewPassword = main.findViewById(R.id.rl_view_pass);
        // The entry appears only once the downloaded password is known, so the test waits for it
        // before clicking.
        waitFor(viewPassword::isShown);
        viewPassword.performClick();
        // The dialog is shown after a delay; 500 ms of idling is enough for it to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("HomeNet", ((TextView) dialog.findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals("latte2024", ((TextView) dialog.findViewById(R.id.tv_wifi_password)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // The entry hides again when the link goes.
        drop();
        assertFalse(viewPassword.isShown());
    }

    @Test
    public void leavingWithinHalfASecondOfViewPasswordShowsNoDialogLater() throws Exception {
        connect("latte2024");
        View viewPassword = main.findViewById(R.id.rl_view_pass);
        waitFor(viewPassword::isShown);
        viewPassword.performClick();
        // Destroying the activity before the half-second delay ends must cancel the pending
        // dialog.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only a PasswordDialog is ruled out, since some other dialog may still be the latest one.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PasswordDialog);
    }
}
