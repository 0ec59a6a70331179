// Stand-in for the Facebook SDK's app events logger (com.facebook.appevents, not the real one):
// sends nothing; every event, app activation and purchase is recorded for tests to read.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** One logged event: its name, the value to sum (null if none) and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        }

        @Override
        public String toString() {
            return name + " " + valueToSum + " " + parameters;
        }
    }

    private static final List<Event> events = new ArrayList<Event>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        record(new Event(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null, null));
    }

    public static void deactivateApp(Context context) {
        record(new Event(AppEventsConstants.EVENT_NAME_DEACTIVATED_APP, null, null));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(new Event(eventName, valueToSum, parameters));
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(new Event(eventName, null, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Event event = new Event(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), parameters);
        event.parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        record(event);
    }

    /** The events logged so far, oldest first. */
    public static List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }

    private static void record(Event event) {
        synchronized (events) {
            events.add(event);
        }
    }
}
