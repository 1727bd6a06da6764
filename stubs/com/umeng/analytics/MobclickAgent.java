// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): keeps what it is told in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** Every call, in order: "event id {params}", "pageStart name", "resume ClassName", ... */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        records.add(eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        records.add(eventId + " " + params);
    }

    public static void onPageStart(String page) {
        records.add("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        records.add("pageEnd " + page);
    }

    public static void onResume(Context context) {
        records.add("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        records.add("pause " + context.getClass().getSimpleName());
    }
}
