package com.obnelio.wifi;

import android.app.Application;

import com.obnelio.common.util.AppContext;

/**
 * The app: sets the shared context before anything else runs.
 */
public class WifiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
