/*
 * Tests SpeedTestActivity in two cases. On a network whose internet check succeeded, it downloads
 * through the StubServer proxy and shows the measured speed. When not connected, it goes straight
 * to a zero result with a rating view in place of the ad. connectAndCheck and await are
 * package-visible static helpers. setUp routes HTTP through the stub, and tearDown restores the
 * proxy and clears the ad-failure flag so other tests are unaffected.
 */
package com.obnelio.wifi.activity;

import static com.obnelio.wifi.SystemWifi.info;
import static com.obnelio.wifi.SystemWifi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelio.stub.StubServer;
import com.obnelio.wifi.fragment.SpeedResultFragment;
import com.obnelio.wifi.view.SpeedtestRatingView;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;
import com.swift.free.wifi.update.R;

import hybrid.AdLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.useAsProxy();
    }

    @After
    public void tearDown() {
        StubServer.restoreProxy();
        AdLoader.failLoads = false;
    }

    /** Connects the shadow Wi-Fi to "HomeNet" and runs the library's internet check to SUCCESS. */
    static void connectAndCheck() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the shadow connection to HomeNet with the given BSSID, built by SystemWifi.info.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info("HomeNet", "02:00:00:00:00:01"));
        final ZoomyWifiManager wifi = ZoomyWifiManager.getInstance(app);
        // Starts the library's internet check, which completes off the main thread.
        wifi.checkWifiHttpResult();
        // Polls until the connected access point reports SUCCESS, so the activity starts on a
        // checked network.
        waitFor(() -> wifi.getConnectedAccessPoint().getCheckResult() == ZoomyWifiConstant.APCheckResult.SUCCESS);
    }

    /** Runs the main looper, in real and simulated time, until done holds (at most 10 s real). */
    static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms real and 100 ms simulated time: about 10 s real and 50 s
        // simulated. The final assertTrue fails if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    @Test
    public void speedTestOnCheckedNetworkShowsThePacedSpeed() throws Exception {
        connectAndCheck();
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();

        // The stand-in sends 10 MiB at 6 MiB/s: about 1.7 s. The gauge shows the speed from 1 s on;
        // the margin allows for a slow machine, whole seconds would give 10.
        Fragment gauge = activity.getSupportFragmentManager().findFragmentById(R.id.rl_framet);
        TextView speed = gauge.getView().findViewById(R.id.speed_text);
        // Waits until the gauge leaves "0", the first speed reading.
        await(() -> !"0".equals(speed.getText().toString()));
        // The gauge fragment must still be in place while the speed counts, not yet replaced by
        // the result.
        assertSame(gauge, activity.getSupportFragmentManager().findFragmentById(R.id.rl_framet));
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.rl_framet) instanceof SpeedResultFragment);
        Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.rl_framet);
        // A margin of 1.5 accepts any reading from 4.5 to 7.5 MB/s.
        assertEquals(6.0, Double.parseDouble(((TextView) result.getView().findViewById(R.id.speed_text)).getText().toString()), 1.5);
        assertEquals("MB/s", ((TextView) result.getView().findViewById(R.id.speed_extra_text)).getText().toString());
    }

    @Test
    public void notConnectedShowsZeroAtOnceWithOneRatingViewWhenNoAd() throws Exception {
        AdLoader.failLoads = true;
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // One idle with no time passing is enough: without a connection the result is already in
        // place.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.rl_framet);
        assertTrue(result instanceof SpeedResultFragment);
        assertEquals("0", ((TextView) result.getView().findViewById(R.id.speed_text)).getText().toString());
        assertEquals("KB/s", ((TextView) result.getView().findViewById(R.id.speed_extra_text)).getText().toString());
        // Three simulated seconds let the failed ad load fall back to the rating view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
        assertTrue(activity.findViewById(R.id.ad_main_layout).isShown());
        // Exactly one child, a SpeedtestRatingView, fills the ad layout.
        assertEquals(1, adLayout.getChildCount());
        assertTrue(adLayout.getChildAt(0) instanceof SpeedtestRatingView);
    }
}
