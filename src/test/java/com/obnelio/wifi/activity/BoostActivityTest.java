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
        AdLoader.failLoads = false;
    }

    @Test
    public void boostRunsCheckSignalAndWifiStagesToTheResult() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"HomeNet\"");
        shadowOf(info).setNetworkId(1);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Tracker.EVENTS.clear();
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();

        // The progress circles count on real background threads, the rows and animations on the
        // main looper's clock: move both along in small steps.
        List<Class<?>> stages = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 60000;
        while (!(stage(activity) instanceof BoostResultFragment) && System.currentTimeMillis() < deadline) {
            if (!stages.contains(stage(activity).getClass())) stages.add(stage(activity).getClass());
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(Arrays.asList(BoostCheckFragment.class, BoostSinalFragment.class, BoostWifiFragment.class), stages);
        assertEquals("Optimization complete", text(activity, R.id.success_text));
        assertEquals("HomeNet is secure", text(activity, R.id.tv_wifi_safe));
        assertTrue(text(activity, R.id.tv_speed_safe).startsWith("Speed boosted by "));
        ViewGroup ad = activity.findViewById(R.id.ad_layout);
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
        assertTrue(Tracker.EVENTS.contains("Boost_Facebook_Impression"));
        ad.getChildAt(0).performClick();
        assertTrue(Tracker.EVENTS.contains("Boost_Facebook_Click"));
        assertTrue(System.currentTimeMillis() - Prefs.getLong("boost_time", 0) < 60000);
    }

    @Test
    public void boostWithinTenMinutesOpensTheResultAtOnceWithRatingWhenNoAd() {
        Prefs.putLong("boost_time", System.currentTimeMillis() - 5 * 60000);
        AdLoader.failLoads = true;
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(stage(activity) instanceof BoostResultFragment);
        assertEquals("Optimization complete", text(activity, R.id.success_text));
        ViewGroup ad = activity.findViewById(R.id.ad_layout);
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof RatingView);

        ((RatingBar) ad.getChildAt(0).findViewById(R.id.ratingbar)).setRating(5f);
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
        controller.pause().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.ad_layout)).getChildCount());
    }

    private static Fragment stage(BoostActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.rl_frame);
    }

    private static String text(BoostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
