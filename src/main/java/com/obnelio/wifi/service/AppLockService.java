/*
 * Runs as a foreground service that polls every half second for the package in front, and keeps
 * one overlay window over a package the lock settings mark as locked. The poll runnable starts in
 * onCreate and reschedules itself until onDestroy removes it, or until the "applocktag" preference
 * turns false and it stops the service. frontPkg, lockView and the "app_unlocked" preference set
 * are the shared state. frontPkg makes work happen only when the front package changes, and
 * lockView holds the one overlay that removeLockView takes away.
 */
package com.obnelio.wifi.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.bean.AppModel;
import com.obnelio.wifi.manager.LockManager;
import com.obnelio.wifi.manager.LockedAppManager;
import com.obnelio.wifi.view.LockTopView;
import com.swift.free.wifi.update.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the app in front while the app lock is on ("applocktag") and lays LockTopView over a
 * locked app that was not unlocked in this visit. The lock screen goes on unlock or when another
 * app comes to the front; the unlock is forgotten when the unlocked app leaves the front.
 */
public class AppLockService extends Service {

    /**
     * Each run posts the next one only after it finishes, so runs never overlap.
     */
    private static final long POLL_MS = 500;

    /**
     * Created while the service is constructed on the main thread, so the poll and every overlay
     * call run there.
     */
    private Handler handler = new Handler();
    private WindowManager windowManager;
    private LockTopView lockView;
    private String frontPkg;

    /**
     * On Android 8 and later this is a foreground start, so onCreate must call startForeground
     * there, which it does.
     */
    public static void start(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, AppLockService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Before Android 8 no channel or notification is made, and the service runs as a plain
        // started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("applock", getString(R.string.type_name), NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, "applock").setSmallIcon(R.drawable.lock_ico)
                    .setContentTitle(getString(R.string.app_lock_is_active)).build());
        }
        handler.post(poll);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // starts the poll again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the callback first keeps a pending poll from adding a new overlay after the
        // window is gone.
        handler.removeCallbacks(poll);
        removeLockView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // The preference defaults to true, so the lock stays on until something writes false.
            if (!Prefs.getBoolean("applocktag", true)) {
                stopSelf();
                return;
            }
            String pkg = findFrontPackage();
            // A null result means no package came to the front in the query window, so nothing
            // changes.
            if (pkg != null && !pkg.equals(frontPkg)) {
                removeLockView();
                if (frontPkg != null) {
                    // A fresh copy is edited and written back, so the set held by Prefs is not
                    // changed directly.
                    Set<String> unlocked = new HashSet<>(Prefs.getStringSet("app_unlocked", new HashSet<String>()));
                    unlocked.remove(frontPkg);
                    Prefs.putStringSet("app_unlocked", unlocked);
                }
                // frontPkg is set before the lock check, so the overlay appears once per visit;
                // later polls see the same package and do nothing.
                frontPkg = pkg;
                if (isLocked(pkg)) {
                    showLockView(pkg);
                }
            }
            handler.postDelayed(this, POLL_MS);
        }
    };

    private String findFrontPackage() {
        // Before Android 5 the top entry of the running task list gives the front package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            return am.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        // The last app moved to the front in the past 10 s; null (no change) when none moved.
        long now = System.currentTimeMillis();
        UsageEvents events = ((UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE)).queryEvents(now - 10000, now);
        String pkg = null;
        UsageEvents.Event event = new UsageEvents.Event();
        // Events come in time order, so the last MOVE_TO_FOREGROUND in the window decides the
        // result.
        while (events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                pkg = event.getPackageName();
            }
        }
        return pkg;
    }

    private boolean isLocked(String pkg) {
        int mode = LockManager.getInstance().getLockMode();
        // Lock modes other than 1 and 2 lock nothing. A package already in the unlocked set passes
        // without the overlay.
        if ((mode != 1 && mode != 2) || Prefs.getStringSet("app_unlocked", new HashSet<String>()).contains(pkg)) {
            return false;
        }
        for (AppModel app : LockedAppManager.getInstance(this).getLockedApps()) {
            if (app.getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    private void showLockView(String pkg) {
        // A new overlay is made each time. The poll has just called removeLockView, so lockView
        // held no other window.
        lockView = new LockTopView(this);
        lockView.setPkgName(pkg);
        lockView.setCallback(new LockTopView.TopViewCallback() {
            @Override
            public void onUnlocked() {
                // Only the window is removed here. frontPkg still names the package, so the poll
                // does not show the overlay again while the app stays in front.
                removeLockView();
            }
        });
        WindowManager.LayoutParams params = lockView.getViewLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 an app may only lay windows over others with this type.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        windowManager.addView(lockView, params);
    }

    private void removeLockView() {
        // The null check makes a second call do nothing, as onDestroy may call it when no overlay
        // is shown.
        if (lockView != null) {
            windowManager.removeView(lockView);
            lockView = null;
        }
    }
}
