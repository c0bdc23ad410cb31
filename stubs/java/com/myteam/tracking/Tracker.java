package com.myteam.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the private tracking SDK: records event names in memory (a test can read
 * {@link #EVENTS}); sends nothing.
 */
public class Tracker {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void logEvent(Context context, String event) {
        EVENTS.add(event);
    }
}
