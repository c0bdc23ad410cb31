/*
 * Keeps the application context given to init in a static field; get and getContext return the
 * same value, null until init has run.
 */
package com.obnelio.common.util;

import android.content.Context;

/**
 * Holds the application context for the code that has none at hand; the Application sets it first.
 */
public class AppContext {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
