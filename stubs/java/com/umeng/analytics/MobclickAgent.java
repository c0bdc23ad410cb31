package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng analytics agent: records events and page starts/ends in memory (a test can
 * read {@link #RECORDED}); sends nothing.
 */
public class MobclickAgent {

    /** "event:ID", "pageStart:NAME" and "pageEnd:NAME", in call order. */
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        RECORDED.add("event:" + eventId);
    }

    public static void onPageStart(String page) {
        RECORDED.add("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        RECORDED.add("pageEnd:" + page);
    }
}
