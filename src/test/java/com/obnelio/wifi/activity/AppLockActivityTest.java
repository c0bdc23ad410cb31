/*
 * Tests the app-lock set-up: choosing a PIN or a pattern and entering it twice, picking apps from
 * the start list, and the state that is stored as a result. Each test first calls installApp so
 * the package manager has one launchable app and usage stats, then builds AppLockActivity and
 * waits for its app list, which loads off the main thread. Results are read back through the
 * LockManager and LockedAppManager singletons. installApp, typePin and draw are public static so
 * other tests can reuse them.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.manager.LockManager;
import com.obnelio.wifi.manager.LockedAppManager;
import com.obnelio.wifi.service.AppLockService;
import com.obnelio.wifi.view.LockView;
import com.swift.free.wifi.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    /** Installs a launchable app and grants this app usage access, as the lock screens need. */
    public static void installApp(String pkg, String label) {
        // Each test has a new application: drop the locked-apps store opened for the last one.
        ReflectionHelpers.setStaticField(LockedAppManager.class, "instance", null);
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The launcher filter lets a query for launcher activities return this package, which puts
        // it in the app list.
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        // Gives the usage-access settings intent an activity to resolve to, so starting or
        // resolving it works in the test.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        pm.addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        // One usage-stats record for the package, running from timestamp 1 to now, so queries over
        // INTERVAL_BEST return it.
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(1).setLastTimeStamp(System.currentTimeMillis()).build());
    }

    /**
     * Advances the main looper's clock by ms, running everything posted with a delay up to that
     * point.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the digits on the number pad inside the given panel. */
    public static void typePin(View panel, String pin) {
        // A digit indexes this array directly: '3' - '0' is 3, giving R.id.tv3. Any character
        // other than 0 to 9 falls outside it and throws.
        int[] keys = {R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9};
        for (char c : pin.toCharArray()) {
            panel.findViewById(keys[c - '0']).performClick();
        }
        // The 1.1 s after the last tap lets delayed reactions to a full entry run before the
        // caller checks the screen.
        idle(1100);
    }

    /** Waits for the app list, which loads off the main thread. */
    private static ListView loadedAppList(Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.app_list);
        // Waits at most about 5 s (500 × 10 ms); the list is returned even if its adapter is still
        // null, so the failure shows up in the caller's assertions.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void setsPinThenLocksAnAppFromTheStartList() throws Exception {
        installApp("com.example.chat", "Chat");
        Activity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        ListView appList = loadedAppList(activity);
        View pad = activity.findViewById(R.id.rl_lock_pwd);
        TextView prompt = pad.findViewById(R.id.tv_type);

        // The first entry chooses the PIN; the second, identical one confirms it.
        typePin(pad, "1234");
        assertEquals("Enter the PIN again", prompt.getText().toString());
        typePin(pad, "1234");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_start_list).getVisibility());
        assertEquals(1, appList.getCount());
        // Clicks position 0, the only installed app, with a view taken from the adapter itself,
        // then confirms the selection.
        appList.performItemClick(appList.getAdapter().getView(0, null, appList), 0, 0);
        activity.findViewById(R.id.btn_confirm).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_lock).getVisibility());
        assertEquals("1 app(s) are being protected", ((TextView) activity.findViewById(R.id.rl_lock).findViewById(R.id.tv2)).getText().toString());
        // Polls without idling the looper, waiting up to about 5 s for the locked app to be saved
        // by work off the main thread.
        for (int i = 0; i < 500 && LockedAppManager.getInstance(activity).getLockedApps().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("com.example.chat", LockedAppManager.getInstance(activity).getLockedApps().get(0).getPackageName());
        assertEquals("1234", LockManager.getInstance().getNumberPassword());
    }

    @Test
    public void reopenedAfterSettingThePinGoesBackToTheStartList() throws Exception {
        installApp("com.example.chat", "Chat");
        ActivityController<AppLockActivity> first = Robolectric.buildActivity(AppLockActivity.class).setup();
        loadedAppList(first.get());
        typePin(first.get().findViewById(R.id.rl_lock_pwd), "1234");
        typePin(first.get().findViewById(R.id.rl_lock_pwd), "1234");
        // The activity is torn down after the PIN is confirmed but before the start list is
        // confirmed.
        first.pause().stop().destroy(); // left before confirming the start list

        Activity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        ListView appList = loadedAppList(activity);
        // A single entry is enough now: the PIN stored by the first activity is checked rather
        // than set again, and the flow resumes at the start list.
        typePin(activity.findViewById(R.id.rl_lock_pwd), "1234");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_start_list).getVisibility());
        assertEquals(1, appList.getCount());
    }

    @Test
    public void startsTheLockWatcherOnceUsageAccessIsGranted() throws Exception {
        installApp("com.example.chat", "Chat");
        loadedAppList(Robolectric.buildActivity(AppLockActivity.class).setup().get());

        // getNextStartedService returns the earliest started service not yet taken, so this is the
        // first service the activity started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
        assertTrue(Prefs.getBoolean("accessLock", false));
    }

    /** Draws the pattern through the given dots (1 to 9, row by row). */
    public static void draw(LockView view, int... dots) {
        // Presses at (0, 0), moves to the centre of each dot in turn as read from LockView's dotNX
        // and dotNY fields, then lifts at the last one. Event times rise by 1 per event. Dots run
        // 1 2 3 across the top row and 7 8 9 across the bottom, and the expected passwords map
        // them to letters: draw(view, 1, 2, 3, 6) stores ABCF.
        long t = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        float x = 0, y = 0;
        for (int dot : dots) {
            x = (Float) ReflectionHelpers.getField(view, "dot" + dot + "X");
            y = (Float) ReflectionHelpers.getField(view, "dot" + dot + "Y");
            view.dispatchTouchEvent(MotionEvent.obtain(0, ++t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // With no dots given, the lift lands at (0, 0).
        view.dispatchTouchEvent(MotionEvent.obtain(0, ++t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A single event, one pixel right of the dot's centre, always at time 0.
     */
    private static void touch(LockView view, int action, int dot) {
        float x = (Float) ReflectionHelpers.getField(view, "dot" + dot + "X");
        float y = (Float) ReflectionHelpers.getField(view, "dot" + dot + "Y");
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + 1, y, 0));
    }

    /** Opens pattern set-up and draws a too-short pattern, whose red stays for a second. */
    private static LockView patternAfterTooShort() throws Exception {
        installApp("com.example.chat", "Chat");
        Activity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        loadedAppList(activity);
        // iv_type switches set-up from PIN to pattern; the two-dot pattern drawn next is too short
        // to be accepted.
        activity.findViewById(R.id.iv_type).performClick();
        LockView pattern = activity.findViewById(R.id.hall_lock);
        draw(pattern, 1, 2);
        return pattern;
    }

    @Test
    public void patternStillBeingDrawnWhenTheShortOneClearsKeepsItsDots() throws Exception {
        LockView pattern = patternAfterTooShort();
        // A new pattern starts while the short one's red is still shown. idle(1000) lets that red
        // clear in the middle of the drawing, which then finishes on dot 6. The pattern drawn next
        // is the confirmation, and the expected ABCF shows that dots 1 to 3, touched before the
        // clear, were kept.
        touch(pattern, MotionEvent.ACTION_DOWN, 1);
        touch(pattern, MotionEvent.ACTION_MOVE, 1);
        touch(pattern, MotionEvent.ACTION_MOVE, 2);
        touch(pattern, MotionEvent.ACTION_MOVE, 3);
        idle(1000);
        touch(pattern, MotionEvent.ACTION_MOVE, 3);
        touch(pattern, MotionEvent.ACTION_MOVE, 6);
        touch(pattern, MotionEvent.ACTION_UP, 6);
        draw(pattern, 1, 2, 3, 6);

        assertEquals("ABCF", LockManager.getInstance().getPatternPassword());
    }

    @Test
    public void patternStartedOppositeTheShortOnesLastDotGetsNoDotInBetween() throws Exception {
        LockView pattern = patternAfterTooShort();
        // Starts at dot 8, right after the short pattern ended on dot 2; the expected HGDA
        // contains no E, the dot 5 that a line from 2 to 8 would cross. The second draw confirms
        // the first.
        draw(pattern, 8, 7, 4, 1);
        draw(pattern, 8, 7, 4, 1);

        assertEquals("HGDA", LockManager.getInstance().getPatternPassword());
    }

    @Test
    public void setsPatternInsteadOfPin() throws Exception {
        installApp("com.example.chat", "Chat");
        Activity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        loadedAppList(activity);
        activity.findViewById(R.id.iv_type).performClick();
        LockView pattern = activity.findViewById(R.id.hall_lock);
        TextView prompt = activity.findViewById(R.id.tv_type);
        assertEquals(View.VISIBLE, pattern.getVisibility());

        draw(pattern, 1, 2, 3, 6);
        assertEquals("Draw the pattern again to confirm", prompt.getText().toString());
        draw(pattern, 1, 2, 3, 6);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_start_list).getVisibility());
        // After a pattern is set the mode is 2 and the PIN is left empty, so only the pattern
        // password is stored.
        assertEquals(2, LockManager.getInstance().getLockMode());
        assertEquals("ABCF", LockManager.getInstance().getPatternPassword());
        assertTrue(LockManager.getInstance().getNumberPassword().isEmpty());
    }
}
