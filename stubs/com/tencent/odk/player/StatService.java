/*
 * Stand-in for the stats SDK's event service (an outside SDK, not part of this project): it keeps
 * each reported event (name and properties) in memory and logs it, instead of sending it.
 */
package com.tencent.odk.player;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StatService {

    /** One reported event: its name and a copy of its properties. */
    public static class Event {
        public final String name;
        public final Properties properties;

        Event(String name, Properties properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private static final List<Event> mEvents = new ArrayList<Event>();

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties,
            OdkStatReportedInfo info) {
        // info is ignored here, while the real SDK reports the event under its app key.
        Properties copy = new Properties();
        if (properties != null) {
            copy.putAll(properties);
        }
        synchronized (mEvents) {
            mEvents.add(new Event(eventId, copy));
        }
        Log.i("StatService", eventId + " " + copy);
    }

    /** The events reported so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<Event>(mEvents);
        }
    }
}
