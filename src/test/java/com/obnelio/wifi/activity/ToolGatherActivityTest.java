/*
 * Robolectric tests for ToolGatherActivity, whose tool is chosen by the int extra "toolsgather": 0
 * gives the security check, 1 the signal optimizer and 2 the boost. Each tool ends by putting a
 * ToolsResultFragment into R.id.rl_securit, and awaitResult waits for that fragment and reads its
 * text. setUp routes HTTP through StubServer and connects to a network before any activity is
 * built, and tearDown restores the proxy. The tests reach the screen in three ways: from
 * SpeedTestActivity's result, directly by intent, and by switching tools from a result screen. One
 * test also checks the Prefs entries that a boost leaves behind.
 */
package com.obnelio.wifi.activity;

import static com.obnelio.wifi.activity.SpeedTestActivityTest.await;
import static com.obnelio.wifi.activity.SpeedTestActivityTest.connectAndCheck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obnelio.common.util.Prefs;
import com.obnelio.stub.StubServer;
import com.obnelio.wifi.fragment.SpeedResultFragment;
import com.obnelio.wifi.fragment.ToolsResultFragment;
import com.swift.free.wifi.update.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolGatherActivityTest {

    @Before
    public void setUp() throws Exception {
        // The tools' network calls go through this proxy; restoreProxy in tearDown undoes it so
        // later test classes do not inherit it.
        StubServer.useAsProxy();
        // Must run before any activity is built; the expected texts below, such as "HomeNet is
        // secure", depend on the network this leaves connected.
        connectAndCheck();
    }

    @After
    public void tearDown() {
        StubServer.restoreProxy();
    }

    /** Waits for the result screen of the tool now running and returns its text. */
    private static String awaitResult(ToolGatherActivity activity) throws Exception {
        // Idling first lets the work posted by setup or by a click run before polling, then await
        // polls until the running tool has swapped in its result fragment.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.rl_securit) instanceof ToolsResultFragment);
        return ((TextView) activity.findViewById(R.id.success_text)).getText().toString();
    }

    private static String title(ToolGatherActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title_finish)).getText().toString();
    }

    @Test
    public void securityFromSpeedResultShowsTheNetworkChecked() throws Exception {
        SpeedTestActivity speed = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        await(() -> speed.getSupportFragmentManager().findFragmentById(R.id.rl_framet) instanceof SpeedResultFragment);
        Fragment result = speed.getSupportFragmentManager().findFragmentById(R.id.rl_framet);
        result.getView().findViewById(R.id.other_security_layout).performClick();

        Intent started = shadowOf(speed).getNextStartedActivity();
        // The security entry on the speed result passes 0, the same value a direct intent would
        // use for the security check.
        assertEquals(0, started.getIntExtra("toolsgather", -1));
        // Building from the captured intent replays the screen change, so the new activity sees
        // exactly the extras SpeedTestActivity sent.
        ToolGatherActivity tools = Robolectric.buildActivity(ToolGatherActivity.class, started).setup().get();
        assertEquals("Security check", title(tools));
        assertEquals("HomeNet is secure", awaitResult(tools));
    }

    @Test
    public void eachToolReachesItsOwnResultAndSignalTwiceIsAlreadyOptimized() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolGatherActivity.class).putExtra("toolsgather", 1);
        ToolGatherActivity tools = Robolectric.buildActivity(ToolGatherActivity.class, intent).setup().get();
        // The percentage varies from run to run, so only the shape of the text is checked.
        assertTrue(awaitResult(tools).matches("Signal improved by \\d+%"));

        // The entries on a result screen switch tools inside the same activity instead of starting
        // a new one.
        tools.findViewById(R.id.other_boost_layout).performClick();
        assertTrue(awaitResult(tools).matches("Speed boosted by \\d+%"));

        tools.findViewById(R.id.other_speed_layout).performClick();
        // Only speeds from 4.0 to 7.9 MB/s with one decimal match.
        assertTrue(awaitResult(tools).matches("Wi-Fi speed: [4-7]\\.\\dMB/s"));

        // Running signal a second time in the same activity gives a fixed already-optimized
        // message instead of a percentage.
        tools.findViewById(R.id.other_signal_layout).performClick();
        assertEquals("Signal optimizer", title(tools));
        assertEquals("Signal is already well optimized", awaitResult(tools));
    }

    @Test
    public void boostStoresNetworkAndTimeSoASecondBoostShowsTheResultAtOnce() throws Exception {
        // Taken before the run, so the stored last_boost_time must be this value or later.
        long before = System.currentTimeMillis();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolGatherActivity.class).putExtra("toolsgather", 2);
        assertTrue(awaitResult(Robolectric.buildActivity(ToolGatherActivity.class, intent).setup().get()).matches("Speed boosted by \\d+%"));
        // A finished boost records which network was boosted and when.
        assertEquals("HomeNet", Prefs.getString("last_boost_ssid", ""));
        assertTrue(Prefs.getLong("last_boost_time", 0L) >= before);

        // The same intent again: with those Prefs entries present, the result fragment is in place
        // right after setup, with no waiting.
        ToolGatherActivity again = Robolectric.buildActivity(ToolGatherActivity.class, intent).setup().get();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.rl_securit) instanceof ToolsResultFragment);
    }
}
