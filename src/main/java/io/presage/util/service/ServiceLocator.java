package io.presage.util.service;

import com.google.gson.Gson;

import org.apache.log4j.Logger;

import java.util.Map;

/**
 * Hands out the SDK's shared services.
 */
public final class ServiceLocator {

    private static ServiceLocator instance;

    private final Tracker tracker = new Tracker();

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /** Records tracking events in the SDK's log, which the log appenders send on. */
    public static final class Tracker {
        private static final Logger log = Logger.getLogger(Tracker.class);

        public void track(String event, Map data) {
            log.info(event + " " + new Gson().toJson(data));
        }
    }
}
