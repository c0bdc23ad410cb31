/*
 * Runs AppLockService under Robolectric against a fake installed app whose package is locked
 * behind PIN 1234. Tests start the service, report foreground moves through the shadow
 * UsageStatsManager, advance the main looper, and then count the LockTopView windows the service
 * has added. PIN entry reuses typePin from AppLockActivityTest, for lock overlays and settings
 * screens alike.
 */
package com.obnelio.wifi.service;

import static com.obnelio.wifi.activity.AppLockActivityTest.installApp;
import static com.obnelio.wifi.activity.AppLockActivityTest.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.activity.AppLockSettingActivity;
import com.obnelio.wifi.bean.AppModel;
import com.obnelio.wifi.manager.LockManager;
import com.obnelio.wifi.manager.LockedAppManager;
import com.obnelio.wifi.view.LockTopView;
import com.swift.free.wifi.update.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {

    private static final String CHAT = "com.example.chat";
    private ServiceController<AppLockService> watcher;
    private AppLockService service;

    @Before
    public void setUp() {
        installApp(CHAT, "Chat");
        // PIN, mode and the locked entry are all set before any test starts the service.
        LockManager.getInstance().setNumberPassword("1234");
        LockManager.getInstance().setLockMode(1);
        LockedAppManager.getInstance(AppContext.get()).addLock(new AppModel("Chat", CHAT, 0));
    }

    private void startWatcher() {
        // startCommand(flags 0, startId 1) runs onStartCommand after onCreate; the controller is
        // kept so a test can destroy the service later.
        watcher = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        service = watcher.get();
    }

    private void bringToFront(String pkg) {
        UsageStatsManager usm = service.getSystemService(UsageStatsManager.class);
        // Stamped 1 ms in the past so that a query ending at the current time includes it.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // 600 ms of simulated time lets the service's posted or delayed work run and read the
        // event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private List<View> overlays() {
        // The shadow window manager lists every view added with addView; only LockTopView entries
        // count, so other windows never affect the size checks.
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> locks = new ArrayList<View>();
        for (View view : wm.getViews()) {
            if (view instanceof LockTopView) {
                locks.add(view);
            }
        }
        return locks;
    }

    @Test
    public void locksTheAppInFrontUntilTheRightPin() {
        startWatcher();
        bringToFront(CHAT);
        // Exactly one: a second lock window would fail this.
        assertEquals(1, overlays().size());
        LockTopView lock = (LockTopView) overlays().get(0);
        assertEquals("Chat", ((TextView) lock.findViewById(R.id.lock_app_name)).getText().toString());

        typePin(lock, "9999");
        assertEquals(1, overlays().size());
        typePin(lock, "1234");
        assertTrue(overlays().isEmpty());

        // Unlocked for this visit only: leaving the app forgets it, and coming back locks again.
        bringToFront("com.android.launcher");
        // The default empty set stands in when the key is missing, so an absent entry also passes.
        assertFalse(Prefs.getStringSet("app_unlocked", new HashSet<String>()).contains(CHAT));
        bringToFront(CHAT);
        assertEquals(1, overlays().size());
        bringToFront("com.android.launcher");
        // With the launcher in front, no lock window is left.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void turningTheLockOffInSettingsStopsTheWatcher() {
        startWatcher();
        bringToFront(CHAT);
        assertEquals(1, overlays().size());

        Activity settings = Robolectric.buildActivity(AppLockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_activate).performClick();
        typePin(settings.findViewById(R.id.rl_settings_pwd), "1234");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_set_lock).getVisibility());

        // Lets the service react to the setting change before its stop is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(shadowOf(service).isStoppedBySelf());
        watcher.destroy(); // what the system does with a service that stopped itself
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void offSwitchLeftUnverifiedDoesNotTurnTheLockOffOnATypeSwitch() {
        // The off switch is tapped but no PIN is typed, and the screen is then torn down, leaving
        // the change unconfirmed.
        ActivityController<AppLockSettingActivity> first = Robolectric.buildActivity(AppLockSettingActivity.class).setup();
        first.get().findViewById(R.id.rl_activate).performClick();
        first.pause().stop().destroy();

        Activity settings = Robolectric.buildActivity(AppLockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_pwd_pattern).performClick();
        typePin(settings.findViewById(R.id.rl_settings_pwd), "1234");

        // The default is true, so this also passes if the key was never written; it fails only if
        // false was stored.
        assertTrue(Prefs.getBoolean("applocktag", true));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.hall_lock).getVisibility());
    }
}
