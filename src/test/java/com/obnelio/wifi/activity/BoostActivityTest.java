/*
 * Drives BoostActivity under Robolectric through its staged boost and checks which fragment holds
 * R.id.rl_frame at each point. It also checks the result texts, the ad or rating view, and the
 * "boost_time" preference. The progress circles count on real background threads, while the rows
 * and fades run on the main looper's simulated clock, so each test mixes Thread.sleep with idle or
 * jump calls. Tests share static state through AdLoader.failLoads, Tracker.EVENTS and Prefs. The
 * quick-result tests seed "boost_time" to five minutes ago before building the activity.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.myteam.tracking.Tracker;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.fragment.BoostCheckFragment;
import com.obnelio.wifi.fragment.BoostResultFragment;
import com.obnelio.wifi.fragment.BoostSinalFragment;
import com.obnelio.wifi.fragment.BoostWifiFragment;
import com.obnelio.wifi.view.RatingView;
import com.swift.free.wifi.update.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hybrid.AdLoader;

@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {

    @After
    public void loadAdsAgain() {
        // Some tests set this static flag, and it outlives a single test, so it is cleared here so
        // that later tests load ads again.
        AdLoader.failLoads = false;
    }

    @Test
    public void boostRunsCheckSignalAndWifiStagesToTheResult() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID keeps the surrounding quotes the platform reports, while the result text
        // asserted below reads plain "HomeNet is secure".
        shadowOf(info).setSSID("\"HomeNet\"");
        shadowOf(info).setNetworkId(1);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Clears earlier recorded events, so the impression and click checks see only this run.
        Tracker.EVENTS.clear();
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();

        // The progress circles count on real background threads, the rows and animations on the
        // main looper's clock: move both along in small steps.
        List<Class<?>> stages = new ArrayList<>();
        // The loop is capped at 60 s of real time. If the result never appears, the stage
        // assertion fails instead of the test hanging.
        long deadline = System.currentTimeMillis() + 60000;
        while (!(stage(activity) instanceof BoostResultFragment) && System.currentTimeMillis() < deadline) {
            // Records each stage class the first time it is seen, keeping their order without
            // repeats, so the list can be compared with the exact expected sequence.
            if (!stages.contains(stage(activity).getClass())) stages.add(stage(activity).getClass());
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Three more simulated seconds let the result fade and the ad load finish before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A stage that is skipped, repeated or out of order fails here, because the whole list
        // must match.
        assertEquals(Arrays.asList(BoostCheckFragment.class, BoostSinalFragment.class, BoostWifiFragment.class), stages);
        assertEquals("Optimization complete", text(activity, R.id.success_text));
        assertEquals("HomeNet is secure", text(activity, R.id.tv_wifi_safe));
        assertTrue(text(activity, R.id.tv_speed_safe).startsWith("Speed boosted by "));
        ViewGroup ad = activity.findViewById(R.id.ad_layout);
        // With ads loading, the first child of the ad layout is the ad's TextView reading "Ad".
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
        assertTrue(Tracker.EVENTS.contains("Boost_Facebook_Impression"));
        ad.getChildAt(0).performClick();
        assertTrue(Tracker.EVENTS.contains("Boost_Facebook_Click"));
        // A finish time less than 60 s old can only have been written by this run.
        assertTrue(System.currentTimeMillis() - Prefs.getLong("boost_time", 0) < 60000);
    }

    @Test
    public void boostWithinTenMinutesOpensTheResultAtOnceWithRatingWhenNoAd() {
        // Five minutes ago lies inside the ten-minute window, so setup shows the result at once
        // with no stages.
        Prefs.putLong("boost_time", System.currentTimeMillis() - 5 * 60000);
        // With ad loads failing, the ad layout must hold one RatingView instead of an ad.
        AdLoader.failLoads = true;
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(stage(activity) instanceof BoostResultFragment);
        assertEquals("Optimization complete", text(activity, R.id.success_text));
        ViewGroup ad = activity.findViewById(R.id.ad_layout);
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof RatingView);

        ((RatingBar) ad.getChildAt(0).findViewById(R.id.ratingbar)).setRating(5f);
        // Five stars start a VIEW intent to the store page of the app's package.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.swift.free.wifi.update", market.getDataString());
    }

    @Test
    public void pausingDuringTheResultFadeStillShowsOneRatingView() {
        Prefs.putLong("boost_time", System.currentTimeMillis() - 5 * 60000);
        AdLoader.failLoads = true;
        // Paused before visible(): that call runs the frames and moves the clock past the 1 s fade.
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).create().start().resume();
        // A pause and resume before the window is visible must not add a second rating view; the
        // child count of 1 below catches a duplicate.
        controller.pause().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.ad_layout)).getChildCount());
    }

    @Test
    public void leavingDuringTheCheckFadeOpensTheSignalStageOnlyAfterComingBack() throws Exception {
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).setup();
        idle(2500); // the icon scales in; the rows start and the circle counts for about 5 s
        // Real time for the background counting of the circle to run out.
        Thread.sleep(8000);
        View icon = controller.get().findViewById(R.id.iv_secIcon);
        ShadowChoreographer.setPaused(true); // a frame per clock move, so the fade takes its 3 s
        // Polls in 100 ms steps, at most 100 times, until the icon's alpha leaves 1, which marks
        // the start of the fade.
        for (int i = 0; i < 100 && icon.getAlpha() == 1f; i++) idle(100); // the rows end, the fade starts
        controller.pause().stop();
        ShadowChoreographer.setPaused(false);
        // Four simulated seconds outlast the 3 s fade, yet while stopped the stage must stay on
        // check.
        idle(4000);
        assertTrue(stage(controller.get()) instanceof BoostCheckFragment);

        // After coming back, the same idle, sleep and idle timing as the first run must reach the
        // signal stage.
        controller.start().resume();
        idle(2500);
        Thread.sleep(8000);
        idle(3500);
        assertTrue(stage(controller.get()) instanceof BoostSinalFragment);
    }

    @Test
    public void checkProgressEndingWhileAStepIsDueStillOpensTheSignalStage() throws Exception {
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        idle(2500); // the first row is shown and the circle counts for about 5 s
        // The main thread is busy past the next row's time when the circle's end message arrives.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The real wait lets the circle end while the main looper's clock is already past the next
        // row's time.
        Thread.sleep(8000);
        // Six one-second jumps run what falls due, which is at most one row per jump.
        for (int i = 0; i < 6; i++) jump(1000);
        idle(3500);

        assertTrue(stage(activity) instanceof BoostSinalFragment);
    }

    @Test
    public void stoppingAfterTheSignalRowsBeforeTheCircleEndsWaitsForComingBack() throws Exception {
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).setup();
        // Calling showResult with 0 moves the activity to the signal stage, as the assertion after
        // stopping shows; the later test passes 1 to reach the wifi stage.
        controller.get().showResult(0, "");
        idle(2500); // the icon scales in; the rows start and the circle counts for about 4 s
        for (int i = 0; i < 4; i++) jump(1200); // the other three rows, then the scan ends
        controller.pause().stop();
        Thread.sleep(500);
        idle(3500);
        // While stopped, neither the real wait nor the simulated idle moves the stage past signal.
        assertTrue(stage(controller.get()) instanceof BoostSinalFragment);

        controller.start().resume();
        idle(2500);
        Thread.sleep(7000);
        idle(3500);
        // A second full pass after coming back reaches the wifi stage.
        assertTrue(stage(controller.get()) instanceof BoostWifiFragment);
    }

    @Test
    public void stoppingAfterTheWifiRowsBeforeTheCircleEndsWaitsForComingBack() throws Exception {
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).setup();
        controller.get().showResult(1, "");
        idle(2500); // the icon scales in; the rows start and the circle counts for about 6 s
        for (int i = 0; i < 8; i++) jump(1000); // the other seven rows, then the scan ends
        ShadowChoreographer.setPaused(true); // a frame per clock move, so a fade takes its 3 s
        controller.pause().stop();
        Thread.sleep(500);
        // 100 ms is far short of the 3 s fade, so the fade is cut off mid-way.
        idle(100);
        // Back within a few seconds: the boost starts again and is not reported done yet.
        controller.start().resume();
        // Forty steps of 100 ms add up to 4 simulated seconds with the frames still paused.
        for (int i = 0; i < 40; i++) idle(100);
        assertTrue(stage(controller.get()) instanceof BoostWifiFragment);
        // The stored value is the default 0, which shows that no finish time was written while the
        // boost ran again.
        assertEquals(0, Prefs.getLong("boost_time", 0));

        ShadowChoreographer.setPaused(false);
        // Frames run again, and 9 real seconds let the restarted circle finish before the result
        // is expected.
        Thread.sleep(9000);
        idle(3500);
        assertTrue(stage(controller.get()) instanceof BoostResultFragment);
    }

    /** Moves the main looper's clock along and runs what falls due on the way. */
    private static void idle(long millis) {
        // The looper runs tasks as their time arrives on the way, so animations get their frames
        // between steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Moves the clock at once and runs what is due: at most one row per jump. */
    private static void jump(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        // The clock has already moved before this single idle, which runs everything due at the
        // new time in one pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment stage(BoostActivity activity) {
        // This returns null before any fragment is added, so instanceof checks on it simply fail.
        return activity.getSupportFragmentManager().findFragmentById(R.id.rl_frame);
    }

    private static String text(BoostActivity activity, int id) {
        // This cast throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
