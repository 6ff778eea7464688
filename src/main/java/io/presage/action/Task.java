/*
 * Performs one screen event built by EventSenderFactory. Type "intent" becomes an IntentAction
 * that starts at once from the params. Any other type becomes a map of screen name, type and
 * service name, passed to the tracker under "screen".
 */
package io.presage.action;

import android.content.Context;

import io.presage.flow.ParamList;
import io.presage.util.service.ServiceConfig;
import io.presage.util.service.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one screen's event: an "intent" screen starts its intent (params "action" and "data"),
 * any other type is tracked.
 */
public final class Task {

    private final Context context;
    private final ServiceConfig config;
    private final String name;
    private final String type;
    private final ParamList params;

    Task(Context context, ServiceConfig config, String name, String type, ParamList params) {
        this.context = context;
        this.config = config;
        this.name = name;
        this.type = type;
        this.params = params;
    }

    public void execute() {
        // The literal's equals is used, so a null type is tracked rather than throwing.
        if ("intent".equals(type)) {
            new IntentAction(context, params.getString("action"), params.getString("data")).execute();
            // Returning here keeps intent screens out of the tracker.
            return;
        }
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("screen", name);
        event.put("type", type);
        event.put("service", config.getName());
        ServiceLocator.getInstance().getTracker().track("screen", event);
    }
}
