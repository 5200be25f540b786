/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which is not served here. It keeps
 * the events it is given in memory; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    private static final List<String[]> events = new ArrayList<>();

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(new String[]{eventId, label});
    }

    /**
     * The events given so far, each {eventId, label}.
     */
    public static List<String[]> getEvents() {
        return events;
    }
}
