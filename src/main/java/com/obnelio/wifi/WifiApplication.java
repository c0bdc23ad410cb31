/*
 * Process-wide setup that runs once per process, before the app's other components.
 */
package com.obnelio.wifi;

import android.app.Application;

import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.service.AppLockService;

/**
 * The app: sets the shared context before anything else runs, then starts the app lock watcher
 * when usage access was granted for it ("accessLock").
 */
public class WifiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the Prefs read below, because Prefs finds its store through AppContext.
        AppContext.init(this);
        if (Prefs.getBoolean("accessLock", false)) {
            AppLockService.start(this);
        }
    }
}
