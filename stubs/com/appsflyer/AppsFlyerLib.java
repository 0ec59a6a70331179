// Stand-in for the AppsFlyer attribution SDK (com.appsflyer, not the real one): sends nothing; the
// tracking start and every event are recorded, with the customer user id set at the time, for
// tests to read.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** One tracked event: its name, its values and the customer user id it was sent with. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        Event(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values == null ? new HashMap<String, Object>() : new HashMap<String, Object>(values);
            this.customerUserId = customerUserId;
        }

        @Override
        public String toString() {
            return name + " " + values + " user:" + customerUserId;
        }
    }

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<Event> events = new ArrayList<Event>();
    private volatile String customerUserId;
    private volatile String devKey;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        synchronized (events) {
            events.add(new Event(eventName, eventValues, customerUserId));
        }
    }

    /** The dev key tracking was started with, or null before startTracking. */
    public String getDevKey() {
        return devKey;
    }

    /** The events tracked so far, oldest first. */
    public List<Event> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }
}
